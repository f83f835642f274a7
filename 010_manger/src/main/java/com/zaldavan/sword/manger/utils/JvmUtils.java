/*
 * JVM management bean that gathers thread dumps, heap dumps, heap histograms and jstat output, and
 * passes thread interruption and immediate shutdown to SystemUtils. The dump and statistics
 * methods build a command for a tool under java.home/bin aimed at this process's id, run it
 * through SystemUtils.runSystemCommand, and either return the captured output or write it to a
 * file named from the server name, pid and current time, placed two directories above the Sword
 * root path. generateThreadDumpInfoNew instead builds a jstack-like dump in process from
 * ThreadMXBean data, with no external tool.
 */
package com.zaldavan.sword.manger.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.manager.JvmUtilsMXBean;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.utils.SystemUtils;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;
import com.zaldavan.sword.kernel.utils.SwordFileUtils;

import java.io.File;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Jvm工具类，该类用于提供JVM相关的一些方法
 */
public class JvmUtils implements JvmUtilsMXBean {

    /*
     * 产生线程快照
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.manager.JvmUtilsMXBean#generateThreadDumpInfo(boolean)
     */
    public String generateThreadDumpInfo(boolean generateLogFile) throws SwordBaseCheckedException {
        // 命令
        String cmd = System.getProperty("java.home") + "/bin/jstack -l " + SwordServerContext.getPid();
        // 执行命令
        String info = SystemUtils.runSystemCommand(cmd, true);
        // 如果不生成文件，则直接返回
        if(!generateLogFile) {
            // Without a file the raw jstack output is returned; with one, the return value is the
            // file path, so the meaning of the string depends on the flag.
            return info;
        }

        // 生成结果文件名称：jstack_threadDump_<服务器名>_<进程号>_<时间>.txt
        String fileName = SwordFileUtils.getSwordRootPath() + File.separatorChar + "../../" + "jstack_threadDump_"
                        + SwordServerContext.getServerName() + "_" + SwordServerContext.getPid()
                        + "_" + SwordDateUtils.toDateStrByFormatIndex(Calendar.getInstance(), 9) + ".txt";

        // 写入文件
        SwordFileUtils.writeToFile(info.getBytes(), fileName);

        // 返回文件名
        return fileName;
    }

    /*
     * 产生线程快照(新算法，线程行消息更加完整)
     */
    public String generateThreadDumpInfoNew(boolean generateLogFile) throws SwordBaseCheckedException {
        // 获得系统线程管理组件
        ThreadMXBean tmx = ManagementFactory.getThreadMXBean();
        // 获得所有线程信息
        ThreadInfo[] threads = tmx.dumpAllThreads(true, true);
        // 构建一份锁特征(有锁的等待和拥有)索引,记录着某个锁属于哪个线程拥有
        Map<String, ThreadInfo> threadLockInfo = new HashMap<String, ThreadInfo>();
        // 遍历所有线程信息,构建锁索引
        for (ThreadInfo ti : threads) {
            // 获得该线程所拥有的同步锁
            LockInfo[] lockInfos = ti.getLockedSynchronizers();
            // Only ownable synchronizers are indexed, keyed by their toString form; the stack-top
            // lookup below therefore finds owners only for locks of that kind.
            if(lockInfos.length > 0) {
                for (LockInfo li : lockInfos) {
                    threadLockInfo.put(li.toString(), ti);
                }
            }
        }
        // 记录线程栈信息的字符缓冲区
        StringBuilder builder = new StringBuilder(1024 * 20);
        // 遍历所有线程,构建线程快照
        for (ThreadInfo ti : threads) {
            // 线程标识部分
            // 线程名称、ID、当前状态
            builder.append("\"" + ti.getThreadName() + "\"" + " Id=" + ti.getThreadId() + " " + ti.getThreadState());
            // 该线程所等待的锁名称
            if (ti.getLockName() != null) {
                // Present when the thread is blocked or waiting on something.
                builder.append(" on " + ti.getLockName());
            }
            // 该线程所等待的锁拥有者名称以及ID
            if (ti.getLockOwnerName() != null) {
                // Present only when another thread owns the awaited lock.
                builder.append(" owned by \"" + ti.getLockOwnerName() + "\" Id=" + ti.getLockOwnerId());
            }
            // 是否处于挂起状态
            if (ti.isSuspended()) {
                builder.append(" (suspended)");
            }
            // 是否正在执行JNI
            if (ti.isInNative()) {
                builder.append(" (in native)");
            }

            // Ends the header line, e.g. "\"main\" Id=1 RUNNABLE (in native)".
            builder.append('\n');

            // 记录线程的栈信息
            int index = 0;
            // 获得该线程的栈信息
            StackTraceElement[] stackTraces = ti.getStackTrace();
            // 该线程所锁住的监控器
            MonitorInfo[] monitors = ti.getLockedMonitors();
            // 过滤掉栈过深的动作
            for (; index < stackTraces.length && index < 50; index++) {
                // 获得棧的其中一层
                StackTraceElement ste = stackTraces[index];
                // 记录该线程执行栈的其中一层(where in the program)
                builder.append("\tat " + ste.toString());
                // Frames are written top first, capped at 50 by the loop condition.
                builder.append('\n');

                // 该线程所阻塞或等待的锁对象
                LockInfo lockInfo = ti.getLockInfo();
                // 在栈顶记录该线程阻塞或等待的锁
                if (index == 0 && lockInfo != null) {
                    // 导致状态更改的原因（阻塞、等待或等待超时）
                    Thread.State ts = ti.getThreadState();
                    // Uses the same toString form as the index keys, so the owner lookup below
                    // compares like with like.
                    String lockName = lockInfo.toString();
                    boolean isProcess = true; // 是否需要记录该阻塞/等待打印
                    // Only the three blocking or waiting states add a line; WAITING and
                    // TIMED_WAITING print the same "waiting on" text.
                    switch (ts) {
                    case BLOCKED:
                        builder.append("\t-  blocked on " + lockName);
                        break;
                    case WAITING:
                        builder.append("\t-  waiting on " + lockName);
                        break;
                    case TIMED_WAITING:
                        builder.append("\t-  waiting on " + lockName);
                        break;
                    default:
                        // Any other state adds no lock line and no extra newline.
                        isProcess = false;
                    }
                    if(isProcess) {
                        // 如果该对象有对应的拥有者线程，则记录
                        if(threadLockInfo.containsKey(lockName)) {
                            ThreadInfo lockOwner = threadLockInfo.get(lockName);
                            // getWaitedTime is the owner's total waiting time and is -1 when
                            // thread contention monitoring is off.
                            builder.append(" [" + lockOwner.getThreadName() + " waited=" + lockOwner.getWaitedTime() + "ms]");
                        }
                        builder.append('\n');
                    }
                }

                // 遍历该线程栈中的已锁住的监控器
                for (MonitorInfo mi : monitors) {
                    // Each monitor prints under the frame whose depth matches the one where it was
                    // locked; monitors locked below frame 50 never match and are not printed.
                    if (mi.getLockedStackDepth() == index) {
                        builder.append("\t-  " + "locked " + mi);
                        builder.append('\n');
                    }
                }

            }

            // 如果栈超深，就加一个"..."
            if (index < stackTraces.length) {
                // index is below the stack length only when frames were dropped, e.g. an 80-frame
                // stack leaves index at 50 and adds this marker.
                builder.append("\t...");
                builder.append('\n');
            }

            // 获取该线程所有的同步锁信息(在jsr-166锁中获取)
            LockInfo[] locks = ti.getLockedSynchronizers();
            // 如果有
            if (locks.length > 0) {
                // Synchronizers are listed after the stack, separated by a blank line.
                builder.append("\n\tNumber of locked synchronizers = " + locks.length);
                builder.append('\n');
                // 记录这些同步锁信息
                for (LockInfo li : locks) {
                    builder.append("\t- " + li);
                    builder.append('\n');
                }
            }

            // A blank line separates one thread's block from the next.
            builder.append('\n');
        }

        // 返回线程快照
        return builder.toString();
    }

