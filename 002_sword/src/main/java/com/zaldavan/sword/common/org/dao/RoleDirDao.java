/*
 * Checks whether a role dir code is still free. validateRoleDirCode returns true only when no
 * org_role_dir row holds the code, using the persistence service the caller passes in.
 */
package com.zaldavan.sword.common.org.dao;

import com.zaldavan.sword.common.org.entity.OrgRoleDir;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;

public class RoleDirDao {
	/*校验分类编码是否唯一*/
	public boolean validateRoleDirCode(IPersistenceService dao,String dirCode) throws Exception {
		String sql="select dir_code from org_role_dir where dir_code=?";
		OrgRoleDir roleDir=(OrgRoleDir)dao.findOneBySql(OrgRoleDir.class, sql, dirCode);
		return roleDir==null;
	}
	 
}
