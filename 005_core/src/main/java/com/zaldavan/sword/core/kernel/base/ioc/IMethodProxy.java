/*
 * Handed to around advice so it can continue into the wrapped method.
 */
package com.zaldavan.sword.core.kernel.base.ioc;

/**
 * 提供代理类通过反射来调用原始对象方法的能力，由SWORD的AOP执行器提供。
 * client：AOP执行器。
 * develop：无需开发者实现，只需要使用。
 */
public interface IMethodProxy {
    public Object proceed() throws Throwable ;
}
