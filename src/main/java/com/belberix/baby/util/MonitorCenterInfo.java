/*
 * A read-only holder for a monitoring centre's id, parent id and mcflag; this class never assigns
 * the fields itself, and toString serves logging.
 */
package com.belberix.baby.util;

/**
 * 监控中心：根中心的parentid为"0"，子中心的parentid为上级中心的id。
 */
public class MonitorCenterInfo {
	private String id;
	private String parentid;
	private String mcflag;

	public String getId() {
		return id;
	}

	public String getParentid() {
		return parentid;
	}

	public String getMcflag() {
		return mcflag;
	}

	public String toString() {
		return "id:" + id + ", parentid:" + parentid + ", mcflag:" + mcflag;
	}
}
