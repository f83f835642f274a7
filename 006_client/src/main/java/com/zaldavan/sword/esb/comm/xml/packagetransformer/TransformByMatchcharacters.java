/*
 * Converts interface XML to and from Service objects through one JAXB context shared by all
 * instances.
 */
package com.zaldavan.sword.esb.comm.xml.packagetransformer;

import com.zaldavan.sword.esb.comm.apimessage.Service;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * 接口报文 XML 与 Service 对象之间的相互转换
 */
public class TransformByMatchcharacters {

	private static JAXBContext context;

	/**
	 * Built lazily under the class lock; JAXBContext is thread-safe, so one context serves every
	 * call.
	 */
	private static synchronized JAXBContext getContext() throws JAXBException {
		if (context == null) {
			context = JAXBContext.newInstance(Service.class);
		}
		return context;
	}

	public Service stringToService(String xml) throws JAXBException {
		// Marshallers and unmarshallers are not thread-safe, so each call makes its own.
		return (Service) getContext().createUnmarshaller().unmarshal(new StringReader(xml));
	}

	public String serviceToString(Service service) throws JAXBException {
		StringWriter writer = new StringWriter();
		getContext().createMarshaller().marshal(service, writer);
		return writer.toString();
	}
}
