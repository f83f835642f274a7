package com.zaldavan.sword.core.kernel.base.mediation.message;

import java.util.Map;

/**
 * 类 名 称：IProtocolConf
 * 内容摘要：协议配置接口
 */
public interface IProtocolConf {
	
	/**
	 * 类 名 称：ProtocolType
	 * 内容摘要：调用方式类型
	 */
	public enum ProtocolType{
		/**
		 * One of these is stored in the session as the protocol type for each facade call, and is
		 * reset to null once the call ends.
		 */
		LOCAL,
		EJB,
		JMS,
		EJB_BEAN,
		EJB_CONTAINER,
		JMS_BEAN,
		JMS_CONTAINER,
		WEBSERVICE};
		
		/**
		 * 方法名：getProtocolID
		 * 功能说明：获得deployComponent.xml中配置的协议ID用来唯一标识一个协议配置
		 * @return
		 */
		public String getProtocolID();
		
		/**
		 * 方法名：getProtocolType
		 * 功能说明：获得服务调用类型
		 * @return
		 */
		public ProtocolType getProtocolType();

		/**
		 * 方法名：getOtherConf
		 * 功能说明：获得其他服务配置项
		 * @return
		 */
		public Map<String, String> getOtherConf();
}
