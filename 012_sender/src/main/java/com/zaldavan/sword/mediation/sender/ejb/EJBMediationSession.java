/*
 * Sends a mediation event to a remote EJB facade and maps its failures to
 * SwordBaseCheckedException. The facade proxy comes from the EJBLocator cache keyed by protocol
 * ID. The route's component name serves as the JNDI name and the protocol's extra configuration as
 * the JNDI environment. When a call fails with an OBJECT_NOT_EXIST cause, the cached proxy is
 * reloaded and the event is sent again.
 */
package com.zaldavan.sword.mediation.sender.ejb;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.mediation.client.IMessageSender;
import com.zaldavan.sword.kernel.base.mediation.message.IMediationResponse;
import com.zaldavan.sword.kernel.base.mediation.message.RouteBaseInfo;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.mediation.sender.session.IMediationEvent;
import com.zaldavan.sword.mediation.sender.session.IMediationSession;

import javax.ejb.EJBException;
import javax.naming.Context;

import org.omg.CORBA.OBJECT_NOT_EXIST;

public class EJBMediationSession implements IMediationSession {
	private SwordLogUtils log = SwordLogUtils.getLogger(EJBMediationSession.class);
	/**
	 * Counts down over the recursive retries of one session: successive failures take it to 4, 3,
	 * 2 and 1 with a retry each, and the fifth failure reaches 0 and throws, so the remote is
	 * called at most five times.
	 */
	private int maxTryCount = 5;

	@Override
	public IMediationResponse sendEvent(IMediationEvent event)
			throws SwordBaseCheckedException {
		RouteBaseInfo route = event.getRouteInfo();
		// Lookup or cast failures here happen before the try block, so they propagate without the
		// wrapping below.
		IMessageSender sender = (IMessageSender)EJBLocator.getInstance().getEJB(route.getProtocolConf().getProtocolID(),
				route.getProtocolComponentName(),
				route.getProtocolConf().getOtherConf());
		IMediationResponse res;
		String protocolID = route.getProtocolConf().getProtocolID();
		try {
			log.info("向"+protocolID+"发送服务"+event.getRequest().getServiceName()+"的调用请求");
			res = sender.send(event.getRequest());
			return res;
		} catch(SwordBaseCheckedException ex){
			ex.reverseInfo();
			throw ex;
		}catch (Error error) {
			throw new SwordBaseCheckedException("调用远程服务器"+protocolID+"或相关EJB组件发生严重错误，URL配置"+route.getProtocolConf().getOtherConf().get(Context.PROVIDER_URL), error);
		}catch (EJBException ex){
			throw new SwordBaseCheckedException("调用远程服务器"+protocolID+"的Facade对象时发生错误:"+ex.getMessage(),
					ex.getCause()!=null?ex.getCause():ex);
		}catch (Exception e) {
			//有可能是远程的服务重启造成的代理无法连接
			//获取异常的根本异常
			if(e.getCause()!=null&&e.getCause() instanceof OBJECT_NOT_EXIST){
				if(--maxTryCount==0)//如果错误次数大于5，扔出异常
					throw new SwordBaseCheckedException("尝试重新调用"+protocolID+"或相关EJB组件，错误次数超过5次，远程调用失败，URL配置:"
							+route.getProtocolConf().getOtherConf().get(Context.PROVIDER_URL),e);
				log.warn("调用远程服务时发生异常，尝试重新连接"+protocolID+"服务器上服务的"+route.getProtocolComponentName()+"组件",e);
				// reloadEJB replaces the cached proxy that failed, unless another thread already did.
				EJBLocator.getInstance().reloadEJB(route.getProtocolConf().getProtocolID(), route.getProtocolComponentName(), route.getProtocolConf().getOtherConf());
				return sendEvent(event);
			}
			throw new SwordBaseCheckedException("远程服务器"+protocolID+"或相关EJB组件发生错误，URL配置:"
					+route.getProtocolConf().getOtherConf().get(Context.PROVIDER_URL), e);
		}
	}
}
