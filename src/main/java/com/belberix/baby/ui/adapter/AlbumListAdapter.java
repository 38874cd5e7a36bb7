/*
 * Shows a list of goods, each row with its name, its price followed by 元 and a check image, and
 * lets one row at a time be marked. toggleSelection updates the per-row flags and the remembered
 * row, then redraws. getView shows the checked image only on the remembered row, and only while
 * that row's flag is true.
 */
package com.belberix.baby.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberix.baby.R;
import com.belberix.baby.bean.GoodEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumListAdapter extends BaseAdapter {
	private List<GoodEntity> items;
	private Context context;
	/**
	 * Row last passed to toggleSelection; it is -1 until the first call, so no row starts checked.
	 */
	private int position = -1;
	/**
	 * Selection flag per row, keyed 0..size-1 from the constructor; after toggleSelection at most one
	 * value is true.
	 */
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	public AlbumListAdapter(Context context, List<GoodEntity> items) {
		this.context = context;
		this.items = items;
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				map.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * Index of the entity by equals, or -1 when the list does not hold it.
	 */
	public int getPosition(GoodEntity goodEntity){
		return items.indexOf(goodEntity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then reused, so each branch below must set the check
			// image rather than keep the recycled one.
			convertView = View.inflate(context, R.layout.album_list_item, null);
		}
		TextView tv_album_name = convertView
				.findViewById(R.id.tv_album_name);
		TextView tv_album_price = convertView
				.findViewById(R.id.tv_album_price);
		ImageView iv_rechargeright = convertView.findViewById(R.id.iv_rechargeright);
		GoodEntity goodEntity = items.get(position);
		tv_album_name.setText(goodEntity.getGoodsName());
		tv_album_price.setText(goodEntity.getPrice() + "元");
		// Example: calling toggleSelection(2) twice leaves this.position at 2 but map.get(2)
		// false, so row 2 falls back to the unchecked image.
		if(this.position == position){
			if (map.get(this.position)) {
				iv_rechargeright.setImageResource(R.mipmap.rechargeright);
			} else {
				iv_rechargeright.setImageResource(R.mipmap.rechargeright1);
			}
		}else{
			iv_rechargeright.setImageResource(R.mipmap.rechargeright1);
		}
		
		return convertView;
	}

	/**
	 * Expects a position among the keys filled by the constructor. Picking a checked row clears
	 * all flags; picking any other row clears all flags and then sets only that one.
	 */
	public void toggleSelection(int position) {
		if (map.get(position)) {
			for (int i = 0; i < items.size(); i++) {
				map.put(i, false);
			}
		} else {
			for (int j = 0; j < items.size(); j++) {
				map.put(j, false);
			}
			map.put(position, true);
		}
		this.position = position;
		notifyDataSetChanged();
	}
}
