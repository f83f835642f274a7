/*
 * Splits a URI once, in the constructor, into a service name and an optional trailing parameter; a
 * null URI leaves both fields null.
 */
package com.zaldavan.sword.web;

import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

/**
 * 该类只负责把uri拆分为服务名称和参数两部分<br/>
 * 以"/"结尾的uri中，最后一段作为参数，其前面的部分作为服务名称；
 * 否则整个uri即为服务名称。
 *
 */
public class SwordUriAnalysis {

    /**
     * 待解析的uri
     */
    private String uri;

    /**
     * 对外的唯一的serviceName的名称
     */
    private String serviceName;

    /**
     * 对于单个参数配置成为"/getXx/$id"的uri之后，方便获取参数$id中的值
     */
    private String parameter;
    private static final SwordLogUtils logger = SwordLogUtils.getLogger(SwordUriAnalysis.class);

    public String getServiceName() {

        return this.serviceName;
    }

    public String getParameter() {

        return parameter;
    }

    public SwordUriAnalysis(String uri) {

        this.uri = uri;
        // 如果uri为null值的话就不做拆分
        if (uri != null) {

            if (uri.endsWith("/")) {
                String[] uriArray = uri.split("/");
                this.parameter = uriArray[uriArray.length - 1];
                // 去掉结尾的"/"、参数以及参数前的"/"
                this.serviceName = uri.substring(0, uri.length() - 1 - this.parameter.length() - 1);
            } else {
                this.serviceName = uri;
            }

            logger.debug("SwordUriAnalysis: " + uri);
            logger.debug("Get the serviceName in SwordUriAnalysis: " + this.serviceName);
            logger.debug("Get the parameter in SwordUriAnalysis: " + this.parameter);

        }

    }

}
