package com.zaldavan.sword.core.kernel.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务声明注解，标注在服务容器类(@ServiceContainer)的public方法上
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface Service
{
    /**
     * 服务名，多个服务名用","分隔；为空时取方法名
     */
    String value() default "";

    /**
     * Annotation elements cannot be null, so an omitted memo reads as "" like the other string
     * elements.
     */
    String memo() default "";

    /**
     * 服务版本号，有版本号的服务同时以短名注册，版本号大者优先
     */
    String version() default "";

    /**
     * Non-empty text marks the service deprecated; the proxy logs it as a warning on each call.
     */
    String deprecated() default "";

    /**
     * 是否可自动共享传入参数
     */
    boolean autoShare() default true;

    /**
     * 是否模拟服务
     */
    boolean simulation() default false;

    /**
     * 0 follows the configured singleMode, 1 forces a single service instance, any other value a
     * new instance per call.
     */
    int single() default 0;

    /**
     * 是否缓存服务结果(配置forcedCacheResult时所有服务均缓存)
     */
    boolean cacheValue() default false;

    /**
     * true keeps the service from being called asynchronously.
     */
    boolean syncCall() default false;

    /**
     * 事务传播方式，"PROPAGATION_REQUIRED_NEW"时在新线程中调用服务
     */
    String transaction() default "";
}
