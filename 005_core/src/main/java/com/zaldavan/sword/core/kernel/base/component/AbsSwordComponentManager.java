/*
 * A base class for platform components. start, stop, reload and platformStarted are empty hooks
 * that subclasses override as needed. name and memo carry configuration text, and a byte state
 * field decides isRunning.
 */
package com.zaldavan.sword.core.kernel.base.component;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.Map;

/**
 * sword组件管理器基类，sword.xml中配置的组件均由此类派生，并通过无参构造函数创建
 */
public abstract class AbsSwordComponentManager {

	/** 组件状态：1-启动中 2-运行中 3-已停止 */
	protected byte state = 3;

	/** 组件名称（sword.xml中component结点的name） */
	private String name;

	/** 组件描述信息 */
	private String memo;

	/**
	 * 启动组件，默认不做处理
	 * 
	 * @param parameter sword.xml中组件结点的全部属性
	 * @throws SwordBaseCheckedException
	 */
	public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
	}

	/**
	 * 停止组件，默认不做处理
	 * 
	 * @throws SwordBaseCheckedException
	 */
	public void stop() throws SwordBaseCheckedException {
	}

	/**
	 * 重新加载组件，默认不做处理
	 * 
	 * @throws SwordBaseCheckedException
	 */
	public void reload() throws SwordBaseCheckedException {
	}

	/**
	 * 平台启动完成事件，全部组件启动后调用，默认不做处理
	 * 
	 * @throws SwordBaseCheckedException
	 */
	public void platformStarted() throws SwordBaseCheckedException {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * 组件是否处于运行状态
	 */
	public boolean isRunning() {
		// Only state 2 counts as running. State starts at 3, so a manager reports false until a
		// subclass sets it to 2.
		return state == 2;
	}
}
