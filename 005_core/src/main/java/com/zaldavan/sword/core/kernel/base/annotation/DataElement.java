/*
 * Marks a type at runtime, and is inherited by subclasses, carrying a byte security level.
 */
package com.zaldavan.sword.core.kernel.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据元声明注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
public @interface DataElement
{
    /**
     * Defaults to 0 when a use of the annotation omits it.
     */
    byte securityLevel() default 0;
}
