package com.belberix.baby.bean;

import java.io.Serializable;

/**
 * 照片目录封装实体 首页网格item
 */
public class PictureCatalogEntity implements Serializable {

	/**
	 * 获取照片目录唯一标识
	 * 
	 * @return albumId
	 */
	public String getAlbumId() {
		return albumId;
	}

	/**
	 * 配置照片目录唯一标识
	 * 
	 * @param albumId
	 */
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	/**
	 * 获取相册尺寸，存放的是高度
	 * 
	 * @return albumHeight
	 */
	public String getAlbumHeight() {
		// Height and width are separate strings with no unit given; read this together with
		// getAlbumWidth when sizing an item.
		return albumHeight;
	}

	/**
	 * 配置相册尺寸，存放的是高度
	 * 
	 * @param albumHeight
	 */
	public void setAlbumHeight(String albumHeight) {
		this.albumHeight = albumHeight;
	}

	/**
	 * 获取相册名称
	 * 
	 * @return albumName
	 */
	public String getAlbumName() {
		return albumName;
	}

	/**
	 * 配置相册名称
	 * 
	 * @param albumName
	 */
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	/**
	 * 获取相册规格
	 * 
	 * @return albumSize
	 */
	public String getAlbumSize() {
		return albumSize;
	}

	/**
	 * 配置相册规格
	 * 
	 * @param albumSize
	 */
	public void setAlbumSize(String albumSize) {
		this.albumSize = albumSize;
	}

	/**
	 * 获取相册类型
	 * 
	 * @return albumType
	 */
	public String getAlbumType() {
		return albumType;
	}

	/**
	 * 配置相册类型
	 * 
	 * @param albumType
	 */
	public void setAlbumType(String albumType) {
		this.albumType = albumType;
	}

	/**
	 * 获取相册尺寸，存放的是宽度
	 * 
	 * @return albumWidth
	 */
	public String getAlbumWidth() {
		return albumWidth;
	}

	/**
	 * 配置相册尺寸，存放的是宽度
	 * 
	 * @param albumWidth
	 */
	public void setAlbumWidth(String albumWidth) {
		this.albumWidth = albumWidth;
	}

	/**
	 * 获取照片目录的起始时间
	 * 
	 * @return beginTime
	 */
	public String getBeginTime() {
		// Nothing ties beginTime to endTime; both are kept exactly as given, in whatever text
		// format the source supplies.
		return beginTime;
	}

	/**
	 * 配置照片目录的起始时间
	 * 
	 * @param beginTime
	 */
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	/**
	 * 获取照片目录的创建时间
	 * 
	 * @return createTime
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * 配置照片目录的创建时间
	 * 
	 * @param createTime
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * 获取照片目录的结束时间
	 * 
	 * @return endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * 配置照片目录的结束时间
	 * 
	 * @param endTime
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * 获取照片目录下照片的数量
	 * 
	 * @return numberOfAlbum
	 */
	public String getNumberOfAlbum() {
		// The photo count is text; Integer.parseInt throws NumberFormatException on null or
		// non-numeric input, so guard before converting.
		return numberOfAlbum;
	}

	/**
	 * 配置照片目录下照片的数量
	 * 
	 * @param numberOfAlbum
	 */
	public void setNumberOfAlbum(String numberOfAlbum) {
		this.numberOfAlbum = numberOfAlbum;
	}

	/**
	 * 获取照片目录封面照片地址
	 * 
	 * @return pictureUrl
	 */
	public String getPictureUrl() {
		// Nothing guarantees a cover address; it stays null until set, and a grid item has to
		// allow for that.
		return pictureUrl;
	}

	/**
	 * 配置照片目录封面照片地址
	 * 
	 * @param pictureUrl
	 */
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	/**
	 * 获取照片目录预计打印时间
	 * 
	 * @return printTime
	 */
	public String getPrintTime() {
		// The print time is kept as given and is not checked against beginTime or endTime.
		return printTime;
	}

	/**
	 * 配置照片目录预计打印时间
	 * 
	 * @param printTime
	 */
	public void setPrintTime(String printTime) {
		this.printTime = printTime;
	}

	/** 照片目录唯一标识 **/
	private String albumId;

	/** 相册尺寸，存放的是高度 **/
	private String albumHeight;

	/** 相册名称 **/
	private String albumName;

	/** 相册规格 **/
	private String albumSize;

	/** 相册类型 **/
	private String albumType;

	/** 相册尺寸，存放的是宽度 **/
	private String albumWidth;

	/** 照片目录的起始时间 **/
	private String beginTime;

	/** 照片目录的创建时间 **/
	private String createTime;

	/** 照片目录的结束时间 **/
	private String endTime;

	/** 照片目录下照片的数量 **/
	private String numberOfAlbum;

	/** 照片目录封面照片地址 **/
	private String pictureUrl;

	/** 照片目录预计打印时间 **/
	private String printTime;

}
