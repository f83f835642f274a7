/*
 * Produces bill numbers from metadata-driven rules. getOneBillXh resolves the domain, replacing
 * $riqi$ with a formatted date, and then gets a serial number from a database procedure. Strictly
 * continuous rules make one call per number; other rules draw from a block of numbers cached in
 * memory. The getOneBillData variants put that number, optionally formatted, into a template and
 * return it with the resolved domain, and the batch methods repeat them. Callers must set
 * metadata, billCode and xgry before generating numbers, since metadata is read without null
 * checks; rollbackBillXh records a returned number for strict rules only.
 */
package com.zaldavan.sword.kernel.base.sequence.stragegy;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.sequence.billData.BillData;
import com.zaldavan.sword.kernel.base.sequence.util.BillCodeConstant;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.component.utils.TemplateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The generation entry points are final except getOneBillData(String, Map), so that is the only
 * variant a subclass can override.
 */
public abstract class AbstractBillCodeStrategy {

	private static final SwordLogUtils log = SwordLogUtils.getLogger(AbstractBillCodeStrategy.class);

	/**
	 * 单据编码
	 */
	private String billCode;

	/**
	 * 单据域代码
	 */
	private String domain;

	/**
	 * 单据序号修改人员代码
	 */
	private String xgry;

	/**
	 * 单据拓展信息
	 */
	private Map<String, Object> metadata;

	/**
	 * Cached number blocks for non-strict rules, keyed "billCode:domain" and shared by every
	 * strategy instance; getSeqWithLock reads and writes it while holding lock.
	 */
	public static Map<String, UnforceSequenceInfo> unforceSequecesPool = new HashMap<String, UnforceSequenceInfo>();
	/**
	 * A fair lock, so waiting threads acquire it in arrival order; it guards the whole check,
	 * fetch and update sequence in getSeqWithLock.
	 */
	private static final ReentrantLock lock = new ReentrantLock(true);

	public String getBillCode() {
		return billCode;
	}

	public String getXgry() {
		return xgry;
	}

