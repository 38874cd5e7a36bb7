/*
 * Serializable holder for one photo in an album: the owning album id, a system-assigned electronic
 * id, a user-defined serial number, the owning child id, its name, width and height as strings,
 * and full and thumbnail URLs.
 */
package com.belberix.baby.bean;

import java.io.Serializable;

/**
 * 相册中每个item的类
 */
public class AlbumCalogPhotoBean implements Serializable {
	// 相册所属相册的id
	private String albumId;
	// 系统自定义的记录每个图片唯一的标志
	private String electronicId;
	// 图片的宽度
	private String photoWith;
	// 图片的名称
	private String photoName;
	// 图片的高度
	private String photoHeight;
	// 用户自己定义的编号
	private String serialNumber;
	// 照片属于某个宝宝的id
	private String childId;
	// 照片的url
	private String photoUrl;
	// 缩略图的url
	private String smallPhotoUrl;

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getElectronicId() {
		return electronicId;
	}

	public void setElectronicId(String electronicId) {
		this.electronicId = electronicId;
	}

	/**
	 * Width is kept as a String, so callers must parse it before any size arithmetic; it stays
	 * null until set.
	 */
	public String getPhotoWith() {
		return photoWith;
	}

	public void setPhotoWith(String photoWith) {
		this.photoWith = photoWith;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public String getPhotoHeight() {
		return photoHeight;
	}

	public void setPhotoHeight(String photoHeight) {
		this.photoHeight = photoHeight;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	/**
	 * Returns null until setSmallPhotoUrl is called; there is no fallback to photoUrl.
	 */
	public String getSmallPhotoUrl() {
		return smallPhotoUrl;
	}

	public void setSmallPhotoUrl(String smallPhotoUrl) {
		this.smallPhotoUrl = smallPhotoUrl;
	}

}
