/*
 * Registers, under DEClassFileGenerater.queryDEInfo, the data-element query in Oracle syntax. nvl
 * turns a null name parameter into '%', which matches every DE_NAME.
 */
package com.zaldavan.sword.tools.dataelement;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.SwordSQL;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;

class DEQuerySQLForOracle extends AbsDEQuerySQL {

	@Override
	public void initSQL(String yxbj) throws SwordBaseCheckedException {
		// yxbj is inserted verbatim inside IN (...), so a value of 1,2 yields YX_BJ in (1,2).
		String queryDEInfoSQL = "select DE_NAME, DE_GROUP, MEMO, DATA_TYPE, VALUE_CHECK,YX_BJ from "
				+ DEClassFileGenerater.dataElementConfigTable
				+ " t where t.de_name like nvl(?, '%') and YX_BJ in ("
				+ yxbj
				+ ")";
		// Registered with the config table as its table name, for later lookup by the same key.
		SwordPersistenceUtils.getSQLManager().putSQL(DEClassFileGenerater.queryDEInfo,
				new SwordSQL(DEClassFileGenerater.queryDEInfo, queryDEInfoSQL, new String[] { DEClassFileGenerater.dataElementConfigTable }, -1));
	}
}
