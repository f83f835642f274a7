package com.zaldavan.sword.persistence.database.adapter;

/**
 * 其他类型数据库适配器，使用默认实现
 */
public class SwordAdapter4Others extends AbsDBAdapter {
}
