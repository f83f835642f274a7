package com.zaldavan.sword.kernel.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * MVC服务，对外暴露的服务就必须添加此注解 服务方法可以位于普通的javabean中，也可以位于自定义的Action类中
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface Service {

	/**
	 * 服务的全路径 格式： 模式名-&gt;文件名-&gt; 服务名 例如 XTGL-&gt; UserAction -&gt; login
	 * 
	 * @return
	 */
	String serviceName() default "";

	/**
	 * 服务描述 例如 XXX系统--&gt;用户管理--&gt;登录
	 * 
	 * @return
	 */
	String memo() default "";

	/**
	 * 服务版本号
	 * 
	 * @return
	 */
	String version() default "";

	/**
	 * 是否被废弃，填写文件描述 例如 被登录2.0版本代替
	 * 
	 * @return
	 */
	String deprecated() default "";

	/**
	 * 需要自动共享传入参数的service服务<br>
	 * true： 自动共享
	 * 
	 * @return
	 */
	boolean autoShare() default true;

	/**
	 * 是否参与单元测试数据的收集与回放<br>
	 * false： 不参与
	 * 
	 * @return
	 */
	boolean unitTest() default true;

}
