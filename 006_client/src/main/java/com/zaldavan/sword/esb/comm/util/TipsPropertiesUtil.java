/*
 * Fills in IBM MQ put and get options for TIPS messages. The get wait time is read once from
 * tips.properties in the class's package when the class loads.
 */
package com.zaldavan.sword.esb.comm.util;

import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.constants.MQConstants;

import java.io.IOException;
import java.util.Properties;

/**
 * TIPS 报文经 MQ 收发时的消息选项；等待应答的时间取自 tips.properties 的 waitInterval（毫秒）
 */
public class TipsPropertiesUtil {

	private static Properties prop = new Properties();

	static {
		try {
			// If loading fails, the stack trace is printed and the table stays empty.
			prop.load(TipsPropertiesUtil.class.getResourceAsStream("tips.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置消息及放入/取出选项
	 * 
	 * @param options isPut 为 true 时是 MQPutMessageOptions，否则是 MQGetMessageOptions
	 * @param isPut 放入消息（否则为取出）
	 * @param isSyn 同步：放入时取新消息ID，取出时按关联ID匹配
	 * @param isRequest 请求消息
	 */
	public static void getRequstMessageOption(MQMessage msg, Object options, boolean isPut, boolean isSyn,
			boolean isRequest) {
		if (isRequest) {
			msg.messageType = MQConstants.MQMT_REQUEST;
		}
		if (isPut) {
			MQPutMessageOptions pmo = (MQPutMessageOptions) options;
			// Flags are added, which equals OR only while these bits are not already set.
			// Syncpoint makes the put visible on commit, and a new message ID gives the reply an
			// ID to quote.
			pmo.options += MQConstants.MQPMO_SYNCPOINT + (isSyn ? MQConstants.MQPMO_NEW_MSG_ID : 0);
		} else {
			MQGetMessageOptions gmo = (MQGetMessageOptions) options;
			gmo.options += MQConstants.MQGMO_WAIT + MQConstants.MQGMO_SYNCPOINT;
			if (isSyn) {
				gmo.matchOptions = MQConstants.MQMO_MATCH_CORREL_ID;
			}
			// If waitInterval is absent, parseInt throws NumberFormatException.
			gmo.waitInterval = Integer.parseInt(prop.getProperty("waitInterval"));
		}
	}
}
