/*
 * An immutable record of one video channel: a SIP uid, a display name and an mcflag, all set once
 * in the constructor. It is Serializable so it can be stored or passed as a serialized object, and
 * toString serves logging.
 */
package com.belberix.baby.util;

import java.io.Serializable;

/**
 * 一路视频通道：SIP地址(uid)、名称和所属监控中心标识(mcflag)。
 */
public class ChannelInfo implements Serializable {
	private String uid;
	private String name;
	private String mcflag;

	public ChannelInfo(String uid, String name, String mcflag) {
		this.uid = uid;
		this.name = name;
		this.mcflag = mcflag;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getMcflag() {
		return mcflag;
	}

	public String toString() {
		return "uid:" + uid + ", name:" + name + ", mcflag:" + mcflag;
	}
}
