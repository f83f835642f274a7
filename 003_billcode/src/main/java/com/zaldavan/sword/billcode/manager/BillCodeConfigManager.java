/*
 * Keeps the bill-number rule configurations read from the SWORD_BILLRULE table in a static map
 * keyed by the DJBS column. It also keeps a static pool of the last computed values for
 * non-continuous numbering, keyed by djbs or "djbs:ydm". loadConfig fills the repository and is
 * reached through the local service Sword_BillCode_LoadConfig, both at component start and on hot
 * swap; init then sets up the file-backed persistence for the pool. The MXBean methods read the
 * same static state and return readable text instead of throwing when an entry is missing.
 */
package com.zaldavan.sword.billcode.manager;

import com.zaldavan.sword.billcode.BillCodeConstant;
import com.zaldavan.sword.billcode.persistence.LocalPersistence;
import com.zaldavan.sword.billcode.persistence.PersistenceFactory;
import com.zaldavan.sword.billcode.stragegy.UnforceBillCodeInfo;
import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.base.persistence.database.handler.ISwordRowProcessor;
import com.zaldavan.sword.kernel.base.sequence.ISequencePersistence;
import com.zaldavan.sword.kernel.base.sequence.ISwordBillCodeMXBean;
import com.zaldavan.sword.kernel.base.sequence.IUnforceBillCodeInfo;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 提供返回缓存数据的策略方法
 *
 */
@ServiceContainer
public final class BillCodeConfigManager implements ISwordBillCodeMXBean {
	private final static SwordLogUtils log = SwordLogUtils.getLogger(BillCodeConfigManager.class);
	/**
	 * 单据号的配置数据存储
	 */
	static final Map<String, Map<String, Object>> repository = new ConcurrentHashMap<String, Map<String, Object>>(100, 0.2f);
	/**
	 * 非连续编号的已计算单据号最后一个的号码池
	 */
	static final Map<String, IUnforceBillCodeInfo> unforcePool = new ConcurrentHashMap<String, IUnforceBillCodeInfo>();

	/**
	 * 非连续单据号是否采用同步写入本地文件方式，默认为开启，可通过配置syncWrite为false 关闭该功能
	 */
	private static boolean syncWriteStorage = true;

	/**
	 * 临时解决方案提供的非连续单据号最后持久化单据号存储
	 */
	private static ISequencePersistence persistence = null;

