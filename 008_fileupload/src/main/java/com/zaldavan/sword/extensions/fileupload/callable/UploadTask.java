/*
 * Pool task that checks one uploaded chunk by hashing its temp file and comparing the result,
 * ignoring case, with the declared chunk MD5. A match marks the chunk written and returns a
 * completion message, while a mismatch sets HTTP status 400 on the response. After the check, a
 * finally block sets the task state to TERMINATED, the state UploadGroup polls to decide when all
 * chunks are handled.
 */
package com.zaldavan.sword.extensions.fileupload.callable;

import com.zaldavan.sword.extensions.fileupload.util.MD5BigFileUtil;
import com.zaldavan.sword.extensions.fileupload.vo.FileChunkVo;
import com.zaldavan.sword.extensions.fileupload.vo.UploadTaskParamsVo;
import com.gs.file.FileUtil;
import com.gs.parallel.template.TaskRunnable;

import java.io.File;

/**
 * 文件分片上传任务 作为线程池线程处理文件分片上传任务
 */
public class UploadTask extends TaskRunnable<String>
{

    public UploadTask(UploadTaskParamsVo uploadTaskParamsVo)
    {
        super.data = uploadTaskParamsVo;
    }

    /**
     * 任务处理方法：校验已上传分片的md5
     */
    @Override
    public String execute(Object data)
    {
        String resultInfo = "";
        super.setState(Thread.State.RUNNABLE.name());

        // Null data returns here before the finally block, so the state stays RUNNABLE.
        if (data == null) { return resultInfo; }

        UploadTaskParamsVo taskParamsVo = (UploadTaskParamsVo) data;

        FileChunkVo chunkVo = taskParamsVo.getFileChunkVo();

        String tempFilePath = chunkVo.getTempFilePath(); // 获取上传文件分片存储路径
        // If no file exists at the path, the check is skipped and an empty result returned with no
        // status change.
        FileUtil.ensurePathExist(tempFilePath);

        File tempFile = new File(tempFilePath);
        try
        {
            if (tempFile.exists())
            {
                String targetMd5 = chunkVo.getChunkMd5().toLowerCase();
                String curMd5 = MD5BigFileUtil.md5(tempFile).toLowerCase();
                if (!curMd5.equals(targetMd5))
                {
                    System.err.println(String
                            .format(
                                    "ChunkError[id:%d,targetChunkMd5:%s,receiveMd5:%s",
                                    chunkVo.getChunkId(), targetMd5, curMd5));
                    // Only the status is set; the chunk is not marked written and the result stays
                    // empty.
                    taskParamsVo.getResponse().setStatus(400);
                }
                else
                {
                    resultInfo = "chunk transmission is over!";
                    chunkVo.setWriteOver(true); // 分片传输完成
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            taskParamsVo = null;
            chunkVo = null;
            super.setState(Thread.State.TERMINATED.name()); // 设置为终止状态
        }

        return resultInfo;
    }
}
