package com.zaldavan.sword.kernel.base.parallelComputing;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.AbsSwordPCEngine;

import java.util.Map;

/**
 * 
 * 多线程计算引擎Map阶段的数据计算映射接口。 引擎调度计算任务触发后，在计算线程实施的计算映射行为。
 * 计算线程将按照一定的负载平衡逻辑依次调用用户实现的映射计算模块。
 * 
 * @see ISwordPCMapper
 * @see ISwordPCReducer
 */

public interface ISwordPCProcesser {
	/**
	 * 针对单个数据项的计算映射方法，本方法将在多个计算线程中被并发调动针对不同的数据项运行。
	   * 本方法仅操作如下对象：
       * 1、本方法内定义的临时变量local variable；
       * 2、本方法内定义的临时变量中的local参数；
       * 3、本方法内调用其他方法（原则上必须是静态static calls methods）；
       * 4、本方法内调用其他方法的local参数；
       * 5、本方法通过参数传入的method parameter和method parameter的local参数；
       * 6、通过构造函数传入的Map object参数，用于本引擎内的计算线程共享数据；
       * 7、该参数被同步化With synchronized(){}, 如此对节省系统资源，同时也是必须的；

       * 如果需要对外部数据进行操作，请采取如下步骤：
       * 1、在execute中获取该数据代理，此时成为local参数,
       * 2、然后对local的数据代理进行操作
       * 3、注意：数据代理函数要ThreadSafe,一般有同步设置；
       * 
       * 由于本方法不能操作主线程环境下的数据或其它的并行处理时的另外一个Thread线程的数据，
       * 所以在本方法内尽量使用由参数传进来的local参数或local variable变量，
       * 这样数据操作的机制很好理解，不易乱。
       * 
	 * @param item 单一数据项
	 * @param result 存放于多个计算线程共享的公共数据容器。线程安全由本方法自行控制。
	 * @param achieved 控制线程当前累计发往计算线程数量的对象,对该对象的读取操作无需同步。
	 * @throws SwordBaseCheckedException
	 */
	public void processer(Object item,Map result,AbsSwordPCEngine.WorkAchieved achieved)throws SwordBaseCheckedException;
}
