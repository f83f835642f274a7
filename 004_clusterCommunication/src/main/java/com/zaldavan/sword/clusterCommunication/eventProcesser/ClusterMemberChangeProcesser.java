/*
 * Logs the new member list whenever the cluster view changes and ignores every other event.
 */
package com.zaldavan.sword.clusterCommunication.eventProcesser;

import com.zaldavan.sword.kernel.base.annotation.ClusterCommunicationEventProcesser;
import com.zaldavan.sword.kernel.base.clusterCommunication.AbsSwordClusterCommunicationEventProcesser;
import com.zaldavan.sword.kernel.base.clusterCommunication.SwordClusterCommunicationEvent;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import org.jgroups.View;

@ClusterCommunicationEventProcesser
public class ClusterMemberChangeProcesser extends AbsSwordClusterCommunicationEventProcesser{
	private final static SwordLogUtils log = SwordLogUtils.getLogger(ClusterMemberChangeProcesser.class);
	
	public ClusterMemberChangeProcesser() {
		super();
	}

	@Override
	public void eventProcess(SwordClusterCommunicationEvent event) {
		// 只处理集群视图变化事件
		if (event.getEventId() != 1) {
			return;
		}
		// Event id 1 is produced by the listener's viewAccepted, which stores the new JGroups View
		// as the parameter, so the cast holds for these events.
		View view = (View) event.getParameter();
		log.info("集群成员发生变化:"+view.getMembers());
	}

}
