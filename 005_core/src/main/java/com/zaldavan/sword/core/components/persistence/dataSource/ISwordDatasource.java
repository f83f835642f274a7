/*
 * Exposes one javax.sql.DataSource; SwordDataSourceManager caches implementations by name.
 */
package com.zaldavan.sword.core.components.persistence.dataSource;

import javax.sql.DataSource;

public interface ISwordDatasource {
	 
	DataSource	getDataSource();
	
}
