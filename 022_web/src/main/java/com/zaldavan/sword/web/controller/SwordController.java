package com.zaldavan.sword.web.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识控制层类，由SwordCtrlScanner扫描后注册。
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SwordController {
	/**
	 * Controller的标识
	 * 
	 * @return
	 */
	String value();
}
