package com.zaldavan.sword.kernel.base.mediation.client;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationRequest;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;

/**
 * 调用协议服务的服务的发送者接口
 * 
 */
public interface IMessageSender {
    /**
     * 用户事务的键名
     */
    public static final String USER_TRANSACTION = "sword_user_transaction";
    
	/**
	 * 发送消息到远程,会根据路由自动选择协议
	 * @param req 请求的消息
	 * @return 响应的消息
	 * @exception SwordBaseCheckedException 调用服务失败时抛出异常
	 */
	public IMediationResponse send(IMediationRequest req) throws SwordBaseCheckedException;

    /**
     * 根据协议编号,发送消息到远程
     * @param protocolID 传入的协议ID
     * @param req 请求的消息
     * @return 响应的消息
     * @exception SwordBaseCheckedException 调用服务失败时抛出异常
     */
    public IMediationResponse send(String protocolID, IMediationRequest req) throws SwordBaseCheckedException;
    /**
     * 根据路由信息,发送消息到远程
     * @param routeInfo 传入的路由信息
     * @param req 请求的消息
     * @return 响应的消息
     * @exception SwordBaseCheckedException 调用服务失败时抛出异常
     */
    public IMediationResponse send(RouteBaseInfo routeInfo, IMediationRequest req) throws SwordBaseCheckedException;
}
