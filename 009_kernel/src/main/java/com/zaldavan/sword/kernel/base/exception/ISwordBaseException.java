package com.zaldavan.sword.kernel.base.exception;

import java.util.List;
import java.util.Map;

/**
 * 异常的基础接口
 *
 * <p> 本接口定义了标准异常的基本行为 </p>
 * 
 */
public interface ISwordBaseException {
	
	/**
	 * 设置异常编码
	 * @param codeName 异常编码
	 */
	public void setCode(String codeName);
	
	/**
     * 返回此异常的编码。
     * @return 此异常的编码
     */
	public String getCode();
	
	/**
     * 返回此异常的详细消息字符串。
     * @return 此 Throwable 的详细消息字符串
     */
	public String getMessage();
	
	/**
	 * 取得与异常关联的动态信息
	 * 
	 * @return 与异常关联的动态信息
	 */
	public Map<String, Object> getParameters();
	
	/**
	 * 取得服务器名称列表
	 * @return 服务器名称列表
	 */
	public List<String> getServerNames();
	
	/**
	 * 返回过滤后主线程以及相关异常堆栈跟踪信息
	 * @return 主线程以及相关异常堆栈跟踪信息
	 */
	public String getExceptionStackInfo();
	
	/**
	 * 将另外一个异常对象加入到异常列表中
	 * @param ex 一个异常对象
	 */
	public void addException(SwordBaseCheckedException ex);
	
	/**
	 * 取得此异常对象内部所封装的所有异常
	 * @return 内部所封装的所有异常
	 */
	public List<SwordBaseCheckedException> getAllExceptions();

	/**
	 * The implementation in SwordBaseCheckedException has an empty body.
	 */
	@Deprecated
	public void	addThisServerName();
}