	/**
	 * 初始化方法
	 * 
	 * @param parameter
	 * @throws SwordBaseCheckedException
	 */
	final static void init(Map<String, String> parameter) throws SwordBaseCheckedException {
		//若配置中单据号的缓存标识为false，则不缓存有关内容
		if (parameter.containsKey("cacheInfo") && "false".equalsIgnoreCase(parameter.get("cacheInfo"))) {
			// Returning here leaves persistence null, so getPersistence then returns null, and
			// syncWriteStorage keeps its default of true.
			return;
		}

		// Only the value false, in any letter case, turns synchronous writing off; any other value
		// or a missing key keeps it on.
		if (parameter.containsKey("syncWrite") && "false".equalsIgnoreCase(parameter.get("syncWrite"))) {
			syncWriteStorage = false;
		}
		/**目前仅支持临时解决方案，实现接口，尽可能的保证未来的可替换**/
		persistence = PersistenceFactory.getPersistence();
		// The flag read above is passed to the loader. An IOException while reading the local
		// cache file stops initialization with SE-01001 and the original stack trace.
		try {
			persistence.loadAllFromFile(syncWriteStorage);
		} catch (IOException e) {
			SwordBaseCheckedException ex = new SwordBaseCheckedException("SE-01001:加载非强制连续单据号本地缓存数据时发生错误:" + e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}

	}

	/**
	 * 加载单据号配置
	 * 
	 * @return 新增的单据号配置个数
	 * @throws SwordBaseCheckedException
	 */
	@Service(serviceName = "Sword_BillCode_LoadConfig")
	public int loadConfig() throws SwordBaseCheckedException {
		// Rows are collected into a separate map and merged only after the query finishes, so
		// readers of repository keep seeing the previous entries while the query runs. The merge
		// never removes entries whose rows have disappeared from the table.
		final Map<String, Map<String, Object>> temp = new HashMap<String, Map<String, Object>>(100, 0.2f);
		IPersistenceService ps = SwordPersistenceUtils.getPersistenceService();
		// The datasource name comes from the sequence manager, so
		// SwordComponentRef.sequenceManager must already be set before this runs.
		ps.setDatasouceName(SwordComponentRef.sequenceManager.getDatasource());
		ps.setRowProcessors(new ISwordRowProcessor[] { new ISwordRowProcessor<Map<String, Object>>() {
			@Override
			public void processor(ResultSet resultSet, Map<String, Object> result) throws SQLException {
				ResultSetMetaData meta = resultSet.getMetaData();
				int cols = meta.getColumnCount();
				// 指定HASHMAP的长度，避免自动扩容
				result = new HashMap<String, Object>(cols);
				// 记录其单据号字段
				String djbs = resultSet.getString("DJBS");
				// Each column is stored under the column name the driver reports. The row map is
				// stored under its DJBS value, so a later row with the same DJBS replaces an
				// earlier one.
				for (int i = 1; i <= cols; i++) {
					result.put(meta.getColumnName(i), getColumnValue(meta, resultSet, i));
				}
				temp.put(djbs, result);

			}

			@Override
			public void end(ResultSet resultSet) throws SQLException {
				// do nothing
			}
		} });
		ps.queryMapListBySql("Sword_Sequence_LoadConfig", "SELECT * FROM " + BillCodeConstant.BILLRULE_STORE_TABLE, new String[] { BillCodeConstant.BILLRULE_STORE_TABLE }, null);
		// The returned count is the net growth of the cache, not the number of rows read. With 10
		// cached entries and 12 distinct rows it is 2. It drops below zero when the table holds
		// fewer distinct DJBS values than the cache, because putAll never shrinks repository.
		int count = temp.size() - repository.size();
		repository.putAll(temp);
		return count;
	}

	private Object getColumnValue(ResultSetMetaData meta, ResultSet resultSet, int i) throws SQLException {
		Object value;
		// Converts each value by its SQL type. Numeric, decimal, float and double columns become
		// Long when the scale is 0 and Double otherwise, so NUMBER(10) gives a Long and
		// NUMBER(10,2) a Double. INTEGER becomes Integer, text columns become String, and other
		// types keep the driver's object. A SQL NULL in a numeric column comes back as 0, because
		// the primitive getters are used.
		switch (meta.getColumnType(i)) {
		case java.sql.Types.INTEGER:
			value = resultSet.getInt(i);
			break;
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			if (meta.getScale(i) == 0) {
				value = resultSet.getLong(i);
			} else {
				value = resultSet.getDouble(i);
			}
			break;
		case java.sql.Types.VARCHAR:
		case java.sql.Types.CHAR:
			value = resultSet.getString(i);
			break;
		default:
			value = resultSet.getObject(i);
			break;
		}
		return value;
	}

	/**
	 * 返回单据号配置信息
	 * 
	 * @param djbs
	 *            单据号
	 * @return 单据号配置信息
	 */
	public static Map<String, Object> findBillCode(String djbs) {
		return repository.get(djbs);
	}

	/**
	 * 根据单据号和业务单位主键获取对应的key
	 * 
	 * @param djbs
	 * @param ydm
	 * @return
	 */
	public final static String createKey(String djbs, String ydm) {
		// With no ydm the key is djbs alone; otherwise djbs and ydm are joined by a colon, so A01
		// and 3300 give A01:3300.
		if (ydm == null) {
			return djbs;
		}
		return djbs + ':' + ydm;
	}

	/**
	 * 将根据单据号和业务单位主键获取对应的key 拆分为 单据号和业务单位primary key
	 * 
	 * @param djbsAndYdm
	 * @return {单据号,YDM}
	 */
	public final static String[] parseKey(String djbsAndYdm) {
		// Splits at the first colon, so djbs must not contain one while ydm may. A key built with
		// a null ydm has no colon: indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		int splitIndex = djbsAndYdm.indexOf(":");
		String djbs = djbsAndYdm.substring(0, splitIndex);
		String ydm = djbsAndYdm.substring((splitIndex + 1));
		return new String[] { djbs, ydm };
	}

	/**
	 * 存放非连续单据号计算过程的最后一个缓存值 使用前提，只在同一进程中使用
	 * 
	 * @param djbs
	 *            单据号
	 * @param ydm
	 *            单据查询识别码
	 * @param cacheValue
	 *            缓存值
	 * @return 实现类 {@linkplain UnforceBillCodeInfo}
	 */
	public static IUnforceBillCodeInfo createUnforceBillCodeInfo(String djbs, String ydm, long cacheValue) {
		// Each call creates a new info object and puts it into the pool under its own name,
		// replacing whatever was stored under that name.
		String djbsAndYdm = createKey(djbs, ydm);
		// 计算值一般不需要频繁修改，尽量强制的不反复创建对象
		IUnforceBillCodeInfo info = new UnforceBillCodeInfo(djbsAndYdm, cacheValue);
		unforcePool.put(info.getName(), info);
		return info;
	}

	/**
	 * 获取非强制连续的单据号当缓存值
	 * 
	 * @param djbs
	 *            单据号
	 * @param ydm
	 *            单据查询识别码
	 * @return
	 */
	public static IUnforceBillCodeInfo findUnforceBillCodeInfo(String djbs, String ydm) {
		return unforcePool.get(createKey(djbs, ydm));
	}

	/**
	 * 获取非强制连续的单据号及当缓存值
	 * 
	 * @return
	 */
	public static Collection<IUnforceBillCodeInfo> getAllFindUnforceBillCodeInfo() {
		// Returns a copy of the pool's values as they are now, so callers can iterate while other
		// threads keep adding entries.
		return new ArrayList<IUnforceBillCodeInfo>(unforcePool.values());
	}

	/**
	 * 获取序列持久化信息
	 * 
	 * @return
	 */
	public static ISequencePersistence getPersistence() {
		return persistence;
	}

	/**************************************** 实现MXBean方法 ********************************************************************/

	/**
	 * 利用MXBean查看对应的单据号配置信息
	 * 
	 * @param djbs
	 *            单据号
	 * @return 单据号配置信息
	 */
	public String findBillCodeForMXBean(String djbs) {
		Map<String, Object> info = findBillCode(djbs);
		return info == null ? "不存在此单据号的配置信息" : info.toString();
	}

	/**
	 * 利用MXBean查看对应的非连续单据号的当前值
	 * 
	 * @param djbs
	 *            单据号
	 * @param ydm
	 *            业务单位主键
	 * @return 当前缓存值信息
	 */
	public String findUnforceBillCodeInfoForMXBean(String djbs, String ydm) {
		// A null or empty ydm falls back to the configuration's YDM column. When that column is
		// null, String.valueOf produces the text null, which then becomes part of the lookup key.
		if (ydm == null || "".equals(ydm)) {
			Map<String, Object> info = findBillCode(djbs);
			if (info == null) {
				return "不存在此单据号的配置信息";
			}
			ydm = String.valueOf(info.get(BillCodeConstant.BILLRECORD_YDM));
		}
		IUnforceBillCodeInfo info = findUnforceBillCodeInfo(djbs, ydm);
		return info == null ? "此非连接单据号配置尚未在当前环境中使用，无法获取其当前值" : info.toString();
	}

	/**
	 * MXBean 上下文，当前存在的配置信息数量
	 */
	public int getBillCodeCount() {
		return repository.size();
	}

	/**
	 * 开启MXBean，重新加载所有的Sequence 组件配置信息
	 * 
	 * @throws SwordBaseCheckedException
	 */
	@SuppressWarnings("unchecked")
	public void startHotSwap() throws SwordBaseCheckedException {
		log.debug("开始刷新单据号组件的配置信息");
		// Goes through the same local service as component start, so the reload follows
		// loadConfig's merge rules: new and changed rows are applied, and rows removed from the
		// table stay cached.
		int count = (Integer) SwordServiceUtils.callLocalService("Sword_BillCode_LoadConfig");
		log.debug("单据号组件配置信息刷新已完成，配置记录增减数量：", count, "，不对减少的配置进行在线删除，仅做增加或刷新");
	}

	@Override
	public String getLocalCacheFile() {
		return LocalPersistence.cacheFileName;
	}

	@Override
	public boolean isSyncWriteStorage() {
		return syncWriteStorage;
	}
}
