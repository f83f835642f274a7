package com.zaldavan.sword.core.kernel.base.persistence;

/**
 * 
 * 代表一个sql参数的类
 *
 */
public class SQLParam
{
  
}
