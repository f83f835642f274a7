/*
 * Lets a component return an annotation type, chosen with access to system property parameters,
 * for class scanner callbacks. process takes a class and may throw any Exception.
 */
package com.zaldavan.sword.core.kernel.base.component;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.lang.annotation.Annotation;
import java.util.Map;

public interface ISwordClassScannerListener
{
    /**
     * 注册事件处理器ClassScanner回调的注解
     */
    public Class<? extends Annotation> registerAnnotation(Map<String,String> systemPropertyParams)
        throws SwordBaseCheckedException;
        
    public void process(Class<?> clazz)
        throws SwordBaseCheckedException,Exception;
}
