/*
 * An ISwordDatasource whose getDataSource returns null.
 */
package com.zaldavan.sword.core.components.persistence.dataSource;

import javax.sql.DataSource;

public class AbsSwordDatasource implements ISwordDatasource {

	@Override
	public DataSource getDataSource() {
		return null;
	}

}
