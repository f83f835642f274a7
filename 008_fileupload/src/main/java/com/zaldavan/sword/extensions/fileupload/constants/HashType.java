package com.zaldavan.sword.extensions.fileupload.constants;

/**
 * <hr>
 * Title: HashType
 * <p>
 * Description: 类描述 - 哈希算法类型
 * 
 */
public enum HashType {

    /**
     * Hash algorithms a caller can choose from; MD5 is the one MD5BigFileUtil actually computes.
     */
    MD5, SHA1,
    CRC32,
}
