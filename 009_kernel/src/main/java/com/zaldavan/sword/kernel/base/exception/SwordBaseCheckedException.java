/*
 * Builds a checked exception whose message is composed during construction. A message key and an
 * error code are each looked up in the exception manager and filled with optional parameters. The
 * constructors also record the servers the current request passed through: they copy them from a
 * wrapped exception of this type, or else read them from the server context session. They also
 * drop wrapped exceptions of this type out of the cause chain. filterStackTrace renders the
 * message, the session id, the servers and the stack frames as one string and recurses into
 * children added with addException; the print methods and getExceptionStackInfo reuse that text.
 */
package com.zaldavan.sword.kernel.base.exception;

import com.zaldavan.sword.kernel.platform.SwordComponentRef;
import com.zaldavan.sword.kernel.platform.SwordServerContext;
import com.zaldavan.sword.kernel.platform.component.utils.TemplateUtils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * SWORD提供的平台基础异常
 *
 * <p>
 * 本异常扩充了标准异常的功能：<BR/>
 * 1.本异常可以根据异常编码到<B>异常信息描述配置文件</B>中读取详细的一段可读的异常信息显示给用户（需
 * 要调用系统提供的异常动态信息管理功能组件修改此异常信息描述配置文件方式）<BR/>
 * 2.本异常可以封装一些系统动态的输入输出信息，以方便维护人员迅速了解详细的异常状况<BR/>
 * 3.本异常可以显示在应用程序服务器端执行的程序中所有异常上下文信息<BR/>
 * 4.本异常可以显示应用程序中所有异常栈中的层次信息，避免显示到异常真正产生原因掩盖在大量的程序异常堆栈中<BR/>
 * </p>
 *
 */
public class SwordBaseCheckedException extends Exception implements ISwordBaseException
{
    private static final long serialVersionUID = 4540849704711249641L;
    /**
     * This shared default is copied into each new instance's message field during construction, so
     * changing it affects only exceptions created afterwards.
     */
    private static String defaultPlatfromMessageCode;

    private String code            = null;
    /**
     * Starts as the platform default, and constructors that take a message override it.
     * processMessage then replaces it with the composed text that getMessage returns.
     */
    private String message         = defaultPlatfromMessageCode;
    /**
     * getExceptionStackInfo fills this cache; once it is set, filterStackTrace returns it
     * unchanged.
     */
    private String stackInfo       = null;
    /**
     * Child exceptions; null until the first addException call.
     */
    private List<SwordBaseCheckedException> exceptions   = null;
    /**
     * Transient, so it is null after deserialization; the message has already been composed from
     * it by then.
     */
    private transient Map<String, Object>   parameters   = null;
    private List<String> serverNames   = new ArrayList<String>(5);
    
    /**
     * 基础异常构造函数
     * @param code 异常编码
     */
    public SwordBaseCheckedException(String code){
        // Throwable keeps the code as its own detail message, but getMessage is overridden to
        // return the composed text. No cause is set here, so callers may still call initCause
        // once.
        super(code);
        this.code = code;
        addServerName();
        processMessage();
    }

    /**
     * 基础异常构造函数
     * @param code 异常编码
     * @param ex 本异常依赖的前一异常
     */
    public SwordBaseCheckedException(String code, Throwable ex){
        super(code);
        this.initCause(ex);
        this.code = code;
        // A wrapped exception of this type already carries the request's server path, so its names
        // are copied instead of reading the session again.
        if (ex instanceof SwordBaseCheckedException)
        {
            SwordBaseCheckedException swordEx = (SwordBaseCheckedException)ex;
            serverNames.addAll(swordEx.getServerNames());
        }
        else
            addServerName();
        processMessage();
    }

    /**
     * 基础异常构造函数
     * @param code 异常编码
     * @param message 异常信息描述
     * @param ex 本异常依赖的前一异常
     */
    public SwordBaseCheckedException(String code, String message, Throwable ex){
        super(code);
        this.code = code;
        // The explicit message replaces the platform default and serves as a lookup key in
        // processMessage.
        this.message = message;
        if (ex instanceof SwordBaseCheckedException)
        {
            SwordBaseCheckedException swordEx = (SwordBaseCheckedException)ex;
            serverNames.addAll(swordEx.getServerNames());
        }
        else
            addServerName();
        this.initCause(ex);
        processMessage();
    }