	public void setXgry(String xgry) {
		this.xgry = xgry;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public Map<String, Object> getMetadata() {
		return metadata;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setMetadata(Map<String, Object> metadata) {
		this.metadata = metadata;
	}

	private IPersistenceService service = null;

	/**
	 * Takes a persistence service and points it at the sequence manager's datasource when one is
	 * configured; a null or empty name keeps the service's default datasource.
	 */
	public AbstractBillCodeStrategy() throws SwordBaseCheckedException {
		service = SwordPersistenceUtils.getPersistenceService();
		String datasource = SwordComponentRef.sequenceManager.getDatasource();
		if (null != datasource && !"".equals(datasource))
			service.setDatasouceName(datasource);
	}

	private String getConfigDomain() {
		return (String) metadata.get(BillCodeConstant.BILLRECORD_YDM);
	}

	private String getConfigTemplate() {
		return (String) metadata.get(BillCodeConstant.BILLRECORD_TEMPLATE);
	}

	/**
	 * For non-strict rules (SFLX equals BILLRULE_SFLX_NO), returns batchSize numbers, one
	 * getOneBillData call each; for any other SFLX value the list holds exactly one entry whatever
	 * batchSize is. A null batchSize counts as 1, and zero gives an empty list on the non-strict
	 * path.
	 */
	public final List<BillData> getBatchBillData(String domain, Integer batchSize) throws SwordBaseCheckedException {
		if (null == domain) {
			domain = this.getConfigDomain();
		}
		if (null == batchSize) {
			batchSize = 1;
		}
		List<BillData> list = new LinkedList<BillData>();
		String islx = (String) this.metadata.get(BillCodeConstant.BILLRULE_SFLX);
		if (islx.equals(BillCodeConstant.BILLRULE_SFLX_NO)) {
			for (int i = 0; i < batchSize; i++) {
				list.add(getOneBillData(domain));
			}
		} else {
			list.add(getOneBillData(domain));
		}
		return list;
	}

	/**
	 * Same batching rule as above, but every item goes through getOneBillData(domain, data), so
	 * the one data map is written again on each iteration.
	 */
	public final List<BillData> getBatchBillData(String domain, Map<String, Object> data, Integer batchSize) throws SwordBaseCheckedException {
		if (null == domain) {
			domain = this.getConfigDomain();
		}
		if (null == batchSize) {
			batchSize = 1;
		}
		List<BillData> list = new LinkedList<BillData>();
		String islx = (String) this.metadata.get(BillCodeConstant.BILLRULE_SFLX);
		if (islx.equals(BillCodeConstant.BILLRULE_SFLX_NO)) {
			for (int i = 0; i < batchSize; i++) {
				list.add(getOneBillData(domain, data));
			}
		} else {
			list.add(getOneBillData(domain, data));
		}
		return list;
	}

	/**
	 * Resolves the domain and fetches one serial number as a string; a null domain falls back to
	 * the configured YDM value. The resolved domain is stored in the domain field, which the
	 * getOneBillData variants read afterwards, so this call must come before their getDomain().
	 */
	public final String getOneBillXh(String domain) throws SwordBaseCheckedException {
		String xgr_dm = getXgry();
		log.debug("单据号修改人员代码:" + xgr_dm);
		if (null == domain) {
			domain = this.getConfigDomain();
		}
		String result = "";
		String islx = (String) this.metadata.get(BillCodeConstant.BILLRULE_SFLX);
		String functionName = null;
		SQLParam parameter = new SQLParam();

		String rqgs = (String) this.metadata.get(BillCodeConstant.BILLRULE_RQGS);
		Map<String, Object> attributes = new HashMap<String, Object>();
		// The domain becomes part of the sequence key, so a change in the formatted date also
		// starts a different sequence.
		if (null != rqgs && domain.indexOf("$riqi$") != -1) {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(rqgs);
			String riqi = sdf.format(date);
			attributes.put("riqi", riqi);
		}
		domain = TemplateUtils.generateString(domain, attributes);
		this.setDomain(domain);
		// Strict rule: one procedure call per number, with parameters (Out, domain, billCode,
		// xgr_dm); the first returned value becomes the result, and an empty list leaves it as an
		// empty string.
		if (islx.equals(BillCodeConstant.BILLRULE_SFLX_YES)) {// 单据类型是严格连续，
			functionName = BillCodeConstant.BILLRULE_LX_FUNCTION;
			parameter.addParam(0);
			parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.Out);
			parameter.addParam(domain);
			parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
			parameter.addParam(billCode);
			parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
			parameter.addParam(xgr_dm);
			parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
			try {
				List<Object> list = service.executeProcedure(functionName, parameter);
				if (!list.isEmpty()) {
					result = list.get(0) + "";
				}
			} catch (SwordBaseCheckedException e) {
				log.error("获取单据序列号的数据库函数出错!", e);
				throw e;
			}
		} else {// 单据类型是非严格连续
			// Non-strict rule: the procedure takes a second Out parameter, and getSeqWithLock
			// reads the two outputs as the lower and upper bound of a block.
			functionName = BillCodeConstant.BILLRULE_FUNCTION;
			parameter.addParam(0);
			parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.Out);
			parameter.addParam(domain);
			parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
			parameter.addParam(billCode);
			parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
			parameter.addParam(xgr_dm);
			parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
			parameter.addParam(0);
			parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.Out);
			// For billCode X and domain D the key is "X:D", so each pair keeps its own block.
			result = getSeqWithLock(billCode + ":" + domain, functionName, parameter);
		}

