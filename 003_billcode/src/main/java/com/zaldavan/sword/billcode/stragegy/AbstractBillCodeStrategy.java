/*
 * Issues bill numbers for a djbs and ydm in one of two modes, chosen by metadata SFLX. When it is
 * "1", every number comes from the database function GETLXDJH. Otherwise numbers come from a
 * locally cached range held in an IUnforceBillCodeInfo from BillCodeConfigManager; GETFLXDJH
 * refills the range when it runs out, and each value is saved through ISequencePersistence. The
 * getOneBillData overloads call getOneBillXh, then fill the "$riqi$" and xh placeholders of the
 * template through TemplateUtils. getOneBillXh stores the resolved ydm in a field that
 * getOneBillData then hands to BillData, so the two calls share state on each instance. The batch
 * methods resolve the first number fully, then repeat with its resolved domain.
 */
package com.zaldavan.sword.billcode.stragegy;

import com.zaldavan.sword.billcode.manager.BillCodeConfigManager;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.SQLParam;
import com.zaldavan.sword.kernel.base.sequence.ISequencePersistence;
import com.zaldavan.sword.kernel.base.sequence.IUnforceBillCodeInfo;
import com.zaldavan.sword.kernel.base.sequence.billData.BillData;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.component.utils.TemplateUtils;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordParallelComputingUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 抽象单据编号策略.
 */
public abstract class AbstractBillCodeStrategy {
    /**
     * Used only to warn when a range fetched from the database overlaps the local cache.
     */
    private SwordLogUtils log = SwordLogUtils.getLogger(AbstractBillCodeStrategy.class);
    
    /**
     * 单据编号池元数据
     */
    private final Map<String, Object> metadata;
    /**
     * 单据标识
     */
    private final String djbs;
    /**
     * 修改人员代码
     */
    private final String xgry;
    /**
     * 当前的运单码.
     */
    private String ydm;

    /**
     * 内部类,单据编号
     */
    public static class BillCodeValue {
        /**
         * djbs
         */
        public final String djbs;
        /**
         * djh
         */
        public final String xh;

        /**
         * 构造.
         * @param djbs djbs
         * @param xh xh
         */
        public BillCodeValue(String djbs, String xh) {
            this.djbs = djbs;
            this.xh = xh;
        }
    }

    /**
     * 构造.
     * @param djbs djbs
     * @param xgry 修改人员代码
     * @param metadata 单据编号池元数据
     */
    public AbstractBillCodeStrategy(String djbs, String xgry, Map<String, Object> metadata) {
        // The metadata map is kept by reference; the keys read are YDM, MBC, SFLX, RQGS, SFGSXH,
        // XHCD, CACHE and CCB.
        this.djbs = djbs;
        this.xgry = xgry;
        this.metadata = metadata;
    }

