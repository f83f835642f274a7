/*
 * Saver that turns each argument into text with toString, encodes it in a fixed charset and passes
 * the bytes to the parent stream saver, one argument per write. Null arguments are skipped and
 * write nothing. The constructor without a charset captures the JVM default charset when the saver
 * is constructed.
 */
package com.zaldavan.sword.kernel.platform.component.utils.serialize.saver;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 一种Saver的实现，将序列化内容按字符集编码后保存到一个OutputStream中
 *
 */
public class SwordSerializeStringOutputStreamSaver extends SwordSerializeOutputStreamSaver {
	private final String charset;

	public SwordSerializeStringOutputStreamSaver(OutputStream os) {
		super(os);
		this.charset = Charset.defaultCharset().name();
	}

	/**
	 * 使用指定的字符集charset将数据保存到OutputStream
	 */
	public SwordSerializeStringOutputStreamSaver(OutputStream os, String charset) {
		super(os);
		this.charset = charset;
	}

	/**
	 * 使用指定的字符集charset将数据保存到OutputStream
	 */
	@Override
	public void save(Object... obj) throws SwordBaseCheckedException {
		// 遍历每个要保存内容，并保存到OutputStream中
		for (int i = 0; i < obj.length; i++) {
			byte[] buf = null;
			try {
				if (obj[i] == null) {
					continue;
				}
				// An unknown charset name is not checked by the constructor, so it first fails
				// here, on the first non-null save; the thrown exception carries only a message
				// and no cause.
				buf = obj[i].toString().getBytes(charset);
			} catch (UnsupportedEncodingException ex) {
				throw new SwordBaseCheckedException("不支持的字符集:" + charset);
			}
			super.save(buf, 0, buf.length);
		}
	}

	/**
	 * 获取OutputStream
	 */
	@Override
	public OutputStream getValueObject() {
		return super.getValueObject();
	}
}
