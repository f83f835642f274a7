/*
 * Component manager for the test-data collector, active only in develop mode. start builds a
 * SwordUnitTestDataCollector from the component parameters and registers it as a transaction
 * resource manager. platformStarted then adds the same instance as before, after and exception
 * service filter. The inherited state field moves 1→2 on a successful start and becomes 3 on stop,
 * and platformStarted acts only in state 2.
 */
package com.zaldavan.sword.unitTest.collector;

import com.zaldavan.sword.kernel.base.annotation.ComponentManager;
import com.zaldavan.sword.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.kernel.utils.SwordTPMonitorUtils;

import java.util.Map;

/**
 * <p>Title: 测试数据收集组件</p>
 * <p>Description: 加载、启动、卸载组件</p>
 */
@ComponentManager
public class SwordServiceTestDataCollectorManager extends AbsSwordComponentManager {
	/**
	 * 当前组件管理类日志对象
	 */
	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordServiceTestDataCollectorManager.class);
	
	/**
	 * 当前组件名称
	 */
	public static final String TestDataCollectorManager = "SwordServiceTestDataCollectorManager";
	
	/**
	 * 测试数据收集组件实例
	 */
	private SwordUnitTestDataCollector collector;

	/**
	 * 最近一次启动时使用的组件参数
	 */
	private Map<String, String> parameter;

	@Override
	public void start(Map<String, String> parameter) throws SwordBaseCheckedException {
		// Saved before the develop-mode check, so reload can reuse the parameters even after a
		// start that returned early.
		this.parameter = parameter;
		// Outside develop mode, collector stays null and state is not set to 2, so platformStarted
		// registers no filters.
		if (!SwordServerContext.isDevelopMode()) {
			log.error("非开发模式下不加载单元测试数据收集组件及相关服务拦截器");
			return;
		}
		
		// 1：启动中，2：已启动
		super.state = 1;
		this.collector = new SwordUnitTestDataCollector(parameter);
		SwordTPMonitorUtils.registerResourceManager(this.collector, false);
		// Published under its component name so other components can look this manager up in
		// SwordComponentRef.
		SwordComponentRef.othersComponentManager.put(SwordServiceTestDataCollectorManager.TestDataCollectorManager, this);
		super.state = 2;
	}

	@Override
	public void platformStarted() throws SwordBaseCheckedException {
		// Skips filter registration unless start completed.
		if (super.state != 2) {
			return;
		}
		SwordServiceUtils.registerBeforeFilter(this.collector,-1);
		SwordServiceUtils.registerAfterFilter(this.collector,-1);
		SwordServiceUtils.registerExceptionFilter(this.collector, -1);
	}

	@Override
	public void stop() throws SwordBaseCheckedException {
		if (this.collector != null) {
			// Only the resource-manager registration is removed by name; the filters added in
			// platformStarted are not touched here.
			SwordTPMonitorUtils.unRegisterResourceManager(this.collector.getName());
		}
		// 3：已停止
		super.state = 3;
	}

	@Override
	public void reload() throws SwordBaseCheckedException {
		// start builds a new collector, so collect-mode and serviceNamePattern are parsed again
		// from the saved parameters.
		this.stop();
		// Restart with the parameters that were passed to the last start call.
		this.start(this.parameter);
	}
}
