/*
 * Answers license queries with fixed results: hasLicense is false, the name and MAC are null, the
 * user limit is zero and no components are allowed, both for the shared instance and for any file
 * passed in. upgrade only logs and returns false.
 */
package com.zaldavan.sword.core.kernel.platform.component.config;

import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.util.Collections;
import java.util.Map;

/**
 * Sword平台授权信息。
 * 授权证书只能用签发方的密钥验证，本构建不带任何密钥，也不生成授权文件，
 * 因此不存在有效授权：hasLicense()为false，没有允许的组件，最大用户数为0，证书不能升级。
 * 平台只在产品运行模式下检查授权。
 */
public final class SwordInfo {

	private static final SwordLogUtils log = SwordLogUtils.getLogger(SwordInfo.class);

	private static final SwordInfo instance = new SwordInfo();

	private SwordInfo() {
	}

	/**
	 * 获取当前服务器的授权信息
	 */
	public static SwordInfo getInstance() {
		return instance;
	}

	/**
	 * 获取指定证书文件的授权信息；没有验证密钥，证书无法通过验证，结果为未授权
	 * 
	 * @param file 证书文件路径
	 */
	public static SwordInfo getInstance(String file) {
		log.warn("无法验证证书文件{}：未配置授权验证密钥", file);
		// The file is not read; a new instance with the same fixed answers is returned.
		return new SwordInfo();
	}

	/**
	 * 用指定证书文件替换服务器证书；证书无法验证，总是拒绝
	 * 
	 * @param file 证书文件路径
	 * @return 是否替换成功
	 */
	public static boolean upgrade(String file) {
		log.warn("拒绝升级证书{}：未配置授权验证密钥", file);
		return false;
	}

	/**
	 * 是否具有有效授权
	 */
	public boolean hasLicense() {
		return false;
	}

	/**
	 * 授权单位（根机构）名称，未授权时为null
	 */
	public String getOrgRootName() {
		return null;
	}

	/**
	 * 证书绑定的MAC地址，未授权时为null
	 */
	public String getMacAddress() {
		return null;
	}

	/**
	 * 授权的最大用户数，未授权时为0
	 */
	public int getMaxUser() {
		return 0;
	}

	/**
	 * 授权允许启动的组件（组件名 - 组件管理器类名），未授权时为空
	 */
	public Map<String, String> getAllowedComponents() {
		// An immutable empty map, so callers cannot add entries to it.
		return Collections.emptyMap();
	}
}
