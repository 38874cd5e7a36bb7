/*
 * Keeps one shared registry of ChannelInfo entries keyed by uid, held in a list behind a lazily
 * created singleton. Adding refuses a uid that is already present, updating replaces the entry in
 * place, and removing and lookups scan the list comparing uids with equals. getAllChannel hands
 * out the live list and setAllChannel swaps it whole, so callers can change the registry without
 * these uid checks.
 */
package com.belberix.baby.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelCenter {
	private static ChannelCenter channelCenter = null;
	private List<ChannelInfo> listChannel = new ArrayList<ChannelInfo>();

	private ChannelCenter() {
		super();
	}

	/**
	 * The synchronized keyword guards only instance creation; the list operations below are not
	 * synchronized.
	 */
	public static synchronized ChannelCenter getInstance() {
		if (channelCenter == null) {
			channelCenter = new ChannelCenter();
		}

		return channelCenter;
	}

	public boolean addChannel(ChannelInfo channel) {
		// Duplicates are judged by uid alone: a channel whose uid is known is rejected, not
		// merged, so use updateChannel to replace it.
		if (this.hasChannel(channel.getUid())) {
			return false;
		} else {
			listChannel.add(channel);
			return true;
		}

	}

	public boolean removeChannel(String uid) {
		if (this.hasChannel(uid)) {
			listChannel.remove(this.getChannel(uid));
			return true;
		} else {
			return false;
		}
	}

	public boolean updateChannel(ChannelInfo channel) {
		Iterator iter = listChannel.iterator();
		while (iter.hasNext()) {
			ChannelInfo ch = (ChannelInfo) iter.next();
			if (ch.getUid().equals(channel.getUid())) {
				// Replaces the first entry whose uid matches and keeps its position in the list.
				listChannel.set(listChannel.indexOf(ch), channel);
				return true;
			}
		}

		return false;
	}

	public boolean hasChannel(String uid) {
		Iterator iter = listChannel.iterator();
		while (iter.hasNext()) {
			ChannelInfo ch = (ChannelInfo) iter.next();
			// Every stored channel needs a non-null uid, otherwise this equals call throws.
			if (ch.getUid().equals(uid)) {
				return true;
			}
		}

		return false;
	}

	public List<ChannelInfo> getAllChannel() {
		return listChannel;
	}

	public void setAllChannel(List<ChannelInfo> listChannel) {
		this.listChannel = listChannel;
	}

	public ChannelInfo getChannel(String uid) {
		Iterator iter = listChannel.iterator();
		while (iter.hasNext()) {
			ChannelInfo ch = (ChannelInfo) iter.next();
			if (ch.getUid().equals(uid)) {
				return ch;
			}
		}

		return null;
	}

	/**
	 * Produces one "uid --> channel" line per entry, each ending in CRLF; an empty registry gives
	 * an empty string.
	 */
	public String toString() {
		String string = new String();
		Iterator iter = listChannel.iterator();
		while (iter.hasNext()) {
			ChannelInfo channel = (ChannelInfo) iter.next();
			string += channel.getUid();
			string += " --> ";
			string += channel.toString();
			string += "\r\n";
		}

		return string;
	}
}
