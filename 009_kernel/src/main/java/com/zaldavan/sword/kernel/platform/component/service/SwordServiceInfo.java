/*
 * Describes one service method. The class name, method name, service name, method index and
 * version are final and set in the constructor. The other fields are public, mutable and filled in
 * separately. clear resets eight of the String fields to null and leaves the identity fields,
 * memo, autoShare and unitTest untouched.
 */
package com.zaldavan.sword.kernel.platform.component.service;

public class SwordServiceInfo
{
    
    public final String serviceClassName;
    
    public final String methodName;
    
    public final String serviceName;
    
    /**
     * Stored as a byte, so the index is limited to the range -128 to 127.
     */
    public final byte methodIndex;
    
    public final String version;
    
    public String memo;
    
    public boolean autoShare;

    public boolean unitTest;

    public String methodParameters;
    
    public String methodParameterCount;
    
    public String isDeveloperMode;
    
    public String deprecatedInfo;
    
    public String hasReturnValue;
    
    public String returnValueConvertL;
    
    public String returnValueConvertR;
    
    public String logger;

    public SwordServiceInfo(String serviceClassName, String methodName, String serviceName,
            byte methodIndex, String version)
    {
        this.serviceClassName = serviceClassName;
        this.methodName = methodName;
        this.serviceName = serviceName;
        this.methodIndex = methodIndex;
        this.version = version;
    }
    
    /**
     * After clear, only the constructor values and memo, autoShare and unitTest keep their
     * contents.
     */
    public void clear()
    {
        this.isDeveloperMode = null;
        this.deprecatedInfo = null;
        this.methodParameters = null;
        this.returnValueConvertL = null;
        this.returnValueConvertR = null;
        this.methodParameterCount = null;
        this.hasReturnValue = null;
        this.logger = null;
    }
}