		return result;
	}

	/**
	 * Hands out the next number from the cached block for sequenceKey, and fetches a new block
	 * from the database when the key is new or the block is used up. Returns "0" if the procedure
	 * returns no values.
	 */
	private String getSeqWithLock(String sequenceKey, String functionName, SQLParam parameter) throws SwordBaseCheckedException {
		int result = 0;
		UnforceSequenceInfo info = null;

		lock.lock();
		try {
			if (unforceSequecesPool.containsKey(sequenceKey)) {
				info = unforceSequecesPool.get(sequenceKey);
				AtomicInteger currentValue = info.getCurrentValue();
				// Bounds are inclusive: with min 101 and max 110 this branch serves 101 through
				// 110, and the eleventh call sees 111 > 110 and fetches a fresh block.
				if (currentValue.intValue() <= info.getMax()) {
					result = currentValue.getAndIncrement();
				} else {
					List<Object> list = service.executeProcedure(functionName, parameter);
					if (!list.isEmpty()) {
						// setMin also resets currentValue to the new min, so it must run before
						// getAndIncrement.
						info.setMin((Integer) list.get(0));
						info.setMax((Integer) list.get(1));
						result = info.getCurrentValue().getAndIncrement();
					}
				}
			} else {
				List<Object> list = service.executeProcedure(functionName, parameter);
				if (!list.isEmpty()) {
					int min = (Integer) list.get(0);
					int max = (Integer) list.get(1);
					info = new UnforceSequenceInfo(min, max);
					unforceSequecesPool.put(sequenceKey, info);
					result = info.getCurrentValue().getAndIncrement();
				}
			}
		} catch (SwordBaseCheckedException e) {
			// Database failures are rethrown as a new exception holding only the message; the
			// finally block still releases the lock.
			log.error("获取非强制连续单据序列号的数据库函数出错!", e);
			throw new SwordBaseCheckedException(e.getLocalizedMessage());
		} finally {
			lock.unlock();
		}

		return String.valueOf(result);
	}

	/**
	 * Same as getOneBillData(String) but with a template chosen by the caller; a null template
	 * falls back to the configured one.
	 */
	public final BillData getOneBillData(String domain, String template) throws SwordBaseCheckedException {
		if (null == template) {
			template = getConfigTemplate();
		}
		String xh = getOneBillXh(domain);
		String rqgs = (String) this.metadata.get(BillCodeConstant.BILLRULE_RQGS);
		Map<String, Object> attributes = new HashMap<String, Object>();
		if (null != rqgs && template.indexOf("$riqi$") != -1) {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(rqgs);
			String riqi = sdf.format(date);
			attributes.put("riqi", riqi);
		}
		// A null or empty number adds no xh attribute.
		if (null != xh && !xh.equals("")) {
			String sfgsxh = (String) this.metadata.get(BillCodeConstant.BILLRULE_SFGSXH);
			// When SFGSXH equals the yes constant, the number is passed through formatBillXh with
			// the XHCD value, which must be a Number in metadata, before substitution.
			if (sfgsxh.equals(BillCodeConstant.BILLRULE_SFGSXH_YES)) {// 是否格式化序号是，
				Number cd = (Number) this.metadata.get(BillCodeConstant.BILLRULE_XHCD);
				int xhcd = cd.intValue();
				String formateXh = BillCodeConstant.formatBillXh(xh, xhcd);
				attributes.put("xh", formateXh);
			} else {
				attributes.put("xh", xh);
			}
		}
		template = TemplateUtils.generateString(template, attributes);
		// getDomain() returns the domain resolved inside getOneBillXh, not the argument.
		BillData result = new BillData(xh, template, this.getDomain());
		return result;
	}

	/**
	 * Builds one bill from the configured template; $riqi$ receives today's date in the RQGS
	 * pattern and xh the serial number, formatted or not.
	 */
	public final BillData getOneBillData(String domain) throws SwordBaseCheckedException {

		String xh = getOneBillXh(domain);
		String rqgs = (String) this.metadata.get(BillCodeConstant.BILLRULE_RQGS);
		String riqi = "";
		Map<String, Object> attributes = new HashMap<String, Object>();
		String template = getConfigTemplate();
		if (null != rqgs && template.indexOf("$riqi$") != -1) {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(rqgs);
			riqi = sdf.format(date);
			attributes.put("riqi", riqi);
		}
		if (null != xh && !xh.equals("")) {
			String sfgsxh = (String) this.metadata.get(BillCodeConstant.BILLRULE_SFGSXH);
			if (sfgsxh.equals(BillCodeConstant.BILLRULE_SFGSXH_YES)) {
				Number cd = (Number) this.metadata.get(BillCodeConstant.BILLRULE_XHCD);
				int xhcd = cd.intValue();
				String formateXh = BillCodeConstant.formatBillXh(xh, xhcd);
				attributes.put("xh", formateXh);
			} else {
				attributes.put("xh", xh);
			}
		}
		template = TemplateUtils.generateString(template, attributes);
		BillData result = new BillData(xh, template, this.getDomain());
		return result;
	}

	/**
	 * Here the caller's data map supplies the template values: the domain is expanded against data
	 * first, then again inside getOneBillXh for $riqi$. The map is changed in place, gaining xh
	 * and, when absent, riqi.
	 */
	public BillData getOneBillData(String domain, Map<String, Object> data) throws SwordBaseCheckedException {
		if (null == domain) {
			domain = this.getConfigDomain();
		}
		domain = TemplateUtils.generateString(domain, data);
		String xh = getOneBillXh(domain);
		String template = getConfigTemplate();
		String rqgs = (String) this.metadata.get(BillCodeConstant.BILLRULE_RQGS);
		if (null != rqgs && template.indexOf("$riqi$") != -1) {
			// A riqi already present in data is kept in place of the current date.
			String riqi = (String) data.get("riqi");
			if (null == riqi) {
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat(rqgs);
				riqi = sdf.format(date);
				data.put("riqi", riqi);
			}
		}

		if (null != xh && !xh.equals("")) {
			String sfgsxh = (String) this.metadata.get(BillCodeConstant.BILLRULE_SFGSXH);
			if (sfgsxh.equals(BillCodeConstant.BILLRULE_SFGSXH_YES)) {
				Number cd = (Number) this.metadata.get(BillCodeConstant.BILLRULE_XHCD);
				int xhcd = cd.intValue();
				String formateXh = BillCodeConstant.formatBillXh(xh, xhcd);
				data.put("xh", formateXh);
			} else {
				data.put("xh", xh);
			}
		}
		template = TemplateUtils.generateString(template, data);
		BillData result = new BillData(xh, template, this.getDomain());
		return result;
	}

	/**
	 * domain=ydm, billCode=djbs
	 * @param domain 单据域
	 * @param xh 序号
	 * @return 是否回退成功
	 * @throws SwordBaseCheckedException 异常
	 */
	public final boolean rollbackBillXh(String domain, String xh) throws SwordBaseCheckedException {
		// The domain is used as given, with no null fallback and no $riqi$ expansion, so pass the
		// resolved domain from getDomain(); non-strict rules always throw.
		String islx = (String) this.metadata.get(BillCodeConstant.BILLRULE_SFLX);
		String xgr_dm = getXgry();
		if (islx.equals(BillCodeConstant.BILLRULE_SFLX_YES)) {// 单据类型是严格连续，
			String storeTable = (String) this.metadata.get(BillCodeConstant.BILLRECORD_CCB);
			// A merge keyed on (ydm, djbs, dqxh): an existing row for this number gets SYBZ set to
			// BILL_SYBZ_NO and its modifier updated; otherwise a row is inserted with the three
			// keys and xgr_dm.
			StringBuilder builder = new StringBuilder("merge into ");
			builder.append(storeTable);
			builder.append(" tb using (select ? as ydm,? as djbs,? as dqxh,? as xgr_dm from dual) y ");
			builder.append("on (tb.ydm=y.ydm and tb.djbs=y.djbs and tb.dqxh=y.dqxh) ");
			builder.append("when matched then update set sybz=?,XGR_DM=?");
			// 在关联条件不满足的情况下，进行插入
			builder.append("when not matched then insert (tb.ydm,tb.djbs,tb.dqxh,tb.xgr_dm) ");
			builder.append("values (y.ydm,y.djbs,y.dqxh,y.xgr_dm) ");

			String sql = builder.toString();
			// Parameter order follows the placeholders: the four in the using select, then sybz
			// and XGR_DM in the update.
			SQLParam parameter = new SQLParam();
			parameter.addParam(domain);
			parameter.addParam(billCode);
			parameter.addParam(xh);
			parameter.addParam(xgr_dm);
			parameter.addParam(BillCodeConstant.BILL_SYBZ_NO);
			parameter.addParam(xgr_dm);
			int result = service.executeUpdateBySql("rollback_xh", sql, new String[] { storeTable }, parameter);
			// Only an update count of exactly 1 means success; any other count returns false.
			if (result == 1) {
				return true;
			}
		} else {
			throw new SwordBaseCheckedException("对于不严格要求序号连续的单据类型,暂不支持序号回退!");
		}

		return false;
	}
}
