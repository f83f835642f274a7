/*
 * Exposes the static server facts of SwordServerContext as read-only JMX attributes. Every getter
 * reads the current static value on each call, so values set after registration show up at once.
 */
package com.zaldavan.sword.kernel.platform.component.manager;

import com.zaldavan.sword.kernel.base.component.ServerRunningMode;
import com.zaldavan.sword.kernel.platform.SwordServerContext;

/**
 * 通过JMX对外提供服务器上下文信息
 */
public class ServerContextVisitor implements ServerContextVisitorMXBean {

	@Override
	public String getServerStartTime() {
		return SwordServerContext.getServerStartTime();
	}

	@Override
	public String getHostname() {
		return SwordServerContext.getHostname();
	}

	@Override
	public int getPid() {
		return SwordServerContext.getPid();
	}

	@Override
	public String getServerName() {
		return SwordServerContext.getServerName();
	}

	@Override
	public String getNoeName() {
		// The attribute takes the getter name getNoeName as declared, while its value is the node
		// name.
		return SwordServerContext.getNodeName();
	}

	@Override
	public String getServerType() {
		return SwordServerContext.getServerType();
	}

	@Override
	public String getRackID() {
		return SwordServerContext.getRackID();
	}

	@Override
	public String getClusterName() {
		return SwordServerContext.getClusterName();
	}

	/**
	 * 运行模式，与sword.xml中running-model的取值相同：product、test、develop
	 */
	@Override
	public String getServerRunningMode() {
		// Turns the mode byte into the sword.xml text; any byte that matches none of the three
		// constants yields null.
		switch (SwordServerContext.getServerRunningMode()) {
		case ServerRunningMode.PRODUCT_MODE:
			return "product";
		case ServerRunningMode.TEST_MODE:
			return "test";
		case ServerRunningMode.DEVELOP_MODE:
			return "develop";
		default:
			return null;
		}
	}
}
