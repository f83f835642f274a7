/*
 * Attaches a name, a description and an optional default value to a method parameter, readable at
 * runtime.
 */
package com.zaldavan.sword.core.kernel.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数注释
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
@Documented
public @interface Parameter
{
    // Sentinel value: a defaultValue equal to this string means no default was given, because
    // annotation members cannot default to null.
    String NO_DEFAULT_VALUE = "$@NoDefaultValue@$";

    String name();

    String description();

    String defaultValue() default NO_DEFAULT_VALUE;
}
