package com.belberix.baby.bean;

import java.io.Serializable;

/**
 * 精彩时刻类
 */
public class WonderfulMomentEntity implements Serializable {

	/** 记录开始时间 **/
	String beginTime;

	/** 宝宝头像ID **/
	String childFaceId;

	/** 记录所属宝宝ID **/
	int childId;

	/** 记录结束时间 **/
	String endTime;

	/** 记录文件地址 **/
	String recordContentUrl;

	/** 录制时长 **/
	int recordLength;

	/** 录制图片地址 **/
	String recordPictureUrl;

	/** 录制类型 **/
	int recordType;

	/** 状态 **/
	String status;

	/** 电话号码 **/
	String telephone;
	
	/**
	 * 获取记录开始时间
	 * @return beginTime
	 */
	public String getBeginTime() {
		// The fields are package-private, so classes in this package can change them without going
		// through these setters.
		return beginTime;
	}

	/**
	 * 配置记录开始时间
	 * @param beginTime
	 */
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	/**
	 * 获取宝宝头像ID
	 * @return childFaceId
	 */
	public String getChildFaceId() {
		return childFaceId;
	}

	/**
	 * 配置宝宝头像ID
	 * @param childFaceId
	 */
	public void setChildFaceId(String childFaceId) {
		this.childFaceId = childFaceId;
	}

	/**
	 * 获取记录所属宝宝ID
	 * @return childId
	 */
	public int getChildId() {
		// childId is an int here, while AlbumCalogPhotoBean keeps it as a String; an unset value
		// reads 0.
		return childId;
	}

	/**
	 * 配置记录所属宝宝ID
	 * @param childId
	 */
	public void setChildId(int childId) {
		this.childId = childId;
	}

	/**
	 * 获取记录结束时间
	 * @return endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * 配置记录结束时间
	 * @param endTime
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * 获取记录文件地址
	 * @return recordContentUrl
	 */
	public String getRecordContentUrl() {
		return recordContentUrl;
	}

	/**
	 * 配置记录文件地址
	 * @param recordContentUrl
	 */
	public void setRecordContentUrl(String recordContentUrl) {
		this.recordContentUrl = recordContentUrl;
	}

	/**
	 * 获取录制时长
	 * @return recordLength
	 */
	public int getRecordLength() {
		// No unit is stated for the length, and 0 means either unset or zero length, as for any
		// int field.
		return recordLength;
	}

	/**
	 * 配置录制时长
	 * @param recordLength
	 */
	public void setRecordLength(int recordLength) {
		this.recordLength = recordLength;
	}

	/**
	 * 获取录制图片地址
	 * @return recordPictureUrl
	 */
	public String getRecordPictureUrl() {
		return recordPictureUrl;
	}

	/**
	 * 配置录制图片地址
	 * @param recordPictureUrl
	 */
	public void setRecordPictureUrl(String recordPictureUrl) {
		this.recordPictureUrl = recordPictureUrl;
	}

	/**
	 * 获取录制类型
	 * @return recordType
	 */
	public int getRecordType() {
		// The type is a bare int with no named values in this class; 0 is also the unset default.
		return recordType;
	}

	/**
	 * 配置录制类型
	 * @param recordType
	 */
	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	/**
	 * 获取状态
	 * @return status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * 配置状态
	 * @param status
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * 获取电话号码
	 * @return telephone
	 */
	public String getTelephone() {
		return telephone;
	}

	/**
	 * 配置电话号码
	 * @param telephone
	 */
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
