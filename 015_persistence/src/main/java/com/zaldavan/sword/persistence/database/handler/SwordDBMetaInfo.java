package com.zaldavan.sword.persistence.database.handler;

import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordDBMetaInfo;

/**
 * <p>
 * 数据库元信息：数据库类型及名称
 * </p>
 */
public class SwordDBMetaInfo implements ISwordDBMetaInfo {

	/**
	 * 分页查询时附加的行号列的列名
	 */
	public static final String PAGE_ROWNUM_NAME = "SWORD_PAGE_ROWNUM";

	/**
	 * Uses the codes listed on the constructor: 1, 2, 3, or -1 for any other database. It can be
	 * changed later through setType.
	 */
	private int type;

	private String name;

	/**
	 * @param type 数据库类型：1 Oracle，2 SQL Server，3 MariaDB/MySQL，-1 其它
	 * @param name 数据库名称
	 */
	public SwordDBMetaInfo(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
