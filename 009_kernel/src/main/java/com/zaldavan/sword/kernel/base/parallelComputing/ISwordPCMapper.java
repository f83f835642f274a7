package com.zaldavan.sword.kernel.base.parallelComputing;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.LinkedList;

/**
 * 
 * 多线程计算引擎Map-Reduce引擎模式的Map阶段数据映射接口。
 * 在并行计算时按照Map-Reduce模式的数据映射逻辑进行调用。
 * 返回的计算项列表将交由用户定义的计算引擎计算映射模块进行计算，
 * 计算后的结果交由用户定义的ISwordPCReducer进行Reduce聚合。
 * 
 * 
 * @see ISwordPCProcesser
 * @see ISwordPCReducer
 */

public interface ISwordPCMapper {
	/**
	 * 将原始数据拆分为linklist后返回
	   * 此处注意：
	   * list不要定义为static、实例变量，防止后续map调用时结果叠加
	   * 如果需要删除无须处理的数据，尽量不要在Map中实现，而是在计算控制线程中实现，如普通的检查触发等。 如果带查库动作的无所谓
	   * 
	 * @return
	 */
	public LinkedList map()throws SwordBaseCheckedException;
}
