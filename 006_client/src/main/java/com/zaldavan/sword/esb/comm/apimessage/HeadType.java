/*
 * Message header bound by JAXB with FIELD access, so each private field maps to an element of the
 * same name. Only rtnCode can be read from Java; the other fields are set by callers and read when
 * JAXB marshals the header.
 */
package com.zaldavan.sword.esb.comm.apimessage;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 报文头：渠道、交易码、交易流水号、返回码、返回信息及扩展项
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class HeadType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String channelId;

	private String tranId;

	private String tranSeq;

	private String rtnCode;

	/**
	 * The return message is a nested element holding its own message text.
	 */
	private RtnMeg rtnMeg;

	/**
	 * Each Expand in the list becomes a repeated expand element with a name and a value.
	 */
	private List<Expand> expand;

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setTranId(String tranId) {
		this.tranId = tranId;
	}

	public void setTranSeq(String tranSeq) {
		this.tranSeq = tranSeq;
	}

	public String getRtnCode() {
		return rtnCode;
	}

	public void setRtnCode(String rtnCode) {
		this.rtnCode = rtnCode;
	}

	public void setRtnMeg(RtnMeg rtnMeg) {
		this.rtnMeg = rtnMeg;
	}

	public void setExpand(List<Expand> expand) {
		this.expand = expand;
	}
}
