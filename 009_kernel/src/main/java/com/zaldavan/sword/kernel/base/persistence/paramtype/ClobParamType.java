/*
 * Holds a CLOB value as a Reader plus a length.
 */
package com.zaldavan.sword.kernel.base.persistence.paramtype;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

public class ClobParamType {

    private long length = 0;
    private Reader reader = null;

    public ClobParamType(Reader reader, long length) {
        this.reader = reader;
        this.length = length;
    }
    
    /**
     * A null charset falls back to UTF-8, and the length counts encoded bytes, not characters:
     * "abc" gives 3, while one Chinese character gives 3 under UTF-8. An unknown charset name is
     * rethrown as SwordBaseCheckedException.
     */
    public ClobParamType(String clob, String charset) throws SwordBaseCheckedException{
        if(charset == null)
            charset = "UTF-8";
        try {
            this.reader = new StringReader(clob);
            this.length = clob.getBytes(charset).length;
        } catch (UnsupportedEncodingException e) {
            throw new SwordBaseCheckedException("不支持的字符集类型" + charset);
        }
    }

    public Reader getReader() {
        return reader;
    }

    public long getLength() {
        return length;
    }
    
}
