package com.zaldavan.sword.kernel.base.service.async;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.concurrent.TimeUnit;

/**
 * Results are returned as Object, so callers cast to the service method's declared return type.
 */
public interface ISwordASyncJob {

	/**
	 * 尝试取消一个异步任务。
	 * 
	 * @param mayInterruptIfRunning
	 *            是否允许取消正在执行却没有执行完毕的任务，如果设置true，则表示可以取消正在执行过程中的任务。
	 * */
	public boolean cancel(boolean mayInterruptIfRunning);// 尝试取消异步任务

	/**
	 * 判断是否取消了
	 * */
	boolean isCancelled();

	/**
	 * 判断是否完成
	 * */
	boolean isDone();

	/**
	 * 获取异步任务执行结果，如果isDone = false，那么会等待异步任务完成
	 * 
	 * @throws SwordBaseCheckedException
	 *             如果异步任务被取消或者出现异常，那么会抛出SwordBaseCheckedException,其包含中断的原因
	 * 
	 * @return 返回异步执行的结果,返回类型由服务方法的返回类型决定，如果服务方法有返回值，那么将包括返回值的类型，
	 *         否则将是java.lang.Void类型
	 * */
	Object getResult() throws SwordBaseCheckedException;

	/**
	 * 获取异步任务执行结果，如果isDone =false 那么会等待任务完成，如果超过等待时间，那么该方法会抛出异常
	 * 
	 * @throws SwordBaseCheckedException
	 *             如果异步任务被取消或者出现异常，那么会抛出SwordBaseCheckedException,其包含中断的原因
	 * */
	Object getResult(long timeout, TimeUnit unit)
			throws SwordBaseCheckedException;

}
