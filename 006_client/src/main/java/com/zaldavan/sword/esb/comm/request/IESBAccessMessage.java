package com.zaldavan.sword.esb.comm.request;

import java.io.Serializable;

/**
 * ESB 接入请求报文：各通道发送的请求 Bean 的公共头信息
 */
public interface IESBAccessMessage extends Serializable {

	/** 交易码 */
	public String getTranID();

	/** 交易流水号 */
	public String getTranSeq();

	/** 请求方系统标识 */
	public String getSystemID();

	/** 目的系统标识 */
	public String getDestinationID();

	/**
	 * Like every getter here, this is backed by a plain field in ESBAipAccessMessageReq.
	 */
	public String getIP();

	/** 节点代码 */
	public String getNodeCode();

	/** 传输方式 */
	public String getTransferMode();

	/** 业务数据标识 */
	public String getYwsjbs();
}
