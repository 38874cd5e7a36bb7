/*
 * Encrypts a string with AES under the given key and returns the cipher bytes as hex, or null
 * after reporting any failure.
 */
package com.belberix.baby.util;

import com.belberix.baby.common.SysConfiguration;
import com.umeng.analytics.MobclickAgent;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okio.ByteString;

/**
 * 密码加密：AES-128（ECB，PKCS5 填充），密钥为 16 字节，结果为小写十六进制。
 */
public class AESUtil {

	public static String encryptHex(String plain, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 bytes must be 16, 24 or 32 long, or init throws. Example: a 5-byte
			// plaintext pads to one 16-byte block, giving 32 hex characters.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return ByteString.of(cipher.doFinal(plain.getBytes("UTF-8"))).hex();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(SysConfiguration.getContext(), e);
			return null;
		}
	}
}
