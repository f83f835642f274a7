package com.zaldavan.sword.kernel.platform;

import com.zaldavan.sword.kernel.base.hotswap.ISwordHotSwapEventListener;

import java.util.List;
import java.util.Map;

/**
 * 类扫描器管理接口
 * 
 *
 */
public interface SwordClassScannerMXBean extends ISwordHotSwapEventListener{
    /**
     * 获取所有Class、Jar包的路径
     * @return 获取所有的路径
     */
    public Map<String, String> getClassAndJar();
    
    /**
     * 根据类名查询Class文件
     * @param className 类名
     * @return 完整的磁盘Jar包+类文件路径
     */
    public String findClass(final String className);
    
    /***
     * 获取需要扫描的jar包或文件夹.
     * @return 需要扫描的jar包或文件夹
     */
    public List<String> getScanClassAndJar();
}
