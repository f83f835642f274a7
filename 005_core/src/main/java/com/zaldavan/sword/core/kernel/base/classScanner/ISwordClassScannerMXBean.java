package com.zaldavan.sword.core.kernel.base.classScanner;

import com.zaldavan.sword.core.kernel.base.hotswap.ISwordHotSwapEventListener;

import java.util.List;
import java.util.Map;

/**
 * 
 *    *【描述】 java文件扫描器<br>
 * 
 *    
 * 
 */
public interface ISwordClassScannerMXBean extends ISwordHotSwapEventListener
{
    /**
     * 
     *@功能 getClassAndJar
     *@return Map class 名与包所在jar的对应关系
     */
    public Map<String, String> getClassAndJar();
    
    /**
     * 
     *@功能 findClass（查找类）
     *@param className
     *@return String
     */
    public String findClass(String className);
    
    /**
     * 
     *@功能 getScanClassAndJar
     *@return List<String>
     */
    public List<String> getScanClassAndJar();
    
}
