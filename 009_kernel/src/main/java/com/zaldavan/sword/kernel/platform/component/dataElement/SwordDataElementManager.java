/*
 * Builds and caches one template instance for each data element class, keyed by the name that
 * instance reports. For each class carrying the registered annotation, process creates an
 * instance, points its defaultInstance field at itself, and stores it in a concurrent map. Lookups
 * and the name set read that same map. Start publishes the manager through the shared component
 * reference and sets state 2.
 */
package com.zaldavan.sword.kernel.platform.component.dataElement;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.dataElement.BaseDataElement;
import com.zaldavan.sword.kernel.base.dataElement.ISwordDataElementManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SwordDataElementManager extends AbsSwordComponentManager
	implements ISwordDataElementManager {
	/**
	 * 数据元模版对象缓存
	 */
	private Map<String, BaseDataElement<?>> deTemplatePool = new ConcurrentHashMap<String, BaseDataElement<?>>(10000, 0.5f);

	@Override
	public Class<? extends Annotation> registerAnnotation(Map<String, String> parameter) {
		return DataElement.class;
	}

	@Override
	public void process(Class<?> clazz) throws SwordBaseCheckedException {
		BaseDataElement<?> de;
		try {
			// Any reflective failure becomes the checked exception below, including a class
			// without a usable no-arg constructor or without a declared defaultInstance field.
			de = (BaseDataElement<?>) clazz.newInstance();
			Field field = clazz.getDeclaredField("defaultInstance");
			field.setAccessible(true);
			// The new instance is set as its own default instance, so the cached template refers
			// to itself.
			field.set(de, de);
			field.setAccessible(false);
		} catch(Exception ex) {
			throw new SwordBaseCheckedException("生成数据元模板对象时发生错误", ex);
		}

		// 缓存数据元模板对象
		BaseDataElement<?> tmp = deTemplatePool.get(de.getDeName());
		// Registering the same class again replaces the cached template. A different class
		// claiming a name that is already cached is rejected, and the cached template is kept.
		if(tmp != null && !clazz.equals(tmp.getClass())) {
			// Fetches the cached template again so the message names the class already registered
			// under this name.
			de = deTemplatePool.get(de.getDeName());
			throw new SwordBaseCheckedException("不能注册数据元类型" + clazz.getName() + "，已存在" + de.getClass().getName() + "，请清理无用的数据元类");
		}
		deTemplatePool.put(de.getDeName(), de);
	}

	@Override
	public BaseDataElement<?> getDeTypeTemplate(String deName) {
		return deTemplatePool.get(deName);
	}

	@Override
	public Set<String> getAllDeType() {
		// Returns the live key view of the map, so later registrations show up in a set obtained
		// earlier.
		return deTemplatePool.keySet();
	}

	@Override
	public synchronized void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		// 向组件管理器暴露引用
		SwordComponentRef.deManager = this;
		setMemo("数据元组件管理器：用于管理系统中所有数据元类及其模板对象");
		// 设置状态
		state = 2;
	}

	@Override
	public void stop() throws SwordBaseCheckedException {
		// 设置状态
		state = 3;
	}

	@Override
	public void reload() throws SwordBaseCheckedException {
	}

}