    /**
     * 基础异常构造函数
     * @param code 异常编码
     * @param parameters 异常动态信息
     */
    public SwordBaseCheckedException(String code, Map<String, Object> parameters){
        super(code);
        this.code = code;
        // Parameters must be assigned before processMessage, which fills templates from them.
        this.parameters = parameters;
        addServerName();
        processMessage();
    }

    /**
     * 基础异常构造函数
     * @param code 异常编码
     * @param message 异常信息描述
     * @param parameters 异常动态信息
     */
    public SwordBaseCheckedException(String code, String message, Map<String, Object> parameters){
        super(code);
        this.code = code;
        this.message = message;
        this.parameters = parameters;
        addServerName();
        processMessage();
    }

    /**
     * 基础异常构造函数
     * @param code 异常编码
     * @param parameters 异常动态信息
     * @param ex 本异常依赖的前一异常
     */
    public SwordBaseCheckedException(String code, Map<String, Object> parameters, Throwable ex){
        super(code);
        this.code = code;
        this.parameters = parameters;
        if (ex instanceof SwordBaseCheckedException)
        {
            SwordBaseCheckedException swordEx = (SwordBaseCheckedException)ex;
            serverNames.addAll(swordEx.getServerNames());
        }
        else
            addServerName();
        this.initCause(ex);
        processMessage();
    }

    /**
     * 基础异常构造函数
     * @param code 异常编码
     * @param message 异常信息描述
     * @param parameters 异常动态信息
     * @param ex 本异常依赖的前一异常
     */
    public SwordBaseCheckedException(String code, String message, Map<String, Object> parameters, Throwable ex){
        super(code);
        this.code = code;
        this.message = message;
        this.parameters = parameters;
        if (ex instanceof SwordBaseCheckedException)
        {
            SwordBaseCheckedException swordEx = (SwordBaseCheckedException)ex;
            serverNames.addAll(swordEx.getServerNames());
        }
        else
            addServerName();
        this.initCause(ex);
        processMessage();
    }
    
    /**
     * 实现了堆栈跟踪信息的集中
     */
    @Override
    public synchronized Throwable initCause(Throwable cause) {
        // Throwable lets the cause be set only once; a second call, or a call after a constructor
        // has set it, throws IllegalStateException.
        if (!(cause instanceof SwordBaseCheckedException)) {
            super.initCause(cause);
        } else { //对于SwordBaseCheckedException，需要将本身的内容加入
            // Wrappers of this type are skipped, and recursion follows their causes. If this wraps
            // B and B's cause is an IOException, that IOException becomes this exception's cause.
            SwordBaseCheckedException ex = (SwordBaseCheckedException)cause;
            if (ex.getCause() != null) { //取其cause
                this.initCause(ex.getCause());
            } else {
                // The innermost wrapper has no cause, so the cause stays null and that wrapper's
                // stack trace is taken over, so the report points to where that wrapper was
                // created.
                super.initCause(null);
                this.setStackTrace(ex.getStackTrace());
            }

        }
        // Returns the resolved cause, which can differ from the argument.
        return super.getCause();
    }

    /**
     * Replaces the whole composed message without running processMessage again.
     */
    public void setMessage(String message)
    {
        this.message = message;
    }
    /**
     * 返回此异常的编码。
     * @return 此异常的编码
     */
    public String getCode(){
        return this.code;
    }

    /**
     * 设置异常编码
     * @param codeName 异常编码
     */
    public void setCode(String codeName){
        // Only the code changes. The message composed during construction still shows the old
        // code, while equals and hashCode follow the new one.
        this.code = codeName;
    }

