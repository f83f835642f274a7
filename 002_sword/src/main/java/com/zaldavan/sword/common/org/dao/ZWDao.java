/*
 * Checks whether a zw code is free. validateZwCode returns true only when no org_zw row has it.
 */
package com.zaldavan.sword.common.org.dao;

import com.zaldavan.sword.common.org.entity.OrgZw;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;

public class ZWDao {
	public boolean validateZwCode(IPersistenceService dao,String zwCode) throws Exception {
		String sql="select zw_code from org_zw where zw_code=?";
		OrgZw zw=(OrgZw)dao.findOneBySql(OrgZw.class, sql,zwCode);
		return zw==null;
	}
	 
}
