package com.zaldavan.sword.kernel.base.flowControl;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 流控管理器规范,由流控管理工厂生产的对象需遵循此规范
 *
 */
public interface ISwordFlowControlManager {

	/**
	 * 启动流控管理器,各种参数,规则,令牌池对象 初始化,可按配置热更新流控管理器
	 * 需要流控管理器插件合并时才需要自定义类来实现此逻辑
	 * @throws SwordBaseCheckedException
	 */
	abstract void startContainer() throws SwordBaseCheckedException;
	
	/**
	 * 停止流控管理器,为热替换考虑
	 * 需要流控管理器插件合并时才需要自定义类来实现此逻辑
	 */
	abstract void stopContainer();
	
	/**
	 * 返回流控管理器,如果因压力调整流控规则导致流控不在生效,可以INactive流控容器组件
	 * 需要流控管理器插件合并时才需要自定义类来实现此逻辑
	 * @return true 为正常使用,此处为区分流控容器是否正常启动,false 为压力过大,流控容器已停用
	 * @throws SwordBaseCheckedException 检查不通过时抛出异常
	 */
	abstract boolean checkContainer() throws SwordBaseCheckedException;
	
	/**
	 * 申请令牌，方法执行前调用
	 * @param methodStr		方法名称
	 * @param timeout		申请令牌等待时间
	 * @param unit			令牌等待时间单位
	 * @throws SwordBaseCheckedException 框架异常
	 * @throws TimeoutException          超时异常
	 * @throws InterruptedException 	 线程中断异常
	 */
	abstract void applyToken(String methodStr,long timeout,TimeUnit unit) throws SwordBaseCheckedException, TimeoutException, InterruptedException;
	
	/**
	 * 热更新,可单独调用
	 * @param configInfo  流控配置信息
	 * @throws SwordBaseCheckedException 框架异常
	 */
	abstract void reload(SwordFlowControlConfigInfo configInfo) throws SwordBaseCheckedException;
	
}
