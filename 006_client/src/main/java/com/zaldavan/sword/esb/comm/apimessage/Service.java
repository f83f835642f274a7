/*
 * Root service element bound by JAXB with FIELD access. body is a plain String, and no Java
 * accessor is shown for it, so only JAXB reads or writes it.
 */
package com.zaldavan.sword.esb.comm.apimessage;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 接口报文 &lt;service&gt;：报文头 head 与报文体 body（body 的内容按文本原样保留）
 */
@XmlRootElement(name = "service")
@XmlAccessorType(XmlAccessType.FIELD)
public class Service implements Serializable {

	private static final long serialVersionUID = 1L;

	private HeadType head;

	private String body;

	public HeadType getHead() {
		return head;
	}

	public void setHead(HeadType head) {
		this.head = head;
	}
}
