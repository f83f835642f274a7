/*
 * Name and value pair bound by JAXB. FIELD access binds the private fields directly, so
 * marshalling needs no getters.
 */
package com.zaldavan.sword.esb.comm.apimessage;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 报文头扩展项（名称/值）
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Expand implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
