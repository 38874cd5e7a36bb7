/*
 * Shows a print layout as a fixed number of page slots, each holding a photo bean or null for an
 * empty page. The constructor sizes the slot list from the page count and places each bean at the
 * index given by its serial number. getView draws either the photo or a numbered placeholder, and
 * in delete mode puts a delete icon on filled slots that reports its position to the listener.
 * delete clears a slot and its database row, swapView and removeView reorder or shrink the slots,
 * and update hands control back to the owning activity.
 */
package com.belberix.baby.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.bean.AlbumCalogPhotoBean;
import com.belberix.baby.dao.AlbumPhotoDao;
import com.belberix.baby.ui.PrintManagerActivity;
import com.belberix.baby.util.DisplayImageOptionsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 打印管理适配器
 */
public class PrintCanDeleteGridAdapter extends ArrayAdapter {
	private PrintManagerActivity mContext;
	private int mResource;
	// 是否为删除模式
	private boolean delMode;
	List<String> imageIds;
	/**
	 * Page count parsed from the constructor's string; it is also the starting slot count.
	 */
	int numBerOfAlbum;
	List<String> mImgUrls;
	/**
	 * One entry per page, where the index is the page slot and null marks an empty page.
	 */
	List<AlbumCalogPhotoBean> albumCalogPhotoBeanList = new ArrayList<AlbumCalogPhotoBean>();
	private boolean result;
	private int hidePosition = -1;
	int[] pagePlaceholderIds = new int[] { R.mipmap.page1, R.mipmap.page2, R.mipmap.page3, R.mipmap.page4, R.mipmap.page5, R.mipmap.page6, R.mipmap.page7, R.mipmap.page8, R.mipmap.page9,
			R.mipmap.page10, R.mipmap.page11, R.mipmap.page12, R.mipmap.page13, R.mipmap.page14, R.mipmap.page15, R.mipmap.page16, R.mipmap.page17, R.mipmap.page18, R.mipmap.page19,
			R.mipmap.page20, R.mipmap.page21, R.mipmap.page22, R.mipmap.page23, R.mipmap.page24, R.mipmap.page25, R.mipmap.page26, R.mipmap.page27, R.mipmap.page28, R.mipmap.page29,
			R.mipmap.page30, R.mipmap.page31, R.mipmap.page32, R.mipmap.page33, R.mipmap.page34, R.mipmap.page35, R.mipmap.page36, R.mipmap.page37, R.mipmap.page38, R.mipmap.page39,
			R.mipmap.page40, R.mipmap.page41, R.mipmap.page42, R.mipmap.page43, R.mipmap.page44, R.mipmap.page45, R.mipmap.page46, R.mipmap.page47, R.mipmap.page48, R.mipmap.page49,
			R.mipmap.page50, R.mipmap.page51, R.mipmap.page52, R.mipmap.page53, R.mipmap.page54, R.mipmap.page55, R.mipmap.page56, R.mipmap.page57, R.mipmap.page58, R.mipmap.page59,
			R.mipmap.page60 };

	class ViewHolder {
		ImageView mImageView;
		ImageView iv_delete;
	}

