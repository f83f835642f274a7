/*
 * Sends raw ESB XML over SOAP to the Gt3AipWebService port. Set url, credentials and timeouts
 * through the setters first. sendXML then builds a fresh Gt3AipWebService_Service from the url,
 * copies those settings into the proxy's request context, and returns the reply string as
 * received.
 */
package com.zaldavan.sword.esb.adapter.client.webservice.external;

import com.zaldavan.sword.esb.adapter.client.IBaseESBClientMessageSender;
import com.zaldavan.sword.esb.adapter.client.IBaseESBMessageReceiver;
import com.zaldavan.sword.esb.comm.request.IESBAccessMessage;
import com.zaldavan.sword.esb.comm.response.IESBReturnMessage;

import java.net.URL;

import javax.xml.ws.BindingProvider;

public class ExternalWebServiceClient implements
		IBaseESBClientMessageSender {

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
	private int connectTimeout = 10;
	/**
	 * Timeouts are whole seconds held as int; the getters widen them to long while the setters
	 * take int.
	 */
	private int requestTimeout = 30;
	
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

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public long getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(int requestTimeout) {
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

	@Override
	public IESBReturnMessage send(IESBAccessMessage message) throws Exception {
		return null;
	}

	@Override
	public String sendXML(String xml) throws Exception {
		// url must be set before this call: it is the WSDL location of the new Service and, below,
		// also the endpoint address.
		Gt3AipWebService_Service service = new  Gt3AipWebService_Service(new URL(getUrl()));
		Gt3AipWebService client = service.getGt3AipWebServiceSoapPort();
		
		BindingProvider bp = (BindingProvider)client;
		// These standard JAX-WS properties carry the credentials as HTTP basic authentication on
		// this proxy only.
		bp.getRequestContext().put(BindingProvider.USERNAME_PROPERTY, userName);
		bp.getRequestContext().put(BindingProvider.PASSWORD_PROPERTY, passWord);
		bp.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
		// The int product is in milliseconds and is autoboxed to Integer, so the default 10
		// becomes 10000 and 30 becomes 30000; a value above 2147483 seconds wraps past the int
		// range.
		bp.getRequestContext().put("com.sun.xml.ws.connect.timeout", connectTimeout * 1000);
		bp.getRequestContext().put("com.sun.xml.ws.request.timeout", requestTimeout * 1000);
		
		// The reply is returned as the raw string from the port, with no parsing.
		String response = client.sendBaseXMLEsbWebService(xml);

		return response;
	}

	@Override
	public IBaseESBMessageReceiver getReceiver() throws Exception {
		return null;
	}	

}
