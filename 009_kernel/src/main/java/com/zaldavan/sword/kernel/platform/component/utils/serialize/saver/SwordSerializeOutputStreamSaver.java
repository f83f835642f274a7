/*
 * Saver that writes a byte array, or a slice of it, straight to an OutputStream supplied by the
 * caller, and wraps IOException in SwordBaseCheckedException. The stream is never flushed or
 * closed here, so its lifetime stays with the caller.
 */
package com.zaldavan.sword.kernel.platform.component.utils.serialize.saver;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.utils.serialize.ISwordSerializeVisitor;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 实现ISwordSerializeSaver接口，一种Saver的实现，将序列化内容保存到一个OutputStream中
 *
 */
public class SwordSerializeOutputStreamSaver implements ISwordSerializeVisitor.ISwordSerializeSaver {
	private OutputStream os;

	public SwordSerializeOutputStreamSaver(OutputStream os) {
		this.os = os;
	}

	/**
	 * 将内容保存到一个OutputStream中
	 */
	@Override
	public void save(Object... obj) throws SwordBaseCheckedException {
		// Arguments are positional: obj[0] is the byte array, an optional obj[1] is an Integer
		// offset and an optional obj[2] is an Integer length; they default to 0 and buf.length,
		// which covers the whole array.
		byte[] buf = (byte[]) obj[0];
		int offset = 0;
		int length = buf.length;

		if (obj.length > 1) {
			offset = (Integer) obj[1];
		}

		if (obj.length > 2) {
			length = (Integer) obj[2];
		}

		try {
			os.write(buf, offset, length);
		} catch (IOException e) {
			throw new SwordBaseCheckedException("向输出流写入数据时发生错误", e);
		}
	}

	/**
	 * 获取OutputStream
	 */
	@Override
	public OutputStream getValueObject() {
		return os;
	}
}
