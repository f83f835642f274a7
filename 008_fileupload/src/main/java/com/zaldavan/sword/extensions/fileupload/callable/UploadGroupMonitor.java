/*
 * Background thread for one file MD5 that, when asked through setStartScan, hashes every file in
 * the chunk temp directory and publishes the results to the shared transferred-chunk map under
 * that MD5. It wakes every 50 seconds, so a requested scan waits until the next wake-up. Only an
 * interrupt ends its loop; it then pauses two seconds if lazyQuit is set, deletes the temp
 * directory and removes itself from the monitor registry.
 */
package com.zaldavan.sword.extensions.fileupload.callable;

import com.zaldavan.sword.extensions.fileupload.constants.UploadConstant;
import com.zaldavan.sword.extensions.fileupload.util.MD5BigFileUtil;
import com.zaldavan.sword.extensions.fileupload.util.UploadUtil;
import com.zaldavan.sword.extensions.fileupload.vo.TempChunkVo;
import com.gs.file.FileUtil;
import com.gs.util.LoggerUtil;
import com.gs.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Started from its own constructor, so a monitor runs as soon as it is created.
 */
public class UploadGroupMonitor extends Thread
{
    private String                      tempPath;                                       // 分片临时文件目录
    private String                      md5; // 任务组中所涉及文件的md5值
    private boolean                     quit         = false; // 线程中断标示
    /**
     * Set from outside to request a scan; run resets it after publishing the results.
     */
    private boolean                     startScan    = false; // 启动扫描标示
    /**
     * Defaults to true, adding a two-second pause before the temp folder is deleted.
     */
    private boolean                     lazyQuit     = true; // 延迟退出标示
    private Map<String, TempChunkVo>    scanMap;                                           // 存储扫描分片文件的md5结果值
    /**
     * Static, so one lock is shared by all monitors and serializes their updates to the shared
     * chunk map; the first constructor call creates it.
     */
    private static ReentrantLock        updateLock;                                        // 更新锁

    /**
     * @param md5
     *            当前监视的文件md5值
     * @param tempPath
     *            当前监视的分片临时文件目录
     */
    public UploadGroupMonitor(String md5, String tempPath)
    {
        this.setName("Monitor-" + md5);
        this.md5 = md5;
        this.tempPath = tempPath;
        if (this.updateLock == null)
        {
            this.updateLock = new ReentrantLock();
        }
        // Started after md5 and tempPath are assigned, because run reads both at once; tempPath
        // can still change later through setTempPath.
        this.start();
    }

    /**
     * 将扫描结果文件信息保存为全局变量数据
     */
    public void run()
    {
        while (!quit)
        {
            // Recreates the temp directory on each pass, so the scan has a folder to list.
            FileUtil.ensurePathExist(this.tempPath);
            try
            {
                if (startScan)
                {
                    // The scan runs outside the lock; only the publish step is locked.
                    scanMap = checkTempBase(tempPath);
                    this.updateLock.lock();

                    try
                    {
                        UploadConstant
                                .addTransferredChunkMap(md5, scanMap);
                    }
                    finally
                    {
                        scanMap.clear();
                        this.updateLock.unlock();
                    }
                    startScan = false;
                }
            }
            catch (Exception e)
            {
                // 扫描失败时忽略，等待下次扫描
            }
            try
            {
                // A scan requested during this sleep waits up to 50 s to be served.
                sleep(50000); // 休眠50000毫秒
            }
            catch (InterruptedException e)
            { // 被中断时结束监视
                // Only this interrupt handler sets quit, so interrupting the thread is what stops
                // the monitor.
                quit = true;
            }
        }
        if (this.lazyQuit)
        {
            try
            {
                // An interrupt during this pause is ignored and cleanup goes ahead.
                sleep(2000);
            }
            catch (InterruptedException e)
            {

            }
        }
        // Deletes the chunk files once the loop ends, so anything still needed must have been
        // merged before the interrupt.
        FileUtil.deleteTempFolder(this.tempPath);
        UploadConstant.removeUgMonitor(md5);
    }

    /**
     * 对指定的文件夹下所有文件进行md5扫描,并保存扫描结果以文件md5值为key值，TempChunkVo实体为
     * value值存入Map容器，最后返回 Map
     * 
     * @param tempBase
     * @return 文件md5扫描结果的Map映射
     */
    private Map<String, TempChunkVo> checkTempBase(String tempBase)
    {
        // Files are keyed by content MD5, so duplicate chunk contents collapse to one entry, and
        // subdirectories are skipped; a tempBase rejected by checkStringValue gives an empty map.
        Map<String, TempChunkVo> resultMap = new HashMap<String, TempChunkVo>();
        if (StringUtil.checkStringValue(tempBase))
        {
            long st = new Date().getTime();
            File tempBaseFile = new File(tempBase);
            for (File chunkFile : tempBaseFile.listFiles())
            {
                if (chunkFile.exists() && chunkFile.isFile())
                {
                    String chunkMd5 = MD5BigFileUtil.md5(chunkFile);
                    FileInputStream fis = null;
                    long chunkSize = 0;
                    try
                    {
                        fis = new FileInputStream(chunkFile);
                        // If opening or sizing fails, the error is printed and the chunk is still
                        // recorded with size 0.
                        chunkSize = fis.getChannel().size();
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        UploadUtil.close(fis);
                    }

                    // Backslashes become forward slashes, so paths use one separator style
                    // whichever the platform returns.
                    TempChunkVo tempChunkVo = new TempChunkVo(md5,
                            chunkMd5, chunkSize, chunkFile.getPath().replace(
                                    "\\", "/"));
                    resultMap.put(chunkMd5, tempChunkVo);
                }
            }
            long ed = new Date().getTime();
            LoggerUtil.getLog(getClass()).info(
                    "process chunkHistory[" + tempBase + "] cost:"
                            + (ed - st) + "ms");
        }
        return resultMap;
    }

    public boolean isStartScan()
    {
        return startScan;
    }

    public void setStartScan(boolean startScan)
    {
        this.startScan = startScan;
    }

    public boolean isLazyQuit()
    {
        return lazyQuit;
    }

    public void setLazyQuit(boolean lazyQuit)
    {
        this.lazyQuit = lazyQuit;
    }

    public String getTempPath()
    {
        return tempPath;
    }

    /**
     * @param tempPath
     *            the tempPath to set
     */
    public void setTempPath(String tempPath)
    {
        this.tempPath = tempPath;
    }
}
