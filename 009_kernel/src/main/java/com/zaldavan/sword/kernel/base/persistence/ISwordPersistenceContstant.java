/*
 * Persistence constants: the transaction-type key, the two transaction manager kinds, and default
 * date column names.
 */
package com.zaldavan.sword.kernel.base.persistence;

public final class ISwordPersistenceContstant {
	/**
	 * 事务定义
	 */
	public final static String TRANSACTION_TYPE = "transactionType";
	
	/**
	 * 事务管理
	 */
	public enum TransactionManagerType{
		JTA,
		NonJTA
	}
	
	/**
	 * 默认的登记日期名称
	 */
	public  final static String LRRQ="LRRQ";
	
	/**
	 * 默认的修改日期名称
	 */
	public  final static String XGRQ="XGRQ";
	
}
