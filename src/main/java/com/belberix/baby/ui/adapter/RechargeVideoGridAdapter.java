/*
 * Shows up to four recharge options as image cells, each with its good's price and a 元 label, and
 * lets one cell at a time be marked. The images come from fixed arrays paired with goods by index,
 * with the normal and selected versions at the same index. toggleSelection updates the per-cell
 * flags and the remembered cell, then redraws. getView swaps in the selected image only for that
 * cell, and only while its flag is true.
 */
package com.belberix.baby.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberix.baby.R;
import com.belberix.baby.bean.GoodEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值视频选择适配器
 */
public class RechargeVideoGridAdapter extends ArrayAdapter {
	private Context mContext;
	private int mResource;
	List<GoodEntity> goodEntityList = new ArrayList<GoodEntity>();
	/**
	 * Normal images, in the same order as idselect.
	 */
	int[] ids;
	int[] idselect;
	/**
	 * Cell last passed to toggleSelection; it is -1 so nothing starts selected.
	 */
	private int position = -1;
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	class ViewHolder {
		ImageView mImageView;
		TextView tv_price_one;
		TextView tv_price_two;
	}

	public RechargeVideoGridAdapter(Context context, int resource, List<GoodEntity> goodEntityList) {
		super(context, resource, goodEntityList);
		this.mContext = context;
		this.mResource = resource;
		this.goodEntityList = goodEntityList;
		// The arrays are only created for a non-empty list; getCount shows no more cells than the
		// list has entries, at most the four images.
		if (goodEntityList.size() > 0) {
			ids = new int[] { R.mipmap.month, R.mipmap.quarter, R.mipmap.halfyear, R.mipmap.year };
			idselect = new int[] { R.mipmap.monthselect, R.mipmap.quarterselect, R.mipmap.halfyearselect, R.mipmap.yearselect };
			for (int i = 0; i < goodEntityList.size(); i++) {
				map.put(i, false);
			}
		}

	}

	@Override
	public int getCount() {
		// The four fixed image slots, or fewer when the list has fewer goods (none while empty).
		return ids == null ? 0 : Math.min(ids.length, goodEntityList.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the image resource id at the position, not the good.
		return ids[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(mResource, null);
			holder.mImageView = convertView.findViewById(R.id.img);
			holder.tv_price_one = convertView.findViewById(R.id.tv_price_one);
			holder.tv_price_two = convertView.findViewById(R.id.tv_price_two);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodEntity goodEntity = goodEntityList.get(position);
		holder.mImageView.setImageResource(ids[position]);
		holder.tv_price_one.setText(goodEntity.getPrice());
		holder.tv_price_two.setText("元");

		// Example: toggling cell 1 twice leaves position at 1 with a false flag, so the normal
		// image comes back.
		if (this.position == position) {
			if (map.get(this.position)) {
				holder.mImageView.setImageResource(idselect[position]);
			} else {
				holder.mImageView.setImageResource(ids[position]);
			}
		} else {
			holder.mImageView.setImageResource(ids[position]);
		}
		return convertView;
	}

	/**
	 * Expects a position already in map. The loops reset keys 0 to 3, one per image, so after any
	 * toggle all four of those keys exist, even for a shorter list.
	 */
	public void toggleSelection(int position) {

		if (map.get(position)) {
			for (int i = 0; i < ids.length; i++) {
				map.put(i, false);
			}
		} else {
			for (int j = 0; j < ids.length; j++) {
				map.put(j, false);
			}
			map.put(position, true);
		}
		this.position = position;
		notifyDataSetChanged();
	}
}
