/*
 * String action names for the app; each is prefixed with this interface's fully qualified name so
 * the values stay distinct. Interface fields are implicitly public static final, so each is a
 * compile-time constant.
 */
package com.belberix.baby.common;

public interface Constants {

	// 开始视频
	public String ACTION_OPEN_VIDEO = "com.belberix.baby.common.Constants.ACTION_OPEN_VIDEO";
	// 关闭视频
	public String ACTION_CLOSE_VIDEO = "com.belberix.baby.common.Constants.ACTION_CLOSE_VIDEO";
	// 删除相册子图片数量
	public String ACTION_DELETE_COUNT = "com.belberix.baby.common.Constants.ACTION_DELETE_COUNT";
	// 刷新主页
	public String ACTION_NEW_PICTURE = "com.belberix.baby.common.Constants.ACTION_NEW_PICTURE";

	public String ACTION_REFRESH_PICTURE = "com.belberix.baby.common.Constants.ACTION_REFRESH_PICTURE";

	public String ACTION_UPDATE_PICTURE = "com.belberix.baby.common.Constants.ACTION_UPDATE_PICTURE";

}
