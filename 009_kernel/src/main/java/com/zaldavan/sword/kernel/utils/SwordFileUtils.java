/*
 * Static helpers for file and classpath I/O: walking a directory tree into a list of absolute
 * paths, opening classpath resources as streams or readers, reading whole resources as text or
 * bytes, copying streams into files, and Java-serializing objects to and from files. Resource
 * reads go through getInputStream. readFile, getInputStreamReader and loadFile build on it, and
 * loadTxtFile wraps readFile in a line reader. I/O failures are wrapped in
 * SwordBaseCheckedException, most with the file or resource name in the message. Streams a method
 * opens for its own use are closed in finally blocks; readers and streams it returns belong to the
 * caller. No state is kept between calls.
 */
package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * 文件操作工具类，大致分为以下几类：
 * 
 * 1、获取文件列表
 * 
 * 2、获取输入输出流
 * 
 * 3、获取资源的URL
 * 
 * 4、获取平台路径
 * 
 * 5、加载文件
 * 
 * 6、向文件中写入字节流
 * 
 * 7、对象序列化到文件
 * 
 * 8、从文件中读取对象
 */
public class SwordFileUtils {

	/**
	 * 列出目录下的所有文件和子目录的绝对路径（不含目录本身）
	 * 
	 * @param directory
	 *            路径
	 * @return 文件名列表
	 * @throws SwordBaseCheckedException
	 *             目录不存在或不是目录
	 */
	public static LinkedList<String> listFiles(String directory)
			throws SwordBaseCheckedException {
		LinkedList<String> files = new LinkedList<String>();
		File dir = new File(directory);
		if (!dir.exists()) {
			throw new SwordBaseCheckedException("目录" + directory + "不存在");
		} else {
			if (!dir.isDirectory()) {
				throw new SwordBaseCheckedException(directory + "不是目录");
			} else {
				findSubFile(new File(directory), files);
			}
		}
		// Drops the entry for the start directory itself, which findSubFile adds first because it
		// records a directory before descending into it. For a directory holding a.txt and
		// sub/b.txt the list is built as [dir, dir/a.txt, dir/sub, dir/sub/b.txt], with siblings
		// in File.listFiles order, and then trimmed to the last three. An empty directory
		// therefore yields an empty list.
		files.removeFirst();
		return files;
	}

	/**
	 * 寻找子目录
	 * 
	 * @param f
	 *            路径
	 */
	private static void findSubFile(File f, LinkedList<String> files)
			throws SwordBaseCheckedException {
		// Depth-first, pre-order walk: each directory is appended before its children, and files
		// are appended as leaves. A path that vanishes between listing and visiting throws, and
		// that ends the whole walk. Entries that are neither a file nor a directory are skipped.
		if (!f.exists()) {
			throw new SwordBaseCheckedException("文件或目录" + f + "不存在或已经被删除");
		} else {
			if (f.isFile()) {
				files.add(f.getAbsolutePath());
			} else {
				if (f.isDirectory()) {
					files.add(f.getAbsolutePath());
					for (File subFile : f.listFiles()) {
						findSubFile(subFile, files);
					}
				}
			}
		}
	}

	/**
	 * 获得资源名为name的IO输入流，先通过类加载资源，找不到时再通过类加载器加载
	 * 
	 * @param name
	 *            资源名称
	 * @param c
	 *            资源所在包的类，null表示直接按name读取
	 * @return c/name的输入流
	 */
	public static InputStream getInputStream(String name, Class<?> c) {
		// With a class, the name becomes absolute under that class's package. For example
		// "conf.xml" with a class in com.a.b becomes "/com/a/b/conf.xml". With no class the name
		// is used as given.
		if (c != null) {
			name = "/" + c.getPackage().getName().replace('.', '/') + "/" + name;
		}
		// Class.getResourceAsStream resolves a name starting with "/" from the classpath root and
		// any other name relative to this class's package. The class loader fallback treats names
		// as root-relative without a leading slash, so a bare "x.properties" at the root is still
		// found there.
		InputStream is = SwordFileUtils.class.getResourceAsStream(name);
		if (is == null) {
			is = SwordFileUtils.class.getClassLoader().getResourceAsStream(name);
		}
		// Null when neither lookup finds the resource; readFile then throws.
		return is;
	}

