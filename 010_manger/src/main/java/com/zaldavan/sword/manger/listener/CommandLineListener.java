/*
 * Listens on standard input for platform commands once the platform reports it has started.
 * startedEvent launches a daemon thread that prompts, reads one line at a time and hands each
 * non-blank line to processCmd, which splits the line into tokens and dispatches on the first one,
 * ignoring case. reloadSQL and reloadException call ConfigReloadUtils directly, while reloadCache
 * and findService go through local services whose handlers are this class's two @Service methods,
 * which receive the tokenizer already past the command word. A failing command is logged and the
 * loop keeps reading.
 */
package com.zaldavan.sword.manger.listener;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.component.ISwordStartedEventListener;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.multiLevelCache.ISwordCacheManager;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCEngine;
import com.zaldavan.sword.kernel.base.parallelComputing.ISwordPCProcesser;
import com.zaldavan.sword.kernel.base.service.ISwordServiceProxy;
import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.component.parallelComputing.AbsSwordPCEngine;
import com.zaldavan.sword.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.kernel.utils.SwordParallelComputingUtils;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.manger.utils.ConfigReloadUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 支持平台命令监听器
 */
@ServiceContainer
public class CommandLineListener implements ISwordStartedEventListener {

    private static SwordLogUtils log = SwordLogUtils.getLogger(CommandLineListener.class);

    /**
     * Holds the thread created by the latest call to startCommandLineListener; each call replaces
     * it with a new thread.
     */
    private static Thread listener = null;

    /*
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.component.ISwordStartedEventListener#startedEvent(java.util.Map)
     */
    public void startedEvent(Map<String, String> parameter) throws SwordBaseCheckedException {
        startCommandLineListener();
        log.info("平台命令监听器已启动:目前支持命令reloadsql和reloadexception");
    }

    /*
     * 启动命令监听器
     */
    public final void startCommandLineListener() {
        Runnable r = new Runnable() {

            public void run() {

                // One reader wraps System.in for the thread's whole life, so input buffered after
                // one line is still there for the next read.
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                String cmd = null;

                while (true) {

                    try {
                        // 每次读取命令前睡眠500毫秒
                        Thread.sleep(500);
                        // Resets cmd so a value from the previous pass cannot be processed again.
                        cmd = null;
                    } catch (InterruptedException e) {
                        log.error("暂停配置文件重载命令监听线程时发生错误，关闭配置文件重载命令监听线程", e);
                        // Interruption during the pause is the only way out of the loop; the
                        // thread then ends.
                        return;
                    }

                    // 获得控制台输入
                    try {
                        System.out.println("请输入命令(help):");
                        // readLine returns null at end of stream; the check below skips it, so a
                        // closed input keeps polling every 500 ms.
                        cmd = in.readLine();
                    } catch (IOException e1) {
                        log.error("读取命令时发生错误", e1);
                        // After a read error the loop pauses and prompts again.
                        continue;
                    }

                    if(cmd == null || cmd.trim().length() == 0) {
                        continue;
                    }

                    // 执行命令操作
                    try {
                        processCmd(cmd);
                    } catch (Exception e) {
                        // Framework exceptions go to the logger's dedicated overload; any other
                        // failure is logged with the command text.
                        if(e instanceof SwordBaseCheckedException) {
                            log.error((SwordBaseCheckedException)e);
                        } else {
                            log.error("执行" + cmd + "命令时发生错误", e);
                        }
                    }

                }

            }
        };

        synchronized(CommandLineListener.class) {
            listener = new Thread(r);
        }

        // Daemon status keeps this blocking reader from holding the JVM open at shutdown.
        listener.setDaemon(true);
        listener.start();
    }

    /**
     * 执行命令
     *
     * @param str 控制台输入的命令及参数
     * @throws SwordBaseCheckedException 如果命令执行发生错误，则抛出该异常
     */
    private void processCmd(String str) throws SwordBaseCheckedException {

        // The caller rejects blank lines, so at least one token exists and the first nextToken
        // call cannot fail.
        StringTokenizer cmd = new StringTokenizer(str, " \t\n\r");

        String cmdAndArgs = cmd.nextToken();
        // Matching ignores case, so "RELOADSQL" and "reloadsql" both reach the same branch.
        if("help".equalsIgnoreCase(cmdAndArgs)) {
            log.info("目前支持的命令：reloadSQL、reloadException、reloadCache、findService");

        } else if("reloadSQL".equalsIgnoreCase(cmdAndArgs)) {
            // reloadsql命令处理
            ConfigReloadUtils.reloadSQL();

        } else if("reloadException".equalsIgnoreCase(cmdAndArgs)) {
            // reloadexception命令处理
            ConfigReloadUtils.reloadException();

        } else if("reloadCache".equalsIgnoreCase(cmdAndArgs)) {
            // reloadCache命令处理
            SwordServiceUtils.callLocalService("sword_cmd_reloadcache", new Object[]{cmd});

        } else if("findService".equalsIgnoreCase(cmdAndArgs)) {
            // findService命令处理
            SwordServiceUtils.callLocalService("sword_cmd_findservice", new Object[]{cmd});

        } else {
            // An unknown command returns here, so the completion message below is skipped.
            log.error("不支持" + cmdAndArgs + "命令");
            return;
        }

        // Logged after every recognised command, help included.
        log.info("" + str + "命令执行完成");
    }

