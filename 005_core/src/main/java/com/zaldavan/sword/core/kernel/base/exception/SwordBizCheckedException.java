/*
 * Checked exception for business, application-level errors. Its constructors pass the code, an
 * optional parameter map and an optional cause straight to SwordBaseCheckedException. getType
 * always reports APPLICATION, and getFilter reads the business exception filter from
 * SwordServerContext on each call.
 */
package com.zaldavan.sword.core.kernel.base.exception;

import com.zaldavan.sword.core.kernel.platform.SwordServerContext;

import java.util.Map;

public class SwordBizCheckedException extends SwordBaseCheckedException {
    private static final long serialVersionUID = -7926728004903781662L;

    /**
     * Static, so one default domain message code is shared by every instance and thread; it stays
     * null until setDefaultDomainMessageCode is called.
     */
    private static String defaultDomainMessageCode;

    public SwordBizCheckedException(int code) {
        super(code);
    }

    public SwordBizCheckedException(int code, Throwable ex) {
        super(code, ex);
    }

    public SwordBizCheckedException(int code, Map<String, Object> parameters) {
        super(code, parameters);
    }

    public SwordBizCheckedException(int code, Map<String, Object> parameters, Throwable ex) {
        super(code, parameters, ex);
    }

    public String getFilter() {
        return SwordServerContext.getBizExceptionFilter();
    }

    /**
     * 设置应用域默认异常代码；
     * @param defaultDomainMessageCode
     */
    public static void setDefaultDomainMessageCode(String defaultDomainMessageCode) {
        SwordBizCheckedException.defaultDomainMessageCode = defaultDomainMessageCode;
    }

    /**
     * 获取应用域默认异常代码；
     * @return
     */
    public static String getDefaultDomainMessageCode() {
        return defaultDomainMessageCode;
    }

    public Type getType() {
        return ISwordBaseException.Type.APPLICATION;
    }
}
