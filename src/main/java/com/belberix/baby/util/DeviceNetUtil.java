/*
 * Tells whether the active network is mobile or WiFi, and delivers connect and disconnect
 * callbacks. Both the checks and the receiver ask ConnectivityManager for the active network each
 * time, so they report its state at the moment of the call, not the broadcast's contents. Callers
 * register and unregister a ConnectivityChangeReceiver in pairs.
 */
package com.belberix.baby.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：当前连接类型，以及网络连上/断开的监听。
 */
public class DeviceNetUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	/** 是否通过手机流量连网 **/
	public static boolean isGprsConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// False when there is no active network (null info) or when it is not yet connected.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** 是否通过WiFi连网 **/
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 注册网络变化监听。系统在注册时投递粘性广播，报告一次当前状态；没有粘性广播时由这里报告。
	 */
	public static void registerReceiver(Context context, ConnectivityChangeReceiver receiver) {
		Intent sticky = context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		if (sticky == null) {
			receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public static void unregisterReceiver(Context context, ConnectivityChangeReceiver receiver) {
		// A null receiver is skipped; unregistering a receiver that was never registered still
		// throws from Context.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	public static abstract class ConnectivityChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent is ignored, so the synthetic empty intent sent from registerReceiver
			// behaves the same as a system broadcast.
			NetworkInfo info = activeNetwork(context);
			if (info != null && info.isConnected()) {
				onConnected();
			} else {
				onDisconnected();
			}
		}

		protected abstract void onDisconnected();

		protected abstract void onConnected();
	}
}
