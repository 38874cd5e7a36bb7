/*
 * Serializable holder for one picture record: ids, child name, creation time, several text fields,
 * small, medium and large image URLs, a file URL, an album id, a list position and an optional
 * decoded Bitmap. Nothing is derived here; each getter returns exactly what its setter stored, or
 * null or 0 when unset.
 */
package com.belberix.baby.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageEntity implements Serializable {

	private String print;

	private String childName;
	private String createTime;

	private String express;

	private String lesson;

	private String locate;

	private String mediumImgUrl;

	private String pictureId;

	private String smallImgUrl;

	private String largeImgUrl;
	/**
	 * An int, so it reads 0 when never set, which cannot be told apart from the first index.
	 */
	private int position;
	private String fileUrl;
	private String albumId;

	public String getPrint() {
		return print;
	}

	public void setPrint(String print) {
		this.print = print;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public String getLesson() {
		return lesson;
	}

	public void setLesson(String lesson) {
		this.lesson = lesson;
	}

	public String getLocate() {
		return locate;
	}

	public void setLocate(String locate) {
		this.locate = locate;
	}

	public String getMediumImgUrl() {
		return mediumImgUrl;
	}

	public void setMediumImgUrl(String mediumImgUrl) {
		this.mediumImgUrl = mediumImgUrl;
	}

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public String getSmallImgUrl() {
		return smallImgUrl;
	}

	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}

	public String getLargeImgUrl() {
		return largeImgUrl;
	}

	public void setLargeImgUrl(String largeImgUrl) {
		this.largeImgUrl = largeImgUrl;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	/**
	 * Android's Bitmap is Parcelable rather than Serializable, so Java serialization of this
	 * entity only succeeds while this field is null.
	 */
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
