/*
 * Collects classes annotated with Component during a class scan, keeps one bean per name, and
 * hands the result to an IoC manager when the scan ends. registerAnnotation must run first because
 * it creates the manager that scanClassEnd uses. process is then called once per class and,
 * through registerBean and compareVersion, decides which class wins each name.
 */
package com.zaldavan.sword.core.components.ioc.guice;

import com.zaldavan.sword.core.components.ioc.annotation.Component;
import com.zaldavan.sword.core.kernel.base.component.ISwordClassScannerEndListener;
import com.zaldavan.sword.core.kernel.base.component.ISwordClassScannerListener;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.lang.annotation.Annotation;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bean扫描器
 */
public class BeanScanner implements ISwordClassScannerListener, ISwordClassScannerEndListener {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(BeanScanner.class);

	/**
	 * Winning bean per name; an entry is replaced only by a strictly higher version.
	 */
	private final Map<String, BeanInfo> allBean = new ConcurrentHashMap<String, BeanInfo>();

	private SwordIoCManager iocManager;

	@Override
	public Class<? extends Annotation> registerAnnotation(Map<String, String> parameter) throws SwordBaseCheckedException {
		// The same manager is stored in SwordComponentRef as well as in this scanner.
		SwordComponentRef.iocManager = iocManager = new SwordIoCManager(parameter);
		return Component.class;
	}

	@Override
	public void process(Class<?> clazz) throws SwordBaseCheckedException {
		// There is no null check here, so clazz must carry Component.
		Component component = clazz.getAnnotation(Component.class);

		String name = component.value();
		if (name.equals(""))
			name = clazz.getName();

		// A class reported twice under the same name does not reach the version checks.
		BeanInfo info = allBean.get(name);
		// 名字相同且为同一个类，不需要再注册
		if (info != null && info.clazz == clazz)
			return;

		registerBean(clazz, component, name);
	}

	/**
	 * 对已有的Bean和现有的Bean进行注册
	 * 注册原则，优先注册最高版本的，若版本相同则优先注册先发现的，并记录，是一个疑似错误
	 * 
	 * @param clazz
	 * @param component
	 * @param name
	 */
	private void registerBean(Class<?> clazz, Component component, String name) throws SwordBaseCheckedException {
		// The default Class.class, Object, the class itself or any supertype of it is accepted as
		// the bound type; anything else throws error 2000050001 with the class and type names as
		// p0 and p1.
		Class<?> type = component.type();

		String version = component.version();

		// 校验类是否为绑定类型的实现
		if (type == Class.class || type == Object.class || type == clazz || type.isAssignableFrom(clazz)) {
			// 如果已经有相同名字的Bean，则对比版本及处理类似错误
			BeanInfo beanInfo = allBean.get(name);

			if (beanInfo != null) {
				// 已有Bean的版本与当前版本的比较结果
				int compareTo = compareVersion(beanInfo.version, version);
				// Numeric dot-separated parts are compared as numbers, so "10" sorts above "9";
				// equal versions keep the bean found first.
				if (compareTo == 0) {
					// 优先注册先发现的，并记录，是一个疑似错误
					log.info("IOC-00002:类" + beanInfo.clazz.getName() + "[" + beanInfo.name + "]的Bean版本为" + beanInfo.version
							+ "，高于类" + clazz.getName() + "[" + name + "]的Bean版本" + version + "，优先启用先发现的类");
					// Equal version strings keep the bean found first.
					return;
				} else {
					// 优先启用版本高的类，并记录，是一个疑似错误
					log.info("IOC-00003:类" + beanInfo.clazz.getName() + "[" + beanInfo.name + "]的Bean版本为" + beanInfo.version
							+ "，类" + clazz.getName() + "[" + name + "]的Bean版本为" + version + "，优先启用版本高的类");

					// 当前版本不高于已有版本，不需要进行再注册
					if (compareTo > 0)
						return;
				}
			}

			// 注册Bean
			allBean.put(name, new BeanInfo(name, type, clazz, version));

		} else {
			Map<String, Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", clazz.getName());
			infoParams.put("p1", type.getName());
			throw new SwordBaseCheckedException(2000050001, infoParams);
		}
	}

	/**
	 * Compares dot-separated parts pairwise, padding the shorter version with 0 parts and
	 * comparing non-numeric parts as strings. If all parts tie, the raw strings decide, so 0 is
	 * returned only for identical strings. For 1 and 1.0 every part ties, then 1 compared to 1.0
	 * is negative, so a later 1.0 replaces an existing 1.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
			if (c != 0)
				return c;
		}
		return a.compareTo(b);
	}

	@Override
	public void scanClassEnd() throws SwordBaseCheckedException {
		// 构建Guice注入器
		iocManager.createJector(allBean);
	}
}
