/*
 * Finds and reads resources for the platform: classpath streams, the directory that holds
 * sword.xml, text files, and XML configuration parsed with dom4j. getConfigXmlDoc looks at the
 * remote configuration file list held by SwordPlatformManager before the classpath root, so a
 * remote file hides a local one of the same name. Failures are reported as
 * SwordBaseCheckedException through the exception helper, with the name or URL in info parameter
 * p0. The codes are 2000010047 for a missing resource, 2000010037 for I/O errors and 2000010046
 * for XML errors.
 */
package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.base.component.SwordPlatformConstrants;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordPlatformManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 文件操作工具类：资源输入流、平台路径、配置文件、文本文件读写
 */
public class SwordFileUtils {

	/**
	 * 获得资源名为name的IO输入流，先通过类加载资源，找不到时再通过类加载器加载
	 * 
	 * @param name
	 *            资源名称
	 * @param c
	 *            资源所在包的类，null表示直接按name读取
	 * @return c/name的输入流，找不到时为null
	 */
	public static InputStream getInputStream(String name, Class<?> c) {
		if (c != null) {
			// With c = com.x.Foo and name "a.txt" this builds "/com/x/a.txt", an absolute
			// classpath name. With c null the name is used as given, so a name without a leading
			// slash is first resolved relative to this class's package.
			name = "/" + c.getPackage().getName().replace('.', '/') + "/" + name;
		}
		InputStream is = SwordFileUtils.class.getResourceAsStream(name);
		if (is == null) {
			is = SwordFileUtils.class.getClassLoader().getResourceAsStream(name);
		}
		return is;
	}

	/**
	 * 获取sword程序物理路径，即sword.xml所在的目录
	 * 
	 * @throws SwordBaseCheckedException
	 *             找不到sword.xml
	 */
	public static String getSwordRootPath() throws SwordBaseCheckedException {
		String swordFileName = "/sword.xml";
		URL url = SwordFileUtils.class.getResource(swordFileName);
		if (url == null) {
			throw exception(2000010047, "sword.xml", null);
		}
		// Decoding turns escapes such as %20 back into path characters. For
		// "/opt/app/classes/sword.xml" the result is "/opt/app/classes", without a trailing slash.
		String rootPath = URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8);
		return rootPath.substring(0, rootPath.lastIndexOf(swordFileName));
	}

	/**
	 * 获取临时文件目录
	 */
	public static String getTempFileDir() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * 获取用户目录
	 */
	public static String getUserDir() {
		return System.getProperty("user.dir");
	}

	/**
	 * 读取txt文档，每行以"\n"结尾
	 * 
	 * @param name
	 *            文件相对路径，规则同getInputStream
	 * @param c
	 *            类
	 * @param charsetName
	 *            字符集名称，null为系统默认字符集
	 */
	public static String loadTxtFile(String name, Class<?> c, String charsetName) throws SwordBaseCheckedException {
		StringBuilder str = new StringBuilder();
		InputStream is = getInputStream(name, c);
		if (is == null) {
			// A missing resource is checked before the reader opens, so it reports 2000010047,
			// while read failures report 2000010037.
			throw exception(2000010047, name, null);
		}
		// An unsupported charsetName makes the InputStreamReader constructor throw inside the
		// resource declaration, so it ends up in the IOException catch below.
		try (BufferedReader reader = new BufferedReader(charsetName == null ? new InputStreamReader(is)
				: new InputStreamReader(is, charsetName))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips "\n", "\r\n" or "\r", so every line ends in "\n" in the result,
				// including a last line that had no terminator. An empty file gives "".
				str.append(line).append("\n");
			}
		} catch (IOException ex) {
			throw exception(2000010037, name + ":" + ex.getMessage(), ex);
		}
		return str.toString();
	}

	/**
	 * 向文件中写入字节数组，文件不存在时新建，存在时覆盖
	 */
	public static void writeToFile(byte[] data, String file) throws SwordBaseCheckedException {
		// The FileOutputStream constructor truncates an existing file. A missing parent directory
		// fails with an IOException reported as 2000010037.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(data);
		} catch (IOException ex) {
			throw exception(2000010037, file + ":" + ex.getMessage(), ex);
		}
	}

	/**
	 * 读取配置文件：先在远程配置文件(getConfigURLs)中按文件名查找，再按类路径根目录查找
	 * 
	 * @param name
	 *            配置文件名，如"sword-cache.xml"
	 * @param required
	 *            找不到时是否抛出异常；为false时返回null
	 */
	public static Document getConfigXmlDoc(String name, boolean required) throws SwordBaseCheckedException {
		URL url = null;
		for (URL configURL : getConfigURLs()) {
			// Matching on "/" + name keeps "sword-cache.xml" from matching
			// ".../my-sword-cache.xml". The first match in list order wins.
			if (configURL.getPath().endsWith("/" + name)) {
				url = configURL;
				break;
			}
		}
		if (url == null) {
			url = SwordFileUtils.class.getResource("/" + name);
		}
		if (url == null) {
			if (required) {
				throw exception(2000010047, name, null);
			}
			return null;
		}
		try {
			SAXReader reader = new SAXReader();
			//禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// If the parser rejects one of these features, setFeature throws SAXException, which
			// the catch below reports as 2000010046, like a parse error.
			return reader.read(url);
		} catch (DocumentException | SAXException ex) {
			throw exception(2000010046, url + ":" + ex.getMessage(), ex);
		}
	}

	/**
	 * 远程配置文件(remote-config-files.xml中files下列出的文件)的地址，没有远程配置时为空列表
	 */
	@SuppressWarnings("unchecked")
	public static List<URL> getConfigURLs() {
		Map<String, Object> remoteConfig = SwordPlatformManager.getRemoteConfig();
		return remoteConfig == null ? Collections.<URL>emptyList()
				: (List<URL>) remoteConfig.get(SwordPlatformConstrants.REMOTE_CONFIG_FILES);
	}

	/**
	 * 文件的URL（file:形式）
	 */
	public static URL getFileURL(File file) throws SwordBaseCheckedException {
		try {
			// The URI form percent-encodes characters such as spaces, so "a b" becomes
			// ".../a%20b".
			return file.toURI().toURL();
		} catch (IOException ex) {
			throw exception(2000010037, file + ":" + ex.getMessage(), ex);
		}
	}

	/**
	 * URL所指资源的最后修改时间，未知时为0
	 * 
	 * @param useCaches
	 *            是否使用URL连接缓存（jar中的资源不缓存时每次重新打开jar文件）
	 */
	public static long getLastModified(URL url, boolean useCaches) throws SwordBaseCheckedException {
		try {
			URLConnection connection = url.openConnection();
			connection.setUseCaches(useCaches);
			long lastModified = connection.getLastModified();
			// Reading the header opens the resource (file and jar connections); close it again.
			connection.getInputStream().close();
			return lastModified;
		} catch (IOException ex) {
			throw exception(2000010037, url + ":" + ex.getMessage(), ex);
		}
	}

	private static SwordBaseCheckedException exception(int code, String message, Throwable cause) {
		Map<String, Object> infoParams = new HashMap<String, Object>();
		infoParams.put("p0", message);
		return new SwordBaseCheckedException(code, infoParams, cause);
	}
}
