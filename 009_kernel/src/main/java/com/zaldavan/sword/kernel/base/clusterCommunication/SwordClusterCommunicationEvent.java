package com.zaldavan.sword.kernel.base.clusterCommunication;

import java.io.Serializable;

/**
 * SWORD集群事件对象
 */
public class SwordClusterCommunicationEvent implements Serializable {

	/**
	 * Events are serialized to travel between cluster members, so changing the field layout needs
	 * this UID kept in step on every node.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 测试事件
	 */
	public static final byte TEST_EVENT = -87;

	/**
	 * 服务器实例管理事件
	 */
	public static final byte SERVER_INSTANCE_MANAGE_EVENT = 0;

	/**
	 * 集群成员变化事件
	 */
	public static final byte CLUSTER_MEMBER_CHANGE_EVENT = 1;

	/**
	 * 目标服务器实例标识 <li>null 全部，<li>非null 指定服务器名&nbsp;&nbsp;
	 */
	private String serverName;

	/**
	 * 事件标识
	 */
	private byte eventId;

	/**
	 * 控制命令,和目标事件对象的定义相关
	 */
	private byte cmd;

	/**
	 * 参数,要求为可以序列化的参数
	 */
	private Object parameter;

	/**
	 * 获取目标服务器实例标识 <li>null 全部，<li>非null 指定服务器名&nbsp;&nbsp;
	 * 
	 * @return
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * 设置目标服务器实例标识 <li>null 所有服务器实例，<li>非null 指定服务器名&nbsp;&nbsp;
	 * 
	 * @param serverName
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * 获取事件标识
	 * 
	 * @return
	 */
	public byte getEventId() {
		return eventId;
	}

	/**
	 * 设置事件标识
	 * 
	 * @param eventId
	 */
	public void setEventId(byte eventId) {
		this.eventId = eventId;
	}

	/**
	 * 获取控制命令
	 * 
	 * @return
	 */
	public byte getCmd() {
		return cmd;
	}

	/**
	 * 设置控制命令
	 * 
	 * @param cmd
	 */
	public void setCmd(byte cmd) {
		this.cmd = cmd;
	}

	/**
	 * 获取参数
	 * 
	 * @return
	 */
	public Object getParameter() {
		return parameter;
	}

	/**
	 * 设置参数
	 * 
	 * @param parameter
	 */
	public void setParameter(Object parameter) {
		// Null is rejected here as well, because instanceof is false for null; an event with no
		// parameter must leave the field unset.
		if (!(parameter instanceof Serializable)) {
			throw new IllegalArgumentException(
					"对象不能被序列化传输，必须实现java.io.Serializable接口");
		}
		this.parameter = parameter;
	}

}
