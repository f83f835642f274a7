/*
 * Reads the file-upload configuration from pd_web_fileupload_config and returns its first row by
 * id order, or null when the table has no rows.
 */
package com.zaldavan.sword.common.fileupload.dao;

import com.zaldavan.sword.common.fileupload.entity.PdWebFileuploadConfig;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;

import java.util.List;

public class ConfigDao {
	/**
	 * 获取第一条上传配置，未配置时为null
	 * @return PdWebFileuploadConfig
	 */
	public PdWebFileuploadConfig getFirstConfig(){
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		String sql = "select * from pd_web_fileupload_config order by id";
		// The query has no placeholders, so an empty parameter array is passed.
		List<PdWebFileuploadConfig> list = dao.findAllBySql(PdWebFileuploadConfig.class, sql, new Object[]{});
		// A null result and an empty list are treated the same and both give null, so callers need
		// only one check.
		return list == null || list.isEmpty() ? null : list.get(0);
	}
}
