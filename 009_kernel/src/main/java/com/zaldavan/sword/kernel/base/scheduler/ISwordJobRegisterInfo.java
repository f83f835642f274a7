package com.zaldavan.sword.kernel.base.scheduler;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * @description 任务注册接口类
 */
public interface ISwordJobRegisterInfo extends ISwordJobInfo {

	/**
	 * 获取任务名称
	 * @return
	 */
	String getJobName();

	/**
	 * 获取任务组名
	 * @return
	 */
	String getJobGroup();

	/**
	 * 获取任务触发器
	 * @return
	 */
	ISwordJobTrigger getJobTrigger();

	/**
	 * 获取服务名称
	 * @return
	 */
	String getServiceName();

	/**
	 * 获取服务参数
	 * @return
	 */
	Map<String, String> getServiceParams();

	/**
	 * 获取任务描述
	 * @return
	 */
	String getDescription();

	/**
	 * 注册日期（创建日期）
	 * @return
	 */
	Date getRegisterDate();

	/**
	 * 操作人ID
	 * @return
	 */
	String getUserID();

	/**
	 * 组织机构ID
	 * @return
	 */
	String getOrgID();

	/**
	 * 运行量（量小/量大）
	 * @return
	 */
	long getWorkload();

	/**
	 * 有效日期用于计算实际运行日期，也可以用于增加提醒事项的开始生效的时间
	 * @return
	 */
	Date getStartEffectiveDate();

	/**
	 * 有效日期用于计算实际运行日期，也可以用于增加提醒事项的结束生效的时间
	 * @return
	 */
	Date getEndEffectiveDate();

	/**
	 * 获取激活日期
	 * @return
	 */
	Date getActiveDate();
}
