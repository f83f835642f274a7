package com.zaldavan.sword.kernel.base.component;

/**
 * 服务器运行模式
 */
public class ServerRunningMode {

	/**
	 * 产品模式
	 */
	public static final byte PRODUCT_MODE = 1;

	/**
	 * 测试模式
	 */
	public static final byte TEST_MODE = 2;

	/**
	 * 开发模式
	 */
	public static final byte DEVELOP_MODE = 3;
}
