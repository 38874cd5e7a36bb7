/*
 * Holds one shared option set: the same placeholder image for loading, an empty URI and failure,
 * with memory and disk caching turned on.
 */
package com.belberix.baby.util;

import com.belberix.baby.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * universal-image-loader 的公用显示参数。
 */
public class DisplayImageOptionsUtil {

	public static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.loadfailed1)
			.showImageForEmptyUri(R.mipmap.loadfailed1)
			.showImageOnFail(R.mipmap.loadfailed1)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
}
