/*
 * Holds process-wide settings in static fields. init stores the context, its resources and a
 * preference helper. The getters then resolve each setting from a stored preference, with a string
 * resource as its default. getUrl joins the API host and port into the base address that Interface
 * builds all its endpoints from. Every getter that reads preferences or resources depends on init
 * having run first.
 */
package com.belberix.baby.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import com.belberix.baby.R;
import com.belberix.baby.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;

/**
 * 系统配置工具类
 */
public class SysConfiguration {
	
	//http 请求时类型
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static final String LIMITE = "32";

    /**
     * 接口cookie
     */
    public static String COOKIE = "";

	/**
	 * Null until init; getContext hands it out, including to the error reporting in getResString.
	 */
	private static Context CONTEXT = null;
	
	public static Resources APPLICATION_RESOURCES = null;

    /**
     * Null until init, and getPrefString dereferences it without a check.
     */
    private static SharePreferenceUtil share = null;

    public static final void init(Context context) {
    	CONTEXT = context;
    	APPLICATION_RESOURCES = context.getResources();

        // The same singleton instance is later read by getPrefString, so the "settings" name
        // passed here is the one every lookup goes through.
        share = SharePreferenceUtil.getInstance();
        share.getSpf(context, "settings");
	}

    /**
     * 获取默认API主机地址
     * @return IP地址
     */
    public static String getApiServerUrl() {
        // The resource string is passed as the default for the preference key; the other host and
        // port getters follow the same pattern.
        return getPrefString("api_server_url",
                getResString(R.string.api_server_url));
    }
    /**
     * 获取默认API主机端口
     * @return PI主机端口
     */
    public static String getApiServerPort() {
        return getPrefString("api_server_port",
                getResString(R.string.api_server_port));
    }
    
    /**
     * 获取默认服务器IP地址
     * @return 服务器IP地址
     */
    public static String getServerIp() {
        return getPrefString("server_ip",
                getResString(R.string.server_ip));
    }
    
    /**
     * 获取默认服务器端口
     * @return 服务器端口
     */
    public static String getServerPort() {
        return getPrefString("server_port",
                getResString(R.string.server_port));
    }
    
    public static String getSipUrl() {
        return getPrefString("sip_url", getResString(R.string.sip_url));
    }
    
    public static String getDomain() {
        return getPrefString("domain", getResString(R.string.domain));
    }
    
    /**
     * 获取APP下载缓存路径
     */
    public static final String getAppDownloadPath() {
    	// The File is turned into its path string, so the resource value needs a leading separator
    	// to form a child path.
    	return Environment.getExternalStorageDirectory() + getResString(R.string.app_download_path);
    }
	    
    public static String getUrl() {
    	return getApiServerUrl() + ":" + getApiServerPort() + "/belberix-cms/V1_0/";
    }

    public static String getUpdateUrl() {
        return getResString(R.string.update_url);
    }

    /**
     * 获取客户端配置值
     * @param key 配置项
     * @param def 默认值
     * @return 值
     */
    public static String getPrefString(String key, String def) {
    	return share.getString(key, def);
    }
        
    /*
     * 获取资源文件中字符串
     * @param resId 	资源ID
     */
	public static final String getResString(int resId) {
		// Stays empty when the resource is missing; the error is printed and reported instead of
		// thrown. Only NotFoundException is caught, so a call before init still fails on the null
		// resources field.
		String str = "";
		try {
			CharSequence tempStr = APPLICATION_RESOURCES.getString(resId);
			str = tempStr == null ? "" : tempStr.toString();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			MobclickAgent.reportError(getContext(), e);
		}
		return str;
	}
		
	public static Context getContext(){
		return CONTEXT;
	}

    /**
     * 取得当前时间
     */
    public static String getCurrentTime(){
        // A new formatter per call, since SimpleDateFormat is not safe to share across threads;
        // the time uses the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

}
