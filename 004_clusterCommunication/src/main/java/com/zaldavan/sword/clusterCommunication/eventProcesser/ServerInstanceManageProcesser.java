/*
 * Handles server-control events (id 0) by dispatching on the command byte. The only command,
 * STOP_SERVER, stops the whole platform on the receiving node.
 */
package com.zaldavan.sword.clusterCommunication.eventProcesser;

import com.zaldavan.sword.kernel.base.annotation.ClusterCommunicationEventProcesser;
import com.zaldavan.sword.kernel.base.clusterCommunication.AbsSwordClusterCommunicationEventProcesser;
import com.zaldavan.sword.kernel.base.clusterCommunication.SwordClusterCommunicationEvent;
import com.zaldavan.sword.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

@ClusterCommunicationEventProcesser
public class ServerInstanceManageProcesser extends AbsSwordClusterCommunicationEventProcesser {

	private final static SwordLogUtils log = SwordLogUtils
			.getLogger(ServerInstanceManageProcesser.class);
	
	/**
	 * Command value read from event.getCmd() that tells the receiving server to shut down.
	 */
	public static final byte STOP_SERVER = 0x00;

	public ServerInstanceManageProcesser() {
		super();
	}

	@Override
	public void eventProcess(SwordClusterCommunicationEvent event) {
		// 只处理服务实例控制事件
		if (event.getEventId() != 0) {
			return;
		}
		switch (event.getCmd()) {
		case STOP_SERVER:
			log.info("接收服务停止指令，开始停止服务");
			SwordPlatformManager.stopPlatform();
			break;
		default:
			// An unknown command is logged with an exception for its stack trace rather than
			// thrown, so notification carries on to the remaining processors.
			log.error("命令无法识别:" + event.getCmd(), new IllegalArgumentException(
					"从集群上接收到的命令无法识别"));
		}

	}

}
