package com.zaldavan.sword.esb.adapter.client.ftp;

/**
 * The Enum UploadStatus.文件上传返回状态
 */

public enum UploadStatus {

    /** Create directory faild. 文件目录创建失败*/
    Create_Directory_Fail,

    /** Create directory success. 文件目录创建成功     */
    Create_Directory_Success,

    /** Upload new file success. 上传全新的文件成功   */
    Upload_New_File_Success,

    /** Upload new file failed.  上传全新的文件失败 */
    Upload_New_File_Failed,

    /** File exits. 文件已经存在    */
    File_Exits,

    /** Remote bigger local     远程文件大于本地文件  */
    Remote_Bigger_Local,

    /** Upload from break success. 断点续传上传文件成功  */
    Upload_From_Break_Success,

    /** Upload from break failed. 断点续传上传文件失败  */
    Upload_From_Break_Failed,

    /** Delete remote faild. 删除远程文件失败 */
    Delete_Remote_Faild;
}
