/*
 * Base class for controllers, which handle a servlet request in doAction. It offers a helper that
 * serializes any object to JSON, keeping null-valued entries and formatting dates, and writes the
 * result as the whole text/plain body.
 */
package com.zaldavan.sword.web.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbsSwordController {

	private final static SwordLogUtils logger = SwordLogUtils
	.getLogger(AbsSwordController.class);

	public abstract void doAction(HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	/**
	 * 后台处理完毕后,将数据以json字符串的形式传回前台,默认的ajax请求处理逻辑
	 * @param response 返回页面对象
	 * @param data 要传回前台的javabean对象
	 * @throws IOException 异常对象
	 */
	public void writeToPage(HttpServletResponse response,Object data) throws IOException {
		response.setContentType("text/plain;charset=UTF-8");
        PrintWriter out = response.getWriter();

        //使私有属性值为null时也能被传到前台
        String jsonObj = JSON.toJSONString(data,SerializerFeature.WriteDateUseDateFormat,SerializerFeature.WriteMapNullValue);
        //对日志中打印的jsondata字符串进行限制，超过10000个字符只打印前10000个字符
        if(jsonObj.length() <= 10000){
            logger.debug("后台将处理的数据转化为json字符串传回前台：{}",jsonObj);
        }else{
            // Only the logged copy is cut to its first 10000 characters; the full string is still
            // written to the response.
            String subJsonObj = jsonObj.substring(0,10000);
            logger.debug("后台将处理的数据转化为json字符串过长，截取前10000个字符显示：{}",subJsonObj);
        }


        out.write(jsonObj);
        out.flush();
        // Closing the writer ends the response, so nothing else can be written to it after this
        // call.
        out.close();
	}
}
