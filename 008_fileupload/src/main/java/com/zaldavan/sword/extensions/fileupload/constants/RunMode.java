package com.zaldavan.sword.extensions.fileupload.constants;

/**
 * <hr>
 * Title: RunMode
 * <p>
 * Description: 类描述 - 附件上传之运行模式
 * 
 */
public enum RunMode {

    /**
     * Simple limits uploads to simple mode, while Mixed also allows the grouped chunk path.
     */
    Simple, // 只允许运行简单模式
    Mixed // 允许运行混合模式
}
