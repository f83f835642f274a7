/*
 * Base for NoSQL managers that adds a start step taking string configuration before other
 * operations.
 */
package com.zaldavan.sword.core.components.nosql.manager;

import com.zaldavan.sword.core.kernel.base.nosql.ISwordNosqlManager;

import java.util.Map;

/**
 * NoSQL管理器抽象类
 */
public abstract class AbsSwordNosqlManager implements ISwordNosqlManager{
	
	public abstract void start(Map<String,String> configInfo) throws Exception;
}
