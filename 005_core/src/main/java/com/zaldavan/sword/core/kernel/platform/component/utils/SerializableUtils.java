/*
 * Converts objects to bytes and back in two formats. objectToByteArray and byteArrayToObject wrap
 * plain Java serialization, and turn IOException and ClassNotFoundException into
 * SwordBaseCheckedException with codes 2000010037 and 2000010040. For the compact format the
 * caller owns the DataOutputStream: it calls writeHead once, then writeObject once per value. A
 * reader passes the whole array to checkHead and, if a stream comes back, calls readObject the
 * same number of times in the same order. Any type without its own tag is embedded through the
 * shared javaSerialize and javaDeserialize helpers.
 */
package com.zaldavan.sword.core.kernel.platform.component.utils;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.multiLevelCache.SwordHashKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 序列化工具：Java标准序列化，以及字符串、基本类型包装类和SwordHashKey的快速序列化。
 * 快速序列化的数据以writeHead写出的数据头开始，每个对象为一个类型字节加数据，
 * 其他类型的对象在快速格式中按Java序列化写出。
 */
public class SerializableUtils {

	//快速序列化数据头，与Java序列化流的开头(0xACED)不同
	private static final int HEAD = 0x53574653;

	/**
	 * Every compact value starts with one of these tag bytes, and readObject switches on the same
	 * numbers, so renumbering a tag means changing writeObject and readObject together.
	 */
	private static final byte NULL = 0;
	private static final byte STRING = 1;
	private static final byte INTEGER = 2;
	private static final byte LONG = 3;
	private static final byte SHORT = 4;
	private static final byte BYTE = 5;
	private static final byte DOUBLE = 6;
	private static final byte FLOAT = 7;
	private static final byte BOOLEAN = 8;
	private static final byte CHARACTER = 9;
	private static final byte HASH_KEY = 10;
	private static final byte OBJECT = 11;

	/**
	 * Java序列化
	 */
	public static byte[] objectToByteArray(Object obj) throws SwordBaseCheckedException {
		try {
			return javaSerialize(obj);
		} catch (IOException ex) {
			throw exception(2000010037, ex);
		}
	}

	/**
	 * Java反序列化
	 */
	public static Object byteArrayToObject(byte[] array) throws SwordBaseCheckedException {
		try {
			return javaDeserialize(array);
		} catch (IOException ex) {
			throw exception(2000010037, ex);
		} catch (ClassNotFoundException ex) {
			throw exception(2000010040, ex);
		}
	}

	/**
	 * 写出快速序列化数据头
	 */
	public static void writeHead(DataOutputStream dos) throws IOException {
		dos.writeInt(HEAD);
	}

