/*
 * A checked exception that turns a numeric code into a readable message and a formatted report.
 * Construction splits the code into project and module parts and copies the session's server list.
 * It then resolves the message from the exception manager, falling back to the bare code and
 * stopping the platform in develop mode, applies infoParams as a template, and may register itself
 * in the application context. filterStackTrace builds the report text, stackInfo caches it, and
 * both printStackTrace overrides print it.
 */
package com.zaldavan.sword.core.kernel.base.exception;

import com.zaldavan.sword.core.kernel.base.component.SwordPlatformConstrants;
import com.zaldavan.sword.core.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.core.kernel.platform.SwordPlatformManager;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.SwordSession;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordSessionUtils;
import com.zaldavan.sword.utils.templateUtils.TemplateUtils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Sword 系统的可捕获异常父类
 */
public class SwordBaseCheckedException extends Exception implements
        ISwordBaseException {
    /**
     * These divisors split the code by decimal position. For 12345678, projectCode = 12345678 /
     * 1000000 = 12 and moudleCode = 12345678 / 10000 % 100 = 1234 % 100 = 34.
     */
    private static final int SWORD_NUMBER_OF_MILLION = 1000 * 1000;
    private static final int SWORD_NUMBER_OF_TEN_THOUSAND = 1000 * 10;
    private static final int SWORD_NUMBER_OF_ONE_HUNDRED = 100;
    // 日志工具类
    private static final SwordLogUtils log = SwordLogUtils
            .getLogger(SwordBaseCheckedException.class);

    private static final long serialVersionUID = 4540849704711249641L;

    // 异常码
    private int code;

    /**
     * Child exceptions, created lazily by addException. The list stays null until the first add,
     * so getAllExceptions can return null.
     */
    private List<ISwordBaseException> exceptions;

    // 异常异常信息
    private static String defaultPlatfromMessageCode;

    // 异常参数
    private transient Map<String, Object> infoParams;

    private int moudleCode;

    // 错误详细信息
    private String message;

    private Map<String, Object> parameters;

    private int projectCode;

    /**
     * This is filled once at construction from the session's server list, and reverseInfo may swap
     * it with a cause's list.
     */
    private List<String> serverNames = new ArrayList<String>(3);

    /**
     * Cached report text. setCode and setMessage clear it so the next rendering picks up the new
     * message.
     */
    private String stackInfo;

    /**
     * Captured at creation and used for the elapsed time shown in the report.
     */
    private final long time = System.currentTimeMillis();

    /**
     * 异常初始化
     */
    private void initClass(int code) {
        // code must be assigned before processCode reads it. Constructors that take infoParams
        // assign them before calling here so the template step sees them.
        this.code = code;
        this.projectCode = this.code / SWORD_NUMBER_OF_MILLION;
        this.moudleCode = this.code / SWORD_NUMBER_OF_TEN_THOUSAND
                % SWORD_NUMBER_OF_ONE_HUNDRED;
        addServerName();
        processCode();
        indexThis();
    }

    /**
     * 带异常码的异常构造函数
     */
    public SwordBaseCheckedException(int code) {
        // Throwable's own message is the code as text, but the overridden getMessage returns the
        // resolved message field instead.
        super(String.valueOf(code));
        initClass(code);
    }

    public SwordBaseCheckedException(int code, Throwable cause) {
        super(String.valueOf(code));
        initClass(code);
        // initCause is legal here because super(String) leaves the cause unset, and Throwable
        // allows initCause only once.
        this.initCause(cause);
    }

    /**
     * 重载的异常构造函数 放入了infoParams 变量
     */
    public SwordBaseCheckedException(int code, Map<String, Object> infoParams) {
        super(String.valueOf(code));
        this.infoParams = infoParams;
        initClass(code);
    }

    /**
     * 重载的异常构造函数 放入了 infoParams 变量和外层抛出异常
     */
    public SwordBaseCheckedException(int code, Map<String, Object> infoParams,
            Throwable cause) {
        super(String.valueOf(code));
        this.infoParams = infoParams;
        initClass(code);
        this.initCause(cause);
    }

    /**
     * 填充异常信息
     */
    private void processCode() {
        // 获得异常管理工具次类
        String exceptionMsg = SwordComponentRef.exceptionManager == null ? null
                : SwordComponentRef.exceptionManager.queryExceptionInfo(String
                        .valueOf(this.code));
        // Null comes back when no exception manager is registered or the code has no entry. In
        // develop mode this also stops the platform.
        if (null == exceptionMsg) {
            // 开发模式下的错误信息的打印
            if (SwordServerContext.isDevelopMode()) {
                log.error("在配置文件中未找到异常码：" + this.code);
                SwordPlatformManager.stopPlatform();
            }
            // 产品模式下的错误信息的打印
            if (SwordServerContext.isProductMode()) {
                log.error("在配置文件中未找到异常码：" + this.code);
                // TODO:记日志？
            }
            // 测试模式下的错误信息的打印
            if (SwordServerContext.isTestMode()) {
                log.error("在配置文件中未找到异常码：" + this.code);
                // TODO:记日志？
            }
            // The fallback message is just the code, such as "1001". With the configured text "not
            // found", the other branch gives "1001:not found".
            exceptionMsg = String.valueOf(this.code);
        } else {
            exceptionMsg = String.valueOf(this.code) + ":" + exceptionMsg;
        }
        // Substitution runs on the whole "code:text" string, so placeholders in the configured
        // text are filled from infoParams.
        if (null != infoParams && !infoParams.isEmpty()) {
            exceptionMsg = TemplateUtils.generateString(exceptionMsg,
                    this.infoParams);
        }
        this.message = exceptionMsg;
    }

    protected void indexThis() {
        // This happens only in develop mode with the not-thrown check enabled, and the exception
        // is stored under a fixed key.
        if (SwordServerContext.isDevelopMode()
                && SwordServerContext.isCheckNotThrowException()) {
            SwordSessionUtils.putTempDataIntoApplicationContext(
                    "SwordNotThrowException", this);
        }
    }

    public void setCode(int code) {
        this.code = code;
        // Re-resolves the message for the new code and drops the cached report.
        processCode();
        stackInfo = null;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String msg) {
        this.message = this.code + msg;
        String exceptionMsg = msg;
        // Placeholders in msg are filled from infoParams only when that map is non-empty;
        // otherwise msg is kept as given.
        if (null != this.infoParams && !this.infoParams.isEmpty()) {
            exceptionMsg = TemplateUtils.generateString(exceptionMsg,
                    this.infoParams);
        }
        this.message = exceptionMsg;
        stackInfo = null;
    }

    // 得到栈调用信息
    public String getExceptionStackInfo() {
        // The report is built once and reused, so later session changes do not alter a report
        // already cached.
        if (stackInfo == null) {
            stackInfo = this.filterStackTrace();
        }
        return stackInfo;
    }

    // 获得调用链上的服务器名
    public List<String> getServerNames() {
        return serverNames;
    }

    // 添加产生异常的服务器名
    private void addServerName() {
        SwordSession session = SwordServerContext.getSession();
        // Server names are copied in session order, and the first one is later reported as the
        // current server.
        String[] serverNames = session.getServers();

        for (String serverName : serverNames)

            this.serverNames.add(serverName);
    }

    // synchronized 同步 add
    public synchronized void addException(ISwordBaseException e) {
        // Synchronized so two concurrent adds cannot both see null, each create a list, and lose
        // one child.
        if (this.exceptions == null) {
            this.exceptions = new LinkedList<ISwordBaseException>();
        }
        this.exceptions.add(e);
    }

    // 得到所有的异常产生
    public List<ISwordBaseException> getAllExceptions() {
        return this.exceptions;
    }

    // 获得参数
    final public Map<String, Object> getParameters() {
        return parameters;
    }

    // set 参数
    final public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    // 获得异常代子 静态代码
    public static String getDefaultPlatformMessageCode() {
        return defaultPlatfromMessageCode;
    }

    public static void setDefaultPlatformMessageCode(
            String defaultPlatformMessageCode) {
        defaultPlatfromMessageCode = defaultPlatformMessageCode;
    }

    // 反转信息
    public void reverseInfo() {
        Throwable cause = this.getCause();
        // Only a SwordBaseCheckedException cause is touched: it takes this exception's code and
        // message, and the two swap serverNames lists. Any other cause leaves everything
        // unchanged.
        if (cause != null && cause instanceof SwordBaseCheckedException) {
            SwordBaseCheckedException parent = (SwordBaseCheckedException) cause;
            // setCode first re-resolves the parent's message from the code. setMessage then
            // replaces it with this exception's already resolved text.
            parent.setCode(this.getCode());
            parent.setMessage(this.getMessage());
            List<String> sn = this.serverNames;
            this.serverNames = parent.serverNames;
            parent.serverNames = sn;
        }
    }

    public Type getType() {
        return Type.SYSTEM;
    }

    public long getTime() {
        return time;
    }

    // equals;
    public boolean equals(Object obj) {
        // Equality is by code alone, so two exceptions with code 1001 are equal whatever their
        // messages, causes or times. hashCode hashes the same code text to stay consistent with
        // this.
        if (!(obj instanceof SwordBaseCheckedException))
            return false;
        if (code == ((SwordBaseCheckedException) obj).code) {
            return true;
        }
        return false;
    }

    // hashCode
    public int hashCode() {
        return String.valueOf(code).hashCode();
    }

    public String filterStackTrace() {

        if (this.stackInfo != null)
            return this.stackInfo;
        StringBuffer exMsg = new StringBuffer(this.getClass().getName())
                .append(": ").append(this.message);

        exMsg.append("\r\n产品或项目异常码:").append(this.projectCode);
        exMsg.append("\r\n模块或组件异常码:").append(this.moudleCode);

        SwordSession session = SwordServerContext.getSession();

        String parentSessionId = session.getParentSessionId();
        String currentSessionId = session.getSessionId();

        exMsg.append("\r\n本次请求会话ID:").append(currentSessionId);

        // The parent id is added only when present and different from the current id. The
        // reference check skips equals in the common identical case.
        if (null != parentSessionId && parentSessionId != currentSessionId
                && !parentSessionId.equals(currentSessionId)) {
            exMsg.append(",本次请求的父会话ID:").append(parentSessionId);
        }

        // When child exceptions exist, their reports replace this exception's own servers, timing,
        // stack and causes. Those are rendered only when there are no children.
        if (this.exceptions != null && !this.exceptions.isEmpty()) {
            for (ISwordBaseException e : this.exceptions) {
                exMsg.append("\r\n 子异常:").append(e.filterStackTrace());
            }
        } else {
            this.getExceptionStackMessage(exMsg);
        }
        return exMsg.toString();
    }

    /**
     * 异常栈过滤包名，业务异常子类覆盖
     */
    protected String getFilter() {
        return null;
    }

    private void getExceptionStackMessage(StringBuffer exMsg) {
        boolean doFilter = false;
        String filter = this.getFilter();
        if (!serverNames.isEmpty()) {
            // The first server name is reported as the current server.
            exMsg.append("\r\n当前应用服务器:").append(serverNames.get(0));
            exMsg.append("\r\n本次请求经过的应用服务器:");
            for (String e : serverNames) {
                exMsg.append("\r\n\t").append(e);
            }
        }
        // Elapsed time is this exception's creation time minus the session start time; for
        // example, 1500 - 1200 = 300 ms.
        exMsg.append("\r\n当前服务器执行耗时(ms):")
                .append(time - SwordSessionUtils.getStartTime());
        exMsg.append("\r\n异常堆栈信息：");
        StackTraceElement stes[] = this.getStackTrace();
        // Filtering applies only when the top frame's class starts with filter. Frames outside
        // both filter and the sword package head are then dropped: with filter "biz.app", a
        // java.lang frame is skipped while biz.app.Order stays.
        if (filter != null && stes[0].getClassName().startsWith(filter)) {
            doFilter = true;
        }
        for (StackTraceElement ste : stes) {
            String clazz = ste.getClassName();
            if (doFilter && !clazz.startsWith(filter)
                    && !clazz.startsWith(SwordPlatformConstrants.SWORD_PACKAGE_HEAD)) {
                continue;
            }
            exMsg.append("\r\n\tat ").append(clazz).append(".")
                    .append(ste.getMethodName()).append("(")
                    .append(ste.getFileName()).append(" : ")
                    .append(ste.getLineNumber()).append(")");
        }

        Throwable cause = this.getCause();
        while (null != cause) {
            if (cause instanceof SwordBaseCheckedException) {
                // Sword causes render through their own filterStackTrace. Any other cause prints
                // its class, its message and its full, unfiltered stack.
                exMsg.append("\r\nCaused by: ").append(
                        ((SwordBaseCheckedException) cause).filterStackTrace());
            } else {
                exMsg.append("\r\nCaused by: ").append(cause.getClass().getName()).append(
                        " ").append(cause.getMessage());
                for (StackTraceElement ste : cause.getStackTrace()) {
                    exMsg.append("\r\n\tat ").append(ste.getClassName())
                            .append(".").append(ste.getMethodName())
                            .append("(").append(ste.getFileName()).append(" : ")
                            .append(ste.getLineNumber()).append(")");
                }
            }
            cause = cause.getCause();
        }

    }

    public void printStackTrace(PrintWriter s) {
        if (stackInfo == null) {
            stackInfo = this.filterStackTrace();
        }
        // Replaces Throwable's default output with the cached report. Locking on the writer keeps
        // the text from interleaving with other prints on it.
        synchronized (s) {
            s.println(stackInfo);
        }
    }

    public void printStackTrace(PrintStream s) {
        if (stackInfo == null) {
            stackInfo = this.filterStackTrace();
        }
        synchronized (s) {
            s.println(stackInfo);
        }
    }

}
