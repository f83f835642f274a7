/*
 * Return message bound by JAXB with FIELD access; message is written from Java and read only by
 * marshalling.
 */
package com.zaldavan.sword.esb.comm.apimessage;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 返回信息
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RtnMeg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;

	public void setMessage(String message) {
		this.message = message;
	}
}
