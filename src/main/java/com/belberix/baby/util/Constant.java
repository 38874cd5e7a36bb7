/*
 * Groups app-wide constants as nested interfaces and enums: user-type strings, log tags, video
 * play modes and codec types whose string form is a MIME type.
 */
package com.belberix.baby.util;

/**
 * 常量接口
 * 
 */
public interface Constant {
	static interface UserType {
		public static final String CUSTONER = "1";
		public static final String MD5 = "AbCdEfG";
		public static final String PC_IP = "192.168.1.199";
	}

	/**
	 * 日志TAG
	 */
	static interface LogTag {
		public static final String DEBUG = "Debug";
		public static final String INF = "Info";
		public static final String ERR = "Error";
	}

	/**
	 * 视频播放模式
	 */
	static enum VideoPlayModel {
		RealtimePalyer, ReplayPlaer
	}

	/**
	 * 视频编码类型
	 */
	static enum CodeType {
		H_264("video/avc"), H_263("video/3gpp");

		private String value;

		private CodeType(String value) {
			this.value = value;
		}

		/**
		 * Prints the MIME string rather than the constant name, e.g. H_264 prints "video/avc".
		 */
		public String toString() {
			return value;
		}

		public static CodeType getById(int codeType) {
			// Only 98 maps to H_264; every other id, unknown ones included, falls back to H_263.
			if (codeType == 98) {
				return CodeType.H_264;
			} else {
				return CodeType.H_263;
			}
		}
	}
}
