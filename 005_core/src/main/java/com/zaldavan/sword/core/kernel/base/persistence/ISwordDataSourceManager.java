package com.zaldavan.sword.core.kernel.base.persistence;

/**
 * 
 *  数据源管理的接口
 */
public interface ISwordDataSourceManager
{
}
