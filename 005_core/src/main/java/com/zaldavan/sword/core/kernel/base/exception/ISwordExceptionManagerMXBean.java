package com.zaldavan.sword.core.kernel.base.exception;

import com.zaldavan.sword.core.kernel.base.hotswap.ISwordHotSwapEventListener;

/**
 * exception manager mxbean
 */
public interface ISwordExceptionManagerMXBean extends ISwordHotSwapEventListener {

    /**
     * load exception info model cache
     */
    public void loadExceptionInfo() throws SwordBaseCheckedException;

    /**
     * clear exception info cache
     */
    public void clearExceptionInfo();

    /**
     * query exception info by key
     * @param key
     * @return 
     */
    public String queryExceptionInfo(String key);

    /**
     * get max cache exception number
     * @return
     */
    public int getMaxExceptionCount();

    /**
     * set max cache exception number
     * @param maxCount
     */
    public void setMaxExceptionCount(int maxCount);

    /**
     * get the last exceptions
     * @return
     */
    public String queryLastExceptions();

    /**
     * search the name of the one of Exclude names
     * @param exceptionName
     * @return
     */
    public boolean isExcludes(String exceptionName);

    /**
     * clear the exceptions
     */
    public void clearLastExceptions();
}
