/*
 * Shared string constants for system property keys, remote config keys and flags, plus a package
 * prefix computed at class load. SWORD_PACKAGE_HEAD keeps this class's package name up to its
 * third dot. For example, com.zaldavan.sword.core.kernel.base.component has dots at indexes 3, 12
 * and 18, so substring(0, 18) gives com.zaldavan.sword.
 */
package com.zaldavan.sword.core.kernel.base.component;

/**
 * 
 *   * 内置常量池
 * 
 */
public abstract class SwordPlatformConstrants
{
    
    public static final String SWORD_SYSTEM_PROPERTY_JMX_PORT = "sword-JmxPort";
    
    // Package name up to (not including) its third '.'
    public static final String SWORD_PACKAGE_HEAD =
        SwordPlatformConstrants.class.getPackage().getName().substring(0,
            SwordPlatformConstrants.class.getPackage()
                .getName()
                .indexOf('.',
                    SwordPlatformConstrants.class.getPackage()
                        .getName()
                        .indexOf('.', SwordPlatformConstrants.class.getPackage().getName().indexOf('.') + 1) + 1));
    
    public static final String SWORD_LOCAL_INVOKE_SENDER = "SwordLocalInvokeSender";
    
    public static final String SWORD_NOT_THROW_EXCEPTION = "SwordNotThrowException";
    
    public static final String FAIL_STOP = "failStop";
    
    public static final String REMOTE_CONFIG_ROOT_URL = "root-url";
    
    public static final String REMOTE_CONFIG_FILES = "files";
}
