package com.zaldavan.sword.esb.adapter.client.Hessian.messageprocessor;

/**
 * A wait handle for one reply, found by its message identity; close releases the pool entry.
 */
public interface Hessiansession {

	/**
	 * 接收消息
	 * @return
	 * @throws Exception
	 */
	public MessageEntry receive() throws Exception;
	/**
	 * 接收消息
	 * @param timeout  超时时间(单位是毫秒)
	 * @return
	 * @throws Exception
	 */
	public MessageEntry receive(long timeout) throws Exception;
	/**
	 * 关闭会话
	 * @throws Exception
	 */
	public void close() throws Exception;
}