	/**
	 * 指定文件以指定字符集方式读取
	 * 
	 * @param name
	 *            文件相对路径
	 * @param c
	 *            类
	 * @param charsetName
	 *            字符集名称
	 * @return 输入流阅读器
	 * @throws SwordBaseCheckedException
	 *             不支持的字符集类型
	 */
	public static InputStreamReader getInputStreamReader(String name, Class<?> c, String charsetName)
			throws SwordBaseCheckedException {
		InputStreamReader reader = null;
		try {
			// A null charset falls back to the platform default charset. An unsupported name is
			// rethrown with the charset in the message.
			if (charsetName == null) {
				reader = new InputStreamReader(getInputStream(name, c));
			} else {
				reader = new InputStreamReader(getInputStream(name, c),
						charsetName);
			}
			return reader;
		} catch (UnsupportedEncodingException ex) {
			throw new SwordBaseCheckedException("系统不支持的字符集类型"
					+ charsetName, ex);
		}
	}

	/**
	 * 根据资源名称获得资源
	 * 
	 * @param name
	 *            资源名称
	 * @return 资源的URL
	 */
	public static URL getResource(String name) {
		// Uses Class.getResource, so a leading "/" means the classpath root and any other name is
		// relative to this class's package. Returns null when the resource is absent.
		return SwordFileUtils.class.getResource(name);
	}

	/**
	 * 获取资源
	 * 
	 * @param name
	 *            资源相对路径
	 * @return 资源列表
	 */
	public static Enumeration<URL> getResources(String name) throws IOException {
		// Goes through the class loader, so the name takes no leading slash, and every classpath
		// entry that contains it yields a URL, for example one per jar.
		return SwordFileUtils.class.getClassLoader().getResources(name);
	}

	/**
	 * 获取sword程序物理路径，即sword.xml所在的目录
	 * 
	 * @return 物理路径
	 */
	public static String getSwordRootPath() throws SwordBaseCheckedException {
		// The URL path is percent-decoded, so %20 becomes a space, and everything from the last
		// "/sword.xml" on is cut. For example "/opt/app/classes/sword.xml" gives
		// "/opt/app/classes".
		String swordFileName = "/sword.xml";
		URL url = getResource(swordFileName);
		try {
			String rootPath = URLDecoder.decode(url.getPath(), "UTF-8");
			return rootPath.substring(0, rootPath.lastIndexOf(swordFileName));
		} catch (UnsupportedEncodingException ex) {
			throw new SwordBaseCheckedException("系统不支持的字符集类型UTF-8", ex);
		}
	}

