/*
 * Declares the remote SOAP contract that EsbBaseWebService_Service turns into a port proxy and
 * BaseWebServiceClient calls. One operation sends and receives message beans bound through JAXB;
 * the other sends and receives a plain XML string. In BARE parameter style each argument is the
 * whole SOAP body element, named reqbaseBean or reqbaseXml, with no wrapping operation element.
 * XmlSeeAlso registers ObjectFactory so that JAXB knows those element declarations.
 */
package com.zaldavan.sword.esb.adapter.client.webservice.base;

import com.zaldavan.sword.esb.comm.request.ESBAipAccessMessageReq;
import com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;

@WebService(targetNamespace = "http://www.chinatax.gov.cn/spec/", name = "EsbBaseWebService")
@XmlSeeAlso({ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface EsbBaseWebService {

    // Request and reply both use the element name reqbaseBean. The Action values give the
    // addressing actions for the request and the reply.
    @WebMethod
    @WebResult(name = "reqbaseBean", targetNamespace = "http://www.chinatax.gov.cn/spec/", partName = "response")
    @Action(input = "http://www.chinatax.gov.cn/spec/EsbBaseWebService/sendBaseBeanEsbWebServiceRequest", output = "http://www.chinatax.gov.cn/spec/EsbBaseWebService/sendBaseBeanEsbWebServiceResponse")
    public ESBAipReturnMessageRes sendBaseBeanEsbWebService(
        @WebParam(partName = "request", name = "reqbaseBean", targetNamespace = "http://www.chinatax.gov.cn/spec/")
        ESBAipAccessMessageReq request
    );

    // The XML is carried as the text of a reqbaseXml element, so it is escaped inside the SOAP
    // body rather than embedded as child elements.
    @WebMethod
    @WebResult(name = "reqbaseXml", targetNamespace = "http://www.chinatax.gov.cn/spec/", partName = "response")
    @Action(input = "http://www.chinatax.gov.cn/spec/EsbBaseWebService/sendBaseXMLEsbWebServiceRequest", output = "http://www.chinatax.gov.cn/spec/EsbBaseWebService/sendBaseXMLEsbWebServiceResponse")
    public String sendBaseXMLEsbWebService(
        @WebParam(partName = "request", name = "reqbaseXml", targetNamespace = "http://www.chinatax.gov.cn/spec/")
        String request
    );
}
