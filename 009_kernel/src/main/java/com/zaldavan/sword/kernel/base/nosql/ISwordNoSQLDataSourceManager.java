package com.zaldavan.sword.kernel.base.nosql;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

/**
 * NoSQL数据源管理接口
 */
public interface ISwordNoSQLDataSourceManager {

	/**
	 * 加载数据源配置并初始化所有数据源
	 * @param parameter 组件配置参数
	 */
	void init(Map<String, String> parameter) throws SwordBaseCheckedException;

	/**
	 * 停止所有数据源
	 */
	void stopAll() throws SwordBaseCheckedException;

	/**
	 * 根据名称或别名获取数据源，名称为null时取默认数据源
	 */
	ISwordNoSQLDataSource<?, ?> getDataSource(String dsName) throws SwordBaseCheckedException;

	/**
	 * 默认数据源名称
	 */
	String getDefaultDsName();
}
