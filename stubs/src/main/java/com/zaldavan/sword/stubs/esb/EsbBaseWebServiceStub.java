package com.zaldavan.sword.stubs.esb;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.WebServiceException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the remote ESB web service "EsbBaseWebService" (namespace
 * http://www.chinatax.gov.cn/spec/, port EsbBaseWebServiceSoapPort, document/literal bare) that
 * 006_client's BaseWebServiceClient calls. It answers as the ESB does, with the request and return
 * code 0: the XML call gets the request message back with head/rtnCode set to 0, the bean call
 * gets the request bean's elements back plus service/head/rtnCode 0.
 * Published with javax.xml.ws.Endpoint.publish("http://127.0.0.1:PORT/IBaseEsbWebService", new EsbBaseWebServiceStub()).
 */
@WebService(name = "EsbBaseWebService", serviceName = "EsbBaseWebService", portName = "EsbBaseWebServiceSoapPort",
        targetNamespace = EsbBaseWebServiceStub.NS)
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public class EsbBaseWebServiceStub {

    static final String NS = "http://www.chinatax.gov.cn/spec/";

    @WebMethod
    @WebResult(name = "reqbaseBean", targetNamespace = NS, partName = "response")
    public Bean sendBaseBeanEsbWebService(
            @WebParam(name = "reqbaseBean", targetNamespace = NS, partName = "request") Bean request) {
        Bean response = new Bean();
        response.elements.addAll(request.elements);
        response.elements.add(parse("<service><head><rtnCode>0</rtnCode></head></service>").getDocumentElement());
        return response;
    }

    @WebMethod
    @WebResult(name = "reqbaseXml", targetNamespace = NS, partName = "response")
    public String sendBaseXMLEsbWebService(
            @WebParam(name = "reqbaseXml", targetNamespace = NS, partName = "request") String request) {
        return answer(request);
    }

    /** The request message with its head's rtnCode set to 0. */
    static String answer(String xml) {
        Document doc = parse(xml);
        NodeList heads = doc.getElementsByTagName("head");
        if (heads.getLength() > 0) {
            Element head = (Element) heads.item(0);
            NodeList codes = head.getElementsByTagName("rtnCode");
            (codes.getLength() > 0 ? codes.item(0) : head.appendChild(doc.createElement("rtnCode"))).setTextContent("0");
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
    }

    private static Document parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
    }

    /** Any bean, held as its child elements. */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Bean {

        @XmlAnyElement
        List<Element> elements = new ArrayList<>();
    }
}
