/*
 * Coordinates the chunked upload of one file. The constructor starts this thread and a
 * chunk-scanning monitor, and request handlers feed chunk-verification tasks in through
 * addUploadTask. run polls every 300 ms until the recorded chunk sizes add up to the file's total
 * size and the task list shows no unfinished task. It then rebuilds the target file by copying
 * chunk files in chunk-id order through memory-mapped buffers, unless an existing target already
 * has the expected MD5. On completion it sets the fid and the COMPLETED state, drops its entries
 * from the shared UploadConstant maps, records history, interrupts the monitor and ends its own
 * loop, while groupManagerLock keeps task submission and task-list pruning apart.
 */
package com.zaldavan.sword.extensions.fileupload.callable;

import com.zaldavan.sword.extensions.fileupload.UploadHandler;
import com.zaldavan.sword.extensions.fileupload.constants.UploadCfgConstant;
import com.zaldavan.sword.extensions.fileupload.constants.UploadConstant;
import com.zaldavan.sword.extensions.fileupload.constants.UploadState;
import com.zaldavan.sword.extensions.fileupload.util.MD5BigFileUtil;
import com.zaldavan.sword.extensions.fileupload.util.UploadUtil;
import com.zaldavan.sword.extensions.fileupload.vo.FileChunkVo;
import com.zaldavan.sword.extensions.fileupload.vo.FileUploadInfo;
import com.zaldavan.sword.extensions.fileupload.vo.FileVo;
import com.zaldavan.sword.extensions.fileupload.vo.HistoryVo;
import com.zaldavan.sword.extensions.fileupload.vo.TempChunkVo;
import com.gs.file.FileUtil;
import com.gs.parallel.ParallelManager;
import com.gs.parallel.ParallelManagerFactory;
import com.gs.parallel.template.TaskRunnable;
import com.gs.parallel.vo.TaskInfo;
import com.gs.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 分片上传任务组 同一组的文件分片上传时共用同一个UploadGroup
 */
public class UploadGroup extends Thread
{
    /**
     * Replaced by each addUploadTask call, so it holds the info passed with the latest task; run
     * and checkState read its FileVo.
     */
    private FileUploadInfo                   fileUploadInfo;                                   // 任务组文件信息
    private String                           groupName;                                        // 组的名称 按照文件签名生成
    private String                           fileMd5;                                          // 任务组文件的md5
    /**
     * Read at the top of each run pass; once set, run returns at the next pass.
     */
    private boolean                          quit          = false;                            // 控制线程结束
    private UploadGroupMonitor               monitor;                                          // 文件分片扫描监控
    /**
     * Keyed by the handler's UUID with the UploadHandler as value; set to null when the group
     * completes.
     */
    private Map<String, Object>              upTaskGroup;                                      // 文件的分片上传任务组
    /**
     * Maps chunk id to chunk file path; filled just before merging and set to null on completion,
     * which also stops run from merging a second time.
     */
    private Map<Integer, Object>             fileMixGroup; // 完成分片合并时的文件分片组缓存

    private ParallelManager<TaskRunnable<String>, String> upTaskManager;       // 分片上传的任务并行管理器

    private ReentrantLock                    completeLock      = new ReentrantLock();         // 文件完成任务锁
    /**
     * Held by addUploadTask and clearTaskInfo, so adding a task and pruning the task list do not
     * overlap.
     */
    private ReentrantLock                    groupManagerLock  = new ReentrantLock();         // 任务组管理锁

    /**
     * 任务组管理构造函数
     * 
     * @param fileUploadInfo
     */
    public UploadGroup(FileUploadInfo fileUploadInfo)
    {
        this.fileUploadInfo = fileUploadInfo; // 初始化文件信息
        this.groupName = this.fileUploadInfo.getFileVo().getFileIdVo()
                .getSignature(); // 以文件签名作为分片组的名称
        // Default of 4 threads, replaced by the groupPoolSize config value when
        // StringUtil.checkStringValue accepts it; a non-numeric value makes parseInt throw and the
        // constructor fail.
        int poolSize = 4; // 定义默认的上传任务并行组的线程池容量:4
        // 获取上传配置文件参数
        String poolSizeStr = UploadCfgConstant.getConfig().getProperty(
                "groupPoolSize");
        poolSize = StringUtil.checkStringValue(poolSizeStr) ? (Integer
                .parseInt(poolSizeStr.trim())) : poolSize;
        // 获取文件的md5
        this.fileMd5 = this.fileUploadInfo.getFileVo().getFileIdVo().getMd5();
        String tempPath = this.fileUploadInfo.getFileVo().getTempPath();
        // Reuses the monitor already registered for this MD5 and points it at the new temp path;
        // otherwise creates one, which starts its own thread.
        this.monitor = getGroupMonitor(fileMd5, tempPath);// 获取任务组的监控实例
        this.upTaskManager = ParallelManagerFactory
                .newInstance(poolSize);
        this.upTaskGroup = new HashMap<String, Object>();// 初始化上传任务组
        this.fileMixGroup = new HashMap<Integer, Object>();// 初始化上传完成后的分片合并组
        this.setName("UploadGroup:" + this.groupName);// 设置任务组线程的name属性
        // Every field run reads is assigned above this call, because the new thread may read them
        // as soon as it starts.
        this.start();// 启动任务组线程

        fileUploadInfo.setUploadState(UploadState.UPLOADING);
    }

