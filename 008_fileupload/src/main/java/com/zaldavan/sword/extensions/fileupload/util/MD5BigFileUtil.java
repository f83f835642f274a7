/*
 * Lowercase hexadecimal MD5 strings are computed for byte arrays, files and text. The byte-array
 * and both file versions share one static MessageDigest under the class lock, and each ends with
 * digest(), which resets it for the next call. Both file versions stream the file through a 100 KB
 * buffer and return null after logging a failure. The String version goes through commons-codec
 * DigestUtils instead, so it needs neither the shared digest nor the lock.
 */
package com.zaldavan.sword.extensions.fileupload.util;

import com.gs.util.ByteUtil;
import com.gs.util.LoggerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;

/**
 * <hr>
 * Title: MD5BigFileUtil
 * <p>
 * Description: 类描述 - 大文件md5计算
 * 
 */
public class MD5BigFileUtil {

    private static final Logger logger = LoggerUtil.getLog(MD5BigFileUtil.class);

    /**
     * A single shared digest instance is used by every method that touches it, and they synchronize
     * on the class so concurrent calls do not mix their bytes. It stays null if MD5 is unavailable.
     */
    static MessageDigest md = null;

    static {
        try {
            md = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException ne) {
            logger.error("NoSuchAlgorithmException: md5", ne);
        }
    }

    public static synchronized String md5(byte[] bytes) {

        // digest(bytes) feeds the whole array, finishes the hash and resets the shared digest in
        // one step.
        return ByteUtil.bytesToHexString(md.digest(bytes)).toLowerCase();

    }

    /**
     * 功能说明:md5计算/其他方法
     * 
     * @param filePath
     * @return
     */
    public static synchronized String md5File(String filePath) {

        FileInputStream fis = null;

        DigestInputStream dis = null;

        try {
            fis = new FileInputStream(filePath);

            dis = new DigestInputStream(fis, md);
            // 100 * 1024 gives a buffer of 102,400 bytes.
            byte[] buffer = new byte[100 * 1024];

            while (dis.read(buffer) > 0); // 读取过程中摘要随之更新

            // The loop above stops once read returns a value of 0 or less. The stream's digest is
            // the shared md, so calling digest() here both gives the result and resets it.
            byte[] result = dis.getMessageDigest().digest();

            return ByteUtil.bytesToHexString(result).toLowerCase();

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (null != fis) fis.close();
                fis = null;
            }
            catch (IOException e) {
                e.printStackTrace();
                fis = null;
            }
            try {
                if (null != dis) dis.close();
                dis = null;
            }
            catch (IOException e) {
                e.printStackTrace();
                dis = null;
            }
        }
        // Reached only after one of the exceptions above has been caught and printed.
        return null;
    }

    /**
     * 功能说明:md5计算
     * 
     * @param f
     * @return
     */
    public static synchronized String md5(File f) {

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(f);
            byte[] buffer = new byte[100 * 1024];
            int length = -1;
            long loopCount = 0;
            // Each read adds only the bytes actually returned. For example, a 250,000-byte file
            // takes at least three reads, so loopCount is at least 3.
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
                loopCount++;
            }
            logger.debug("read file to buffer loopCount:" + loopCount);
            byte[] bytes = md.digest();

            return ByteUtil.bytesToHexString(bytes).toLowerCase();

        }
        catch (FileNotFoundException e) {
            logger.error("md5 file " + f.getAbsolutePath() + " failed:" + e.getMessage());
            return null;
        }
        catch (IOException e) {
            logger.error("md5 file " + f.getAbsolutePath() + " failed:" + e.getMessage());
            return null;
        }
        finally {
            try {
                if (null != fis) fis.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 功能说明:apache中处理md5的工具类/调用jdk
     * 
     * @param target
     * @return
     */
    public static String md5(String target) {

        // DigestUtils.md5Hex hashes the string's bytes with its own digest; the result is
        // lowercased the same way as the other methods.
        return (DigestUtils.md5Hex(target)).toLowerCase();
    }

    public static void main(String[] args) {

        long b = System.currentTimeMillis();
        System.out.println(
                md5(new File("C:/Sample/123sdfasdfa234-dsf.txt")));
        long e = System.currentTimeMillis();
        // Integer division truncates, so 1,999 ms prints as "time:1s".
        System.out.println("time:" + (e - b) / 1000 + "s");
    }
}