    /**
     * 【内部方法】查找服务所在的类
     *
     * @param cmd 命令行参数
     */
    @Service(serviceName="sword_cmd_findservice", autoShare=false)
    public void findservice(StringTokenizer cmd) {
        // At least one service name must follow the command word.
        if(!cmd.hasMoreTokens()) {
            log.error("命令格式错误:findservice <服务名1> [服务名2] ...... [服务名n]");
            return;
        }

        // 依次显示每个服务的位置
        while(cmd.hasMoreTokens()) {
            // Each remaining token is looked up on its own, so one bad name does not stop the
            // rest.
            String serviceName = cmd.nextToken();
            try {
                ISwordServiceProxy sp = SwordServiceUtils.findServiceProxy(serviceName);
                if(sp == null) {
                    log.info("没有找到服务" + serviceName);
                    continue;
                }
                String className = sp.getClass().getName();
                // The proxy class name is cut at its first "$$", e.g. "a.B$$Proxy1" is logged as
                // "a.B".
                className = className.substring(0, className.indexOf("$$"));
                log.info("服务" + serviceName + "在类" + className + "中");
            } catch (SwordBaseCheckedException e) {
                // A lookup failure is logged and the loop moves on to the next name.
                log.error(e);
            }

        }
    }

    /**
     * 【内部方法】重新加载缓存表功能
     *
     * @param cmd 命令行参数
     * @throws SwordBaseCheckedException
     */
    @Service(serviceName="sword_cmd_reloadcache", autoShare=false)
    public void reloadcache(StringTokenizer cmd) throws SwordBaseCheckedException {
        // At least one table name must follow the command word.
        if(!cmd.hasMoreTokens()) {
            log.error("命令格式错误:reloadcache <缓存表1> [缓存表2] ...... [缓存表n]");
            return;
        }
        // Table names are queued in input order; the queue size is then passed for both sizing
        // arguments of the parallel engine, e.g. three tables give 3 and 3.
        LinkedList<String> reloadTables = new LinkedList<String>();
        // 收集需要加载的缓存表
        while(cmd.hasMoreTokens()) {
            String table = cmd.nextToken();
            // 加入队列
            reloadTables.addLast(table);
        }
        // 利用并行计算引擎来并行加载缓存表数据
        ISwordPCEngine apce = SwordParallelComputingUtils.createPCEngine("LoadCacheData", reloadTables.size(), reloadTables.size(), SwordParallelComputingUtils.ParallelComputingMode.ThreadGroup);
        // 开始重新加载缓存表
        log.info("开始重新加载" + reloadTables.size() + "张缓存表");
        // 启动并行计算
        apce.fire(reloadTables, new ISwordPCProcesser() {

            // Runs once for each queued table name; a name with no registered cache manager
            // throws, and the summary below counts failures from the engine's collected
            // exceptions.
            public void processer(Object param, Map processerResult, AbsSwordPCEngine.WorkAchieved callback) throws SwordBaseCheckedException {
                // 加载缓存表数据
                // 获得缓存管理器
                ISwordCacheManager cacheManager = SwordComponentRef.cacheMasterManager.getCacheManagerByPoolName(param.toString());
                if(cacheManager == null) {
                    throw new SwordBaseCheckedException("没有注册缓存表" + param);
                }

                cacheManager.getCacheDataManager().loadSingleCacheData(param.toString(), false);
            }

        }, null, true);

        // Stays 0 when the engine reports no exceptions or a null collection.
        int failCount = 0;
        // 获得所有异常
        Collection<SwordBaseCheckedException> exs = apce.getExceptions();
        if(exs != null && !exs.isEmpty()) {
            for(SwordBaseCheckedException ex : exs) {
                log.error(ex);
            }
            // The summary reports workload minus failures as loaded, e.g. a workload of 5 with 2
            // exceptions logs 3 loaded and 2 failed.
            failCount = exs.size();
        }

        // 输出加载结果
        log.info("缓存加载完毕，共需加载缓存表:" + apce.getWorkload() + "张，成功加载:" + (apce.getWorkload() - failCount) + "张，失败:" + (failCount) + "张");
    }

}
