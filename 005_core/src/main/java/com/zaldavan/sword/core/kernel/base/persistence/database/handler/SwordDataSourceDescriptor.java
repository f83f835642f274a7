package com.zaldavan.sword.core.kernel.base.persistence.database.handler;

/**
 * 数据源描述信息，由ISwordDataSource.getDataSourceDescriptor()返回
 */
public class SwordDataSourceDescriptor {

}
