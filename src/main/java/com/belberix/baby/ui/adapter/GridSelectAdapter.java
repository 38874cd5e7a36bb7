/*
 * Builds a fixed slot list with one slot per album page. Each bean is placed in its page slot, and
 * one grid cell is drawn per slot, labelled with the page number starting from 1. A filled slot
 * shows the bean's small photo, and an empty slot shows a blank image.
 */
package com.belberix.baby.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.bean.AlbumCalogPhotoBean;
import com.belberix.baby.util.DisplayImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片放到相册的哪一页：每页一格，已有照片的页按 serialNumber 显示其缩略图
 */
public class GridSelectAdapter extends ArrayAdapter {
	private Context mContext;
	private int mResource;
	/**
	 * One slot per page, indexed by the bean's serial number; null means that page has no photo.
	 */
	List<AlbumCalogPhotoBean> albumCalogPhotoBeanList = new ArrayList<AlbumCalogPhotoBean>();

	class ViewHolder {
		ImageView mImageView;
		TextView tv_page;
	}

	public GridSelectAdapter(Context context, int resource, List<AlbumCalogPhotoBean> list, String numBerOfAlbum) {
		super(context, resource, list);
		this.mContext = context;
		this.mResource = resource;
		// 与打印管理一样：没有页数时按一页
		int count = Integer.valueOf(numBerOfAlbum == null ? "1" : numBerOfAlbum);
		for (int i = 0; i < count; i++) {
			albumCalogPhotoBeanList.add(null);
		}
		// Each bean goes into the slot given by its serialNumber, which must lie in 0..count-1.
		// With count 4 and serial numbers 0 and 2, slots 1 and 3 stay empty. When two beans share
		// a serial number, the later one wins.
		for (AlbumCalogPhotoBean bean : list) {
			albumCalogPhotoBeanList.set(Integer.valueOf(bean.getSerialNumber()), bean);
		}
	}

	/**
	 * The count comes from the slot list, not from the list handed to super, so pages without a
	 * photo still get a cell.
	 */
	@Override
	public int getCount() {
		return albumCalogPhotoBeanList.size();
	}

	@Override
	public AlbumCalogPhotoBean getItem(int position) {
		return albumCalogPhotoBeanList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(mResource, null);
			holder.mImageView = convertView.findViewById(R.id.img);
			holder.tv_page = convertView.findViewById(R.id.tv_page);
			convertView.setTag(holder);
		} else {
			// A recycled cell reuses the holder stored in its tag, which saves repeating the
			// findViewById lookups.
			holder = (ViewHolder) convertView.getTag();
		}
		// position 0 is labelled page 1. The label is set on every bind because cells are reused.
		holder.tv_page.setText("第" + (position + 1) + "页");
		if (albumCalogPhotoBeanList.get(position) != null) {
			MainApplication.imageLoader.displayImage(albumCalogPhotoBeanList.get(position).getSmallPhotoUrl(), holder.mImageView, DisplayImageOptionsUtil.defaultOptions);
		} else {
			// The pending load is cancelled and the image cleared for an empty page, so a recycled
			// cell does not keep showing another page's photo.
			MainApplication.imageLoader.cancelDisplayTask(holder.mImageView);
			holder.mImageView.setImageDrawable(null);
		}
		return convertView;
	}
}
