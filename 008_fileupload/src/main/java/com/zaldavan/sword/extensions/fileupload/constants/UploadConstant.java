/*
 * Lazily built static maps hold process-wide upload state: history records, per-file chunk caches,
 * runtime entries, upload groups, group monitors and history objects, plus a shared disk item
 * factory. Most getters and all adders lock on the class and create their map on first use, so
 * callers never receive null. The adders follow "first one wins" or "overwrite" rules that differ
 * by map, as noted on each. Returned maps are the live instances, so any change a caller makes is
 * seen by every other caller.
 */
package com.zaldavan.sword.extensions.fileupload.constants;

import com.zaldavan.sword.extensions.fileupload.UploadManager;
import com.zaldavan.sword.extensions.fileupload.callable.UploadGroup;
import com.zaldavan.sword.extensions.fileupload.callable.UploadGroupMonitor;
import com.zaldavan.sword.extensions.fileupload.vo.FileUploadInfo;
import com.zaldavan.sword.extensions.fileupload.vo.HistoryVo;
import com.zaldavan.sword.extensions.fileupload.vo.TempChunkVo;
import com.gs.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * <hr>
 * Title: UploadConstant
 * <p>
 * Description: 上传文件常量
 * 
 */
public class UploadConstant {

    public static final String ConfigName = "fileupload.properties";

    public static final int DefaultBufferSize = 1024;

    /**
     * 1024 * 1024 gives 1,048,576 bytes.
     */
    public static final int DefaultBufferChunkSize = DefaultBufferSize * 1024;

    /**
     * Takes three string arguments, in order: the first goes inside the square brackets and the
     * next two are joined by underscores.
     */
    public static final String Fmt_TempFileName = "[%s]_%s_%s.uploadtmp";

    private static Map<String, FileUploadInfo> uploadHistoryMap;

    private static DiskFileItemFactory uploadFactory;

    /**
     * Outer key is a file MD5; the inner map is keyed by chunk MD5.
     */
    private static Map<String, Map<String, TempChunkVo>> transferredChunkMap;

    private static Map<String, FileUploadInfo> runtimeMap;

    private static Map<String, UploadGroup> fileUpGroupMap;
    
    private static List<String> deleteList;
    
    private static Map<String, UploadGroupMonitor> ugMonitorMap;
    
    private static Map<String, HistoryVo> historyVoMap;

    /**
     * 功能说明:上传历史记录
     * 
     * @return
     */
    public static synchronized Map<String, FileUploadInfo> getUploadHistoryMap() {

        if (null == uploadHistoryMap)
            uploadHistoryMap = new HashMap<>();

        return uploadHistoryMap;
    }

    /**
     * 功能说明:更新历史记录
     * 
     * @param tempMap
     */
    public static void updateHistoryMap(Map<String, FileUploadInfo> tempMap) {

        // A null argument leaves the current history untouched.
        if (null != tempMap) {
            // 作废前面的引用
            getUploadHistoryMap().clear();
            // The field is used directly here because the getter call on the line above has
            // already created it. The map is refilled in place, so references held elsewhere see
            // the new contents.
            uploadHistoryMap.putAll(tempMap);
        }
    }

    /**
     * 功能说明:基于文件md5的分块缓存map
     * 
     * @return
     */
    public static synchronized Map<String, Map<String, TempChunkVo>> getTransferredChunkMap() {

        // An empty map is kept, and the check runs under the same class lock as the adders.
        if (null == transferredChunkMap)
            transferredChunkMap = new HashMap<>();

        return transferredChunkMap;
    }

    /**
     * 功能说明:局部更新分块缓存
     *
     * @param fileMd5 文件MD5值
     * @param scanMap 临时缓存扫描map
     */
    public static synchronized void addTransferredChunkMap(String fileMd5,
                                                           Map<String, TempChunkVo> scanMap) {

        // Only refreshes a file that is already cached; an unknown fileMd5 is ignored, unlike
        // replaceTransferredChunkMap. Clearing the existing inner map, rather than swapping it,
        // keeps the same object for anyone holding it.
        if (getTransferredChunkMap().containsKey(fileMd5) && null != scanMap) {
            Map<String, TempChunkVo> chunkMap = getTransferredChunkMap().get(fileMd5);
            chunkMap.clear(); // 作废内存中的
            chunkMap.putAll(scanMap);

            transferredChunkMap.put(fileMd5, chunkMap);
        }
    }

    /**
     * 功能说明:添加已传输分块在内存
     *
     * @param fileMd5 文件MD5
     * @param chunkMd5 分块MD5
     * @param tempChunkVo
     */
    public static synchronized void addTransferredChunk(String fileMd5, String chunkMd5,
                                                        TempChunkVo tempChunkVo) {

        // Three cases: an unknown file gets a new inner map, an unknown chunk is added, and a
        // known chunk is replaced only when larger. For example, a stored size of 100 with a new
        // size of 80 keeps the old entry.
        if (getTransferredChunkMap().containsKey(fileMd5)) {
            Map<String, TempChunkVo> chunkMap = getTransferredChunkMap().get(fileMd5);

            if (chunkMap.containsKey(chunkMd5)) {
                TempChunkVo orChunkVo = chunkMap.get(chunkMd5);

                // 文件状态有变化需要更新,
                // 新分块比原来的大才更新，否则不更新
                if (orChunkVo.getChunkSize() < tempChunkVo.getChunkSize()) {
                    chunkMap.put(chunkMd5, tempChunkVo);
                    // The inner map was changed in place, so this put stores the same reference
                    // back.
                    transferredChunkMap.put(fileMd5, chunkMap);
                }
            } else {
                chunkMap.put(chunkMd5, tempChunkVo);
                transferredChunkMap.put(fileMd5, chunkMap);
            }
        } else {
            Map<String, TempChunkVo> chunkMap = new HashMap<>();
            chunkMap.put(chunkMd5, tempChunkVo);
            transferredChunkMap.put(fileMd5, chunkMap);
        }
    }

