package com.zaldavan.sword.kernel.base.scheduler;

import java.util.List;

/**
 * @description 存储过程任务接口类
 */
public interface ISwordProcedureJob extends ISwordJobInfo {

	/**
	 * 获取存储过程名称
	 */
	String getProcedureName();

	/**
	 * 获取存储过程参数列表（按顺序作为IN参数）
	 */
	List<?> getProcedureParameterList();

	/**
	 * 获取存储过程所在数据源
	 */
	String getDataSource();
}
