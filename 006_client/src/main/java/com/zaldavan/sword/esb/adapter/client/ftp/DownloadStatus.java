package com.zaldavan.sword.esb.adapter.client.ftp;

/**
 * The Enum DownloadStatus. 文件下载返回状态
 */
public enum DownloadStatus {

    /** Remote file noexist. 远程文件不存在*/
    Remote_File_Noexist,

    /** Local bigger remote. 本地文件大于远程文件*/
    Local_Bigger_Remote,

    /** Download from break success. 断点下载文件成功*/
    Download_From_Break_Success,

    /** Download from break failed. 断点下载文件失败*/
    Download_From_Break_Failed,

    /** Download new success. 全新下载文件成功*/
    Download_New_Success,

    /** Download. 自定义断点连传下载文件*/
    Download,

    /** Download New faild. 全新下载文件失败*/
    Download_New_Failed;

    
}
