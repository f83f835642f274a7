package com.zaldavan.sword.kernel.utils;

import com.zaldavan.sword.kernel.base.clusterCommunication.SwordClusterCommunicationEvent;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;

import java.util.Set;

/**
 * 集群通信工具类
 *
 */
public class SwordClusterCommunicationUtils {
	
	/**
	 * 获取集群服务器列表
	 *
	 */
	public static Set<String> getClusterMembers() {
		// This is the key set of the server context's member map, not a copy.
		return SwordServerContext.getClusterMembers().keySet();
	}
	
	/**
	 * 发送集群消息
	 *
	 */
	public static void sendMsg(String member, SwordClusterCommunicationEvent event) throws SwordBaseCheckedException {
		// In develop mode the caller two frames up, the method that invoked sendMsg, must be in a
		// com.zaldavan.sword package; adding a wrapper method shifts this frame index.
		if (SwordServerContext.isDevelopMode() && !Thread.currentThread().getStackTrace()[2].getClassName().startsWith("com.zaldavan.sword")) {
			throw new SwordBaseCheckedException("业务系统不允许使用集群通信功能");
		}
		if (SwordComponentRef.ccpManager == null) {
			throw new SwordBaseCheckedException("集群通信组件没有加载，无法使用集群通信功能");
		}
		// Messages go through the event listener of the loaded cluster communication component;
		// member names come from getClusterMembers.
		SwordComponentRef.ccpManager.getEventListener().sendMsg(member, event);
	}
}
