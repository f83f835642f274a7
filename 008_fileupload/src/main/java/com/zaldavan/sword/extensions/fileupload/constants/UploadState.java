package com.zaldavan.sword.extensions.fileupload.constants;

/**
 * <hr>
 * Title: UploadState
 * <p>
 * Description: 类描述 - 上传文件状态
 * 
 */
public enum UploadState {

    COMPLETED,UPLOADING,NEW
}