    /**
     * 获取一个单据号.
     * @param ydm ydm
     * @param template template
     * @param rq rq
     * @param isGetOne isGetOne
     * @return
     *  BillData
     * @throws SwordBaseCheckedException ex
     */
    public final BillData getOneBillData(String ydm, String template, String rq, boolean isGetOne)
            throws SwordBaseCheckedException {
    	
        // 获取单据编号...
        BillCodeValue v = getOneBillXh(ydm, isGetOne);
        // Only "riqi" and "xh" are put here, so any other placeholder in the template is left as
        // it is.
        Map<String, Object> attributes = new HashMap<>();
        String xh = v.xh;
        // A null template falls back to the MBC metadata entry.
        if (template == null) {
            template = getTemplate();
        }
        // 如果有时间变量，添加时间变量.
        if (rq == null) {
            // A date is generated only when RQGS is configured and the template contains "$riqi$";
            // an rq passed by the caller is used as given, with no format applied.
            String rqgs = (String) metadata.get("RQGS");
            if ((rqgs != null) && (template.indexOf("$riqi$") != -1)) {
                rq = SwordDateUtils.toDateStrByFormat(SwordDateUtils.getSystemCurrentTime(), rqgs);
                attributes.put("riqi", rq);
            }
        } else {
            attributes.put("riqi", rq);
        }

        // 如果xh为null或者为空，表示当前是一个占位的单据编号，只保存数据，不需要附加的内容.
        if ((xh != null) && (!xh.equals(""))) {
            String sfgsxh = (String) metadata.get("SFGSXH");
            // With SFGSXH "1", the number is zero-padded to XHCD digits, e.g. xh "42" with XHCD 6
            // becomes "000042"; otherwise the raw number is used.
            if (sfgsxh.equals("1")) {
                Number cd = (Number) metadata.get("XHCD");
                int xhcd = cd.intValue();
                String formateXh = this.formatBillXh(xh, xhcd);
                attributes.put("xh", formateXh);
            } else {
                attributes.put("xh", xh);
            }
        }

        // 如果有序号和日期以外的模板变量，则直接由外部进行填充.
        template = TemplateUtils.generateString(template, attributes);

        // this.ydm was set by getOneBillXh during this call, so the domain is the resolved ydm,
        // not the raw argument.
        return new BillData(v.djbs, xh, template, this.ydm);
    }

    /**
     * 获取一个单据号.
     * @param ydm ydm
     * @param rq rq
     * @param isGetOne isGetOne
     * @return BillData
     * @throws SwordBaseCheckedException ex
     */
    public final BillData getOneBillData(String ydm, String rq,
            boolean isGetOne)
            throws SwordBaseCheckedException {
        // A null template makes the other overload use the MBC template.
        return getOneBillData(ydm, (String) null, rq, isGetOne);
    }

    /**
     * 获取一个单据id. <br>
     * 使用的模板是缺省模板. <br>
     * 使用当前日期做为缺省的日期值. <br>
     * @param ydm ydm
     * @param data data
     * @param isGetOne isGetOne
     * @return BillData
     * @throws SwordBaseCheckedException ex
     *
     */
    public BillData getOneBillData(String ydm, Map<String, Object> data, boolean isGetOne)
            throws SwordBaseCheckedException {
        // 从元数据中获取运单码...
        if (null == ydm) {
            // The metadata ydm is resolved before the template step, so a YDM entry may hold
            // placeholders filled from data.
            ydm = this.getYdmFromMetadata();
        }
        
        if (isGetOne) {
        	// Only when isGetOne is true are placeholders in ydm filled from data; getOneBillXh
        	// then fills a remaining "$riqi$" with today's date.
        	ydm = TemplateUtils.generateString(ydm, data);
        }
        
        // 获取单据编号...
        BillCodeValue v = getOneBillXh(ydm, isGetOne);
        String xh = v.xh;
        String template = this.getTemplate();
        // 如果有时间变量，添加时间变量.
        Object riqi = data.get("riqi");
        if (riqi == null) {
            String rqgs = (String) metadata.get("RQGS");
            if ((rqgs != null) && (template.indexOf("$riqi$") != -1)) {
                data.put("riqi", SwordDateUtils.toDateStrByFormat(SwordDateUtils.getSystemCurrentTime(), rqgs));
            }
        }
        // 如果xh为null或者为空，表示当前是一个占位的单据编号，只保存数据，不需要附加的内容.
        if ((xh != null) && (!xh.equals(""))) {
            String sfgsxh = (String) metadata.get("SFGSXH");
            if (sfgsxh.equals("1")) {
                Number cd = (Number) metadata.get("XHCD");
                int xhcd = cd.intValue();
                String formateXh = this.formatBillXh(xh, xhcd);
                data.put("xh", formateXh);
            } else {
                data.put("xh", xh);
            }
        }
        // Other placeholders are filled from any further keys the caller put in data.
        template = TemplateUtils.generateString(template, data);

        return new BillData(v.djbs, xh, template, this.ydm);
    }

