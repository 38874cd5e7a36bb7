/*
 * Read-only holder for one temperature reading. Its fields are package-private with no setters,
 * status is an int code, and the temperature stays text.
 */
package com.belberix.baby.bean;

import java.io.Serializable;

/**
 * 体温记录类
 */
public class TemperatureEntity implements Serializable {

	/** 孩子照片地址 **/
	String picturePath;

	/** 状态：0 正常，1 异常 **/
	int status;

	/** 体温 **/
	String temperature;

	public String getPicturePath() {
		return picturePath;
	}

	public int getStatus() {
		return status;
	}

	public String getTemperature() {
		return temperature;
	}
}
