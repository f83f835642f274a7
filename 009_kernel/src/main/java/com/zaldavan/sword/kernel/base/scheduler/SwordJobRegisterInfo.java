/*
 * A service job: the shared job fields plus the name of the service to call, its string parameters
 * and a workload count, all printed through the shared toString layout.
 */
package com.zaldavan.sword.kernel.base.scheduler;

import java.util.Map;

/**
 * @description 服务任务注册信息
 */
public class SwordJobRegisterInfo extends AbsSwordJobInfo implements ISwordJobRegisterInfo {

	private static final long serialVersionUID = 2467416359316327791L;

	private String serviceName;
	private Map<String, String> serviceParams;
	private long workload;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public Map<String, String> getServiceParams() {
		return serviceParams;
	}

	/**
	 * 服务参数，反序列化得到的Map也可直接设置
	 */
	@SuppressWarnings("unchecked")
	public void setServiceParams(Map<String, ?> serviceParams) {
		// The unchecked cast does not look at the values. A map holding a non-String value is
		// stored as-is, and reading that value as a String later throws ClassCastException at that
		// point.
		this.serviceParams = (Map<String, String>) serviceParams;
	}

	public long getWorkload() {
		return workload;
	}

	public void setWorkload(long workload) {
		this.workload = workload;
	}

	@Override
	public String toString() {
		// For example, serviceName "s" with params {a=1} prints ", serviceName: s, serviceParams:
		// {a=1}" after jobGroup, and ", workload: 0" after orgID.
		return toString("任务信息", ", serviceName: " + serviceName + ", serviceParams: " + serviceParams,
				", workload: " + workload);
	}
}
