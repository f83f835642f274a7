/*
 * Builds JAX-WS proxies for the EsbBaseWebService interface. A static block parses the built-in
 * WSDL address once, when the class loads. A parse failure is not thrown there; it is kept, and
 * only the no-argument constructor rethrows it, so the constructors that take a URL work either
 * way. BaseWebServiceClient uses the one-URL constructor with its configured url and then asks for
 * the SOAP port.
 */
package com.zaldavan.sword.esb.adapter.client.webservice.base;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "EsbBaseWebService", 
                  wsdlLocation = "http://127.0.0.1:8080/IBaseEsbWebService?wsdl",
                  targetNamespace = "http://www.chinatax.gov.cn/spec/") 
public class EsbBaseWebService_Service extends Service {

    /**
     * After the static block exactly one of these two is non-null: either the parsed URL or the
     * wrapped MalformedURLException.
     */
    private final static URL ESBBASEWEBSERVICE_WSDL_LOCATION;
    private final static WebServiceException ESBBASEWEBSERVICE_EXCEPTION;

    /**
     * The WSDL must declare a service under this name, because the one-argument and no-argument
     * constructors look the service up by it.
     */
    private final static QName ESBBASEWEBSERVICE_QNAME = new QName("http://www.chinatax.gov.cn/spec/", "EsbBaseWebService");
    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://127.0.0.1:8080/IBaseEsbWebService?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        ESBBASEWEBSERVICE_WSDL_LOCATION = url;
        ESBBASEWEBSERVICE_EXCEPTION = e;
    }

    public EsbBaseWebService_Service(URL wsdlLocation) {
        super(wsdlLocation, ESBBASEWEBSERVICE_QNAME);
    }

    public EsbBaseWebService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public EsbBaseWebService_Service() {
        super(__getWsdlLocation(), ESBBASEWEBSERVICE_QNAME);
    }
    

    /**
     *
     * @return
     *     returns EsbBaseWebService
     */
    @WebEndpoint(name = "EsbBaseWebServiceSoapPort")
    public EsbBaseWebService getEsbBaseWebServiceSoapPort() {
        // The port QName must match a port in the loaded WSDL; getPort then returns a proxy that
        // implements EsbBaseWebService.
        return super.getPort(new QName("http://www.chinatax.gov.cn/spec/", "EsbBaseWebServiceSoapPort"), EsbBaseWebService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns EsbBaseWebService
     */
    @WebEndpoint(name = "EsbBaseWebServiceSoapPort")
    public EsbBaseWebService getEsbBaseWebServiceSoapPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://www.chinatax.gov.cn/spec/", "EsbBaseWebServiceSoapPort"), EsbBaseWebService.class, features);
    }

    /**
     * Throws the stored WebServiceException on every call if the built-in address failed to parse;
     * otherwise it returns the parsed URL.
     */
    private static URL __getWsdlLocation() {
        if (ESBBASEWEBSERVICE_EXCEPTION != null) {
            throw ESBBASEWEBSERVICE_EXCEPTION;
        }
        return ESBBASEWEBSERVICE_WSDL_LOCATION;
    }

}
