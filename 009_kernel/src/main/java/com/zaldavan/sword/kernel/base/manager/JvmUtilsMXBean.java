package com.zaldavan.sword.kernel.base.manager;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * JVM管理接口，提供了获取JVM线程、JVM状态、JVM内存镜像文件等功能。
 *
 */
public interface JvmUtilsMXBean {

    /**
     * 线程转储
     *
     * @param lockedMonitors 监控信息
     * @return 线程详细信息
     * @throws SwordBaseCheckedException 异常
     */
    public String generateThreadDumpInfo(boolean lockedMonitors) throws SwordBaseCheckedException;

    /**
     * 生成JVM内存镜像文件
     *
     * @return 生成路径
     * @throws SwordBaseCheckedException 异常
     */
    public String generateHeapDumpFile() throws SwordBaseCheckedException;

    /**
     * 获得内存信息
     *
     * @param live 是否包含已经死亡的一部分情况
     * @return 内存信息
     * @throws SwordBaseCheckedException 异常
     */
    public String generateHeapInfo(boolean live) throws SwordBaseCheckedException;

    /**
     * 根据查询类型查询信息
     *
     * @param type 查询类型 (compileStatistics 编译统计， classStatistics 类统计，gcStatistics GC统计)
     * @return 统计信息表
     * @throws SwordBaseCheckedException 异常
     */
    public String getJVMStatistics(String type) throws SwordBaseCheckedException;

    /**
     * 根据线程(服务调用子线程)名称中断该线程的调用
     *
     * @param threadName 线程名称
     * @throws Exception 异常
     */
    public void interruptThread(String threadName) throws Exception;

    /**
     * 停止服务器
     */
    public void shutdownServerNow();
}
