/*
 * Sends ESB requests over SOAP through the EsbBaseWebService port. The caller first sets url,
 * credentials and timeouts through the setters, then calls send with a request bean or sendXML
 * with a raw XML string. Each call builds a fresh EsbBaseWebService_Service and port proxy from
 * the url, copies the stored settings into that proxy's request context, and returns what the
 * remote operation returns. No connection is kept between calls; only the configuration fields are
 * shared.
 */
package com.zaldavan.sword.esb.adapter.client.webservice.base;

import com.zaldavan.sword.esb.adapter.client.IBaseESBClientMessageSender;
import com.zaldavan.sword.esb.adapter.client.IBaseESBMessageReceiver;
import com.zaldavan.sword.esb.comm.request.ESBAipAccessMessageReq;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;

import java.net.URL;

import javax.xml.ws.BindingProvider;

public class BaseWebServiceClient implements IBaseESBClientMessageSender {
	/**
	 * ESB 接口的账号名称信息
	 */
	private String userName;

	/**
	 * ESB 接口的密码信息
	 */
	private String passWord;

	/**
	 * ESB 接口的连接超时时间 默认 10秒，处理超时时间 默认 30秒
	 */
	private long connectTimeout = 10;
	/**
	 * Both timeouts are whole seconds that send and sendXML multiply by 1000 and narrow to int, so
	 * they keep their value only up to 2147483 seconds.
	 */
	private long requestTimeout = 30;
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public long getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public long getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(long requestTimeout) {
		this.requestTimeout = requestTimeout;
	}
	
	
	
	/**
	 * ESB WebService 的Url服务存放地址 按照格式 http://ip:port/...........
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The message must be an ESBAipAccessMessageReq, because it is cast before the remote call;
	 * any other IESBAccessMessage fails with ClassCastException after the proxy has already been
	 * set up.
	 */
	@Override
	public IESBReturnMessage send(IESBAccessMessage message) throws Exception {
		

		// url must be set before this call: it is the WSDL location of a new Service built on
		// every call, and below it is also the endpoint address.
		EsbBaseWebService_Service service = new  EsbBaseWebService_Service(new URL(getUrl()));
		EsbBaseWebService client = service.getEsbBaseWebServiceSoapPort();
		
		// The port proxy is cast to BindingProvider, which JAX-WS proxies implement, to reach its
		// own request context; settings put there apply only to this proxy.
		BindingProvider bp = (BindingProvider)client;
		// Standard JAX-WS user name and password properties, used for HTTP basic authentication.
		bp.getRequestContext().put(BindingProvider.USERNAME_PROPERTY, userName);
		bp.getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, passWord);
		bp.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
		// The fields hold seconds and the properties take milliseconds as Integer, which the JAX-WS
		// runtime casts them to; the default 10 becomes 10000 and 30 becomes 30000.
		bp.getRequestContext().put("com.sun.xml.ws.connect.timeout", (int) (connectTimeout * 1000L));
		bp.getRequestContext().put("com.sun.xml.ws.request.timeout", (int) (requestTimeout * 1000L));
		
		IESBReturnMessage response = client.sendBaseBeanEsbWebService((ESBAipAccessMessageReq)message);

		return response;
	}

	/**
	 * Same setup as send, but the XML string goes to sendBaseXMLEsbWebService and the reply string
	 * is returned unparsed, with no bean conversion on either side.
	 */
	@Override
	public String sendXML(String xml) throws Exception {
		EsbBaseWebService_Service service = new  EsbBaseWebService_Service(new URL(getUrl()));
		EsbBaseWebService client = service.getEsbBaseWebServiceSoapPort();
		
		BindingProvider bp = (BindingProvider)client;
		// This path uses the userName, passWord and timeout fields, as send does.
		bp.getRequestContext().put(BindingProvider.USERNAME_PROPERTY, userName);//设置用户名
		bp.getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, passWord);//设置密码
		bp.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);//映射服务
		// These timeouts are boxed Integer milliseconds.
		bp.getRequestContext().put("com.sun.xml.ws.connect.timeout", (int) (connectTimeout * 1000L));//设置连接超时
		bp.getRequestContext().put("com.sun.xml.ws.request.timeout", (int) (requestTimeout * 1000L));//设置处理超时
		
		String response = client.sendBaseXMLEsbWebService(xml);

		return response;
	}

	
	@Override
	public IBaseESBMessageReceiver getReceiver() throws Exception {
		return null;
	}

}
