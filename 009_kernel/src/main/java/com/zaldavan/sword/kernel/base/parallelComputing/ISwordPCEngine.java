package com.zaldavan.sword.kernel.base.parallelComputing;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.LinkedList;
import java.util.List;

/**
 * 多线程计算引擎接口定义。
 * 将计算过程按照Map-Reduce模式进行拆分，并实施并行计算和计算结果聚合。
 */

public interface ISwordPCEngine extends Runnable {
	
	
	//默认的线程倍数系数定义
	public final static int THREAD_MULTIPLE = 20;
	
	/**
	 * 启动多线程计算引擎。同步或异步实现对计算项列表中的数据项进行遍历，利用处理器对每个项进行并行计算。
	 * @param mapper Map阶段的数据逻辑实现者，服务于计算的Map分解
	 * @param processer Map阶段的计算处理实现者，服务于计算的Map阶段实际计算。
	 * @param reducer Reduce阶段的数据逻辑实现者，服务于计算的Reduce聚合
	 * @param isAnsy 是否异步化。true表示在控制线程下，批量创建工作线程，之后开关主动返回，之后工作线程会在工作负载得到满足后完成处理过程。
	 * @return 如果是同步化，返回最终的Reduce后的计算结果
	 * @throws SwordBaseCheckedException
	 */
	public Object fire(ISwordPCMapper mapper,ISwordPCProcesser processer,ISwordPCReducer reducer,boolean isAnsy)throws SwordBaseCheckedException;
	
	/**
	 * 启动多线程计算引擎。同步或异步实现对计算项列表中的数据项进行遍历，利用处理器对每个项进行并行计算。
	 * 注意本方法不含Map分解阶段。
	 * @param items 计算项列表
	 * @param processer Map阶段的计算处理实现者，服务于计算的Map阶段实际计算。
	 * @param reducer Reduce阶段的数据逻辑实现者，服务于计算的Reduce聚合
	 * @param isAnsy 是否异步化。true表示在控制线程下，批量创建工作线程，之后开关主动返回，之后工作线程会在工作负载得到满足后完成处理过程。
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public Object fire(LinkedList items,ISwordPCProcesser processer,ISwordPCReducer reducer,boolean isAnsy)throws SwordBaseCheckedException;
	
	/**
	 * 彻底关闭本线程池，注意使用创建工作线程时，是按照线程负载比例自然关闭的。
	 *
	 */
	public void shutdownNow();
	
	/**
	 * 取本引擎的唯一标识
	 * @return
	 */
	public String getName();
	
	/**
	 * 获取待计算项的数量,注意，在使用自定义Map-Reduce逻辑时，控制线程没有接管待拆分数据过程，所以该方法返回0。
	 * 在调用单次计算过程时，计算数量会随着计算的进行而动态减少。
	 * @return
	 */
	public long getWorkload();
	
	/**
	 * 取已进行计算的数量,如果工作负载为0，表示控制线程可能尚未处理完待Map拆分数据部分，或已经进行完成清理了，所以该方法返回控制线程当前已经发送给计算线程的数量。
	 * 在调动单次计算过程时，计算数量会随着计算的进行而动态增长。
	 * @return
	 */
	public long getAchieved();
	
	/**
	 * 取正在运行的线程数。
	 * @return
	 */
	public int activeCount();
	
	/**
	 * 取当前的线程池线程数。
	 * @return
	 */
	public int getThreadCount();
	
	/**
	 * 取计算完成后是否关闭线程池标记。
	 * @return
	 */
	public boolean isAutoClose();
	
	/**
	 * 取本次计算结果。
	 * @return
	 * @throws SwordBaseCheckedException
	 */
	public Object getValue()throws SwordBaseCheckedException;
	
	/**
	 * 取本次计算中产生的异常列表。
	 * @return
	 */
	public List<SwordBaseCheckedException> getExceptions();

	/**
	 * 使每个子任务的处理独立进行资源管理：子任务在调用线程会话的副本中执行，并单独向事务监控器申请、释放或取消资源。
	 * 只能在首次计算之前调用。
	 * @throws SwordBaseCheckedException 引擎已执行过计算
	 */
	public void enableProcesserIndependentTPMonitor() throws SwordBaseCheckedException;

}
