/*
 * Publishes two SOAP endpoints on a free local port before the tests and stops them afterwards.
 * Each test points a client at one endpoint's WSDL and checks that the reply echoes the request
 * with return code 0 added.
 */
package com.zaldavan.sword.esb.adapter.client.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldavan.sword.esb.adapter.client.webservice.base.BaseWebServiceClient;
import com.zaldavan.sword.esb.adapter.client.webservice.external.ExternalWebServiceClient;
import com.zaldavan.sword.esb.comm.request.ESBAipAccessMessageReq;
import com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes;
import com.zaldavan.sword.stubs.esb.EsbBaseWebServiceStub;
import com.zaldavan.sword.stubs.esb.Gt3AipWebServiceStub;

import java.net.ServerSocket;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SOAP clients against the stand-in web services of stubs/, published on 127.0.0.1.
 */
class WebServiceClientTest {

	/**
	 * The endpoints answer with this message plus <rtnCode>0</rtnCode> in the head, as the
	 * assertions expect.
	 */
	private static final String XML = "<service><head><tranSeq>1</tranSeq></head><body>报文</body></service>";

	private static Endpoint base;

	private static Endpoint gt3aip;

	private static String address;

	@BeforeAll
	static void publish() throws Exception {
		// Port 0 asks the system for a free port; the socket is closed at once so the endpoint can
		// bind to it.
		try (ServerSocket socket = new ServerSocket(0)) {
			address = "http://127.0.0.1:" + socket.getLocalPort();
		}
		// Each service gets its own path on the same address, and the clients append ?wsdl to
		// reach it.
		base = Endpoint.publish(address + "/IBaseEsbWebService", new EsbBaseWebServiceStub());
		gt3aip = Endpoint.publish(address + "/gt3aipservice", new Gt3AipWebServiceStub());
	}

	@AfterAll
	static void stop() {
		base.stop();
		gt3aip.stop();
	}

	@Test
	void baseClientSendXmlGetsAnswer() throws Exception {
		BaseWebServiceClient client = new BaseWebServiceClient();
		client.setUrl(address + "/IBaseEsbWebService?wsdl");
		assertEquals("<service><head><tranSeq>1</tranSeq><rtnCode>0</rtnCode></head><body>报文</body></service>",
				client.sendXML(XML));
	}

	@Test
	void baseClientSendBeanGetsReturnBean() throws Exception {
		BaseWebServiceClient client = new BaseWebServiceClient();
		client.setUrl(address + "/IBaseEsbWebService?wsdl");
		ESBAipAccessMessageReq req = new ESBAipAccessMessageReq();
		req.setYwsjbs("YW-3");
		req.setNodeCode("11100");
		// The bean goes out as a request and comes back as a return bean that echoes ywsjbs and
		// nodeCode, with the parsed Service holding rtnCode.
		ESBAipReturnMessageRes res = (ESBAipReturnMessageRes) client.send(req);
		assertEquals("YW-3", res.getYwsjbs());
		assertEquals("11100", res.getNodeCode());
		assertEquals("0", res.getService().getHead().getRtnCode());
	}

	@Test
	void externalClientSendXmlGetsAnswer() throws Exception {
		ExternalWebServiceClient client = new ExternalWebServiceClient();
		client.setUrl(address + "/gt3aipservice?wsdl");
		assertEquals("<service><head><tranSeq>1</tranSeq><rtnCode>0</rtnCode></head><body>报文</body></service>",
				client.sendXML(XML));
	}
}
