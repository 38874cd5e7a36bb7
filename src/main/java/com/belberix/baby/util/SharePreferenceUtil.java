/*
 * A thin singleton wrapper over one SharedPreferences file. getSpf must be called first: it opens
 * the named private file and stores it in a static field that every other method reads, so calling
 * it with another name switches the file for all callers. Writes use commit, which saves
 * synchronously and blocks the caller.
 */
package com.belberix.baby.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * <pre>
 * 本地shardpreference
 * </pre>
 */
public class SharePreferenceUtil {
	static SharePreferenceUtil share;

	private static SharePreferenceUtil sharePreferenceUtil = null;
	private static SharedPreferences spf;

	private SharePreferenceUtil() {

	}

	/** 获取SharePreferenceUtil实例 **/
	public static SharePreferenceUtil getInstance() {
		if (sharePreferenceUtil == null) {
			sharePreferenceUtil = new SharePreferenceUtil();
		}
		return sharePreferenceUtil;
	}

	/** 检查是否存在key */
	public boolean isExistKey(String key) {
		// Throws NullPointerException if getSpf has not been called yet.
		return spf.contains(key);
	}

	/** 获取本地spf */
	public SharedPreferences getSpf(Context context, String spfName) {
		spf = context.getSharedPreferences(spfName, Context.MODE_PRIVATE);
		return spf;
	}

	/** 写入本地spf（String） */
	public void putString(String key, String value) {
		spf.edit().putString(key, value).commit();
	}

	/** 写入本地spf（Int） */
	public void putInt(String key, String value) {
		spf.edit().putString(key, value).commit();
	}

	/** 写入本地spf（boolean） */
	public void putBoolean(String key, Boolean value) {
		spf.edit().putBoolean(key, value).commit();
	}

	/** 删除key */
	public void removeKey(String key) {
		spf.edit().remove(key).commit();
	}

	/** 清空当前spf */
	public void clearSpf() {
		spf.edit().clear().commit();
	}

	/** 从本地spf读取(String) */
	public String getString(String key, String defaultValue) {
		return spf.getString(key, defaultValue);
	}

	/** 从本地spf读取(boolean) */
	public boolean getBoolean(String key, boolean defaultValue) {
		return spf.getBoolean(key, defaultValue);
	}

	/** 从本地spf读取(map) */
	public Map<String, String> getMap() {
		// The cast is unchecked, so values written by putBoolean stay Boolean objects inside the
		// returned map.
		return (Map<String, String>) spf.getAll();
	}

}
