package com.zaldavan.sword.core.kernel.base.component;

/**
 * 
 *    * 【描述】 服务器节点运行模式
 *      
 * 
 */
public class ServerRunningMode
{
    /**
     * 
     * 【描述】 运行模式常量
     */
    public static final byte PRODUCT_MODE = 1;//生产模式
    
    /**
     * Byte values 1 to 3 identify the run modes; code comparing modes relies on these exact
     * numbers.
     */
    public static final byte TEST_MODE = 2;//测试模式
    
    /**
     * Development mode.
     */
    public static final byte DEVELOP_MODE = 3;//开发模式
    
}
