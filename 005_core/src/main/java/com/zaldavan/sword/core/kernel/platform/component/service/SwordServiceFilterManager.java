/*
 * Builds and holds the before, after and exception filter chains for service calls. The
 * constructor creates one instance for each configured filter and adds it to every chain whose
 * interface it implements, and filters can also be registered or removed at run time. Each chain
 * keeps its filters sorted by index. Changes are serialized per chain, while callers read the
 * current list without a lock.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceAfterFilter;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceBeforeFilter;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceExceptionFilter;
import com.zaldavan.sword.core.kernel.base.service.filter.ISwordServiceFilterManager;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dom4j.Element;

/**
 * 服务过滤器管理器。sword.xml中service下的每个filter元素配置一个过滤器，例如
 * &lt;filter filter="过滤器类名" index="0"/&gt;，index缺省为0；
 * 过滤器实现了哪几个过滤器接口，就注册为哪几种过滤器。
 */
public class SwordServiceFilterManager implements ISwordServiceFilterManager {
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordServiceFilterManager.class);

	/**
	 * 按索引号从小到大排列的过滤器链，索引号相同时后注册的排在后面；服务调用时无锁读取
	 */
	private static class FilterChain<T> {
		/**
		 * indexes runs in parallel with filters; the same position in both lists refers to the
		 * same filter.
		 */
		private final List<Integer> indexes = new ArrayList<Integer>();
		/**
		 * A copy-on-write list means that a service call iterating the list sees a stable snapshot
		 * while register or unRegister changes it.
		 */
		private final List<T> filters = new CopyOnWriteArrayList<T>();

		synchronized void register(T filter, int index) {
			int position = 0;
			// Finds the first slot whose index is larger than the new one. With indexes [0, 0, 5]
			// a new filter with index 0 goes to position 2, giving [0, 0, 0, 5], after the two
			// existing filters with index 0.
			while (position < indexes.size() && indexes.get(position) <= index) {
				position++;
			}
			indexes.add(position, index);
			filters.add(position, filter);
		}

		synchronized void unRegister(T filter) {
			// Matching uses equals and removes only the first occurrence; a filter that is not
			// registered is ignored.
			int position = filters.indexOf(filter);
			if (position >= 0) {
				indexes.remove(position);
				filters.remove(position);
			}
		}

		List<T> getAll() {
			// An empty chain is reported as null rather than as an empty list, so callers must
			// check for null. A non-empty result is the live list itself.
			return filters.isEmpty() ? null : filters;
		}
	}

	private final FilterChain<ISwordServiceBeforeFilter> beforeFilters = new FilterChain<ISwordServiceBeforeFilter>();

	private final FilterChain<ISwordServiceAfterFilter> afterFilters = new FilterChain<ISwordServiceAfterFilter>();

	private final FilterChain<ISwordServiceExceptionFilter> exceptionFilters = new FilterChain<ISwordServiceExceptionFilter>();

	public SwordServiceFilterManager(List<Element> filterConfig) throws SwordBaseCheckedException {
		for (Element element : filterConfig) {
			String filterClass = element.attributeValue("filter");
			Object filter = null;
			try {
				// A missing attribute or a class that cannot be loaded or created ends up here,
				// and construction then stops at the first failing filter.
				filter = Class.forName(filterClass).newInstance();
			} catch (Exception ex) {
				// Same error as for a service class that cannot be instantiated: p0 is the class.
				Map<String, Object> infoParams = new HashMap<String, Object>();
				infoParams.put("p0", filterClass);
				throw new SwordBaseCheckedException(2000010222, infoParams, ex);
			}
			String index = element.attributeValue("index");
			// A missing or empty index attribute means 0, and a value that is not a number throws
			// NumberFormatException.
			int filterIndex = (index == null || "".equals(index)) ? 0 : Integer.parseInt(index);
			// The three checks are independent, so a filter that implements several interfaces
			// joins each matching chain with the same index. A filter that implements none is
			// still created and logged but joins no chain.
			if (filter instanceof ISwordServiceBeforeFilter) {
				registerBeforeFilter((ISwordServiceBeforeFilter) filter, filterIndex);
			}
			if (filter instanceof ISwordServiceAfterFilter) {
				registerAfterFilter((ISwordServiceAfterFilter) filter, filterIndex);
			}
			if (filter instanceof ISwordServiceExceptionFilter) {
				registerExceptionFilter((ISwordServiceExceptionFilter) filter, filterIndex);
			}
			log.info("注册服务过滤器" + filterClass + "，索引号:" + filterIndex);
		}
	}

	@Override
	public void registerBeforeFilter(ISwordServiceBeforeFilter filter, int index) {
		beforeFilters.register(filter, index);
	}

	@Override
	public void unRegisterBeforeFilter(ISwordServiceBeforeFilter filter) {
		beforeFilters.unRegister(filter);
	}

	@Override
	public void registerAfterFilter(ISwordServiceAfterFilter filter, int index) {
		afterFilters.register(filter, index);
	}

	@Override
	public void unRegisterAfterFilter(ISwordServiceAfterFilter filter) {
		afterFilters.unRegister(filter);
	}

	@Override
	public void registerExceptionFilter(ISwordServiceExceptionFilter filter, int index) {
		exceptionFilters.register(filter, index);
	}

	@Override
	public void unRegisterExceptionFilter(ISwordServiceExceptionFilter filter) {
		exceptionFilters.unRegister(filter);
	}

	@Override
	public List<ISwordServiceBeforeFilter> getAllBeforeFilter() {
		return beforeFilters.getAll();
	}

	@Override
	public List<ISwordServiceAfterFilter> getAllAfterFilter() {
		return afterFilters.getAll();
	}

	@Override
	public List<ISwordServiceExceptionFilter> getAllExceptionFilter() {
		return exceptionFilters.getAll();
	}
}
