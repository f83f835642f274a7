package com.zaldavan.sword.kernel.base.sequence;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.sequence.billData.BillData;

import java.util.List;
import java.util.Map;

/**
 * 单据号上下文，提供单据序号的获取与回退。
 */
public interface IBillCodeContext {

	/**
	 * 获取单个序号
	 * @param ydm 单位代码、维度等
	 */
	String getOneBillXh(String ydm) throws SwordBaseCheckedException;

	/**
	 * 获取单个单据对象，args 为模板填充数据
	 */
	BillData getOneBillData(String ydm, Map<String, Object> args) throws SwordBaseCheckedException;

	/**
	 * 按指定模板获取单个单据对象
	 */
	BillData getOneBillData(String ydm, String sealData) throws SwordBaseCheckedException;

	/**
	 * 按缺省模板获取单个单据对象
	 */
	BillData getOneBillData(String ydm) throws SwordBaseCheckedException;

	/**
	 * 批量获取单据对象
	 */
	List<BillData> getBatchBillData(String ydm, Map<String, Object> args, Integer count) throws SwordBaseCheckedException;

	/**
	 * 批量获取单据对象
	 */
	List<BillData> getBatchBillData(String ydm, Integer count) throws SwordBaseCheckedException;

	/**
	 * 回退单据序号
	 * @param ydm 单位代码
	 * @param xh 回退的序号
	 */
	boolean rollbackBillXh(String ydm, String xh) throws SwordBaseCheckedException;
}
