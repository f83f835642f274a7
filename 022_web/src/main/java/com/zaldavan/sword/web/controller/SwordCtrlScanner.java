/*
 * Listens to the class scanner and asks it for classes annotated with SwordController. It creates
 * an instance of each one through its no-argument constructor. Instances that extend
 * AbsSwordController are kept in a static map keyed by the annotation value, where
 * getSwordController looks them up.
 */
package com.zaldavan.sword.web.controller;

import com.zaldavan.sword.core.kernel.base.component.ISwordClassScannerListener;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SwordCtrlScanner implements ISwordClassScannerListener {

	private static final SwordLogUtils logger = SwordLogUtils.getLogger(SwordCtrlScanner.class);

	/**
	 * A ConcurrentHashMap lets lookups run while scanning adds entries. It rejects null keys, so
	 * an annotation whose value is null would fail here.
	 */
	private static final Map<String, AbsSwordController> allBean = new ConcurrentHashMap<String, AbsSwordController>();

	public Class<? extends Annotation> registerAnnotation(Map<String, String> parameter) throws SwordBaseCheckedException {
		return SwordController.class;
	}

	public void process(Class<?> clazz) throws SwordBaseCheckedException {
		SwordController ctrl = clazz.getAnnotation(SwordController.class);
		String name = ctrl.value();
		try {
			Object obj = clazz.newInstance();
			logger.debug("SwordCtrlScanner正在工作，扫描到一个类 " + name);
			if (obj instanceof AbsSwordController) {
				// A later class with the same annotation value replaces the earlier entry.
				// Annotated classes that are not controllers are instantiated and then dropped.
				allBean.put(name, (AbsSwordController) obj);
				logger.debug("SwordCtrlScanner正在工作，类" + name + "为controller类");
			}
		} catch (InstantiationException e) {
			// Instantiation failures are printed and skipped, so that name is never registered and
			// lookups for it return null.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static AbsSwordController getSwordController(String controllerName) {
		return allBean.get(controllerName);
	}
}