    /**
     * 返回对此异常的描述，拼接了异常消息来源和异常代码的描述信息
     * @return 此异常的详细消息字符串。
     */
    public String getMessage(){
        return this.message;
    }
    /**
     * 通过异常信息管理组件查询消息来源和异常编码对应的描述信息，组合成异常消息
     */
    private void processMessage()
    {
        // Read from a shared static reference. When it is null, both the message key and the code
        // are used as raw text.
        ISwordExceptionManagerMXBean exceptionManager = SwordComponentRef.exceptionManager;
        String exceptionMsg = null;
        StringBuilder str = new StringBuilder();

        //在消息来源中找出描述信息，根据动态参数填充
        if(this.message!=null){
            exceptionMsg = exceptionManager!=null?exceptionManager.queryExceptionInfo(this.message):null;
            if( exceptionMsg != null )
            {
                // Parameters are applied only to text found in the manager, never to a raw
                // message.
                if(parameters!=null&&!parameters.isEmpty())
                    exceptionMsg = TemplateUtils.generateString(exceptionMsg,parameters);
                str.append(exceptionMsg).append('\n');
            }
            else
            {
                str.append(this.message).append('\n');
            }
        }

        //在异常代码中找出描述信息，根据动态参数填充
        exceptionMsg = exceptionManager!=null?exceptionManager.queryExceptionInfo(this.code):null;
        if(exceptionMsg==null){
            exceptionMsg = this.code;
        }
        else{
            // A found entry is prefixed with its code, so code E01 with entry text T gives E01:T.
            exceptionMsg = this.code + ":" + exceptionMsg ;
        }
        // Unlike the message part, the code part is filled with parameters even when it is just
        // the raw code.
        if(parameters!=null&&!parameters.isEmpty())
            exceptionMsg = TemplateUtils.generateString(exceptionMsg,parameters);
        str.append(exceptionMsg);
        // This overwrites the message key, so the key itself is no longer available after
        // construction.
        this.message = str.toString();
    }

    /**
     * 返回过滤后主线程以及相关异常堆栈跟踪信息
     * @return 主线程以及相关异常堆栈跟踪信息
     */
    public String getExceptionStackInfo()
    {
        // Because of this cache, child exceptions added after the first call no longer appear in
        // the returned text.
        if(stackInfo==null)
            stackInfo = filterStackTrace();
        return stackInfo;
    }

    /**
     * 将此 throwable 以及它的跟踪输出到指定的 PrintWriter。
     * 此异常自上而下的信息在filterStackTrace()中已经整理
     * @param writer 要用于输出的 PrintWriter
     */
    public void printStackTrace(PrintWriter writer)
    {
        String msg = filterStackTrace();
        // Locking the writer keeps this output together relative to other code that locks the same
        // writer.
        synchronized (writer)
        {
            writer.println(msg);
        }
    }

    /**
     * 将此 throwable 以及它的跟踪输出到指定的 PrintStream。
     * 此异常自上而下的信息在filterStackTrace()中已经整理
     * @param stream 要用于输出的 PrintStream
     */
    public void printStackTrace(PrintStream stream)
    {
        String msg = filterStackTrace();
        synchronized (stream)
        {
            stream.println(msg);
        }
    }

    /**
     * 返回过滤器关键字，过滤器关键字用来指明哪些异常堆栈信息需要保留
     * @return 过滤器关键字
     */
    String getFilter()
    {
        // Null turns frame filtering off; subclasses in this package override it to name the class
        // prefix to keep.
        return null;
    }

    /**
     * 过滤异常堆栈信息，并将所有异常以及本异常的堆栈信息组合在一个字符串中
     * @return 过滤后的异常堆栈信息
     */
    public String filterStackTrace()
    {
        // Only getExceptionStackInfo stores the cache, so until it is called, each call here
        // rebuilds the text.
        if( stackInfo != null)
            return stackInfo;

        StringBuffer exMsg = new StringBuffer(getClass().getName()+": ").append(getMessage());
 		// The session id is read when the text is built, not when the exception was created.
 		exMsg.append("\n本次请求会话ID:").append(SwordServerContext.getSession().getSessionId());
        // When children exist, only their traces are listed, each built recursively, and this
        // exception's own servers and frames are left out; reverseInfo changes the order of the
        // children.
        if (exceptions != null && ! exceptions.isEmpty())
        {
            for (SwordBaseCheckedException ex : exceptions)
                exMsg.append("\n").append(ex.filterStackTrace());
        }
        else
            getExceptionStackMessage(exMsg);

        return exMsg.toString();
    }

