/*
 * Mutable holder for one flow-control configuration: total token count, refill period in seconds,
 * a millisecond deviation, default and pass-through priority levels, token pools keyed by priority
 * level, and rules keyed by method name. It is the argument type of
 * ISwordFlowControlManager.reload. The constructor and setters store the given maps by reference,
 * so later changes to those maps are visible through the getters.
 */
package com.zaldavan.sword.kernel.base.flowControl;

import java.util.Map;

/**
 * 流控配置信息类
 *
 */
public class SwordFlowControlConfigInfo{
	// 流控总令牌数
	private int totalTokenCount;
	// 流控管理器间隔填充令牌周期(秒)
	private int fillBackCycle;
	// 流控管理器时间偏移量(毫秒) 防止并发带来的误判
	private int deviation;
	// 无流控规则下方法调用默认执行的级别
	private String defaultPriority;
	// 存放不参与流控的方法的级别 优先级别
	private String throughPriority;
	// 存放所有流控令牌池 k 级别标识
	private Map<String, SwordFlowControlTokenPool> tokenPools;
	// 存放所有流控规则对象 k 方法名称
	private Map<String, SwordFlowControlRule> mappingRules;
	
	/**
	 * All seven values are set in one step; no argument is checked, so null maps or zero and
	 * negative counts are stored unchanged.
	 */
	public SwordFlowControlConfigInfo(int totalTokenCount, int fillBackCycle,
			int deviation, String defaultPriority,
			String throughPriority,
			Map<String, SwordFlowControlTokenPool> tokenPools,
			Map<String, SwordFlowControlRule> mappingRules) {
		super();
		this.totalTokenCount = totalTokenCount;
		this.fillBackCycle = fillBackCycle;
		this.deviation = deviation;
		this.defaultPriority = defaultPriority;
		this.throughPriority = throughPriority;
		this.tokenPools = tokenPools;
		this.mappingRules = mappingRules;
	}

	public int getTotalTokenCount() {
		return totalTokenCount;
	}

	public void setTotalTokenCount(int totalTokenCount) {
		this.totalTokenCount = totalTokenCount;
	}

	public int getFillBackCycle() {
		return fillBackCycle;
	}

	public void setFillBackCycle(int fillBackCycle) {
		this.fillBackCycle = fillBackCycle;
	}

	public int getDeviation() {
		return deviation;
	}

	public void setDeviation(int deviation) {
		this.deviation = deviation;
	}

	public String getDefaultPriority() {
		return defaultPriority;
	}

	public void setDefaultPriority(String defaultPriority) {
		this.defaultPriority = defaultPriority;
	}

	public String getThroughPriority() {
		return throughPriority;
	}

	public void setThroughPriority(String throughPriority) {
		this.throughPriority = throughPriority;
	}

	/**
	 * Returns the stored map itself; each SwordFlowControlTokenPool in it fixed its capacity from
	 * a total token count when it was constructed, so changing totalTokenCount here does not
	 * resize existing pools.
	 */
	public Map<String, SwordFlowControlTokenPool> getTokenPools() {
		return tokenPools;
	}

	public void setTokenPools(Map<String, SwordFlowControlTokenPool> tokenPools) {
		this.tokenPools = tokenPools;
	}

	public Map<String, SwordFlowControlRule> getMappingRules() {
		return mappingRules;
	}

	public void setMappingRules(Map<String, SwordFlowControlRule> mappingRules) {
		this.mappingRules = mappingRules;
	}
	
}
