/*
 * Exposes two monitor services that take the cache layer's manager configuration and manager
 * status, as returned by SwordCacheUtils, and place them in a response model built from the
 * incoming request. Neither method itself changes cache state or reshapes the returned lists.
 */
package com.zaldavan.sword.monitor.cache.service;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.dataElement.ConfigItem;
import com.zaldavan.sword.core.kernel.utils.SwordCacheUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.List;
import java.util.Map;

/**
 * cache配置信息,状态信息
 */
@ServiceContainer("monitor/cacheMonitor")
public class CacheMonitorService {
	
	private static final SwordLogUtils logger = SwordLogUtils.getLogger(CacheMonitorService.class);

	/**
	 * 获取配置信息
	 */
	@Service("getManagersConfig")
	public ISwordResponse getManagersConfig(ISwordRequest req) {
		ISwordResponse res = SwordResponseFactory
				.createSwordResponseInstance(req);
		
		// The nested list is set as the model as it is, so its shape is exactly what the client
		// receives.
		List<List<ConfigItem>> managersConfig = SwordCacheUtils.getManagersConfig();

		res.setModel(managersConfig);
		return res;
	}

	/**
	 * 获取状态信息
	 */
	@Service("getManagersStatus")
	public ISwordResponse getManagersStatus(ISwordRequest req) {
		
		ISwordResponse res = SwordResponseFactory
				.createSwordResponseInstance(req);
		
		// Status comes back as a list of maps from a name to ConfigItem lists, and it is again
		// passed through without conversion.
		List<Map<String, List<ConfigItem>>> managersStatus = SwordCacheUtils.getManagersStatus();

		res.setModel(managersStatus);
		return res;
	}
	
}
