package com.zaldavan.sword.core.kernel.base.communication.message;

/**
 * 
 *    * 【描述】 上送请求
 *      
 * 
 */
public interface ISwordSocketRequest extends ISwordScoketMessage
{
    /**
     * 
     *@功能 isSyncCall
     */
    public boolean isSyncCall();
    
    /**
     * 
     *@功能 setSyncCall
     *@param syncCall
     */
    public void setSyncCall(boolean syncCall);
    
    /**
     * 
     *@功能 getServiceName
     */
    public String getServiceName();
    
    /**
     * 
     *@功能 setServiceName
     *@param serviceName
     */
    public void setServiceName(String serviceName);
    
    /**
     * 
     *@功能 setParameters
     *@param parameters
     */
    public void setParameters(Object[] parameters);
    
    /**
     * 
     *@功能 getParameters
     */
    public Object[] getParameters();
    
}