    /**
     * 将本异常的堆栈信息组合在一个StringBuffer中
     * @param exMsg 存放本异常的堆栈信息
     */
    private void getExceptionStackMessage(StringBuffer exMsg)
    {
        boolean doFilter = false;
        String filter = getFilter();
         exMsg.append("\n本次请求经过的应用服务器:");
        for(String serverName:serverNames){
            exMsg.append("\n\t").append(serverName);
        }
       exMsg.append("\n异常堆栈信息：");
        StackTraceElement[] stes = this.getStackTrace();
        // When a cause exists, its frames and toString replace this exception's own frames, so the
        // trace shows where the underlying failure arose.
        if(getCause()!=null){
            stes = getCause().getStackTrace();
            exMsg.append("\n").append(getCause());
        }
        // Filtering turns on only when a filter is set and the top frame's class starts with it;
        // otherwise every frame is printed.
        if( filter != null && stes[0].getClassName().startsWith(filter))
            doFilter = true;
        for (StackTraceElement ste : stes)
        {
            String clazz = ste.getClassName();
            // With filtering on, only frames matching the filter or starting with com.zaldavan.sword
            // are kept.
            if(!doFilter||clazz.startsWith(filter)||clazz.startsWith("com.zaldavan.sword"))
          {
            // Each kept frame becomes a tab-indented line of the form at class.method(file :
            // line).
            exMsg.append("\n\tat ")
                .append(clazz);
            exMsg.append(".")
                .append(ste.getMethodName())
                .append("(")
                .append(ste.getFileName())
                .append(" : ")
                .append(ste.getLineNumber())
                .append(")") ;
       }
        }
    }

    /**
     * 返回服务器名称列表
     * @return 服务器名称列表
     */
    public List<String> getServerNames()
    {
        // Returns the internal list itself, so changes made by a caller affect this exception.
        return serverNames;
    }

    /**
     * 将当前请求经过的服务器名称加入到列表中
     */
    private void addServerName()
    {
        // Copies the session's server names in order; a null array adds nothing.
        String[] servers = SwordServerContext.getSession().getServers();
        if( servers == null)
            return;
        for(int i=0;i<servers.length;i++){
            serverNames.add(servers[i]);
        }
    }

    /**
     * 根据异常编码比较两个异常是否相等
     *
     * @param obj 另外一异常
     * @return 异常是否相等
     */
    public boolean equals(Object obj)
    {
        // Equality depends only on the code, so two exceptions with the same code but different
        // messages, parameters or causes are equal.
        if(!(obj instanceof SwordBaseCheckedException))
            return false;
        return this.code.equals(((SwordBaseCheckedException)obj).code);
    }

    /**
     * 取得本异常的编码值的哈希数
     */
    public int hashCode()
    {
        // Mirrors equals: equal codes give equal hashes, and a null code hashes to -1.
        if(this.code == null)
            return -1;
        return this.code.hashCode();
    }

    /**
     * 将另外一个异常对象加入到异常列表中
     * @param ex 一个异常对象
     */
    public synchronized void addException(SwordBaseCheckedException ex)
    {
        // The method is synchronized, so concurrent adds cannot create two lists or lose an entry.
        if( exceptions == null )
            exceptions = new LinkedList<SwordBaseCheckedException>();
        exceptions.add(ex);
    }

    /**
     * 取得此异常对象内部所封装的所有异常
     * @return 内部所封装的所有异常
     */
    public List<SwordBaseCheckedException> getAllExceptions()
    {
        // Null until addException is first called; after that, the internal list itself.
        return exceptions;
    }

    /**
     * 取得与异常关联的动态信息
     * @return 与异常关联的动态信息
     */
    public Map<String, Object> getParameters()
    {
        return parameters;
    }

    /**
     * Static and shared; it affects only instances created after the call.
     */
    public static void setDefaultPlatformMessageCode(String defaultPlatformMessageCode)
    {
        defaultPlatfromMessageCode = defaultPlatformMessageCode;
    }

    public static String getDefaultPlatformMessageCode(){
        return defaultPlatfromMessageCode;
    }

    /**
     * Does nothing; the constructors collect the server names.
     */
    public void addThisServerName()
    {
    }

    /**
     * 按时间倒序方式重新排列内部异常列表
     */
    public synchronized void reverseInfo()
    {
        // Reverses the list in place, so later filterStackTrace output lists the children in the
        // new order unless the text is already cached.
        if (exceptions != null)
            Collections.reverse(exceptions);
    }
}
