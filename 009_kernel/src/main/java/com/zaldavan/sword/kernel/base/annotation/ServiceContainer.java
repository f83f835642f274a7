package com.zaldavan.sword.kernel.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记本方法所属的容器 该注解必须在一个自定义的Action类之上使用，否则将无效
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface ServiceContainer {

	/**
	 * 是否被废弃，填写文件描述 例如 被用户管理动作代替
	 * 
	 * @return
	 */

	String deprecated() default "";
}
