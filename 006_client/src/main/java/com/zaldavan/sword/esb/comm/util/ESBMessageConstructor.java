/*
 * Turns Base64 text back into a Java object, and builds the fixed 1024-byte head written before
 * each vehicle purchase tax package.
 */
package com.zaldavan.sword.esb.comm.util;

import com.zaldavan.sword.esb.comm.vo.Head;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Base64;

/**
 * 报文构造：字符串还原为对象，及分包报文的包头
 */
public class ESBMessageConstructor {

	/**
	 * 将 Base64 编码的 Java 序列化字符串还原为对象（如 VPTDataEntry）
	 */
	public static Object stringToObject(String str) throws Exception {
		// Surrounding whitespace is trimmed before decoding; invalid Base64 throws
		// IllegalArgumentException.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str.trim())))) {
			return in.readObject();
		}
	}

	/**
	 * 车购税分包报文的 1024 字节包头：各字段以 "|" 连接的 GBK 文本，其后补 0
	 */
	public static byte[] makeVehiclePurchaseTaxHead(Head head) throws Exception {
		String text = head.getContentId() + "|" + head.getMessageId() + "|" + head.getSessionId() + "|"
				+ head.getMessageNum() + "|" + head.getMessageSort() + "|" + head.getMessageTotalSize() + "|"
				+ head.getCurrentMessageSize();
		// A fresh Head gives "null|null|null|0|0|0|0", which is 22 bytes and is padded with 1002
		// zero bytes; text longer than 1024 bytes is cut.
		return Arrays.copyOf(text.getBytes("GBK"), 1024);
	}
}
