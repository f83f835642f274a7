/*
 * Holds a service result as a single map containing status, msg and model entries plus any
 * attributes copied from the service response, and writes that map as a JSON object to the servlet
 * response. The constructor is private, so instances come only from the two factory methods. The
 * getters and setters read and write that same map under fixed keys.
 */
package com.zaldavan.sword.web.controller.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.web.response.AbsSwordResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * service返回对象数据业务类，封装了service最终的返回逻辑。
 */
public class SwordResponseData implements ISwordResponseData {

    private final static SwordLogUtils logger = SwordLogUtils.getLogger(SwordResponseData.class);

    private Map<String,Object> dataMap = null;

    private String KEY_STATUS = "status";

    private String KEY_MSG = "msg";

    private String KEY_MODEL = "model";

    private SwordResponseData(){
        this.dataMap = new HashMap<>();
    }

    /**
     * 默认实例化方法
     * @return
     */
    public static ISwordResponseData createSwordResponseData(){
        ISwordResponseData data = new SwordResponseData();
        // The defaults are status 200 and an empty message. The model key is present with a null
        // value, which WriteMapNullValue still emits as model:null.
        data.setStatus(ISwordResponseData.STATUS_SUCCESS);
        data.setMsg(ISwordResponseData.DEFAULT_MSG);
        data.setModel(null);
        return data;
    }

    /**
     * 根据业务逻辑实例化方法
     * @param response
     * @return
     */
    public static ISwordResponseData createSwordResponseData(AbsSwordResponse response){
        ISwordResponseData data = new SwordResponseData();
        data.setStatus(response.getStatus());
        data.setMsg(response.getMsg());
        // Attributes are copied after status, msg and model are set, so an attribute with one of
        // those names overrides the value just stored; for example, an attribute msg of ok wins
        // over the response's own msg.
        data.setModel(response.getModel());
        @SuppressWarnings("unchecked")
        Map<String, Object> resMap = response.getAttributeMap();
        ((SwordResponseData) data).dataMap.putAll(resMap);
        return data;
    }




    /**
     * 获取返回状态
     *
     * @return
     */
    public String getStatus() {
        // If the attribute copy stored a value that is not a String under status, this cast throws
        // ClassCastException.
        return (String)this.dataMap.get(KEY_STATUS);
    }

    /**
     * 获取返回提示
     *
     * @return
     */
    public String getMsg() {
        return (String)this.dataMap.get(KEY_MSG);
    }

    /**
     * 获取model对象
     *
     * @return
     */
    public Object getModel() {
        return this.dataMap.get(KEY_MODEL);
    }

    /**
     * 设置返回状态status
     *
     * @param status
     */
    public void setStatus(String status) {
        this.dataMap.put(KEY_STATUS,status);
    }

    /**
     * 设置返回消息提示
     *
     * @param msg
     */
    public void setMsg(String msg) {
        this.dataMap.put(KEY_MSG,msg);
    }

    /**
     * 设置model对象
     *
     * @param model
     */
    public void setModel(Object model) {
        this.dataMap.put(KEY_MODEL,model);
    }

    /**
     * 处理在sword中返回的数据并且以json字符串的形式传回前台
     *
     * @throws IOException
     *
     */
    @Override
    public void writeToPage(HttpServletResponse response) throws IOException {
        // Unlike the base controller's helper, this declares text/javascript. The JSON settings
        // and the 10000-character log limit are the same.
        response.setContentType("text/javascript;charset=UTF-8");
        PrintWriter out = response.getWriter();

        //使私有属性值为null时也能被传到前台,转成String字符串，处理过程中可能出异常
        String jsonObj = JSON.toJSONString(this.dataMap, SerializerFeature.WriteDateUseDateFormat,SerializerFeature.WriteMapNullValue);
        if(jsonObj.length() <= 10000){
            logger.debug("后台将处理的数据转化为json字符串传回前台：{}",jsonObj);
        }else{
            String subJsonObj = jsonObj.substring(0,10000);
            logger.debug("后台将处理的数据转化为json字符串过长，截取前10000个字符显示：{}",subJsonObj);
        }
        out.write(jsonObj);
        out.flush();
        out.close();
    }

}
