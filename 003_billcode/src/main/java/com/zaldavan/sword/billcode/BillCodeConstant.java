package com.zaldavan.sword.billcode;

import com.zaldavan.sword.billcode.stragegy.SimpleBillCodeStrategy;

/**
 * 计算单据号过程中可能使用的常量及动态SQL定义
 */
public interface BillCodeConstant {
	
	/**
	 * 单据编号规则的存储表
	 */
	String BILLRULE_STORE_TABLE = "SWORD_BILLRULE";
	/**
	 * 策略默认的算法类
	 */
	String BILLRULE_STRATEGYCLASS = SimpleBillCodeStrategy.class.getName();
	
	//部分字段名称
	/**
	 * 对应SQL语句中的字段名称DJLSSFL,对应的数据库表字段名称为：DJLSSFL 类型:CHAR(1) 是否为业务定制：（1是，0不是）
	 */
	String BILLRECORD_DJLSSFL = "DJLSSFL";
	/**
	 * 对应SQL语句中的字段名称CCB,对应的数据库表字段名称为：CCB 类型:VARCHAR2(10) 长度
	 */
	String BILLRECORD_CCB = "CCB";
	
	/**
	 * 对应SQL语句中的字段名称YDM,对应的数据库表字段名称为：YDM 类型:VARCHAR2(50) 单据查询标识
	 */
	String BILLRECORD_YDM = "YDM";
	/**
	 * 对应SQL语句中的字段名称SFLX,对应的数据库表字段名称为：SFLX 类型:VARCHAR2(2) 是否连续：（1是，0不是）
	 */
	String BILLRULE_SFLX = "SFLX";
	/**
	 * 对应SQL语句中的字段名称SFGSXH,对应的数据库表字段名称为：SFGSXH 类型:VARCHAR2(2) 是否公司编号：（1是，0不是）
	 */
	String BILLRULE_SFGSXH = "SFGSXH";
	
	/**
	 * 对应SQL语句中的字段名称MBC,对应的数据库表字段名称为：MBC 类型:VARCHAR2(50) 模板参数：年（YYYY）月（MM）日（DD）公司编号（GSBH）
	 */
	String BILLRECORD_TEMPLATE = "MBC";
	/**
	 * 对应SQL语句中的字段名称XHCD,对应的数据库表字段名称为：XHCD 类型:VARCHAR2(2) 序号长度：（最大值20）
	 */
	String BILLRULE_XHCD = "XHCD";
	/**
	 * 对应SQL语句中的字段名称RQGS,对应的数据库表字段名称为：RQGS 类型:VARCHAR2(50) 日期格式
	 */
	String BILLRULE_RQGS = "RQGS";
	
	/**
	 * 表示是一条过程数据，数据库表存储字段SFLX的值为是，即连续性业务，用于一些特殊的场景
	 */
	String BILLRULE_SFLX_YES = "1";
	/**
	 * 表示非连续性业务，数据库表存储字段SFLX的值为否，用于直接更新静态数据表中的一条记录
	 */
	String BILLRULE_SFLX_NO = "0";
	/**
	 * 数据库表存储字段SFGSXH的值为是，表示增加企业标识符（公司标识）的细粒度
	 */
	String BILLRULE_SFGSXH_YES = "1";
	/**
	 * 数据库表存储字段SYBZ的值为否，表示该单据可以新建。（当禁用某个业务时，可以不在重启应用的情况下不允许编号）
	 */
	String BILL_SYBZ_NO = "N";
	
	/**
	 * 单据号生成的自定义存储过程，其用法：输入业务对应的单据号规则信息RID，输入输出参数DJH单据号，输出参数：1表示成功，0表示异常
	 */
	String BILLRULE_LX_FUNCTION = "{? = call GETLXDJH(?,?,?)}";
	/**
	 * 单据号生成的自定义存储过程，其用法：输入业务对应的单据号规则信息RID（对应算法类中的singlenum），和企业（公司）ID，输入输出参数BILLXH单据号，输出参数：1表示成功，0表示异常
	 */
	String BILLRULE_FUNCTION = "{? = call GETFLXDJH(?,?,?,?,?)}";
}