	/**
	 * 检查数据是否以快速序列化数据头开始
	 * 
	 * @return 定位在数据头之后的输入流；不是快速序列化数据时为null
	 */
	public static DataInputStream checkHead(byte[] array) throws IOException {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(array));
		// The length test runs first, so an array shorter than 4 bytes gives null without readInt
		// reaching end of stream. A Java-serialized array starts with other bytes and also gives
		// null, which lets the caller fall back to byteArrayToObject.
		return array.length >= 4 && dis.readInt() == HEAD ? dis : null;
	}

	/**
	 * 按快速格式写出一个对象
	 * 
	 * @param deep
	 *            true：SwordHashKey的各键值按快速格式逐个写出；false：SwordHashKey整体按Java序列化写出
	 */
	public static void writeObject(Object obj, DataOutputStream dos, boolean deep) throws IOException {
		if (obj == null) {
			dos.writeByte(NULL);
		} else if (obj instanceof String) {
			// Strings are written as length-prefixed UTF-8 rather than with writeUTF, so they are
			// not limited to 65535 encoded bytes. For "ab" this writes tag 1, the int 2 and 2
			// bytes, 7 bytes in all.
			byte[] bytes = ((String) obj).getBytes(StandardCharsets.UTF_8);
			dos.writeByte(STRING);
			dos.writeInt(bytes.length);
			dos.write(bytes);
		} else if (obj instanceof Integer) {
			dos.writeByte(INTEGER);
			dos.writeInt((Integer) obj);
		} else if (obj instanceof Long) {
			dos.writeByte(LONG);
			dos.writeLong((Long) obj);
		} else if (obj instanceof Short) {
			dos.writeByte(SHORT);
			dos.writeShort((Short) obj);
		} else if (obj instanceof Byte) {
			dos.writeByte(BYTE);
			dos.writeByte((Byte) obj);
		} else if (obj instanceof Double) {
			dos.writeByte(DOUBLE);
			dos.writeDouble((Double) obj);
		} else if (obj instanceof Float) {
			dos.writeByte(FLOAT);
			dos.writeFloat((Float) obj);
		} else if (obj instanceof Boolean) {
			dos.writeByte(BOOLEAN);
			dos.writeBoolean((Boolean) obj);
		} else if (obj instanceof Character) {
			dos.writeByte(CHARACTER);
			dos.writeChar((Character) obj);
		} else if (obj instanceof SwordHashKey && deep) {
			Object[] keys = ((SwordHashKey) obj).keys();
			dos.writeByte(HASH_KEY);
			dos.writeInt(keys.length);
			for (Object key : keys) {
				writeObject(key, dos, deep);
			}
		} else {
			// javaSerialize runs before the tag and length are written, so when a value is not
			// Serializable the exception leaves nothing of it in dos.
			byte[] bytes = javaSerialize(obj);
			dos.writeByte(OBJECT);
			dos.writeInt(bytes.length);
			dos.write(bytes);
		}
	}

	/**
	 * 读取writeObject写出的一个对象
	 */
	public static Object readObject(DataInputStream dis) throws IOException {
		// The format has no field names or offsets, so values must be read in exactly the order
		// they were written. A truncated array ends in EOFException from the reads.
		byte type = dis.readByte();
		switch (type) {
			case NULL:
				return null;
			case STRING:
				return new String(readBytes(dis), StandardCharsets.UTF_8);
			case INTEGER:
				return dis.readInt();
			case LONG:
				return dis.readLong();
			case SHORT:
				return dis.readShort();
			case BYTE:
				return dis.readByte();
			case DOUBLE:
				return dis.readDouble();
			case FLOAT:
				return dis.readFloat();
			case BOOLEAN:
				return dis.readBoolean();
			case CHARACTER:
				return dis.readChar();
			case HASH_KEY:
				Object[] keys = new Object[dis.readInt()];
				for (int i = 0; i < keys.length; i++) {
					keys[i] = readObject(dis);
				}
				return new SwordHashKey(keys);
			case OBJECT:
				try {
					return javaDeserialize(readBytes(dis));
				} catch (ClassNotFoundException ex) {
					// The ClassNotFoundException is rewrapped because this method only declares
					// IOException.
					throw new IOException(ex.getMessage(), ex);
				}
			default:
				throw new IOException("未知的序列化数据类型:" + type);
		}
	}

	private static byte[] readBytes(DataInputStream dis) throws IOException {
		// The length comes from the stream as written, and readFully takes exactly that many bytes
		// or throws EOFException if the data ends first.
		byte[] bytes = new byte[dis.readInt()];
		dis.readFully(bytes);
		return bytes;
	}

	private static byte[] javaSerialize(Object obj) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(baos)) {
			oos.writeObject(obj);
		}
		return baos.toByteArray();
	}

	private static Object javaDeserialize(byte[] array) throws IOException, ClassNotFoundException {
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(array))) {
			return ois.readObject();
		}
	}

	private static SwordBaseCheckedException exception(int code, Exception ex) {
		Map<String, Object> infoParams = new HashMap<String, Object>();
		infoParams.put("p0", ex.getMessage());
		return new SwordBaseCheckedException(code, infoParams, ex);
	}
}
