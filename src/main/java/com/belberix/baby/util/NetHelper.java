/*
 * Reports whether the device has an active network that is also available, using
 * ConnectivityManager; when there is no active network the result is false.
 */
package com.belberix.baby.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * <pre>
 * <strong>网络辅助类</strong>
 * </pre>
 * 
 */
public final class NetHelper {
	/**
	 * 判断是否有可用的网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAvailableNetwork(Context context) {
		// 判断是否有网络连接
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMan.getActiveNetworkInfo() != null) {
			return conMan.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}
}
