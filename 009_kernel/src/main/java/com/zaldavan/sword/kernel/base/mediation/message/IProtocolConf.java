package com.zaldavan.sword.kernel.base.mediation.message;

import java.util.Map;

/**
 * 协议数据接口.包含了一个协议的必备属性
 * 
 */
public interface IProtocolConf {
    /**
     * 协议类型
     * @return 协议类型名称
     */
    public ProtocolType getProtocolType();
    /**
     * 协议ID.
     * 一个协议ID,对应一个协议端
     * @return 协议ID.
     */
    public String getProtocolID();

    /**
     * 协议特有的属性
     * @return 参数表.
     */
    public Map<String, String> getOtherConf();

    /**
     * 定义所有支持的协议类别.
     *
     */
    public static enum ProtocolType {
        /**
         * 本地服务
         */
        LOCAL, 
        /**
         * EJB服务
         */
        EJB, 
        /**
         * JMS服务
         */
        JMS, 
        /**
         * EJB BEAN服务
         */
        EJB_BEAN, 
        /**
         * EJB 容器服务
         */
        EJB_CONTAINER, 
        /**
         * JMS BEAN服务
         */
        JMS_BEAN, 
        /**
         * JMS 容器服务
         */
        JMS_CONTAINER, 
        /**
         * WEBSERVICE
         */
        WEBSERVICE
    }
}
