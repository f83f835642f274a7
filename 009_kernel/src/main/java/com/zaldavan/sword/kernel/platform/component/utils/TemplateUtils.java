/*
 * Fills StringTemplate templates from attribute maps, using either inline text or named groups
 * held in a static, process-wide cache. addTemplateGroup must run before the group-based
 * generateString, which fails for an unknown group name.
 */
package com.zaldavan.sword.kernel.platform.component.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

/**
 * 模板工具（StringTemplate，属性以$name$引用）
 */
public class TemplateUtils {
	/**
	 * 模板组缓存，以组名为索引
	 */
	private static final Map<String, StringTemplateGroup> templateGroupCache = new ConcurrentHashMap<String, StringTemplateGroup>();

	/**
	 * 用属性填充模板文本
	 * 
	 * @param template
	 *            模板文本
	 * @param attributes
	 *            属性
	 * @return 生成的字符串
	 */
	@SuppressWarnings({ "rawtypes" })
	public static String generateString(String template, Map<String, Object> attributes) {
		// A new template is built on each call, so callers share no state.
		StringTemplate st = new StringTemplate(template);
		st.setAttributes((Map) attributes);
		return st.toString();
	}

	/**
	 * 加载模板组，每个模板文件（文件名+".st"，相对于clazz读取）定义一个同名模板；同名的组被替换
	 */
	public static void addTemplateGroup(String groupName, Class<?> clazz, String[] templateFiles, String charsetName)
			throws SwordBaseCheckedException {
		StringTemplateGroup group = new StringTemplateGroup(groupName);
		for (String file : templateFiles) {
			// Each template is named after its file without the .st suffix, and that name is later
			// passed as templateName.
			group.defineTemplate(file, SwordFileUtils.loadTxtFile(file + ".st", clazz, charsetName));
		}
		// The group is fully built before it is stored, so concurrent readers never see it
		// half-filled. An existing group with the same name is replaced.
		templateGroupCache.put(groupName, group);
	}

	public static boolean hasTemplateGroup(String groupName) {
		return templateGroupCache.containsKey(groupName);
	}

	/**
	 * 用属性填充模板组中的模板
	 */
	public static String generateString(String groupName, String templateName, Map<String, Object> attributes)
			throws SwordBaseCheckedException {
		StringTemplateGroup group = templateGroupCache.get(groupName);
		if (group == null) {
			throw new SwordBaseCheckedException("模板缓存中没有" + groupName + "模板");
		}
		return group.getInstanceOf(templateName, attributes).toString();
	}
}
