/*
 * Displays the caller's list of recorded moments in a RecyclerView. Each row inflates
 * item_wonderful_moment, loads the snapshot through the shared image loader, and fills a time
 * range and a length in seconds. A row click reports the item's adapter position to an optional
 * listener.
 */
package com.belberix.baby.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.bean.WonderfulMomentEntity;
import com.belberix.baby.util.DisplayImageOptionsUtil;

import java.util.List;

/**
 * 精彩瞬间列表：每行一张录像截图、起止时间和时长
 */
public class WonderfulMomentAdapter extends RecyclerView.Adapter<WonderfulMomentAdapter.ViewHolder> {

	private Context context;
	/**
	 * The caller's list itself, read on every bind and count. Changes become visible after a
	 * notify call.
	 */
	private List<WonderfulMomentEntity> wonderfulMomentEntityList;
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public WonderfulMomentAdapter(Context context, List<WonderfulMomentEntity> wonderfulMomentEntityList) {
		this.context = context;
		this.wonderfulMomentEntityList = wonderfulMomentEntityList;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The row is inflated against the parent without attaching it, so its layout params apply
		// and the RecyclerView adds the row itself.
		View view = LayoutInflater.from(context).inflate(R.layout.item_wonderful_moment, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		WonderfulMomentEntity wonderfulMomentEntity = wonderfulMomentEntityList.get(position);
		MainApplication.imageLoader.displayImage(wonderfulMomentEntity.getRecordPictureUrl(), holder.pictureIV, DisplayImageOptionsUtil.defaultOptions);
		// For example, begin "08:00" and end "08:05" display as "08:00 至 08:05".
		holder.timeTV.setText(wonderfulMomentEntity.getBeginTime() + " 至 " + wonderfulMomentEntity.getEndTime());
		// The length is shown exactly as stored, followed by the seconds unit. No conversion is
		// done here.
		holder.lengthTV.setText("时长：" + wonderfulMomentEntity.getRecordLength() + "秒");
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// Reads the position at click time, so it matches the row even if items were
					// inserted or removed after binding.
					onItemClickListener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return wonderfulMomentEntityList.size();
	}

	/**
	 * Looks up the three views once per row, so onBindViewHolder only sets content.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView pictureIV;
		TextView timeTV;
		TextView lengthTV;

		ViewHolder(View itemView) {
			super(itemView);
			pictureIV = itemView.findViewById(R.id.pictureIV);
			timeTV = itemView.findViewById(R.id.timeTV);
			lengthTV = itemView.findViewById(R.id.lengthTV);
		}
	}
}
