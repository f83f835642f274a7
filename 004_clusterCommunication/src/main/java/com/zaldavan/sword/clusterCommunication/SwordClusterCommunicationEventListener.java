/*
 * Bridges a JGroups channel to in-process event processors. startListener keeps the channel in a
 * static field and makes this object its receiver. From then on, view changes are wrapped as
 * events and incoming messages are unpacked as events, and both go to every registered processor
 * through one shared Observable. View changes also rebuild the member-name-to-address map in
 * SwordServerContext, which sendMsg uses to resolve a named destination.
 */
package com.zaldavan.sword.clusterCommunication;

import com.zaldavan.sword.kernel.base.clusterCommunication.AbsSwordClusterCommunicationEventProcesser;
import com.zaldavan.sword.kernel.base.clusterCommunication.ISwordClusterCommunicationEventListener;
import com.zaldavan.sword.kernel.base.clusterCommunication.SwordClusterCommunicationEvent;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.utils.CheckUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.jgroups.Address;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelNotConnectedException;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;

class SwordClusterCommunicationEventListener extends ReceiverAdapter
		implements ISwordClusterCommunicationEventListener {
	private final static SwordLogUtils log = SwordLogUtils
			.getLogger(SwordClusterCommunicationEventListener.class);
	/**
	 * Static, so every instance of this listener sends on the same channel; startListener writes
	 * it under the class lock.
	 */
	protected static JChannel channel = null;

	private static Observable processers = new Observable() {
		public void notifyObservers(Object arg) {
			// java.util.Observable skips notifying while its changed flag is unset, so the flag is
			// raised before each event is passed on.
			this.setChanged();
			super.notifyObservers(arg);
		};
	};

	@Override
	public void startListener(Object obj) {
		synchronized (SwordClusterCommunicationEventListener.class) {
			channel = (JChannel) obj;
		}
		channel.setReceiver(this);
	}

	@Override
	public void stopListener() {
		channel.clearChannelListeners();
		channel.disconnect();
		channel.close();
		channel = null;
	}

	@Override
	public void registerEventProcesser(
			final AbsSwordClusterCommunicationEventProcesser processer) {
		CheckUtils.checkClassHasNonStaticFields(processer.getClass());
		// Observable does not add an observer it already holds, so registering the same processor
		// twice keeps one entry.
		processers.addObserver(processer);
	}
	
	public void unRegisterEventProcesser(
			final AbsSwordClusterCommunicationEventProcesser processer) {
		processers.deleteObserver(processer);
	}
	
	public int countProcesser() {
		return processers.countObservers();
	}

	@Override
	public void viewAccepted(View new_view) {
		super.viewAccepted(new_view);
		SwordClusterCommunicationEvent event = new SwordClusterCommunicationEvent();
		// 集群视图变化事件
		event.setEventId((byte) 1);
		// Event id 1 marks a view change; processors filter on this id and read the View back from
		// the parameter.
		event.setParameter(new_view);
		receiveMsg(event);
		// Keys are the addresses' string forms; if two members print as, say, "node1", a warning
		// is logged and the later address replaces the earlier one.
		Map<String, Address> members = new HashMap<String,Address>();
		for (Address addr : new_view.getMembers()) {
			String member = addr.toString();
			if (members.containsKey(member)) {
				log.warn("CC-00003:集群中存在同名的成员:" + member);
			}
			members.put(member, addr);
		}
		SwordServerContext.updateClusterMembers(members);
	}

	@Override
	public void receive(Message msg) {
		// The payload is cast straight to an event, so any other object type fails with
		// ClassCastException.
		receiveMsg((SwordClusterCommunicationEvent) msg.getObject());
	}

	/**
	 * 本地接收到消息，广播给注册监听器的处理器
	 * 
	 * @param event
	 */
	public void receiveMsg(final SwordClusterCommunicationEvent event) {
		processers.notifyObservers(event);
	}

	public void sendMsg(String member, final SwordClusterCommunicationEvent event)
			throws SwordBaseCheckedException {
		try {
			// The sender's channel name is stamped on the event, so receivers can report where it
			// came from.
			event.setServerName(channel.getName());
			if (member == null) {
				// A null destination address makes JGroups send to every member of the cluster.
				channel.send(null, null, event);
				log.debug("成功向集群全部成员广播消息:" + event.getEventId() + ":"
						+ event.getEventId());
			} else {
				Address dst = null;
				// Names resolve through the map built in viewAccepted, so only members of the
				// latest view can be targeted. An unknown name throws IllegalArgumentException,
				// which the general catch below wraps as CC-00006.
				dst = (Address) SwordServerContext.getClusterMembers().get(member);
				if (dst == null) {
					throw new IllegalArgumentException("集群中不存在成员:" + member);
				}
				channel.send(dst, null, event);
				log.debug("成功向集群成员" + member + "发送消息:" + event.getEventId()
						+ ":" + event.getEventId());
			}
		} catch (ChannelNotConnectedException ex) {
			throw new SwordBaseCheckedException(
					"CC-00004:发送事件时发生错误，通信通道没有连接", ex);
		} catch (ChannelClosedException ex) {
			throw new SwordBaseCheckedException(
					"CC-00005:发送事件时发生错误，通信通道已经关闭", ex);
		} catch (Exception ex) {
			throw new SwordBaseCheckedException("CC-00006:发送事件时发生错误", ex);
		}
	}
}
