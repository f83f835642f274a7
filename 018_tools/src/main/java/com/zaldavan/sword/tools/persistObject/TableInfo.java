/*
 * Carries one row of the table-info query, one field per column.
 */
package com.zaldavan.sword.tools.persistObject;

class TableInfo{
	public Long tableId;
	public Long bbh;
	public String owner;
	public String tablename;
	public String comment;
	public String modifyType;
}
