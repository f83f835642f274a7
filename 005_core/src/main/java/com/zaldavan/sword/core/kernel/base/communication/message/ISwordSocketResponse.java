package com.zaldavan.sword.core.kernel.base.communication.message;

/**
 * 
 *    * 【描述】 返回应答
 *  
 */
public interface ISwordSocketResponse extends ISwordScoketMessage
{
    /**
     * 
     *@功能 getResponseValue
     */
    public Object getResponseValue();
    
    /**
     * 
     *@功能 setResponseValue
     *@param responseValue
     */
    public void setResponseValue(Object responseValue);
    
    /**
     * 
     *@功能 getThrowable
     */
    public Throwable getThrowable();
    
    /**
     * 
     *@功能 setThrowable
     *@param throwable
     */
    public void setThrowable(Throwable throwable);
    
}
