/*
 * RecyclerView adapter over a list of image addresses. It shows each one in a square ImageView
 * created in code. A click reports the item's adapter position to an optional listener that is set
 * after construction.
 */
package com.belberix.baby.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belberix.baby.MainApplication;
import com.belberix.baby.util.DisplayImageOptionsUtil;

import java.util.List;

/**
 * 相框缩略图列表，点击一项回调它的位置
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
	/**
	 * This is the caller's list itself. Changes the caller makes to it appear after a notify call.
	 */
	private List<String> mData;
	private OnRecyclerViewItemClickListener mOnItemClickListener;

	public RecyclerViewAdapter(List<String> data) {
		this.mData = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// A 64 dp square converted to pixels. For example, density 2.0 gives 128 px per side.
		int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
		ImageView imageView = new ImageView(parent.getContext());
		imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
		// FIT_CENTER scales the whole frame into the square without cropping it.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return new ViewHolder(imageView);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		MainApplication.imageLoader.displayImage(mData.get(position), holder.imageView, DisplayImageOptionsUtil.defaultOptions);
		// A listener is attached on every bind. With no item listener set, clicks are ignored.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnItemClickListener != null) {
					// The position is read when the click happens, not when the row is bound, so
					// it stays correct after items move.
					mOnItemClickListener.onItemClick(view, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	/**
	 * May be set or replaced at any time, and passing null turns click reporting off. Existing
	 * rows read the field at click time.
	 */
	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;

		ViewHolder(ImageView imageView) {
			super(imageView);
			this.imageView = imageView;
		}
	}
}
