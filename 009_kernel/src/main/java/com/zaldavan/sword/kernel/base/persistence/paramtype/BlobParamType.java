/*
 * Holds a BLOB value as either a byte array or a stream. Only the field that matches the
 * constructor used is set, and the other stays null.
 */
package com.zaldavan.sword.kernel.base.persistence.paramtype;

import java.io.InputStream;

/**
 * 支持byte和流两种方式的Blob参数
 */
public class BlobParamType {
    
    byte[] bytes = null;
    private InputStream is = null;
    
    public BlobParamType(InputStream is) {
        this.is = is;
    }
    
    public BlobParamType(byte[] bytes){
        this.bytes = bytes;
    }

    public InputStream getInputStream() {
        return is;
    }
    
    public byte[] getBytes(){
        return bytes;    
    }

}
