package com.zaldavan.sword.kernel.base.persistence;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Collection;

/**
 * SQL管理器
 * 
 */

public interface ISwordSQLManager
{

	  /**
	   * 加载SQL配置，这里支持增量加载
	   * @throws SwordBaseCheckedException
	   */
	  void loadSQLConfig() throws SwordBaseCheckedException;
	  
	  /**
	   * 注册/加载SQL到内存中
	   * @param key
	   * @param sql
	   */
	  void putSQL(String key, SwordSQL sql);
	  
	  /**
	   * 根据KEY从SQL管理器中获得SQL对语
	   * @param key
	   * @return SQL对像 ，null表示没有
	   */
	  SwordSQL getSQLByKey(String key);
	
	  /**
	   * 移除缓存的SQL
	   * @param key
	   */
	  void removeSQL(String key);
	  
	  /**
	    * 获取所有SQL语句
	    * @return
	    */
	  Collection<SwordSQL> getAllSQL();
}