    /**
     * 功能说明:替换分块缓存map
     *
     * @param fileMd5 文件MD5
     * @param newChunkMap 新的分块缓存
     */
    public static synchronized void replaceTransferredChunkMap(String fileMd5,
                                                               Map<String, TempChunkVo> newChunkMap) {

        // Removing the key first and then putting it gives the same result as a plain put: the new
        // map object replaces the old one entirely.
        if (StringUtil.checkStringValue(fileMd5) && null != newChunkMap) {

            if (getTransferredChunkMap().containsKey(fileMd5))
                transferredChunkMap.remove(fileMd5);

            transferredChunkMap.put(fileMd5, newChunkMap);
        }
    }

    /**
     * 功能说明:运行内存
     * 
     * @return
     */
    public static synchronized Map<String, FileUploadInfo> getRuntimeMap() {

        if (null == runtimeMap)
            runtimeMap = new HashMap<>();

        return runtimeMap;
    }

    /**
     * 功能说明:上传组任务缓存
     * 
     * @return
     */
    public static synchronized Map<String, UploadGroup> getFileUpGroupMap() {

        if (null == fileUpGroupMap)
            fileUpGroupMap = new HashMap<>();

        return fileUpGroupMap;
    }

    /**
     * 功能说明:获取上传组任务
     * 
     * @param key
     * @return
     */
    public static synchronized UploadGroup getUploadGroupByKey(String key) {

        // Returns null for a key that fails the check or is absent.
        if (StringUtil.checkStringValue(key) && getFileUpGroupMap().containsKey(key))
            return fileUpGroupMap.get(key);
        else
            return null;
    }

    /**
     * 功能说明:添加处理队列
     *
     * @param key
     * @param uploadGroup
     */
    public static synchronized void addUploadGroup(String key, UploadGroup uploadGroup) {

        // A key that is already present keeps its first group; later registrations for it are
        // ignored.
        if (StringUtil.checkStringValue(key) && null != uploadGroup && !getFileUpGroupMap().containsKey(key)) {
            fileUpGroupMap.put(key, uploadGroup);
        }
    }

    /**
     * 功能说明:获取文件上传工厂
     * 
     * @return
     */
    public static DiskFileItemFactory getUploadFactory() {

        // On first call this reads the temp path from UploadManager's config, so that config must
        // already be available. The factory is then cached, and later path changes do not affect
        // it.
        if (null == uploadFactory) {
            String tempPath = UploadManager.getInstance()
                    .getConfig().getTempPathRoot().replace("\\", "/");

            uploadFactory = new DiskFileItemFactory();
            File repository = new File(tempPath);
            uploadFactory.setRepository(repository);
        }

        return uploadFactory;
    }
    
    /**
     * 功能说明:获取待删除列表
     * 
     * @return
     */
    public static List<String> getDeleteList(){

        if(null == deleteList)
            deleteList = new ArrayList<>();
        
        return deleteList;
    }
    
    /**
     * 功能说明:获取任务组监控map
     * 
     * @return
     */
    public static Map<String, UploadGroupMonitor> getUgMonitorMap(){

        if(null == ugMonitorMap)
            ugMonitorMap = new HashMap<>();
        
        return ugMonitorMap;
    }
    
    /**
     * 功能说明:添加监控对象
     * 
     * @param md5
     * @param tempPath
     */
    public static synchronized void addUgMonitor(String md5, String tempPath){

        // At most one monitor exists per md5; a repeated call with a different tempPath keeps the
        // original monitor.
        if (StringUtil.checkStringValue(md5) &&
                !getUgMonitorMap().containsKey(md5))
            ugMonitorMap.put(md5, new UploadGroupMonitor(md5, tempPath));
    }
    
    /**
     * 功能说明:移除监控对象
     * 
     * @param md5 文件md5
     */
    public static synchronized void removeUgMonitor(String md5){
        
        // Removing an md5 that is not present does nothing.
        if (StringUtil.checkStringValue(md5)) {
            getUgMonitorMap().remove(md5);
        }
    }
    
    /**
     * 功能说明:获取历史记录Map
     * 
     * @return
     */
    public static synchronized Map<String, HistoryVo> getHistoryVoMap(){

        if (null == historyVoMap) {
            historyVoMap = new HashMap<>();
        }
        
        return historyVoMap;
    }
    
    /**
     * 功能说明:添加历史信息Map
     * 
     * @param fid
     * @param historyVo
     */
    public static synchronized void addHistoryVoMap(String fid, HistoryVo historyVo){

        // Overwrites any existing entry for fid, and accepts a null historyVo.
        if (StringUtil.checkStringValue(fid)) {
            getHistoryVoMap().put(fid, historyVo);
        }
    }
    
    /**
     * 功能说明:获取其中的历史记录并在历史map中删除
     * 
     * @param fid
     * @return
     */
    public static synchronized HistoryVo extractHistoryVo(String fid){
        // Reading and removing happen under the class lock, so each stored entry is handed out
        // only once; a second call with the same fid returns null.
        HistoryVo result = null;

        if (StringUtil.checkStringValue(fid) && getHistoryVoMap().containsKey(fid)){
            result = getHistoryVoMap().get(fid);
            getHistoryVoMap().remove(fid);
        }
        
        return result;
    }
}
