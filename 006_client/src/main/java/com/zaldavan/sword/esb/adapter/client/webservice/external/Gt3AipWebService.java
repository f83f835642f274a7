/*
 * JAX-WS service interface with one operation. With the BARE parameter style, the single String
 * parameter is itself the request body element reqbaseXml in the given namespace, and the returned
 * String is a response element with the same name.
 */
package com.zaldavan.sword.esb.adapter.client.webservice.external;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Gt3Aip WebService 的服务接口：报文 XML 以字符串元素 reqbaseXml 收发
 */
@WebService(targetNamespace = "http://www.chinatax.gov.cn/spec/", name = "Gt3AipWebService")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface Gt3AipWebService {

    @WebMethod
    @WebResult(name = "reqbaseXml", targetNamespace = "http://www.chinatax.gov.cn/spec/", partName = "response")
    public String sendBaseXMLEsbWebService(
        @WebParam(partName = "request", name = "reqbaseXml", targetNamespace = "http://www.chinatax.gov.cn/spec/")
        String request
    );
}
