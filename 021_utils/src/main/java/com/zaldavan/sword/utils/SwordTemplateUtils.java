/*
 * Keeps named StringTemplate groups in a static map shared by all callers. Each group is built
 * from .st resource files and then rendered by group and template name. addTemplateGroup must run
 * before generateString for a given name, and adding a name again replaces the earlier group.
 */
package com.zaldavan.sword.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;

public class SwordTemplateUtils {
	private static final Map<String, StringTemplateGroup> templateGroupCache = new LinkedHashMap<String, StringTemplateGroup>();

	/**
	 * Each entry in templateFiles is both the template's name in the group and, with ".st" added,
	 * the resource loaded relative to clazz. The group is cached only after every file loads, so a
	 * load failure leaves any earlier group of that name in place.
	 */
	public static void addTemplateGroup(String groupName, Class<?> clazz, String[] templateFiles, String charsetName) throws SwordBaseCheckedException {
		StringTemplateGroup group = new StringTemplateGroup(groupName);
		for (String file : templateFiles) {
			String templateStr = SwordFileUtils.loadTxtFile(file + ".st", clazz, charsetName);
			group.defineTemplate(file, templateStr);
		}
		templateGroupCache.put(groupName, group);
	}
	
	public static void removeTemplateGroup(String groupName) {
		templateGroupCache.remove(groupName);
	}
	
	public static boolean hasTemplateGroup(String groupName) {
		return templateGroupCache.containsKey(groupName);
	}
	
	public static String generateString(String groupName, String templateName, Map<String, Object> attributes) throws SwordBaseCheckedException {
		StringTemplateGroup group = templateGroupCache.get(groupName);
		if (group == null) {
			throw new SwordBaseCheckedException("UT-05001:模板缓存中没有" + groupName + "模板");
		}
		// attributes become the values of the new template instance.
		StringTemplate template = group.getInstanceOf(templateName, attributes);
		return template.toString();
	}
	
}
