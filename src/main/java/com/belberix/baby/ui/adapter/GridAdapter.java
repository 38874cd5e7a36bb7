/*
 * Thin ArrayAdapter over a list of image addresses. Each cell comes from the given layout
 * resource, which must contain an img view, and each cell's image is loaded through the shared
 * loader.
 */
package com.belberix.baby.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.util.DisplayImageOptionsUtil;

import java.util.List;

/**
 * 相册预览网格：按地址显示缩略图。直接使用调用方的列表，列表追加后 notifyDataSetChanged 即可。
 */
public class GridAdapter extends ArrayAdapter<String> {
	private Context mContext;
	private int mResource;

	public GridAdapter(Context context, int resource, List<String> imgUrls) {
		super(context, resource, imgUrls);
		this.mContext = context;
		this.mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout is inflated without a parent, so its root layout params are not applied.
			// A recycled convertView is reused as is.
			convertView = LayoutInflater.from(mContext).inflate(mResource, null);
		}
		ImageView imageView = convertView.findViewById(R.id.img);
		// getItem reads from the caller's list, so entries appended to that list show up after
		// notifyDataSetChanged.
		MainApplication.imageLoader.displayImage(getItem(position), imageView, DisplayImageOptionsUtil.defaultOptions);
		return convertView;
	}
}