    /**
     * 获取一个单据id. <br>
     * 不推荐直接使用本方法，更好的方法是直接获取一个单据ID对象. <br>
     * 如果需要填充序号以外的日期以及其它属性，可使用此方法. <br>
     * 使用的模板是缺省模板. <br>
     * 使用当前日期，做为缺省的日期值.
     *
     * @param ydm  ydm
     * @param isGetOne  isGetOne
     * @return BillCodeValue
     * @throws SwordBaseCheckedException  SwordBaseCheckedException
     *
     */
    public final BillCodeValue getOneBillXh(String ydm, boolean isGetOne) throws SwordBaseCheckedException {
        SQLParam parameter = new SQLParam(5);
        BillCodeValue result = null;

        // With isGetOne false, ydm is used exactly as passed and must already be resolved, as the
        // batch methods do with data.getDomain().
        if (isGetOne) {
            // 从元数据中获取运单码...
            if (ydm == null) {
                ydm = this.getYdmFromMetadata();
            }

            String rqgs = (String) metadata.get("RQGS");
            Map<String, Object> attributes = new HashMap<>();
            if ((rqgs != null) && (ydm.indexOf("$riqi$") != -1)) {
                attributes.put("riqi",
                        SwordDateUtils.toDateStrByFormat(SwordDateUtils.getSystemCurrentTime(), rqgs));
            }
            ydm = TemplateUtils.generateString(ydm, attributes);
        }
        // The next call overwrites this field; getOneBillData reads it right after this method
        // returns.
        this.ydm = ydm;

        if (this.isLx()) {
            // 获取函数的返回值.
            parameter.addParam(Long.valueOf(0));
            parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.Out);

            // get djh函数还需要传入ydm, djbs和xgry参数，并且都是IN参数.
            // 此处的ydm要求是已经转换了模板变量后的值.
            parameter.addParam(ydm);
            parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
            parameter.addParam(djbs);
            parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
            parameter.addParam(xgry);
            parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);

