/*
 * Shows a grid of monitoring devices, each cell with a picture loaded from the device's URL
 * through the shared image loader, plus the device's name. Cells reuse inflated views through
 * ViewHolder tags. A device whose isguanbi value is "1" gets "(关闭)" appended to its name.
 */
package com.belberix.baby.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberix.baby.MainApplication;
import com.belberix.baby.R;
import com.belberix.baby.bean.MonitorEntity;
import com.belberix.baby.util.DisplayImageOptionsUtil;

import java.util.List;

public class RealtimeMonitorGridAdapter extends BaseAdapter {

	private Context context;
	private List<MonitorEntity> monitorListEntities;

	public RealtimeMonitorGridAdapter(Context context, List<MonitorEntity> monitorEntities) {
		this.context = context;
		this.monitorListEntities = monitorEntities;
	}

	@Override
	public int getCount() {

		return monitorListEntities.size();
	}

	@Override
	public Object getItem(int position) {

		return monitorListEntities.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Positions double as ids.
		return position;
	}

	int[] resIds = new int[] { R.mipmap.hd, R.mipmap.hd2, R.mipmap.hd2, R.mipmap.hd3, R.mipmap.hd4, R.mipmap.hd, R.mipmap.hd2, R.mipmap.hd2, R.mipmap.hd3, R.mipmap.hd4, R.mipmap.hd,
			R.mipmap.hd2, R.mipmap.hd2, R.mipmap.hd3, R.mipmap.hd4 };

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		MonitorEntity monitorEntity = monitorListEntities.get(position);
		// Inflated once per cell view; later calls reuse the tagged holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.rt_monitor_gridview_item2, null);
			viewHolder.imageView = convertView.findViewById(R.id.iv);
			viewHolder.textView = convertView.findViewById(R.id.tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MainApplication.imageLoader.displayImage(monitorEntity.getPictureUrl(), viewHolder.imageView, DisplayImageOptionsUtil.defaultOptions);
		// Compared as a string, so any other value, including null, shows the bare name.
		if ("1".equals(monitorEntity.getIsguanbi())) {
			viewHolder.textView.setText(monitorEntity.getDeviceName() + "(关闭)");
		} else {
			viewHolder.textView.setText(monitorEntity.getDeviceName());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
