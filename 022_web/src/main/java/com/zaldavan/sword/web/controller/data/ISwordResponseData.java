package com.zaldavan.sword.web.controller.data;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * service返回对象数据业务接口，封装了service最终的返回逻辑。
 */
public interface ISwordResponseData {
	
	/**
	 * These constants are implicitly public static final; the status values are strings, not
	 * numbers.
	 */
	public static String STATUS_SUCCESS = "200";
	
	public static String STATUS_ERROR = "500";
	
	/**
	 * Used as the default message by SwordResponseData.createSwordResponseData().
	 */
	public static String DEFAULT_MSG = "";

	/**
	 * 获取返回状态
	 *
	 * @return
	 */
	public abstract String getStatus();

	/**
	 * 获取返回提示
	 * 
	 * @return
	 */
	public abstract String getMsg();
	
	/**
     * 获取model对象
     *
     * @return
     */
    public abstract Object getModel();

    /**
     * 设置返回状态status
     *
     * @param status
     */
    public abstract void setStatus(String status);

    /**
     * 设置返回消息提示
     *
     * @param msg
     */
    public abstract void setMsg(String msg);

    /**
     * 设置model对象
     *
     * @param model
     */
    public abstract void setModel(Object model);

    /**
     * 处理在sword中返回的数据并且以json字符串的形式传回前台
     *
     * @param response 返回页面对象
     * @throws IOException
     */
    public abstract void writeToPage(HttpServletResponse response) throws IOException;
}
