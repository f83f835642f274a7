/*
 * Builds JAX-WS proxies for the Gt3AipWebService interface, which ExternalWebServiceClient uses
 * through the one-URL constructor. A static block parses the built-in WSDL address once, when the
 * class loads, and keeps any MalformedURLException wrapped instead of throwing it. Only the
 * no-argument constructor rethrows that stored exception, so callers that pass their own URL are
 * not affected by it.
 */
package com.zaldavan.sword.esb.adapter.client.webservice.external;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "Gt3AipWebService", 
                  wsdlLocation = "http://10.3.77.174:7001/gt3aipservice?wsdl",
                  targetNamespace = "http://www.chinatax.gov.cn/spec/") 
public class Gt3AipWebService_Service extends Service {

    /**
     * After the static block exactly one of these two is non-null: either the parsed URL or the
     * wrapped exception.
     */
    private final static URL GT3AIPWEBSERVICE_WSDL_LOCATION;
    private final static WebServiceException GT3AIPWEBSERVICE_EXCEPTION;

    /**
     * The WSDL must declare a service under this name, because the one-argument and no-argument
     * constructors look the service up by it.
     */
    private final static QName GT3AIPWEBSERVICE_QNAME = new QName("http://www.chinatax.gov.cn/spec/", "Gt3AipWebService");
    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://10.3.77.174:7001/gt3aipservice?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        GT3AIPWEBSERVICE_WSDL_LOCATION = url;
        GT3AIPWEBSERVICE_EXCEPTION = e;
    }

    public Gt3AipWebService_Service(URL wsdlLocation) {
        super(wsdlLocation, GT3AIPWEBSERVICE_QNAME);
    }

    public Gt3AipWebService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public Gt3AipWebService_Service() {
        super(__getWsdlLocation(), GT3AIPWEBSERVICE_QNAME);
    }
    

    /**
     *
     * @return
     *     returns Gt3AipWebService
     */
    @WebEndpoint(name = "Gt3AipWebServiceSoapPort")
    public Gt3AipWebService getGt3AipWebServiceSoapPort() {
        // The port QName must match a port in the loaded WSDL; getPort then returns a proxy that
        // implements Gt3AipWebService.
        return super.getPort(new QName("http://www.chinatax.gov.cn/spec/", "Gt3AipWebServiceSoapPort"), Gt3AipWebService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns Gt3AipWebService
     */
    @WebEndpoint(name = "Gt3AipWebServiceSoapPort")
    public Gt3AipWebService getGt3AipWebServiceSoapPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://www.chinatax.gov.cn/spec/", "Gt3AipWebServiceSoapPort"), Gt3AipWebService.class, features);
    }

    /**
     * Throws the same stored WebServiceException on every call if parsing failed; otherwise it
     * returns the built-in URL.
     */
    private static URL __getWsdlLocation() {
        if (GT3AIPWEBSERVICE_EXCEPTION != null) {
            throw GT3AIPWEBSERVICE_EXCEPTION;
        }
        return GT3AIPWEBSERVICE_WSDL_LOCATION;
    }

}
