package com.zaldavan.sword.stubs.esb;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * Stand-in for the remote web service "Gt3AipWebService" (namespace
 * http://www.chinatax.gov.cn/spec/, port Gt3AipWebServiceSoapPort, document/literal bare) that
 * 006_client's ExternalWebServiceClient calls: it answers the request message with its head's
 * rtnCode set to 0, as EsbBaseWebServiceStub does.
 * Published with javax.xml.ws.Endpoint.publish("http://127.0.0.1:PORT/gt3aipservice", new Gt3AipWebServiceStub()).
 */
@WebService(name = "Gt3AipWebService", serviceName = "Gt3AipWebService", portName = "Gt3AipWebServiceSoapPort",
        targetNamespace = EsbBaseWebServiceStub.NS)
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public class Gt3AipWebServiceStub {

    @WebMethod
    @WebResult(name = "reqbaseXml", targetNamespace = EsbBaseWebServiceStub.NS, partName = "response")
    public String sendBaseXMLEsbWebService(
            @WebParam(name = "reqbaseXml", targetNamespace = EsbBaseWebServiceStub.NS, partName = "request") String request) {
        return EsbBaseWebServiceStub.answer(request);
    }
}
