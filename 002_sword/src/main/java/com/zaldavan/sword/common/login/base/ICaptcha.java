/*
 * Declares captcha creation, written as PNG or JPEG of a given size or made alone, and checking.
 */
package com.zaldavan.sword.common.login.base;

import java.io.OutputStream;

/**
 * 
 * <p>Title: ICaptcha.java</p> 
 * <p>Description: 验证码</p>
 */
public interface ICaptcha {
	String NewPng(int w,int h,OutputStream os);
	String NewJPEG(int w,int h,OutputStream os);
	String newCaptchaOnly();
	Boolean Check(String s);
}
