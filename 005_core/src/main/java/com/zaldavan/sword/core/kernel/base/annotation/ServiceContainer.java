/*
 * Runtime-visible, inherited type annotation with a required value and optional deprecated and
 * memo strings.
 */
package com.zaldavan.sword.core.kernel.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务容器声明注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Inherited
public @interface ServiceContainer
{
    String deprecated() default "";
    /**
     * The only member without a default, so every use must supply it. The other two default to an
     * empty string.
     */
    String value();
    String memo() default "";
}
