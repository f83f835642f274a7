/*
 * Logs the sending server's name for test events (id -87) and ignores all other events.
 */
package com.zaldavan.sword.clusterCommunication.eventProcesser;

import com.zaldavan.sword.kernel.base.annotation.ClusterCommunicationEventProcesser;
import com.zaldavan.sword.kernel.base.clusterCommunication.AbsSwordClusterCommunicationEventProcesser;
import com.zaldavan.sword.kernel.base.clusterCommunication.SwordClusterCommunicationEvent;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

@ClusterCommunicationEventProcesser
public class TestEventProcesser extends AbsSwordClusterCommunicationEventProcesser {
	private final static SwordLogUtils log = SwordLogUtils.getLogger(TestEventProcesser.class);

	public TestEventProcesser() {
		super();
	}

	@Override
	public void eventProcess(SwordClusterCommunicationEvent event) {
		// 只处理测试事件
		if (event.getEventId() != -87){
			return;
		}
		// The server name is the sender's channel name, which sendMsg sets before the event leaves
		// that node.
		log.info("收到从"+event.getServerName()+"发来的测试事件");
	}

}
