package com.zaldavan.sword.core.kernel.base.exception;

import java.util.List;
import java.util.Map;

/**
 * Common contract for Sword exceptions, carrying an int code, a parameter map and a list of nested
 * exceptions.
 */
public interface ISwordBaseException {

    /**
     * set exception error code
     * @param code
     */
    public void setCode(int code);

    /**
     * get exception error code
     * @return
     */
    public int getCode();

    /**
     * get exception message
     * @return
     */
    public String getMessage();

    /**
     * set parameters
     * @param paras
     */
    public void setParameters(Map<String, Object> paras);

    /**
     * get parameters map
     * @return
     */
    public Map<String, Object> getParameters();

    /**
     * 读取server name
     * @return
     */
    public List<String> getServerNames();

    /**
     * 获取异常栈信息
     * @return
     */
    public String getExceptionStackInfo();

    /**
     * 添加异常项
     * @param exception
     */
    public abstract void addException(ISwordBaseException exception);

    /**
     * 获取全部的异常
     * @return
     */
    public abstract List<ISwordBaseException> getAllExceptions();

    /**
     * 过滤异常栈信息
     * @return
     */
    public String filterStackTrace();

    /**
     * 按时间倒序方式重新排列内部异常列表
     */
    public void reverseInfo();

    /**
     * 获取异常类型
     * @return
     */
    public Type getType();

    /**
     * 获取异常发生时间
     * @return
     */
    public long getTime();

    /**
     * Classifies the source of an exception; the business exception subclass reports APPLICATION.
     */
    enum Type {

        /**
         * 系统级异常
         */
        SYSTEM,
        /**
         * 应用即业务异常
         */
        APPLICATION,
        /**
         * other
         */
        OTHERS
    }
}
