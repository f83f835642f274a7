/*
 * Encodes and decodes Base64 with java.util.Base64 and computes lowercase hexadecimal MD5 digests.
 */
package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * 编码与摘要工具
 */
public class SwordSecurityUtils {

	/**
	 * Base64编码（不换行）
	 */
	public static String encodeBase64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Base64解码，忽略换行等非Base64字符
	 */
	public static byte[] decodeBase64(String data) {
		// The MIME decoder skips characters outside the Base64 alphabet, such as line breaks, so
		// wrapped input also decodes.
		return Base64.getMimeDecoder().decode(data);
	}

	public static byte[] decodeBase64(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}

	/**
	 * MD5摘要，返回32位小写十六进制字符串
	 */
	public static String md5(byte[] data) throws SwordBaseCheckedException {
		try {
			StringBuilder hex = new StringBuilder(32);
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				// Masking with 0xff gives a value from 0 to 255, so each of the 16 digest bytes
				// prints as exactly two digits; for example, -1 prints as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException ex) {
			throw new SwordBaseCheckedException("不支持MD5算法", ex);
		}
	}
}
