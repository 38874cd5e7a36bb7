/*
 * Builds navigation lists over the monitor-center tree and its channels from the shared
 * MonitorCenter and ChannelCenter singletons. Centers link to each other through parentid, which
 * holds another center's id, while channels point to their center by mcflag. Both methods first
 * look up the center by mcflag and return an empty list when it is unknown.
 */
package com.belberix.baby.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DispatchListUtil {
	
	public static List<MonitorCenterInfo> getParentMonitorCenter(String mcFlag) {
		List<MonitorCenterInfo> listMonitor = MonitorCenter.getInstance().getAllMonitorCenter();
		List<MonitorCenterInfo> listTmp = new ArrayList<MonitorCenterInfo>();

		MonitorCenterInfo monitor = MonitorCenter.getInstance().getMonitorCenter(mcFlag);
		if (monitor == null) {
			Log.v("MediaCoder", "get monitor fail, mcFlag:" + mcFlag);
			return listTmp;
		}

		Iterator iter = listMonitor.iterator();
		while (iter.hasNext()) {
			MonitorCenterInfo info = (MonitorCenterInfo) iter.next();
			// Collects every center whose id equals this center's parentid, so the result normally
			// holds zero or one entry.
			if (monitor.getParentid().equals(info.getId())) {
				listTmp.add(info);
			}

		}
		return listTmp;
	}

	public static List<List<Object>> getChildMonitorCenterAndChannel(String mcFlag) {
		List<Object> listTmp = new ArrayList<Object>();
		List<List<Object>> listResult = new ArrayList<List<Object>>();

		List<MonitorCenterInfo> listMonitor = MonitorCenter.getInstance().getAllMonitorCenter();
		List<ChannelInfo> listChannel = ChannelCenter.getInstance().getAllChannel();

		MonitorCenterInfo monitor = MonitorCenter.getInstance().getMonitorCenter(mcFlag);
		if (mcFlag == null || monitor == null) {
			Log.v("MediaCoder", "get monitor fail, mcFlag:" + mcFlag);
			return listResult;
		}

		Iterator iter = listChannel.iterator();
		while (iter.hasNext()) {
			ChannelInfo info = (ChannelInfo) iter.next();
			// Channels whose name starts with "YB" are left out of the listing.
			if (info.getMcflag().equals(mcFlag) && !info.getName().startsWith("YB")) {
				listTmp.add(info);
			}

		}

		// Child centers are added after the channels in the same mixed list, so a consumer must
		// check each element's type.
		iter = listMonitor.iterator();
		while (iter.hasNext()) {
			MonitorCenterInfo info = (MonitorCenterInfo) iter.next();
			if (info.getParentid().equals(monitor.getId())) {
				listTmp.add(info);
			}

		}

		// On success the outer list always holds exactly this one inner list.
		listResult.add(listTmp);
		return listResult;
	}
}