    /*
     * 产生堆转储文件
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.manager.JvmUtilsMXBean#generateHeapDumpFile()
     */
    public String generateHeapDumpFile() throws SwordBaseCheckedException {
        // 生成结果文件名称：jmap_heapDump_<服务器名>_<进程号>_<时间>.dump
        String fileName = SwordFileUtils.getSwordRootPath() + File.separatorChar + "../../" + "jmap_heapDump_"
                + SwordServerContext.getServerName() + "_" + SwordServerContext.getPid()
                + "_" + SwordDateUtils.toDateStrByFormatIndex(Calendar.getInstance(), 9)
                + ".dump";
        // 命令
        String cmd = System.getProperty("java.home") + "/bin/jmap -dump:format=b,file=" + fileName + " " + SwordServerContext.getPid();
        // 执行命令
        SystemUtils.runSystemCommand(cmd, false);
        // Returns the target path built above rather than any command output; the second
        // runSystemCommand argument is false here, unlike the other callers that return output.
        return fileName;
    }

    /*
     * 产生堆快照信息文件
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.manager.JvmUtilsMXBean#generateHeapInfo(boolean)
     */
    public String generateHeapInfo(boolean generateLogFile) throws SwordBaseCheckedException {
        // 命令
        String cmd = System.getProperty("java.home") + "/bin/jmap -histo " + SwordServerContext.getPid();
        // 执行命令
        String info = SystemUtils.runSystemCommand(cmd, true);
        // 如果不生成文件，则直接返回
        if(!generateLogFile) {
            // As in the thread dump, the flag decides whether the histogram text or a file path
            // comes back.
            return info;
        }

        // 生成结果文件名称：jmap_heapInfo_<服务器名>_<进程号>_<时间>.txt
        String fileName = SwordFileUtils.getSwordRootPath() + File.separatorChar + "../../" + "jmap_heapInfo_"
                + SwordServerContext.getServerName() + "_" + SwordServerContext.getPid()
                + "_" + SwordDateUtils.toDateStrByFormatIndex(Calendar.getInstance(), 9)
                + ".txt";

        // 写入文件
        SwordFileUtils.writeToFile(info.getBytes(), fileName);

        // 返回文件名
        return fileName;
    }

    /*
     * JVM统计监控
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.manager.JvmUtilsMXBean#getJVMStatistics(java.lang.String)
     */
    public String getJVMStatistics(String arg) throws SwordBaseCheckedException {
        // 命令
        String cmd = System.getProperty("java.home") + "/bin/jstat " + arg;
        // 执行命令
        String info = SystemUtils.runSystemCommand(cmd, true);
        // 返回统计信息
        return info;
    }

    /*
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.manager.JvmUtilsMXBean#interruptThread(java.lang.String)
     */
    public void interruptThread(String threadName) throws Exception {
        // Passes the name through unchanged; matching and any failure are left to SystemUtils.
        SystemUtils.interruptThread(threadName);
    }

    public void shutdownServerNow() {
        SystemUtils.shutdownServerNow();
    }

}
