/*
 * Loads /sword.xml once through SwordFileUtils, parses it with dom4j and caches the root element
 * in a static singleton. Later calls reuse it, and lookups return direct children of the root.
 */
package com.zaldavan.sword.core.kernel.platform.component.config;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordFileUtils;

import java.io.IOException;
import java.io.InputStream;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 平台主配置文件sword.xml，首次使用时读取并解析，之后不再重新读取
 */
public final class SwordConfig {

	private static SwordConfig instance;

	private final Element rootElement;

	private SwordConfig(Element rootElement) {
		this.rootElement = rootElement;
	}

	/**
	 * 获取平台主配置
	 * 
	 * @throws SwordBaseCheckedException sword.xml不存在或不能解析
	 */
	public static synchronized SwordConfig getInstance() throws SwordBaseCheckedException {
		if (instance == null) {
			InputStream is = SwordFileUtils.getInputStream("/sword.xml", null);
			// A missing file and a parse failure raise the same error code. After a failed parse
			// instance stays null, so the next call tries again.
			if (is == null)
				throw new SwordBaseCheckedException(2000010010);
			try {
				instance = new SwordConfig(new SAXReader().read(is).getRootElement());
			} catch (DocumentException ex) {
				throw new SwordBaseCheckedException(2000010010, ex);
			} finally {
				try {
					// Runs in finally, so the stream is closed after success and after a parse
					// failure alike.
					is.close();
				} catch (IOException ex) {
					// 文件已读完，关闭失败不影响配置内容
				}
			}
		}
		return instance;
	}

	/**
	 * 获取根结点下指定名称的第一个子结点
	 * 
	 * @return 子结点，不存在时返回null
	 */
	public Element getSwordConfigElementByName(String name) {
		return rootElement.element(name);
	}
}
