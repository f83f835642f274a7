/*
 * Looks up a bill-number configuration by its identifier once, when the context is built, then
 * passes every request to a SimpleBillCodeStrategy built from that configuration. This covers
 * single numbers, bill data, batches and rollback. The configuration map comes from
 * BillCodeConfigManager's in-memory repository, so a context can only be created after that
 * repository has been loaded.
 */
package com.zaldavan.sword.billcode;

import com.zaldavan.sword.billcode.manager.BillCodeConfigManager;
import com.zaldavan.sword.billcode.stragegy.AbstractBillCodeStrategy;
import com.zaldavan.sword.billcode.stragegy.SimpleBillCodeStrategy;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.sequence.IBillCodeContext;
import com.zaldavan.sword.kernel.base.sequence.billData.BillData;

import java.util.List;
import java.util.Map;

/**
 * 给业务组件提供的的调用单据号生成算法的上下文。
 */
public class BillCodeContext implements IBillCodeContext {
	private AbstractBillCodeStrategy strategy;

	/**
	 * Fails with SE-00007 when no configuration row was loaded for djbs. Any exception from
	 * building the strategy is rethrown as SE-00008, keeping the original message and stack trace.
	 */
	public BillCodeContext(String djbs, String xgry) throws SwordBaseCheckedException {
		Map<String, Object> metaData = BillCodeConfigManager.findBillCode(djbs);
		if (metaData == null) {
			throw new SwordBaseCheckedException("SE-00007:单据号" + djbs + "对应配置记录不存在，请检查配置信息");
		}
		try {
			strategy = new SimpleBillCodeStrategy(djbs, xgry, metaData);
		} catch (Exception e) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException("SE-00008:单据号:" + djbs + "对应算法类实例化时发生错误:" + e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	public String getOneBillXh(String ydm) throws SwordBaseCheckedException {
		return strategy.getOneBillXh(ydm, true).xh;
	}

	public BillData getOneBillData(String ydm, Map<String, Object> args) throws SwordBaseCheckedException {
		return strategy.getOneBillData(ydm, args, true);
	}

	@Override
	public final BillData getOneBillData(String ydm, String sealData) throws SwordBaseCheckedException {
		return strategy.getOneBillData(ydm, sealData, true);
	}

	@Override
	public final BillData getOneBillData(String ydm) throws SwordBaseCheckedException {
		// The cast selects the String overload of getOneBillData rather than the Map one, since a
		// bare null would match both.
		return strategy.getOneBillData(ydm, (String) null, true);
	}

	@Override
	public final List<BillData> getBatchBillData(String ydm, Map<String, Object> args, Integer count) throws SwordBaseCheckedException {
		return strategy.getBatchBillData(ydm, args, count);
	}

	@Override
	public final List<BillData> getBatchBillData(String ydm, Integer count) throws SwordBaseCheckedException {
		return strategy.getBatchBillData(ydm, count);
	}

	@Override
	public boolean rollbackBillXh(String ymd, String xh) throws SwordBaseCheckedException {
		return strategy.rollbackBillXh(ymd, xh);
	}

}
