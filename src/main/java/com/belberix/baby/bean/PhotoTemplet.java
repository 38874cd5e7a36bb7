/*
 * Serializable frame template: a type string that picks portrait or landscape, as noted below, and
 * the address of the template image. Both start null.
 */
package com.belberix.baby.bean;

import java.io.Serializable;

/**
 * 相框模板
 */
public class PhotoTemplet implements Serializable {
	// "1" 竖版，"2" 横版
	private String templetType;
	private String templetUrl;

	public String getTempletType() {
		return templetType;
	}

	public void setTempletType(String templetType) {
		this.templetType = templetType;
	}

	public String getTempletUrl() {
		return templetUrl;
	}

	public void setTempletUrl(String templetUrl) {
		this.templetUrl = templetUrl;
	}
}
