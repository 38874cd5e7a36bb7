/*
 * Keeps one shared registry of MonitorCenterInfo entries keyed by mcflag, which forms a tree
 * through parentid, where "0" marks the root. Lookups scan the list linearly by mcflag or use a
 * list position, and adding rejects an mcflag that is already present. The list is shared by
 * reference with callers such as DispatchListUtil, so setAllMonitorCenter changes what every later
 * lookup sees.
 */
package com.belberix.baby.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MonitorCenter {
	private static MonitorCenter monitorCenter = null;
	private List<MonitorCenterInfo> listMonitor = new ArrayList<MonitorCenterInfo>();

	private MonitorCenter() {
		super();
	}

	/**
	 * The instance is created lazily on first call; unlike ChannelCenter.getInstance, this method
	 * is not synchronized.
	 */
	public static MonitorCenter getInstance() {
		if (monitorCenter == null) {
			monitorCenter = new MonitorCenter();
		}

		return monitorCenter;
	}

	public boolean hasMonitorCenter(String flag) {
		Iterator iter = listMonitor.iterator();
		while (iter.hasNext()) {
			MonitorCenterInfo monitor = (MonitorCenterInfo) iter.next();
			if (monitor.getMcflag().equals(flag)) {
				return true;
			}
		}

		return false;
	}

	public boolean addMonitorCenter(MonitorCenterInfo monitor) {
		if (this.hasMonitorCenter(monitor.getMcflag())) {
			return false;
		} else {
			listMonitor.add(monitor);
			return true;
		}

	}

	public boolean isRootMonotirCenter(String flag) {
		MonitorCenterInfo monitor = this.getMonitorCenter(flag);
		// An unregistered flag is logged and reported as not being the root.
		if (monitor == null) {
			Log.v("MediaCoder", "get monitor center fail, flag:" + flag);
			return false;
		} else {
			return monitor.getParentid().equals("0") ? true : false;
		}
	}

	/**
	 * Returns the first center whose parentid is "0", or null when none is registered.
	 */
	public MonitorCenterInfo getRootMonitorCenter() {
		Iterator iter = listMonitor.iterator();
		while (iter.hasNext()) {
			MonitorCenterInfo monitor = (MonitorCenterInfo) iter.next();
			if (monitor.getParentid().equals("0")) {
				return monitor;
			}
		}

		return null;
	}

	/**
	 * Removes every entry with the flag, not just the first, and uses the iterator's remove so the
	 * scan can continue without a ConcurrentModificationException.
	 */
	public boolean removeMonitorCenter(String flag) {
		boolean removed = false;
		Iterator iter = listMonitor.iterator();
		while (iter.hasNext()) {
			MonitorCenterInfo monitor = (MonitorCenterInfo) iter.next();
			if (monitor.getMcflag().equals(flag)) {
				iter.remove();
				removed = true;
			}
		}

		return removed;
	}

	public boolean updateMonitorCenter(MonitorCenterInfo monitor) {
		Iterator iter = listMonitor.iterator();
		while (iter.hasNext()) {
			MonitorCenterInfo m = (MonitorCenterInfo) iter.next();
			if (m.getMcflag().equals(monitor.getMcflag())) {
			}
		}

		return false;
	}

	public List<MonitorCenterInfo> getAllMonitorCenter() {
		return listMonitor;
	}

	public void setAllMonitorCenter(List<MonitorCenterInfo> listMonitor) {
		// The current list is cleared first, so a list obtained earlier from getAllMonitorCenter
		// becomes empty; the passed list is then kept itself, not copied.
		this.listMonitor.clear();
		this.listMonitor = listMonitor;
	}

	public MonitorCenterInfo getMonitorCenter(String flag) {
		Iterator iter = listMonitor.iterator();
		while (iter.hasNext()) {
			MonitorCenterInfo monitor = (MonitorCenterInfo) iter.next();
			if (monitor.getMcflag().equals(flag)) {
				return monitor;
			}
		}

		return null;
	}

	public MonitorCenterInfo getMonitorCenter(int position) {
		// Positions out of range, negatives included, give null instead of an exception.
		if (position < listMonitor.size() && position >= 0) {
			return listMonitor.get(position);
		} else {
			return null;
		}
	}

	/**
	 * Uses the same format as ChannelCenter: one "flag --> info" line per entry, joined by CRLF.
	 */
	public String toString() {
		String string = new String();
		Iterator iter = listMonitor.iterator();
		while (iter.hasNext()) {
			MonitorCenterInfo monitor = (MonitorCenterInfo) iter.next();
			string += monitor.getMcflag();
			string += " --> ";
			string += monitor.toString();
			string += "\r\n";
		}

		return string;
	}
}
