/*
 * Looks up configured bean instances, either by type alone or by bean name and type.
 */
package com.zaldavan.sword.core.kernel.base.ioc;

/**
 * 提供客户端获取根据XML配置加载的正常的IOC实例。
 * client：程序中需要获得IOC实例的地放。
 * develop：无需开发者实现，只需要使用。
 */
public interface ISwordIoCManager {
    public <T> T findBean(Class<T> clazz);

    public <T> T findBean(String beanName, Class<T> clazz);
}
