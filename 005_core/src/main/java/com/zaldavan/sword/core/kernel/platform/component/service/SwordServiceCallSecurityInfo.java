/*
 * Immutable pair of regex patterns, one for the source and one for the permitted destination, both
 * set once in the constructor.
 */
package com.zaldavan.sword.core.kernel.platform.component.service;

import java.util.regex.Pattern;

/**
 * @description 安全检查信息
 */
public class SwordServiceCallSecurityInfo {
	/**
	 * @description 源匹配
	 */
	public final Pattern source;
	
	/**
	 * @description 目标匹配
	 */
	public final Pattern perimitDestination;
	
	public SwordServiceCallSecurityInfo(Pattern source,Pattern perimitDestination){
		this.source = source;
		this.perimitDestination = perimitDestination;
	}
}