	public PrintCanDeleteGridAdapter(PrintManagerActivity context, int resource, List<AlbumCalogPhotoBean> list, String numBerOfAlbum) {
		super(context, resource, list);
		this.mContext = context;
		this.mResource = resource;
		// A null count means one page; any other value must parse as an int.
		this.numBerOfAlbum = Integer.valueOf(numBerOfAlbum == null ? "1" : numBerOfAlbum);
		for (int i = 0; i < this.numBerOfAlbum; i++) {
			albumCalogPhotoBeanList.add(i, null);
		}
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// Each serial number must parse to an index below the page count. Example: count
				// "3" with serials "0" and "2" gives [bean0, null, bean2].
				albumCalogPhotoBeanList.set(Integer.valueOf(list.get(i).getSerialNumber()), list.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		return albumCalogPhotoBeanList.size();
	}

	@Override
	public AlbumCalogPhotoBean getItem(int position) {
		return albumCalogPhotoBeanList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(mResource, null);
			holder.mImageView = convertView.findViewById(R.id.img);
			holder.iv_delete = convertView.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (delMode) {
			if (albumCalogPhotoBeanList.get(position) != null) {
				holder.iv_delete.setVisibility(View.VISIBLE);
				holder.iv_delete.setTag(position);
				// The click hook is attached only if a listener is already set when the cell is
				// drawn; the view's tag carries the slot index it reports.
				if (mOnItemClickListener != null) {
					holder.iv_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mOnItemClickListener.onItemClick(view, (Integer) view.getTag());
						}
					});
				}
			} else {
				holder.iv_delete.setVisibility(View.GONE);
			}
		} else {
			holder.iv_delete.setVisibility(View.GONE);
		}
		if (albumCalogPhotoBeanList.get(position) != null) {
			MainApplication.imageLoader.displayImage(albumCalogPhotoBeanList.get(position).getSmallPhotoUrl(), holder.mImageView, DisplayImageOptionsUtil.defaultOptions);
		} else {
			// empty page: show its page-number placeholder, none (resource 0) past the 60th page
			holder.mImageView.setImageResource(position < pagePlaceholderIds.length ? pagePlaceholderIds[position] : 0);
		}
		return convertView;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	/**
	 * Works only on a filled slot. The slot is set to null rather than removed, so the page count
	 * and the positions of later pages stay the same, and the cell redraws as a placeholder.
	 */
	public void delete(int position) {
		String smallUrl = albumCalogPhotoBeanList.get(position).getSmallPhotoUrl();
		AlbumPhotoDao.deleteBySmallUrl(smallUrl);
		albumCalogPhotoBeanList.set(position, null);
		notifyDataSetChanged();
	}

	/**
	 * Builds a two-digit file name from the position, so 5 gives 05.jpg and 12 gives 12.jpg, and
	 * deletes that file if it exists.
	 */
	public static void delFile(int position) {
		File file = null;
		if (position < 10) {
			file = new File("/mnt/sdcard/pic1/0" + String.valueOf(position) + ".jpg");
		} else {
			file = new File("/mnt/sdcard/pic1/" + String.valueOf(position) + ".jpg");
		}
		if (file.exists()) {
			file.delete();
		}
	}

	public void hideView(int pos) {
		hidePosition = pos;
		notifyDataSetChanged();
	}

	public void showHideView() {
		hidePosition = AdapterView.INVALID_POSITION;
		notifyDataSetChanged();
	}

	/**
	 * Unlike delete, this shrinks the list and shifts every later page down by one.
	 */
	public void removeView(int pos) {
		albumCalogPhotoBeanList.remove(pos);
		notifyDataSetChanged();
	}

	/**
	 * Moves one slot and shifts the ones between. Moving 1 to 3 inserts a copy at 4, and removing
	 * index 1 leaves it at 3. Moving 3 to 1 inserts at 1, which pushes the original to 4, where it
	 * is removed. Equal positions change only the hidden position.
	 */
	public void swapView(int draggedPos, int destPos) {
		if (draggedPos < destPos) {
			albumCalogPhotoBeanList.add(destPos + 1, getItem(draggedPos));
			albumCalogPhotoBeanList.remove(draggedPos);
		} else if (draggedPos > destPos) {
			albumCalogPhotoBeanList.add(destPos, getItem(draggedPos));
			albumCalogPhotoBeanList.remove(draggedPos + 1);
		}
		hidePosition = destPos;
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list, so edits made through it show after the next redraw.
	 */
	public List<AlbumCalogPhotoBean> getPhotoList() {
		return albumCalogPhotoBeanList;
	}

	/**
	 * Delegates to the owning activity's updataphoto.
	 */
	public void update() {
		mContext.updataphoto();
	}

	public void setDelMode(boolean delMode) {
		this.delMode = delMode;
		if (albumCalogPhotoBeanList.size() > 0) {
		}
		notifyDataSetChanged();
	}

	public void notyData() {
		notifyDataSetChanged();
	}
}
