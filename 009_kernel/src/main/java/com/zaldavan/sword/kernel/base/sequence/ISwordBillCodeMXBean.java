package com.zaldavan.sword.kernel.base.sequence;

import com.zaldavan.sword.kernel.base.hotswap.ISwordHotSwapEventListener;

/**
 * 流水号管理MBean
 */
public interface ISwordBillCodeMXBean extends ISwordHotSwapEventListener{
	
	/**
	 * 流水数量
	 * @return
	 */
	public int getBillCodeCount();
	
	/**
	 * 查找流水号当前值
	 * 
	 * @param name
	 * @return
	 */
	public String findBillCodeForMXBean(String name);
	
	/**
	 * 查找流水信息
	 * 
	 * @param djbs 单据标识
	 * @param ydm 业务单位主键
	 * @return
	 */
	public String findUnforceBillCodeInfoForMXBean(String djbs, String ydm);
	
	/**
	 * 缓存流水号的文件目录
	 * 
	 * @return
	 */
	public String getLocalCacheFile();
	
	/**
	 * 内部使用，每个流水是否立刻写入文件，如果false,则在内存中读出的数据肯定一致并不反应写入文件的真实数据，但是效率高,
	 * 缺陷是如果宕机，则丢失未记录的流水，因为批量记录时使用。
	 * 
	 * @return
	 */
	public boolean isSyncWriteStorage();
}