            IPersistenceService ps = this.getPersistenceService();
            try {
                // The first element of the returned list is the function result, i.e. the next
                // sequence number.
                List<Object> list = ps.executeProcedure("{? = call GETLXDJH(?,?,?)}", parameter);
                if (!list.isEmpty()) {
                    // The name has the form djbs + ":" + ydm; an empty result list leaves result
                    // null.
                    result = new BillCodeValue(djbs + ":" + ydm, "" + list.get(0));
                }
            } catch (SwordBaseCheckedException e) {
                SwordBaseCheckedException ex = new SwordBaseCheckedException("SE-00002:执行获取单据序列号的数据库函数时发生错误!", e);
                throw ex;
            } finally {
                // Runs on both success and failure, so close decides on every path whether to
                // commit.
                close(ps);
            }
        } else {
            // Non-consecutive mode uses the locally cached range instead of one database call per
            // number.
            result = this.getSeqWithLock(djbs, ydm, xgry);
        }

        return result;
    }

    /**
	 * 批量获取单据号.
	 * @param ydm
	 *            ydm
	 * @param batchSize
	 *            batchSize
	 * @return List BillData
	 * @throws SwordBaseCheckedException
	 *             ex
	 */
    public final List<BillData> getBatchBillData(String ydm, Integer batchSize) throws SwordBaseCheckedException {
          List<BillData> list = new LinkedList<>();

    		// 从元数据中获取运单码...
    		if (ydm == null) {
    			ydm = this.getYdmFromMetadata();
    		}

    		// A null, zero or negative batchSize is treated as 1, so the list always has at least
    		// one element.
    		if (null == batchSize || batchSize <= 0) {
    			batchSize = Integer.valueOf(1);
    		}

    		// The first call uses isGetOne true, so ydm placeholders are resolved and the counter
    		// key is fixed.
    		BillData data = getOneBillData(ydm, (String) null, true);
    		list.add(data);

    		if (batchSize > 1){
    			// Later calls reuse the resolved domain with isGetOne false, so each one hits the
    			// same counter without resolving templates again.
    			String extYdm = data.getDomain();
    			String rqgs = (String)metadata.get("RQGS");
    			String rq = null;
    			// The date is computed once, so every later item in the batch carries the same
    			// date string, even if the date changes during the loop.
    			if(rqgs != null && !"".equals(rqgs)){
    				rq = SwordDateUtils.toDateStrByFormat(SwordDateUtils.getSystemCurrentTime(), rqgs);
    			}
    			// 拿到期望的批量求就进行同步获得数据,防止外部对于key的同步不正确形成的问题
    			// 产生了脏延续性序号
    			synchronized (data.getKey()) {
        			// The loop starts at 1 because the first item is already in the list;
        			// batchSize 3 means 2 more calls.
        			for(int i=1; i< batchSize; i++){
        				data = getOneBillData(extYdm, rq, false);
        				list.add(data);
        			}
        		}
    		}

		return list;
    }

	/**
	 * 批量获取单据号.
	 * @param ydm
	 *            ydm
	 * @param param
	 *            param
	 * @param batchSize
	 *            batchSize
	 * @return List BillData
	 * @throws SwordBaseCheckedException
	 *             ex
	 */
	public final List<BillData> getBatchBillData(String ydm, Map<String, Object> param, Integer batchSize)
			throws SwordBaseCheckedException {
		List<BillData> list = new LinkedList<>();

		// 从元数据中获取运单码...
		if (ydm == null) {
			ydm = this.getYdmFromMetadata();
		}

		if (batchSize == null || batchSize <= 0) {
			batchSize = Integer.valueOf(1);
		}

		BillData data = getOneBillData(ydm, param, true);
		list.add(data);

		if (batchSize > 1){
			// The same resolved-domain reuse as in the overload above.
			String extYdm = data.getDomain();
			String rqgs = (String)metadata.get("RQGS");
			String rq = null;
			if(rqgs != null && !"".equals(rqgs)){
				rq = SwordDateUtils.toDateStrByFormat(SwordDateUtils.getSystemCurrentTime(), rqgs);
				// riqi is written into the caller's param map, replacing any date it held for the
				// remaining items.
				param.put("riqi", rq);
			}
			// 拿到期望的批量求就进行同步获得数据,防止外部对于key的同步不正确形成的问题
			// 产生了脏延续性序号
			synchronized (data.getKey()) {
				for(int i=1; i< batchSize; i++){
					// param already holds xh from the previous call; each call overwrites it with
					// the new number.
					data = getOneBillData(extYdm, param, false);
					list.add(data);
				}
			}
		}

		return list;
	}

	/**
	 * 使用同步控制锁,获取下一个单据编号.
	 *
	 * @param djbs djbs
	 * @param ydm     ydm
	 * @param xgry     xgry
	 * @return BillCodeValue
	 * @throws SwordBaseCheckedException ex
	 */
    private BillCodeValue getSeqWithLock(String djbs, String ydm, String xgry)
            throws SwordBaseCheckedException {
        // This is double-checked creation. The lookup runs without a lock first, then again under
        // a class-wide lock, so only one info is created per djbs and ydm.
        IUnforceBillCodeInfo info = BillCodeConfigManager.findUnforceBillCodeInfo(djbs, ydm);
        boolean writeMinMax = false;
        long result = 0;
        if (info == null) {
        	synchronized (AbstractBillCodeStrategy.class) {
        		info = BillCodeConfigManager.findUnforceBillCodeInfo(djbs, ydm);
                if (info == null) {
                	 // CACHE must be a Long, because it is cast directly.
                	 info = BillCodeConfigManager.createUnforceBillCodeInfo(djbs, ydm, (Long)metadata.get("CACHE"));
				}
			}
        }
        // 使用字符串对象做为同步锁似乎是有问题的.
        synchronized (info.getName().intern()) { 
            // The lock is on the interned name, so every instance sharing a name shares one
            // monitor. A value in [min, max) is advanced by one. With min 100, max 120 and current
            // 119, 120 is issued; the next call sees 120 < 120 fail and refills. A fresh info (min
            // -1, max -1, current 0) fails this test, so the first call always refills.
            long currentValue = info.getCurrentValue();
            if (currentValue >= info.getCurrentMinRange() && currentValue < info.getCurrentMaxRange()) {
                result = info.getNextValue();
            } else {
            	IPersistenceService ps = getPersistenceService();
            	try {
            		SQLParam parameter = new SQLParam(5);
            		// The parameter order is: OUT return slot, ydm, djbs, xgry, the requested
            		// cache size, then a second OUT slot.
            		parameter.addParam(Long.valueOf(0));
            		parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.Out);

            		// 传递ydm,djbs,xgry用于唯一确定获取记录.
            		parameter.addParam(ydm);
            		parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
            		parameter.addParam(djbs);
            		parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
            		parameter.addParam(xgry);
            		parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
            		// The info's current cache size is sent as the requested range length.
            		parameter.addParam(Long.valueOf(info == null ? -1 : info.getCacheValue()));
            		parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.In);
            		parameter.addParam(Long.valueOf(0));
            		parameter.addProcedureParamterType(SQLParam.ProcedureParameterType.Out);
            		List<?> list = ps.executeProcedure("{? = call GETFLXDJH(?,?,?,?,?)}", parameter);
            		if (!list.isEmpty()) {
            			// The list is read as index 0 = new lower bound and index 1 = new upper
            			// bound, both Long.
            			long min = (Long) list.get(0);
            			long max = (Long) list.get(1);
            			// This only warns and carries on with the new range.
            			if (min <= info.getCurrentMaxRange()) {
            				log.warn("SE-01003:从数据库获取的非强制连续单据号", djbs, "_", ydm,
            						"的下限值小于等于本地缓存的上限值，有可能生成重复的号码");
            			}
            			// A negative cache size (not yet set) is replaced by the CACHE metadata
            			// value.
            			if (info.getCacheValue() < 0) {
            				info.setCacheValue((Long)metadata.get("CACHE"));
            			}
            			// 当前修改时,需要避免竞态资源
            			info.updateMinAndMax(min, max, min);
            			// This tells the persistence layer to save the new bounds along with the
            			// value.
            			writeMinMax = true;
            			result = min;
            		}
            	} catch (SwordBaseCheckedException e) {
            		throw new SwordBaseCheckedException("SE-00003:获取非强制连续单据序列号的数据库函数出错!", e);
            	} finally {
            		close(ps);
            	}
            }
            // The value is saved to file before the in-memory value is updated, still inside the
            // lock; on IOException the in-memory value stays unchanged.
            try {
                ISequencePersistence persistence = BillCodeConfigManager.getPersistence();
                if (persistence != null) {
                    // 本地保存的时候,是否存在当前的期望的ydm 和djbs的文件名
                    persistence.saveToFile(info, result, writeMinMax);
                }
                // 这里进行结果的数据更新
                info.updateValue(result);
            } catch (IOException e) {
                SwordBaseCheckedException ex = new SwordBaseCheckedException(
                        "SE-01002:保存非强制连续单据号本地缓存数据时发生错误:" + e.getMessage());
                // The IOException is not passed as a cause, so its stack trace is copied over.
                ex.setStackTrace(e.getStackTrace());
                throw ex;
            }
        }
        // The returned djbs is the info name; the number is returned as a plain decimal string.
        return new BillCodeValue(info.getName(), String.valueOf(result));
    }

    /**
     * 回退单据序号.
     *
     * @param ydm     ydm
     * @param xh xh
     * @return boolean 是否成功
     * @throws SwordBaseCheckedException ex
     */
    public final boolean rollbackBillXh(String ydm, String xh) throws SwordBaseCheckedException {
        // Rollback exists only in consecutive mode; the other mode throws below.
        if (this.isLx()) {
            // The CCB entry names the table, which is concatenated into the SQL.
            String storeTable = (String) metadata.get("CCB");
            StringBuilder builder = new StringBuilder("merge into ");
            builder.append(storeTable);
            // The merge matches on ydm, djbs and dqxh. A match sets sybz to 'N' and records the
            // modifier; no match inserts a row with sysdate and sybz 'N'.
            builder.append(" tb using (select ? as ydm,? as djbs,? as dqxh,? as xgr_dm from dual) y ");
            builder.append("on (tb.ydm=y.ydm and tb.djbs=y.djbs and tb.dqxh=y.dqxh) ");
            builder.append("when matched then update set sybz=?,XGR_DM=?");
            builder.append("when not matched then insert (tb.ydm,tb.djbs,tb.dqxh,tb.xgr_dm, tb.xgrq, tb.sybz) ");
            builder.append("values (y.ydm,y.djbs,y.dqxh,y.xgr_dm, sysdate, 'N') ");

            String sql = builder.toString();
            SQLParam parameter = new SQLParam();

            // The bind order follows the six "?": four in the USING select, then sybz and XGR_DM
            // in the update.
            parameter.addParam(ydm);
            parameter.addParam(djbs);
            parameter.addParam(xh);
            parameter.addParam(xgry);

            parameter.addParam("N");
            parameter.addParam(xgry);
            IPersistenceService ps = getPersistenceService();
            try {
                int result = ps.executeUpdateBySql("rollback_xh", sql,
                        new String[] {storeTable}, parameter);
                // Success means exactly one affected row, either updated or inserted.
                if (result != 1) {
                    return false;
                } else {
                    return true;
                }
            } finally {
                // 不根据ps是否发生更改来判断,总是commit.
                ps.commit();
            }
        } else {
            throw new SwordBaseCheckedException("SE-00004:对于不严格要求序号连续的单据类型,暂不支持序号回退!");
        }
    }

    /**
     * 获取缺省的运单码
     * @return String
     */
    private String getYdmFromMetadata() {
        return (String)metadata.get("YDM");
    }

    /**
     * 获取模板.
     * @return String
     */
    private String getTemplate() {
        return (String) metadata.get("MBC");
    }

    /**
     * 是否是连续的.
     * @return boolean
     */
    private boolean isLx() {
        // "1".equals is false when SFLX is absent, so a missing entry means non-consecutive mode.
        return "1".equals(metadata.get("SFLX"));
    }

    /**
     * 将一个序号部分，格式化为指定的位数.<br>
     * 如果指定的位数小于序号的字符串长度，则不做任何格式化.
     * @param xh xh
     * @param length length
     * @return String
     */
    protected String formatBillXh(String xh, int length) {
        // If xh is already as long as or longer than length, count is zero or negative, the loop
        // does nothing and xh comes back unchanged.
        int count = length - xh.length();
        StringBuilder buliBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            buliBuilder.append("0");
        }
        return buliBuilder.append(xh).toString();
    }

    /**
     * 获取组件动态持久化服务层.
     *
     * @return IPersistenceService
     * @throws SwordBaseCheckedException 检查异常
     *
     */
    private IPersistenceService getPersistenceService() throws SwordBaseCheckedException {
        IPersistenceService service = SwordPersistenceUtils.getPersistenceService();
        // 获取数据源名
        String datasource = SwordComponentRef.sequenceManager.getDatasource();
        // The datasource is overridden only when sequenceManager gives a non-empty name.
        if ((null != datasource) && (!"".equals(datasource))) {
            // 设置数据源
            service.setDatasouceName(datasource);
        }
        return service;
    }

    /**
     * 关闭事务.
     *
     * @param ps ps
     * @throws SwordBaseCheckedException 检查异常
     */
    private void close(IPersistenceService ps) throws SwordBaseCheckedException {

        if ((ps != null && ps.dataChanged()) || SwordParallelComputingUtils.isInPCEngine()) {
            // 只要数据库脏了或者当前在并行计算引擎中, 则不提交.
            return;
        }
        ps.commit();
    }
}
