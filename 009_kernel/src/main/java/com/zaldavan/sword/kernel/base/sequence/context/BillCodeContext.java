package com.zaldavan.sword.kernel.base.sequence.context;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.sequence.billData.BillData;
import com.zaldavan.sword.kernel.base.sequence.stragegy.AbstractBillCodeStrategy;
import com.zaldavan.sword.kernel.base.sequence.util.BillCodeConstant;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;

import java.util.List;
import java.util.Map;

/**
 * 单据号策略的封装类
 */
public class BillCodeContext {
	private AbstractBillCodeStrategy strategy = null;

	private static final SwordLogUtils log = SwordLogUtils.getLogger(BillCodeContext.class);
	
	/**
	 * 
	 * @param billCode 单据编码
	 * @param xgry 修改人员
	 * @throws SwordBaseCheckedException 
	 */
	public BillCodeContext(String billCode, String xgry) throws SwordBaseCheckedException {
		try {
			//解析单据号对应的配置信息
			Map<String, Object> metaData = (Map<String, Object>)SwordComponentRef.sequenceManager.getRepository().get(billCode);
			// A missing configuration is only logged. Construction goes on and passes null
			// metadata to the strategy.
			if(metaData == null){
				log.error("单据号"+billCode+"的应配置记录不存在，请检查配置信息");
			}
			// The strategy class comes from a constant, not from metaData, so every bill code gets
			// the same strategy class.
			String strategyClass = BillCodeConstant.BILLRULE_STRATEGYCLASS;
			//实例化配置的策略算法类
			Class<?> clz = Class.forName(strategyClass);
			// The class needs an accessible no-argument constructor. A missing class, a failed
			// cast or an exception from the constructor all end in the catch below.
			strategy = (AbstractBillCodeStrategy)clz.newInstance(); 
			strategy.setBillCode(billCode);
			strategy.setMetadata(metaData);
			strategy.setXgry(xgry);
		} catch (Exception e) {
			// Every failure is wrapped with the bill code, so a constructed context always holds a
			// non-null strategy.
			throw new SwordBaseCheckedException("单据号:"+billCode+"对应算法类实例化失败", e);
		}
	}

	/**
	 * 获取单个序号号
	 * @param domain 单位代码、维度等
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public String getOneBillXh(String domain) throws SwordBaseCheckedException {
		// This and the methods below delegate straight to the strategy. Checks on domain, batch
		// size and sequence numbers are left entirely to the strategy.
		return strategy.getOneBillXh(domain);
	}
	
	/**
	 * 获取单个单据序号对象
	 * @param domain 单位代码、维度等
	 * @param data 单据填充数据
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public BillData getOneBillData(String domain, Map<String, Object> data) throws SwordBaseCheckedException {
		return strategy.getOneBillData(domain, data);
	}
	
	/**
	 * 从指定的模板中获取单个单据序号对象
	 * @param domain 单位代码、维度等
	 * @param template 单据模板
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	final public BillData getOneBillData(String domain,String template) throws SwordBaseCheckedException {
		return strategy.getOneBillData(domain, template);
	}
	
	/**
	 * 获取单个单据序号对象
	 * @param domain 单位代码、维度等
	 * @return BillData
	 * @throws SwordBaseCheckedException
	 */
	final public BillData getOneBillData(String domain) throws SwordBaseCheckedException {
		return strategy.getOneBillData(domain);
	}
	
	/**
	 * 获取批量单据序号对象
	 * @param domain 单位代码、维度等
	 * @param data 单据填充数据
	 * @param batchSize 批处理单据个数
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	final public List<BillData> getBatchBillData(String domain, Map<String, Object> data, Integer batchSize) throws SwordBaseCheckedException {
		return strategy.getBatchBillData(domain, data,batchSize);
	}
	
	/**
	 * 获取批量单据序号对象
	 * @param domain 单位代码、维度等
	 * @param batchSize 批处理单据个数
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	final public List<BillData> getBatchBillData(String domain, Integer batchSize) throws SwordBaseCheckedException {
		return strategy.getBatchBillData(domain, batchSize);
	}
	
	/**
	 * 作废单据号
	 * @param domain 单位代码
	 * @param xh 作废的单据号的序号
	 * @return boolean
	 * @throws SwordBaseCheckedException
	 */
	public boolean rollbackBillXh(String domain, String xh) throws SwordBaseCheckedException {
		return strategy.rollbackBillXh(domain, xh);
	}
}
