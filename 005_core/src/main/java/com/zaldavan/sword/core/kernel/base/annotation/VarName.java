/*
 * Runtime-visible annotation that attaches one required string value to a field, method or
 * parameter.
 */
package com.zaldavan.sword.core.kernel.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Documented
public @interface VarName
{
    String value();
}
