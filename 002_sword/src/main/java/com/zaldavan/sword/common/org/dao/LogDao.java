/*
 * Inserts an operation log entry after setting its key, its creation time and the current user's
 * uuid. Callers only need to fill the remaining fields.
 */
package com.zaldavan.sword.common.org.dao;

import com.zaldavan.sword.common.org.api.SwordOrgUtils;
import com.zaldavan.sword.common.org.entity.OrgLog;
import com.zaldavan.sword.common.org.util.Util;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogDao {

	/**
	 * 创建操作日志
	 * @param log
	 * @return true:创建成功false:创建失败
	 */
	public boolean createLog(OrgLog log) throws SwordBaseCheckedException {
		IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
		log.setUuid(Util.creatUUID());
		log.setCreateDate(new SimpleDateFormat("yyyy-MM-dd H:m:s").format(new Date()));
		log.setUserUuid(SwordOrgUtils.getUserAPI().getCurrentUserUuid());
		return dao.insert(log);
	}
	
}
