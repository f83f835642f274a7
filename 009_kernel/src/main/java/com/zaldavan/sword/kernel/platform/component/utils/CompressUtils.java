/*
 * Compresses and decompresses byte arrays and streams in the GZIP or zlib formats and wraps every
 * IOException in SwordBaseCheckedException. The GZIP byte-array methods delegate to the stream
 * methods using in-memory streams, while the zlib methods work on the arrays directly; all copying
 * goes through copy with an 8 KB buffer. Compression never closes the output stream and
 * decompression never closes the input stream, so the caller keeps those.
 */
package com.zaldavan.sword.kernel.platform.component.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * 压缩工具类：使用GZIP、ZLib方式压缩和解压字节数组、数据流
 */
public class CompressUtils {
    /**
     * 使用GZIP方式压缩字节数组
     */
    public static byte[] compressByteArrayByGZip(byte[] bytes) throws SwordBaseCheckedException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        compressStreamByGZIP(new ByteArrayInputStream(bytes), baos, true);
        return baos.toByteArray();
    }

    /**
     * 使用GZIP方式解压字节数组
     */
    public static byte[] unCompressByteArrayByGZip(byte[] array) throws SwordBaseCheckedException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        unCompressStreamByGZIP(new ByteArrayInputStream(array), baos, true);
        return baos.toByteArray();
    }

    /**
     * 使用ZLib方式压缩字节数组
     */
    public static byte[] compressByteArrayByZLib(byte[] bytes) throws SwordBaseCheckedException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            DeflaterOutputStream dos = new DeflaterOutputStream(baos);
            dos.write(bytes);
            // Closing finishes the deflater and writes the remaining compressed data into baos;
            // without it the array would be truncated. Closing a ByteArrayOutputStream has no
            // effect, so toByteArray still works afterwards.
            dos.close();
        } catch (IOException ex) {
            throw new SwordBaseCheckedException("使用ZLib方式压缩数据时发生错误", ex);
        }
        return baos.toByteArray();
    }

    /**
     * 使用ZLib方式解压字节数组
     */
    public static byte[] unCompressByteArrayByZLib(byte[] bytes) throws SwordBaseCheckedException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Reads until the inflater reaches the end of the zlib data. Malformed input raises a
            // ZipException, which is an IOException and is therefore wrapped.
            copy(new InflaterInputStream(new ByteArrayInputStream(bytes)), baos);
        } catch (IOException ex) {
            throw new SwordBaseCheckedException("使用ZLib方式解压数据时发生错误", ex);
        }
        return baos.toByteArray();
    }

    /**
     * 使用GZIP方式把输入流的数据压缩到输出流，输出流不关闭
     * 
     * @param autoCloseInputStream
     *            是否自动关闭输入流
     */
    public static void compressStreamByGZIP(InputStream is, OutputStream os, boolean autoCloseInputStream)
            throws SwordBaseCheckedException {
        try {
            GZIPOutputStream gos = new GZIPOutputStream(os);
            copy(is, gos);
            // finish writes the remaining deflated data and the GZIP trailer without closing os,
            // so the caller can keep using that stream.
            gos.finish();
        } catch (IOException ex) {
            throw new SwordBaseCheckedException("使用GZIP方式压缩数据流时发生错误", ex);
        } finally {
            // The input is closed in finally, so it is closed on request even when the copy fails.
            if (autoCloseInputStream) {
                close(is);
            }
        }
    }

    /**
     * 使用GZIP方式把输入流的压缩数据解压到输出流，输入流不关闭
     * 
     * @param autoCloseOutputStream
     *            是否自动关闭输出流
     */
    public static void unCompressStreamByGZIP(InputStream is, OutputStream os, boolean autoCloseOutputStream)
            throws SwordBaseCheckedException {
        try {
            // The GZIPInputStream constructor reads the header at once, so input that is not GZIP
            // fails here before any byte reaches os.
            copy(new GZIPInputStream(is), os);
            os.flush();
        } catch (IOException ex) {
            throw new SwordBaseCheckedException("使用GZIP方式解压数据流时发生错误", ex);
        } finally {
            if (autoCloseOutputStream) {
                close(os);
            }
        }
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        // A read may return fewer than 8192 bytes, and only that many are written.
        while ((len = is.read(buf)) != -1) {
            os.write(buf, 0, len);
        }
    }

    private static void close(Closeable stream) throws SwordBaseCheckedException {
        try {
            stream.close();
        } catch (IOException ex) {
            throw new SwordBaseCheckedException("关闭数据流时发生错误", ex);
        }
    }
}
