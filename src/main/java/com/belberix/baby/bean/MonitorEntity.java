/*
 * Serializable record for one live-monitoring device. Its fields are package-private, and only
 * switchFlag and duration have setters, so those are the only values that can change through the
 * public API. Flags are strings that callers compare by value, and duration stays raw JSON text
 * that the reader must parse.
 */
package com.belberix.baby.bean;

import java.io.Serializable;

/**
 * 实时监控设备（querydevices 返回的一项）
 */
public class MonitorEntity implements Serializable {

	/** 设备名称 **/
	String deviceName;

	/** 设备ID **/
	String deviceId;

	/** 设备SIP密码 **/
	String devicePassword;

	/** 视频开关 "1"开 "0"关 **/
	String switchFlag;

	/** 开放时间，JSON文本 [{"time":"HH:MM:SS,HH:MM:SS"}] **/
	String duration;

	/** 快照地址 **/
	String pictureUrl;

	/** "1"表示设备已关闭 **/
	String isguanbi;

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDevicePassword() {
		return devicePassword;
	}

	public String getSwitchFlag() {
		return switchFlag;
	}

	public void setSwitchFlag(String switchFlag) {
		this.switchFlag = switchFlag;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getIsguanbi() {
		return isguanbi;
	}
}
