/*
 * Process-wide setup runs once in onCreate: the instance is stored, the configuration and database
 * helpers get this context, and the shared image loader gets default settings before any screen
 * uses it. Static accessors then hand out the stored instance and one lazily created OkHttpClient.
 */
package com.belberix.baby;

import android.app.Application;

import com.belberix.baby.common.SysConfiguration;
import com.belberix.baby.util.DatabaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import okhttp3.OkHttpClient;

/**
 * 应用入口：初始化配置、数据库和图片加载器，并提供共用的网络客户端。
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    private static OkHttpClient okHttpClient;

    public static ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Interface 的地址在类加载时由 SysConfiguration 计算，必须先初始化
        SysConfiguration.init(this);
        DatabaseHelper.init(this);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a client. The first call
     * creates it, and every later call returns that same object.
     */
    public static synchronized OkHttpClient getOkHttpClientInstance() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }
}
