package com.zaldavan.sword.kernel.base.persistence;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.hotswap.ISwordHotSwapEventListener;

/**
 * 持久化控制接口扩展。
 * 
 * 可以针对持久层的各种特性进行管理和控制。
 *
 */

public interface ISwordPersistenceMXBean  extends ISwordHotSwapEventListener{
	
	/**
	 * 当前持久化功能在必要的环境下递增执行SQL参数配置数据的装载。
	 * @throws SwordBaseCheckedException
	 */
	public void loadSQLConfig()throws SwordBaseCheckedException;
	
    /**
     * 本持久化管理器是否采用CachedROwSet模式。
     * 如果采用，本管理器在向Service返回SQL的执行结果结果集时，将采用CacheRowSet进行缓冲。
     * 如此做有利于使用DB连接池。但是由于这种模式统一的返回类型（实现了ICachedRowSet接口的类型），所以适用于Service返回数据的Result需求也能确定自己的时候。
     * 也就是必须在使用Service的上下文范围之外首先知道数据模式。
     * @return
     */
    public boolean isUseCachedRowSet();
    
    /**
     * 设置本持久化管理器为 useCachedRowSet 模式。
     * 注意，采用此方法进行设置后，只影响当前持久管理器下一个做成的各种查询结果集的类型。
     * @param useCachedRowSet true采用CachedROwSet模式。
     */
    public void setUseCachedRowSet(boolean useCachedRowSet);
	


}
