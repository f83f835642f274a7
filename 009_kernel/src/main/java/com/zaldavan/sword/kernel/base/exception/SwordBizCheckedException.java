/*
 * Business-domain variant of the base exception. Each constructor passes a shared domain default
 * as the message key, and the frame filter comes from the server context, so filtered traces keep
 * only matching and platform frames.
 */
package com.zaldavan.sword.kernel.base.exception;

import com.zaldavan.sword.kernel.platform.SwordServerContext;

import java.util.Map;

/**
 *
 * <p>针对业务领域提供的异常</p>
 * <ul>
 *   <li>通过Filter机制，将与本业务领域代码无关的Java代码屏蔽，但保留本业务领域代码</li>
 *   <li>显示SwordServerContext中保留的本次请求标识Session Id</li>
 * </ul>
 */
public class SwordBizCheckedException extends SwordBaseCheckedException {

    private static final long serialVersionUID = -7926728004903781662L;

    private static String defaultDomainMessageCode;

    public SwordBizCheckedException(String code){
        // The cast selects the constructor that takes a cause rather than the one that takes a
        // parameter map; with a null cause, server names are read from the session.
        super(code,defaultDomainMessageCode,(Throwable)null);
    }

    public SwordBizCheckedException(String code, Throwable ex){
        super(code,defaultDomainMessageCode, ex);
    }

    public SwordBizCheckedException(String code, Map<String,Object> parameters) {
        super(code,defaultDomainMessageCode, parameters);
    }

    public SwordBizCheckedException(String code,Map<String,Object> parameters, Throwable ex){
        super(code,defaultDomainMessageCode, parameters, ex);
    }

    /**
     * 返回业务对象代码的关键字值，用来识别哪些异常堆栈信息需要保留。
     */
    String getFilter()
    {
        // A null result leaves filtering off.
        return SwordServerContext.getBizExceptionFilter();
    }

    /**
     * Static and shared, so only exceptions created afterwards use the new key.
     */
    public static void setDefaultDomainMessageCode(String defaultDomainMessageCode){
        SwordBizCheckedException.defaultDomainMessageCode = defaultDomainMessageCode;
    }

    public static String getDefaultDomainMessageCode(){
        return defaultDomainMessageCode;
    }
}
