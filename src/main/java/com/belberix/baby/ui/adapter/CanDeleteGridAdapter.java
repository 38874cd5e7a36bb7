/*
 * Shows a grid of image URLs, loading each through the shared image loader, with a delete mode in
 * which every cell shows a checkbox. checkedArray holds one flag per URL at the same index.
 * Checkbox callbacks write into it, setAllSelected and setDelMode overwrite it, and addItems grows
 * it with the list. The three getChecked methods read it back only while delete mode is on: a
 * caller switches the mode on, lets the user tick cells, then asks for the checked URLs or
 * positions.
 */
package com.belberix.baby.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.util.DisplayImageOptionsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CanDeleteGridAdapter extends ArrayAdapter {
	private Context mContext;
	private int mResource;
	// 是否为删除模式
	private boolean delMode;
	/**
	 * The same list object the constructor passed to ArrayAdapter; addItems appends to it.
	 */
	List<String> mImgUrls;
	/**
	 * Parallel to mImgUrls; null while the adapter started with no URLs, until addItems creates
	 * it.
	 */
	private boolean[] checkedArray;

	class ViewHolder {
		ImageView mImageView;
		CheckBox checkBox;
	}

	public CanDeleteGridAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
		this.mContext = context;
		this.mResource = resource;
		this.mImgUrls = objects;
		if (!emptyCollection(mImgUrls)) {
			this.checkedArray = new boolean[mImgUrls.size()];
		}
	}

	@Override
	public int getCount() {
		return mImgUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mImgUrls.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(mResource, null);
			holder.mImageView = convertView.findViewById(R.id.img);
			holder.checkBox = convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (delMode) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// The tag must hold the current position before setChecked below, because setChecked
			// can fire the listener, which takes its index from the tag; on a recycled view an old
			// tag would point at another cell.
			holder.checkBox.setTag(position);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int index = (Integer) buttonView.getTag();
					checkedArray[index] = isChecked;
				}
			});
			// Restores this cell's stored state on the reused checkbox.
			holder.checkBox.setChecked(checkedArray[position]);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		MainApplication.imageLoader.displayImage(mImgUrls.get(position),
				holder.mImageView, DisplayImageOptionsUtil.defaultOptions);
		return convertView;
	}

	/**
	 * A null or empty list is ignored, without a redraw.
	 */
	public void addItems(List<String> list) {
		if (list == null || list.size() == 0) {
			return;
		} else {
			if (mImgUrls == null) {
				mImgUrls = new ArrayList<String>();
			}
			mImgUrls.addAll(list);
			// keep the checked states in step with the grown list
			if (checkedArray == null) {
				checkedArray = new boolean[mImgUrls.size()];
			} else if (checkedArray.length < mImgUrls.size()) {
				checkedArray = Arrays.copyOf(checkedArray, mImgUrls.size());
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 修改当前的选择模式为 全选
	 * 
	 * @param checked
	 */
	public void setAllSelected(boolean checked) {
		if (checkedArray != null) {
			for (int i = 0; i < checkedArray.length; i++) {
				this.checkedArray[i] = checked;
			}
		}
		notifyDataSetChanged();
	}

	public boolean isDelMode() {
		return delMode;
	}

	/**
	 * Switching the mode either way clears every check, so each delete pass starts with nothing
	 * selected.
	 */
	public void setDelMode(boolean delMode) {
		this.delMode = delMode;
		if (checkedArray != null) {
			for (int i = 0; i < checkedArray.length; i++) {
				checkedArray[i] = false;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns zero outside delete mode, even if setAllSelected has set flags. Example: flags
	 * {true, false, true} give 2.
	 */
	public int getCheckedCount() {
		int count = 0;
		if (!delMode || checkedArray == null || checkedArray.length == 0) {
			return count;
		} else {
			for (int i = 0; i < checkedArray.length; i++) {
				if (checkedArray[i]) {
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Returns null, not an empty list, outside delete mode or when there are no flags. With flags
	 * {true, false, true} it returns the URLs at 0 and 2.
	 */
	public List<String> getCheckedItems() {
		List<String> checkedItems = null;
		if (!delMode || checkedArray == null || checkedArray.length == 0) {
			return checkedItems;
		} else {
			checkedItems = new ArrayList<String>();
			for (int i = 0; i < checkedArray.length; i++) {
				if (checkedArray[i]) {
					checkedItems.add(mImgUrls.get(i));
				}
			}
		}
		return checkedItems;
	}
	
	/**
	 * Follows the same rules as getCheckedItems but returns indexes, for example [0, 2] for the
	 * flags above.
	 */
	public List<Integer> getCheckedPositions() {
		List<Integer> checkedItems = null;
		if (!delMode || checkedArray == null || checkedArray.length == 0) {
			return checkedItems;
		} else {
			checkedItems = new ArrayList<Integer>();
			for (int i = 0; i < checkedArray.length; i++) {
				if (checkedArray[i]) {
					checkedItems.add(i);
				}
			}
		}
		return checkedItems;
	}

	/**
	 * True for null or for a collection with no elements.
	 */
	public static final boolean emptyCollection(Collection c) {
		return c == null || (c.size() < 1);
	}
}
