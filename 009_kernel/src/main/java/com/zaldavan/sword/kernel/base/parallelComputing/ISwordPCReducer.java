package com.zaldavan.sword.kernel.base.parallelComputing;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Collection;
import java.util.Map;

/**
 * 多线程计算引擎Reduce引擎模式的Reduce阶段数据聚合接口。
 * 在并行计算中按照Map-Reduce模式的数据聚合逻辑进行调用。
 * 
 * 
 * @see ISwordPCProcesser
 * @see ISwordPCMapper
 * @see ISwordPCEngine
 */
public abstract interface ISwordPCReducer {
	 /**
	  * @param result 每个工作线程运行完毕待聚集计算的结果，调用方将产出的结果列表化后，形成本参数
	  * @param exceptions 每个工作线程运行期间产生的异常信息集合
	  * @return 如果本方法抛出异常，调用方应当将其捕获后置于异常列表返回，
	  *         调用方将返回产生的异常结果，该对象对工作线程产生的异常结果既要进行区分，又要进行包容
	  * @throws SwordBaseCheckedException
	  */
	 public Object reduce(Map result,Collection<SwordBaseCheckedException> exceptions)
			 throws SwordBaseCheckedException;

}
