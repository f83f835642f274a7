package com.zaldavan.sword.kernel.base.component;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.lang.annotation.Annotation;
import java.util.Map;

/**
 * 类扫描器监听器
 */
public interface ISwordClassScannerListener {

	/**
	 * 扫描注册的类进行处理的监听器
	 * 
	 * @param config
	 * @throws SwordBaseCheckedException
	 * @return 注解类型
	 */
	public Class<? extends Annotation> registerAnnotation(Map<String, String> config)
			throws SwordBaseCheckedException;

	/**
	 * 对单个类进行处理，检测异常由此方法抛出
	 * 
	 * @param clazz
	 * @throws SwordBaseCheckedException
	 */
	public void process(Class<?> clazz) throws SwordBaseCheckedException;

}
