/*
 * Fetches the body of an HTTP resource through HttpURLConnection, optionally sending Basic
 * authentication. The constructors and setters fill instance fields, and urlConnection reads all
 * of them for each request. The body is returned as a string only when the status equals the
 * configured expected code (200 by default). Any other status, or an IOException, gives null, and
 * the exception is logged rather than thrown.
 */
package com.zaldavan.sword.monitor.servermonitor.util;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.Base64;

public class SwordURLConnection {
    private static final SwordLogUtils logger = SwordLogUtils
            .getLogger(SwordURLConnection.class);
    public static final String CONTENTTYPE = "Content-Type";
    public static final String CONTENT = "application/x-www-form-urlencoded";
    public static final int RESPONSECODE = 200;
    public static final int TIMEOUT = 5000;
    private static final String GET = "GET";
    private static final String POST = "POST";
    private String URL = null;
    private String passWord = null;
    private String userName = null;
    private String urlForm = null;
    private int timeout = 0;
    private String conntent = null;
    private int responseCode = 0;
    private String contentType = null;

    // 初始化提交方式、请求超时时间、请求内容类型、响应状态码
    public SwordURLConnection(String url, String userName, String passWord) {
        this.URL = url;
        this.userName = userName;
        this.passWord = passWord;
        this.urlForm = SwordURLConnection.GET;
        this.timeout = SwordURLConnection.TIMEOUT;
        this.responseCode = SwordURLConnection.RESPONSECODE;
        this.conntent = SwordURLConnection.CONTENT;
        this.contentType = SwordURLConnection.CONTENTTYPE;
    }

    // 初始化提交方式、请求超时时间、请求内容类型、响应状态码
    public SwordURLConnection(String url) {
        // Leaves userName and passWord null, so no Authorization header is sent unless both are
        // set later through the setters.
        this.URL = url;
        this.urlForm = SwordURLConnection.GET;
        this.timeout = SwordURLConnection.TIMEOUT;
        this.responseCode = SwordURLConnection.RESPONSECODE;
        this.conntent = SwordURLConnection.CONTENT;
        this.contentType = SwordURLConnection.CONTENTTYPE;
    }

    public String urlConnection() {
        Base64.Encoder encode = null;
        String enCode = null;
        String result = null;
        HttpURLConnection conn = null;

        // Both credentials must be non-null. If either is missing, enCode stays null and the
        // header is skipped.
        if (this.userName != null && this.passWord != null) {
            StringBuilder uAndP = new StringBuilder(this.userName).append(":")
                    .append(this.passWord);
            encode = Base64.getEncoder();
            // For example, "a" and "b" become "a:b", which encodes to "YTpi". getBytes uses the
            // platform default charset.
            enCode = encode.encodeToString(uAndP.toString().getBytes());
        }
        URL location = null;
        try {
            location = new URL(this.URL);

            conn = (HttpURLConnection) location.openConnection();
            if (enCode != null) {
                conn.setRequestProperty("Authorization", "Basic " + enCode);
            }
            conn.setDoInput(true);
            conn.setRequestMethod(this.urlForm);
            conn.setUseCaches(false);
            // The same timeout applies to connecting and to each read of the body.
            conn.setConnectTimeout(this.timeout);
            conn.setReadTimeout(this.timeout);
            // The header name comes from contentType and its value from conntent. With the
            // defaults this sends Content-Type: application/x-www-form-urlencoded.
            conn.setRequestProperty(this.contentType, this.conntent);
            conn.connect();

            // Any other status, such as 404, skips reading the body and falls through to return
            // null.
            if (conn.getResponseCode() == this.responseCode) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies the stream 1024 bytes at a time until read returns -1 at end of stream.
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                // Decodes the bytes with the platform default charset.
                result = baos.toString();
                baos.close();
                is.close();
                return result;
            }
        } catch (IOException e) {
            // The exception is wrapped with a numeric code and only logged. result is still null,
            // so callers see null.
            logger.error("url连接出错", new SwordBaseCheckedException(
                    2001010005, e));
        }
        return result;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String uRL) {
        URL = uRL;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUrlForm() {
        return urlForm;
    }

    /**
     * This value is passed to setRequestMethod. A method name HttpURLConnection rejects raises
     * ProtocolException, an IOException, so the call returns null.
     */
    public void setUrlForm(String urlForm) {
        this.urlForm = urlForm;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * In milliseconds. Zero means no timeout, and a negative value makes setConnectTimeout throw
     * IllegalArgumentException, which urlConnection does not catch.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getConntent() {
        return conntent;
    }

    public void setConntent(String conntent) {
        this.conntent = conntent;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Sets the only status code for which urlConnection returns the body.
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

}
