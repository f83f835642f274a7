package com.zaldavan.sword.persistence.database.adapter;

/**
 * 构建适应不同数据库类型的适配器
 * 
 */
public abstract class DBAdapterFactory {
	
	/**
	 * 禁止实例化
	 */
	private DBAdapterFactory(){
		
	}
	
	/**
	 * 构建数据库适配器
	 * @param dbType 数据库类型：1 Oracle，2 SQL，3 MariaDB/MySQL，其他使用通用适配器
	 * 
	 * @return IDBAdapter
	 */
	public static IDBAdapter getAdapter(int dbType){
		// Returns a new adapter on every call; any code other than 1, 2 or 3 gets
		// SwordAdapter4Others.
		switch(dbType){
		case 1:
			return new SwordAdapter4Oracle();
		case 2:
			return new SwordAdapter4SQL();
		case 3:
			return new SwordAdapter4MySQL();
		default:
			return new SwordAdapter4Others();
		}
	}
}
