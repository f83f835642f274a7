package com.zaldavan.sword.esb.adapter.client.webservice.base;

import com.zaldavan.sword.esb.comm.apimessage.HeadType;
import com.zaldavan.sword.esb.comm.apimessage.Service;
import com.zaldavan.sword.esb.comm.request.ESBAipAccessMessageReq;
import com.zaldavan.sword.esb.comm.response.ESBAipReturnMessageRes;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in the com.zaldavan.sword.esb.adapter.client.webservice.base package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {
	
    /**
     * Both names sit in the same namespace as the service, matching the reqbaseBean and reqbaseXml
     * elements in EsbBaseWebService.
     */
    private final static QName _ReqbaseBean_QNAME = new QName("http://www.chinatax.gov.cn/spec/", "reqbaseBean");
    private final static QName _ReqbaseXml_QNAME = new QName("http://www.chinatax.gov.cn/spec/", "reqbaseXml");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.zaldavan.sword.esb.adapter.client.webservice.base
     * 
     */
    public ObjectFactory() {
    }
    
    
    

    /**
     * Create an instance of {@link Service }
     * 
     */
    public Service createService() {
        // Service here is the message-body type from the apimessage package, not
        // javax.xml.ws.Service.
        return new Service();
    }
    
    
    /**
     * Create an instance of {@link HeadType }
     * 
     */
    public HeadType createHeadType() {
        return new HeadType();
    }

    /**
     * Create an instance of {@link ESBAipReturnMessageRes }
     * 
     */
    public ESBAipReturnMessageRes createEsbReturnMessageRes() {
        return new ESBAipReturnMessageRes();
    }
    
    /**
     * Create an instance of {@link ESBAipAccessMessageReq }
     * 
     */
    public ESBAipAccessMessageReq createEsbAipAccessMessageReq() {
        return new ESBAipAccessMessageReq();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Object }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.chinatax.gov.cn/spec/", name = "reqbaseBean")
    public JAXBElement<Object> createReqbaseBean(Object value) {
        // Declared type is Object, so JAXB writes whatever bean is passed under reqbaseBean using
        // that value's own mapping.
        return new JAXBElement<Object>(_ReqbaseBean_QNAME, Object.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://www.chinatax.gov.cn/spec/", name = "reqbaseXml")
    public JAXBElement<String> createReqbaseXml(String value) {
        // The null scope makes reqbaseXml a global element, not local to any enclosing type.
        return new JAXBElement<String>(_ReqbaseXml_QNAME, String.class, null, value);
    }

}