	/**
	 * 获取临时文件目录
	 * 
	 * @return 目录路径
	 */
	public static String getTempFileDir() {
		// Read from the JVM system properties on each call, so a later System.setProperty shows up
		// here.
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * 获取用户目录
	 * 
	 * @return 用户目录路径
	 */
	public static String getUserDir() {
		return System.getProperty("user.dir");
	}

	/**
	 * 读取txt文档
	 * 
	 * @param name
	 *            文件相对路径
	 * @param c
	 *            类
	 * @param charsetName
	 *            字符集名称
	 * @return txt文档字符串形式
	 */
	public static String loadTxtFile(String name, Class<?> c, String charsetName)
			throws SwordBaseCheckedException {
		// Each line gets "\n" appended whatever its original terminator. So "\r\n" endings become
		// "\n", a file without a final newline gains one, and an empty resource gives an empty
		// string.
		StringBuilder str = new StringBuilder();
		BufferedReader reader = null;
		String code = null;
		try {
			// 使用带缓冲区的读取器
			reader = new BufferedReader(readFile(name, c, charsetName));
			while ((code = reader.readLine()) != null) {
				str.append(code).append("\n");
			}
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("读取文件" + name
					+ "时发生错误", ex);
		} finally {
			// An exception thrown while closing, coming from finally, replaces any read exception
			// already propagating.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				throw new SwordBaseCheckedException("关闭文件"
						+ name + "时发生错误", ex);
			}
		}
		return str.toString();
	}

	/**
	 * 按指定字符集读取输入流中的文本，每行以"\n"结尾，读取后关闭输入流
	 * 
	 * @param is
	 *            输入流
	 * @param charsetName
	 *            字符集名称
	 * @return txt文档字符串形式
	 */
	public static String loadTxtFile(InputStream is, String charsetName)
			throws SwordBaseCheckedException {
		StringBuilder str = new StringBuilder();
		BufferedReader reader = null;
		String code = null;
		try {
			// Closing the BufferedReader closes the InputStreamReader and through it the caller's
			// stream, which is how the stream ends up closed.
			reader = new BufferedReader(new InputStreamReader(is, charsetName));
			while ((code = reader.readLine()) != null) {
				str.append(code).append("\n");
			}
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("读取输入流时发生错误", ex);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				throw new SwordBaseCheckedException("关闭输入流时发生错误", ex);
			}
		}
		return str.toString();
	}

	/**
	 * 读取文件流
	 * 
	 * @param name
	 *            文件相对路径
	 * @param c
	 *            类
	 * @param charsetName
	 *            字符集名称
	 * @return 输入流阅读器
	 * @throws SwordBaseCheckedException
	 *             不支持的字符集
	 */
	public static InputStreamReader readFile(String name, Class<?> c, String charsetName)
			throws SwordBaseCheckedException {
		InputStreamReader reader = null;
		// A missing resource is reported here as an exception naming the file. Since loadTxtFile
		// reads through this method, it gets the same error.
		InputStream is = getInputStream(name, c);
		if (is == null) {
			throw new SwordBaseCheckedException("文件" + name + "不存在");
		}
		try {
			if (charsetName != null) {
				reader = new InputStreamReader(is,
						charsetName);
			} else {
				reader = new InputStreamReader(is);
			}
			return reader;
		} catch (UnsupportedEncodingException ex) {
			throw new SwordBaseCheckedException("不支持的字符集", ex);
		}
	}

	/**
	 * 通过文件名获得文件内容
	 * 
	 * @param name
	 *            文件名，相对规则和getInputStream参数一致
	 * @param c
	 *            类
	 * @return 文件字节数组
	 * @throws SwordBaseCheckedException
	 */
	public static byte[] loadFile(String name, Class<?> c) throws SwordBaseCheckedException {
		// Copies the resource into memory in chunks of up to 8 KB, then reuses buf to hold the
		// collected bytes. A 20,000-byte resource is read as at most 8192 + 8192 + 3616 bytes and
		// returned as one 20,000-byte array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int length = -1;
		InputStream input = getInputStream(name, c);
		// Only the first exception is kept: a read error wins over close errors, and a failure
		// closing the buffer wins over one closing the input. Both streams get a close attempt
		// before anything is thrown.
		SwordBaseCheckedException e = null;
		try {
			while ((length = input.read(buf)) != -1) {
				baos.write(buf, 0, length);
			}
			buf = baos.toByteArray();
		} catch (IOException ex) {
			e = new SwordBaseCheckedException("读取文件"
					+ name + "或写入字节流时发生错误", ex);
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException ex) {
				e = (e == null ? new SwordBaseCheckedException("关闭字节流时发生错误", ex) : e);
			}
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException ex) {
				e = (e == null ? new SwordBaseCheckedException("关闭文件"
						+ name + "时发生错误", ex) : e);
			}
		}
		if (e != null) {
			throw e;
		}
		return buf;
	}

	/**
	 * 向文件中写入字节数组
	 * 
	 * @param data
	 *            字节数组
	 * @param file
	 *            文件名
	 */
	public static void writeToFile(byte[] data, String file) throws SwordBaseCheckedException {
		// The bytes are wrapped in an in-memory stream that the delegate closes afterwards; the
		// target file is created or overwritten.
		writeToFile(new ByteArrayInputStream(data), file, true);
	}

	/**
	 * 向文件中写入字节流，可以选择是否对流关闭
	 * 
	 * @param is
	 *            字节流
	 * @param file
	 *            要写的文件，可以是相对路径也可以是绝对路径，若不存在则会新建
	 * @param autoCloseInputStream
	 *            是否自动关闭流
	 * @throws SwordBaseCheckedException
	 */
	public static void writeToFile(InputStream is, String file, boolean autoCloseInputStream) throws SwordBaseCheckedException {
		FileOutputStream fos = null;
		try {
			// FileOutputStream truncates an existing file and creates a missing one. It does not
			// create missing parent directories; that case surfaces as the wrapped
			// FileNotFoundException.
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException ex) {
			throw new SwordBaseCheckedException("打开文件输入流时发生错误", ex);
		}
		// 每次读写8K
		byte[] buf = new byte[8192];
		int len = -1;
		try {
			// Copies in chunks of up to 8 KB until end of stream, so the input is consumed even
			// when it is left open afterwards.
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("向文件"
					+ file + "写入数据时发生错误", ex);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					throw new SwordBaseCheckedException("关闭文件"
							+ file + "输出流时发生错误", ex);
				} finally {
					// The input is closed in the inner finally, so it is closed even when closing
					// the file fails.
					if (autoCloseInputStream) {
						try {
							is.close();
						} catch (IOException ex) {
							throw new SwordBaseCheckedException("关闭数据读取流时发生错误", ex);
						}
					}
				}
			}
		}
	}

	/**
	 * 从输入流中读取字节信息到内存中形成字节数组返回并关闭字节数组输出流
	 * 
	 * @param inputStream
	 *            输入流
	 * @return 存储字节数组输出流中的信息，同时将字节数组输出流关闭
	 * @throws SwordBaseCheckedException
	 */
	public static byte[] readAllDataFromInputStreamToMemory(
			InputStream inputStream) throws SwordBaseCheckedException {
		// Reads the caller's stream to its end in chunks of up to 1 KB. The input stream itself is
		// not closed, only the in-memory buffer, and closing a ByteArrayOutputStream has no
		// effect.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = -1;
		try {
			while ((length = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			buffer = baos.toByteArray();
		} catch (IOException ex) {
			throw new SwordBaseCheckedException("从输入流中读取信息时发生异常", ex);
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException ex) {
				throw new SwordBaseCheckedException("关闭缓存流时发生错误", ex);
			}
		}
		return buffer;
	}

	/**
	 * 对象序列化到指定文件中
	 * 
	 * @param obj
	 *            待序列化的对象
	 * @param file
	 *            要保存的文件
	 * @throws SwordBaseCheckedException
	 */
	public static void saveObjectToFile(Object obj, String file) throws SwordBaseCheckedException {
		ObjectOutputStream oos = null;
		try {
			// The buffer batches writes, and closing the ObjectOutputStream flushes and closes the
			// whole chain. Any failure, including a non-serializable object, is wrapped with the
			// file name.
			oos = new ObjectOutputStream(new BufferedOutputStream(
					new FileOutputStream(file)));
			oos.writeObject(obj);
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("序列化对象到文件" + file
					+ "时发生错误", ex);
		} finally {
			try {
				if (oos != null) {
					oos.close();
					oos = null;
				}
			} catch (IOException ex) {
				throw new SwordBaseCheckedException("关闭文件" + file
						+ "时发生错误", ex);
			}
		}
	}

	/**
	 * 从文件中读取对象
	 * 
	 * @param file
	 *            对象序列化后的文件
	 * @return 从文件中读取的对象
	 * @throws SwordBaseCheckedException
	 */
	public static Object readObjectFromFile(String file) throws SwordBaseCheckedException {
		ObjectInputStream ois = null;
		Object obj = null;
		try {
			// Reads one object, the first written to the file, so it pairs with saveObjectToFile.
			// A class that cannot be loaded or a corrupt file is wrapped with the file name.
			ois = new ObjectInputStream(new BufferedInputStream(
					new FileInputStream(file)));
			obj = ois.readObject();
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("反序列化文件" + file
					+ "中的对象时发生错误", ex);
		} finally {
			if (ois != null) {
				try {
					ois.close();
					ois = null;
				} catch (IOException ex) {
					throw new SwordBaseCheckedException("关闭文件" + file
							+ "时发生错误", ex);
				}
			}
		}
		return obj;
	}
}
