/*
 * Serves the single organisation-wide configuration record. The getter reads org_config and
 * creates and stores a first record when the table is empty. The save handler writes back a config
 * object supplied by the caller.
 */
package com.zaldavan.sword.common.org.service;

import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.common.org.entity.OrgConfig;
import com.zaldavan.sword.common.org.util.Util;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.util.List;

/**
 * 类描述:组织-组织配置
 */
@ServiceContainer(value="org/config", memo="组织-组织配置")
public class ConfigService {

	/**
	 * 获取组织配置，不存在时创建默认配置
	 * @param iReq
	 * @return
	 * @throws Exception
	 */
	@Service(value="getOrgConfig", memo="获取组织配置")
	public ISwordResponse delDeptGwUser (ISwordRequest iReq) throws Exception {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);

		// Only the first returned row is used. The query has no ordering, so if several rows
		// existed, the database decides which one is returned.
		List<OrgConfig> configs = dao.findAllBySql(OrgConfig.class, "select * from org_config",new Object[0]);
		OrgConfig config = null;
		if(configs.size()>0){
			config = configs.get(0);
		}else{
			// On an empty table, a new record gets a generated uuid and the default password and
			// is inserted. The next call then finds and returns it instead of creating another.
			config = new OrgConfig();
			config.setUuid(Util.creatUUID());
			config.setDefPassword("111111");
			dao.insert(config);
		}

		dRes.setModel(config);

		return dRes;
	}

	/**
	 * 组织配置保存
	 * @param iReq
	 * @param config
	 * @return
	 * @throws Exception
	 */
	@Service(value = "saveOrgConfig",memo="组织配置保存")
	public ISwordResponse saveOrgConfig(ISwordRequest iReq,OrgConfig config) throws Exception{
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();

		ISwordResponse dRes = SwordResponseFactory.createSwordResponseInstance(iReq);
		// The reply reports success whenever update returns without throwing. An exception from
		// update leaves the method instead of producing a message.
		dao.update(config);
		JSONObject json = new JSONObject();
		json.put("status", true);
		json.put("message", "保存成功.");
		dRes.setModel(json);

		return dRes;
	}
}