    public void run()
    {
        while (true)
        {
            // Checked once per pass; setQuit(true) after a successful merge ends the thread here.
            if (quit) { return; }// 线程结束判断
            try
            {
                // An interrupt during this sleep is swallowed by the catch below and the loop
                // simply polls again.
                sleep(300); // 休眠300毫秒
                // Runs before checkState, so terminated tasks are pruned first; a task list
                // emptied this way counts as finished in checkState.
                clearTaskInfo(); // 清除已执行完成的上传任务
                boolean flag = checkState(); // 判断该任务组是否处理完成
                // 当flag返回值为true，且合并组内容为非空，启动合并分片
                if (flag && fileMixGroup != null)
                {
                    upTaskManager.shutdownManager();// 文件分片上传完成，停止分片上传任务组
                    FileVo fileVo = fileUploadInfo.getFileVo();// 获取文件信息

                    // checkState writes this entry during the same pass while iterating the chunk
                    // list, so it holds the chunks counted toward the total size.
                    Map<String, TempChunkVo> allChunkMap = UploadConstant
                            .getTransferredChunkMap().get(fileMd5);
                    // 根据上传文件分片列表合并成目标文件的字节序列:fileMixGroup
                    Iterator<Map.Entry<String, TempChunkVo>> it = allChunkMap
                            .entrySet().iterator();// 读取文件上传中间数据
                    while (it.hasNext())
                    {
                        Map.Entry<String, TempChunkVo> entry = it.next();// 遍历文件分片序列
                        TempChunkVo chunkVo = entry.getValue();// 加载文件分片临时数据
                        String filePath = chunkVo.getChunkPath();// 加载文件分片路径
                        String fileName = StringUtil
                                .getNameByString(filePath);// 获取文件分片名称
                        fileName = fileName.substring(0,
                                fileName.lastIndexOf("."));// 去除文件分片的后缀
                        // The id must be the third underscore-separated field of the chunk file
                        // name: a name like a_b_3.tmp loses its suffix to become a_b_3 and yields
                        // id 3.
                        String chunkId = fileName.split("_")[2];// 获取分片的id信息
                        // Two paths with the same id keep only the last one put.
                        fileMixGroup
                                .put(Integer.parseInt(chunkId), filePath);// 加载分片信息至文件分片合并组

                    }
                    String targetPath = fileVo.getTargetFilePath();
                    String targetName = fileVo.getTargetFileName();
                    targetPath = FileUtil.checkDirEndWith(targetPath).concat(
                            targetName);// 获取目标文件路径
                    FileUtil.ensurePathExist(targetPath);
                    File targetFile = new File(targetPath);

                    long result = -1;
                    long ms = 0;
                    // Mapping this many bytes in READ_WRITE mode grows the target file to exactly
                    // this length.
                    long totalSize = fileVo.getTotalSize();
                    RandomAccessFile target = null;
                    FileChannel targetFc = null;
                    // Set only when merging throws IOException; the finally block then deletes the
                    // partial target.
                    boolean deleteFlag = false;
                    try
                    {
                        boolean startProcess = false;
                        // An existing target is rebuilt when its size is non-zero and differs from
                        // totalSize; otherwise its MD5 decides, reusing it when equal to fileMd5
                        // and rebuilding it otherwise. With totalSize 1000, an 800-byte file is
                        // rebuilt at once, while a 1000-byte file is hashed first.
                        if (targetFile.exists())
                        {
                            target = new RandomAccessFile(targetFile, "rw");
                            targetFc = target.getChannel();
                            if (targetFc.size() != totalSize
                                    && targetFc.size() > 0)
                            {
                                startProcess = true;
                            }
                            else
                            {
                                String preMd5 = MD5BigFileUtil.md5(targetFile);
                                if (fileMd5.equals(preMd5))
                                {
                                    startProcess = false;
                                }
                                else
                                {
                                    startProcess = true;
                                }
                            }

                            // The existing handle is closed before deletion so the file is not
                            // held open while it is removed.
                            if (startProcess)
                            {
                                try
                                {
                                    targetFc.close();
                                    if (target != null)
                                    {
                                        target.close();
                                    }
                                    FileUtil.deleteTempFile(targetPath);
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            // No target exists yet, so the merge always runs.
                            startProcess = true;
                        }

                        // Start of the timing printed in the finally block; when no merge runs,
                        // the printed time covers only the cleanup.
                        ms = new Date().getTime();

                        if (startProcess)
                        {
                            // 初始化文件操作流
                            target = new RandomAccessFile(targetFile, "rw");
                            targetFc = target.getChannel();
                            MappedByteBuffer mbbo = targetFc.map(
                                    FileChannel.MapMode.READ_WRITE, 0,
                                    totalSize);
                            // 循环合并已有序排列的分片至目标文件
                            int idx = 0;
                            // Chunks are looked up by index 0 to size-1, so chunk ids must run
                            // from 0 without gaps, or get returns null and toString throws. idx
                            // carries across chunks so each one follows the previous: chunks of
                            // 400, 400 and 200 bytes fill offsets 0-399, 400-799 and 800-999.
                            for (int i = 0; i < fileMixGroup.size(); i++)
                            {
                                String filePath = fileMixGroup.get(i)
                                        .toString();
                                RandomAccessFile in = new RandomAccessFile(
                                        filePath, "r");
                                FileChannel inC = in.getChannel();
                                long size = inC.size();

                                MappedByteBuffer mbbi = inC.map(
                                        FileChannel.MapMode.READ_ONLY, 0, size);
                                // Copies one byte at a time with absolute get and put; the chunk
                                // sizes together must not exceed totalSize, the mapped length, or
                                // put throws.
                                for (int k = 0; k < size; k++)
                                {
                                    byte b = mbbi.get(k);
                                    mbbo.put(idx, b);
                                    idx++;
                                }
                                // 用force()方法从缓冲区写到磁盘中
                                mbbo.force();
                                try
                                {
                                    // clear only resets the buffer's position and limit; the
                                    // mapped region is released when the buffer is
                                    // garbage-collected.
                                    mbbi.clear();
                                    mbbi = null;
                                    inC.close();
                                    if (in != null)
                                    {
                                        in.close();
                                    }
                                    in = null;
                                }
                                catch (IOException e)
                                {
                                    in = null;
                                    e.printStackTrace();
                                }
                            }
                            mbbo.clear();
                            mbbo = null;
                        }

                    }
                    catch (IOException e)
                    {
                        deleteFlag = true;
                        // The original exception is replaced by a generic one that reaches run's
                        // outer catch, after the finally below has closed the file and deleted the
                        // target.
                        throw new IOException("File fix was broken!");
                    }
                    finally
                    {
                        if (target != null)
                        {
                            // Closing the RandomAccessFile also closes its channel, covering the
                            // path where an existing target was kept without merging.
                            target.close();
                            target = null;
                        }
                        // Requests garbage collection; the mapped buffers set to null above are
                        // only unmapped once collected.
                        System.gc();

                        if (deleteFlag)
                        {
                            FileUtil.deleteTempFile(targetPath);
                        }
                        result = new Date().getTime() - ms;
                        System.out.println("Time:" + groupName + " Total:"
                                + result + " ms.");
                    }
                    // 移除文件组管理信息及与之相关的分片上传信息
                    if (targetFile.exists())
                    {

                        // Hash of the file on disk, upper-cased so the comparison ignores case.
                        String md5Code = MD5BigFileUtil.md5(targetFile)
                                .toUpperCase();
                        boolean uncheck = true;
                        boolean checkResult = fileVo.getFileIdVo().getMd5()
                                .toUpperCase().equals(md5Code);
                        if (!checkResult)
                        {
                            System.err.println(">>before:"
                                    + fileVo.getFileIdVo().getMd5()
                                            .toUpperCase() + "\t" + "after:"
                                    + md5Code);
                        }

                        // uncheck is true, so this branch runs whether or not the hashes match; a
                        // mismatch only produces the stderr line above.
                        if (uncheck || checkResult)
                        {
                            String fid = UploadUtil.fidOf(targetName);
                            fileUploadInfo.setFid(fid);
                            // 设置文件任务完成标志
                            fileUploadInfo
                                    .setUploadState(UploadState.COMPLETED);
                            // Cleanup runs under completeLock; the finally unlocks, interrupts the
                            // monitor and prints even if a map update throws.
                            this.completeLock.lock(); // 获取任务完成锁
                            try
                            {
                                // Nulling fileMixGroup makes run's fileMixGroup != null test
                                // false, so no second merge starts even before quit is read.
                                fileMixGroup = null;
                                upTaskGroup = null;
                                // The manager reference is dropped only once it reports exit;
                                // otherwise it is kept.
                                if (upTaskManager.isExit())
                                {
                                    upTaskManager = null;
                                }

                                UploadConstant.getRuntimeMap().remove(groupName);

                                Map<String, Map<String, TempChunkVo>> transferMap = UploadConstant
                                        .getTransferredChunkMap();
                                // Looked up by the upper-cased hash, so the entry is removed only
                                // if it was stored under exactly that key.
                                if (transferMap.containsKey(md5Code))
                                {
                                    Map<String, TempChunkVo> tempChunkMap = transferMap
                                            .get(md5Code);
                                    tempChunkMap = null;
                                    // Putting null and then removing leaves the key absent from
                                    // the map.
                                    transferMap.put(md5Code, tempChunkMap);
                                    transferMap.remove(md5Code);
                                }
                                // The group map is keyed by signature, the same value used as
                                // groupName.
                                UploadConstant.getFileUpGroupMap().remove(
                                        fileVo.getFileIdVo().getSignature());

                                // The finished info is stored in history under groupName, and a
                                // HistoryVo with path and hash is stored under the fid.
                                UploadConstant.getUploadHistoryMap().put(
                                        this.groupName, this.fileUploadInfo);// 添加至历史上传文件列表
                                UploadConstant.addHistoryVoMap(fid,
                                        new HistoryVo(fid, targetPath, md5Code));
                            }
                            finally
                            {
                                this.completeLock.unlock(); // 释放锁
                                // Interrupting the monitor's sleep makes it leave its loop, delete
                                // the temp chunk folder and unregister itself.
                                monitor.interrupt();// 结束任务组分片扫描监视线程
                                System.out.println("File transmission Complete!");
                            }
                            // Ends this thread at the next loop pass.
                            this.setQuit(true);// 修改退出标志位
                        }
                    }

                    System.gc();
                }
            }
            catch (InterruptedException e)
            {
            }
            catch (Exception e)
            {
                // Any other failure, including the merge IOException, is printed and polling
                // continues.
                e.printStackTrace();
            }
        }
    }

    /**
     * 分片上传任务添加方法
     * 
     * @param uploadTask
     *            需执行的上传任务
     * @param handler
     *            上传请求线程
     * @param updateInfo
     *            上传任务的文件信息
     */
    public synchronized void addUploadTask(UploadTask uploadTask,
            UploadHandler handler, FileUploadInfo updateInfo)
    {
        // Calls missing any argument are ignored without an error.
        if (uploadTask == null || handler == null || updateInfo == null) { return; }

        // synchronized orders concurrent callers, while groupManagerLock keeps the add apart from
        // clearTaskInfo running on this group's own thread.
        this.groupManagerLock.lock();
        try
        {
            this.upTaskManager.addTaskAndExecute(uploadTask);// 添加并执行上传任务
            this.upTaskGroup.put(handler.getUuid(), handler);// 添加至上传任务组
            // The latest caller's info replaces the group's and is republished in the runtime map
            // under groupName, which completion removes.
            this.fileUploadInfo = updateInfo;
            UploadConstant.getRuntimeMap().put(groupName, this.fileUploadInfo);
        }
        finally
        {
            this.groupManagerLock.unlock();
        }
    }

    /**
     * 判断当前分片上传任务组是否完成
     * 
     * @return
     */
    private boolean checkState()
    {
        // Returns true only when the sizes of all known chunks add up exactly to the file's total
        // size and every listed task reports TERMINATED, or no task remains.
        boolean state = false;

        FileVo fileVo = fileUploadInfo.getFileVo();
        long partSize = 0;
        String fileMd5 = fileVo.getFileIdVo().getMd5();

        // Starts from the chunks already published for this MD5, such as the monitor's scan
        // results, then adds declared chunks not yet present; entries are keyed by chunk MD5, so
        // two chunks with identical content count once.
        Map<String, TempChunkVo> hasChunkMap = new HashMap<String, TempChunkVo>();
        Map<String, TempChunkVo> transferMap = UploadConstant
                .getTransferredChunkMap().get(fileMd5);
        if (transferMap != null)
        {
            hasChunkMap.putAll(transferMap);
        }

        for (FileChunkVo chunkVo : fileVo.getChunkList())
        {
            if (!hasChunkMap.containsKey(chunkVo.getChunkMd5()))
            {
                hasChunkMap.put(chunkVo.getChunkMd5(), new TempChunkVo(fileMd5,
                        chunkVo.getChunkMd5(), chunkVo.getChunkSize(), chunkVo
                                .getTempFilePath()));
            }
            // Written back on each loop pass, so the merged map is published only when the chunk
            // list is non-empty.
            UploadConstant.replaceTransferredChunkMap(fileMd5, hasChunkMap);
        }

        for (Map.Entry<String, TempChunkVo> entry : hasChunkMap.entrySet())
        {
            TempChunkVo chunkVo = entry.getValue();
            partSize += chunkVo.getChunkSize();
        }
        // With a total of 1000 and chunks of 400, 400 and 200 bytes, partSize is 1000 and the task
        // check follows; if one 400-byte chunk is unknown, partSize is 600 and the result is
        // false.
        if (fileVo.getTotalSize() == partSize)
        {
            List<TaskInfo> tasklist = this.upTaskManager.getTaskList();// 获取分片上传任务组线程状况
            for (TaskInfo taskInfo : tasklist)
            {
                // Compares each reported state with the TERMINATED name; the first task that does
                // not match sets false and breaks.
                if (State.TERMINATED.name()
                        .equals(taskInfo.getTaskThread().getState()))
                {
                    state = true;
                }
                else
                {
                    state = false;
                }
                if (!state)
                {
                    break;
                }
            }
            // An empty list, for example after clearTaskInfo removed every finished task, counts
            // as done.
            if (tasklist.size() == 0)
            {
                state = true;
            }
            return state;
        }
        else
        {
            return state;
        }

    }

    /**
     * 清除已完成或连接终止的上传任务
     */
    private void clearTaskInfo()
    {
        // Finished tasks are collected first and removed afterwards, since removing from a
        // standard list inside a for-each over it throws ConcurrentModificationException.
        this.groupManagerLock.lock();
        try
        {
            List<TaskInfo> tasklist = this.upTaskManager.getTaskList();
            List<TaskInfo> deleteList = new ArrayList<TaskInfo>();
            for (TaskInfo taskInfo : tasklist)
            {
                if (State.TERMINATED.name().equals(
                        taskInfo.getTaskThread().getState()))
                {
                    deleteList.add(taskInfo);
                }
            }
            for (TaskInfo taskInfo : deleteList)
            {
                tasklist.remove(taskInfo);
            }
            deleteList = null;
        }
        finally
        {
            this.groupManagerLock.unlock();
        }
    }

    private UploadGroupMonitor getGroupMonitor(String fileMd5, String tempPath)
    {
        // Looks up an existing monitor in the shared map by file MD5; a newly created one is not
        // added to that map here.
        UploadGroupMonitor result = (UploadGroupMonitor) UploadConstant.getUgMonitorMap()
                .get(fileMd5);
        if (result == null)
        {
            result = new UploadGroupMonitor(fileMd5, tempPath);
        }
        else
        {
            result.setTempPath(tempPath);
        }

        return result;
    }

    public void setQuit(boolean quit)
    {
        this.quit = quit;
    }

    public boolean isQuit()
    {
        return this.quit;
    }

    public FileUploadInfo getFileUploadInfo()
    {
        return fileUploadInfo;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public UploadGroupMonitor getMonitor()
    {
        return monitor;
    }

    public Map<String, Object> getUpTaskGroup()
    {
        return upTaskGroup;
    }

    public Map<Integer, Object> getFileMixGroup()
    {
        return fileMixGroup;
    }

    /**
     * @return the upTaskManager
     */
    public ParallelManager<TaskRunnable<String>, String> getUpTaskManager()
    {
        return upTaskManager;
    }
}
