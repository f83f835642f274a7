/*
 * Builds the argument list for a named service from a web request, calls the service, and turns
 * any failure into a response with status 500. callService reads the service's metadata and
 * requires the declared return type to match SERVICE_RETURN_TYPE and one to three parameters. It
 * then fills each argument by its declared type name: String gets the URI parameter and
 * ISwordRequest the request itself. Arrays and lists get one bean per row of form data via
 * transport. Other types get a bean from form data, or from toVo or toListVo when the request
 * carries JSON. toVo and toListVo call each other to fill nested beans and lists through their
 * setters.
 */
package com.zaldavan.sword.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.platform.component.service.SwordServiceInfo;
import com.zaldavan.sword.core.kernel.utils.SwordBeanFactory;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.zaldavan.sword.core.kernel.utils.SwordServiceUtils;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadata;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadataFactory;
import com.zaldavan.sword.core.kernel.utils.clazz.MemberMeta;
import com.zaldavan.sword.utils.SwordDateUtils;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.request.SwordDefaultRequest;
import com.zaldavan.sword.web.response.AbsSwordResponse;
import com.zaldavan.sword.web.response.SwordDefaultResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SwordWebServiceUtil
{
    /**
     * service方法的Response返回值
     */
    private static final String SERVICE_RETURN_TYPE = "com.zaldavan.sword.web.response.ISwordResponse";

    /**
     * 日志
     */
    private static final SwordLogUtils logger = SwordLogUtils.getLogger(SwordWebServiceUtil.class);

    public static AbsSwordResponse callService(ISwordRequest iReq)
    {
        // When this is null, every bean and list argument is built from form parameters; otherwise
        // lists and plain beans come from this JSON object, while arrays still use form
        // parameters.
        JSONObject jsonObj = iReq.getJsonData();

        AbsSwordResponse res = null;

        String serviceName = iReq.getServiceName();
        try
        {
            logger.debug("SwordServiceUtil中从SwordRequest中获取service的name为" + serviceName);

            SwordServiceInfo info = SwordServiceUtils.getServiceInfo(serviceName);
            if (info == null)
            {
                logger.error("框架内找不到名称对应的service服务:" + serviceName);
                // 请求的serviceName 无效
                Map<String, Object> infoParams = new HashMap<>();
                infoParams.put("p0", serviceName);
                // Thrown inside the try, so like every check below it ends in the catch at the end
                // and yields a 500 response carrying the exception's message.
                throw new SwordBaseCheckedException(2000020001, infoParams);
            }
            // params holds each parameter's type name and paraType its generic Type; the loop
            // reads both at the same index i.
            String[] params = info.methodParametersforInject;

            String returnType = info.returnType;
            Type[] paraType = info.parameterGeneTypes;
            if (!SERVICE_RETURN_TYPE.equals(returnType))
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug(
                            "Service方法：" + serviceName + ",返回值类型：" + returnType + " 错误，必须是" + SERVICE_RETURN_TYPE);
                }
                throw new RuntimeException(
                        "Service方法：" + serviceName + ",返回值类型：" + returnType + " 错误，必须是" + SERVICE_RETURN_TYPE);
            }
            // A null or empty parameter list is refused, as is one with more than three entries.
            if (params == null || params.length < 1 || params.length > 3)
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Service方法：" + serviceName + ",参数个数 错误，必须是 1-3 个");
                }
                throw new RuntimeException("Service方法：" + serviceName + ",参数个数 错误，必须是 1-3 个");
            }

            Object[] methodParams = new Object[params.length];

            // 根据每个参数的类型构造service方法的入参
            for (int i = 0; i < params.length; i++)
            {
                String paramType = params[i];
                logger.debug("参数的类型为" + paramType);
                if ("java.lang.String".equals(paramType))
                {
                    // Every String parameter gets the same URI parameter value.
                    methodParams[i] = iReq.getURIParameter();
                    logger.debug("在SwordServiceUtil开始 注入的参数是String型数据结构" + methodParams[i]);
                }
                else if ("com.zaldavan.sword.web.request.ISwordRequest".equals(paramType))
                {
                    methodParams[i] = iReq;
                    logger.debug("在SwordServiceUtil开始 注入的参数是ISwordRequest型数据结构");
                }
                else if (paramType.startsWith("[L"))
                {
                    // JVM names of object arrays look like "[Lcom.x.Vo;"; dropping the first two
                    // characters and the trailing ";" leaves the element class name "com.x.Vo".
                    paramType = paramType.substring(2, paramType.length() - 1);
                    logger.debug("在SwordServiceUtil开始 注入的参数是数组型数据结构");
                    // The form-data branches cast the request to SwordDefaultRequest, so any other
                    // ISwordRequest implementation fails the cast and the call returns 500.
                    SwordDefaultRequest req = (SwordDefaultRequest) iReq;
                    Map<String, String[]> dataMap = req.getDataMap();
                    Object obj = buildArrayParam(paramType, dataMap);
                    methodParams[i] = obj;
                }
                else if (paramType.startsWith("java.util.List"))
                {
                    if (null == jsonObj)
                    {
                        // 没有json数据，从请求参数中构造
                        logger.debug("在SwordServiceUtil开始 注入的参数是List型数据结构");
                        // Strips the generic wrapper, e.g. "java.util.List<com.x.Vo>" becomes
                        // "com.x.Vo", which buildListParam loads by name.
                        paramType = paramType.replace("java.util.List", "");
                        paramType = paramType.replace("<", "");
                        paramType = paramType.replace(">", "");
                        SwordDefaultRequest req = (SwordDefaultRequest) iReq;
                        Map<String, String[]> dataMap = req.getDataMap();
                        Object obj = buildListParam(paramType, dataMap);
                        methodParams[i] = obj;
                    }
                    else
                    {
                        // 从json数据中构造，先取出最内层的元素类型
                        Type tmp = paraType[i];

                        // Unwraps nested lists to the innermost element type, e.g. List<List<Vo>>
                        // gives Vo; that class alone picks the JSON key.
                        while (tmp.toString().contains("java.util.List"))
                        {
                            tmp = ((ParameterizedType) tmp).getActualTypeArguments()[0];
                        }

                        // 以元素类的简单名称作为json中的key
                        Class<?> clazzType = (Class<?>) tmp;
                        // Class.toString() gives "class com.x.UserVo", so the last dot-separated
                        // piece, "UserVo", is the key looked up in the JSON body.
                        String[] keyArray = clazzType.toString().split("\\.");
                        String key = keyArray[keyArray.length - 1];
                        JSONArray jsonArray = jsonObj.getJSONArray(key);
                        if (jsonArray != null)
                        {
                            // Only one level is unwrapped here, so for List<List<Vo>> toListVo
                            // receives List<Vo> and recurses into the inner arrays itself.
                            methodParams[i] = toListVo(jsonArray,
                                    ((ParameterizedType) paraType[i]).getActualTypeArguments()[0]);
                        }
                        else
                        {
                            // A missing key passes null, not an empty list.
                            methodParams[i] = null;
                        }
                    }
                }
                else
                {
                    if (null == jsonObj)
                    {
                        // 没有json数据，从请求参数中构造
                        Class<?> clazz = Class.forName(paramType);
                        Object obj = clazz.newInstance();
                        if (obj instanceof IValueObject)
                        {
                            logger.debug("在SwordServiceUtil开始 注入的参数是IValueObject型");
                            SwordDefaultRequest req = (SwordDefaultRequest) iReq;
                            Map<String, String[]> dataMap = req.getDataMap();
                            // The probe instance is discarded and a new bean is filled from the
                            // form parameters.
                            obj = SwordBeanFactory.createBean(clazz, dataMap);
                        }
                        methodParams[i] = obj;
                    }
                    else
                    {
                        // 从json数据中构造
                        Type tmp = paraType[i];
                        // Every bean parameter reads the same top-level JSON object, so two bean
                        // parameters see the same keys.
                        methodParams[i] = toVo(jsonObj, tmp);
                    }
                }
            }
            // 最终调用真正的实际的服务
            res = (SwordDefaultResponse) SwordServiceUtils.callService(serviceName, methodParams);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 调用失败时返回状态为500的响应，并带上异常信息
            res = (AbsSwordResponse) SwordResponseFactory.createSwordResponseInstance(null);
            res.setStatus("500");
            // The message is whatever the exception carries and is null for an exception built
            // without one.
            res.setMsg(e.getMessage());
        }
        return res;
    }

    /**
     * Turns column-wise form data into rows, where row i maps each key to a one-element array
     * holding that key's i-th value. The first key with a non-empty array fixes the row count, and
     * later keys with a different count are skipped; which key comes first follows the map's
     * iteration order. Example: {name:[a,b], age:[1,2], tag:[x]} with name first gives
     * [{name:[a],age:[1]}, {name:[b],age:[2]}] and drops tag. An empty map gives an empty list.
     */
    private static List<Map<String, String[]>> transport(Map<String, String[]> dataMap)
    {
        int length = 0;
        List<Map<String, String[]>> allDataMaps = new ArrayList<>();
        String key = null;
        String[] arrayValue = null;
        String value = null;
        Iterator<String> it = dataMap.keySet().iterator();
        Map<String, String[]> tempMap = null;
        while (it.hasNext())
        {
            key = it.next();
            arrayValue = dataMap.get(key);
            if ((length != 0 && length != arrayValue.length))
            {
                continue;
            }
            else
            {
                length = arrayValue.length;
                for (int i = 0; i < length; i++)
                {
                    value = arrayValue[i];
                    if (allDataMaps.size() > i)
                    {
                        tempMap = allDataMaps.get(i);
                    }
                    else
                    {
                        tempMap = new HashMap<String, String[]>();
                        allDataMaps.add(tempMap);
                    }
                    tempMap.put(key, new String[] { value });
                }
            }
        }
        return allDataMaps;
    }

    private static Object buildListParam(String className, Map<String, String[]> dataMap) throws Exception
    {
        int length = 0;
        // One bean is built per row from transport, in row order, so an empty map gives an empty
        // list.
        List<Map<String, String[]>> allDataMaps = transport(dataMap);
        Class<?> clazz = Class.forName(className);
        List<Object> list = new ArrayList<>(length);
        length = allDataMaps.size();
        Map<String, String[]> temp = null;
        Object obj = null;
        for (int i = 0; i < allDataMaps.size(); i++)
        {
            temp = allDataMaps.get(i);
            obj = SwordBeanFactory.createBean(clazz, temp);
            list.add(i, obj);
        }
        return list;
    }

    private static Object buildArrayParam(String className, Map<String, String[]> dataMap) throws Exception
    {
        int length = 0;
        List<Map<String, String[]>> allDataMaps = transport(dataMap);
        Class<?> clazz = Class.forName(className);
        length = allDataMaps.size();
        // The array's component type is the element class and its size the row count; slot i holds
        // the bean from row i.
        Object array = Array.newInstance(clazz, length);
        Map<String, String[]> temp = null;
        Object obj = null;
        for (int i = 0; i < allDataMaps.size(); i++)
        {
            temp = allDataMaps.get(i);
            obj = SwordBeanFactory.createBean(clazz, temp);
            Array.set(array, i, obj);
        }
        return array;
    }

    /**
     * Each JSONObject element becomes a bean of T through toVo, so T must then be a Class; each
     * nested JSONArray recurses with T's first type argument, so T must then be parameterized.
     * Other elements such as strings, numbers or null are added as they are, with no conversion to
     * the declared element type.
     */
    public static <T> List<T> toListVo(JSONArray array, Type T)
    {

        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.size(); i++)
        {
            Object value = array.get(i);
            if (value instanceof JSONArray)
            {
                Type elementType = ((ParameterizedType) T).getActualTypeArguments()[0];
                value = toListVo((JSONArray) value, elementType);
            }
            else if (value instanceof JSONObject)
            {
                value = toVo((JSONObject) value, T);
            }
            list.add((T) value);
        }
        return list;
    }

    private static Object toVo(JSONObject value, Type infoClass)
    {
        // 泛型的类型
        @SuppressWarnings("unchecked")
        Class<?> T = (Class<?>) infoClass;

        // The cast above throws for a Type that is not a Class, so this branch is reached only
        // when infoClass is null.
        if (T == null)
        {
            logger.debug("Type " + infoClass + " 不是具体类");
            return null;
        }
        // 输出参数的元类，主要获取注解和get set方法使用
        ClassMetadata meta = ClassMetadataFactory.getClassMetadata(T);

        Object newObj = null;

        try
        {
            // If instantiation fails, newObj stays null, and the first setter call then throws and
            // ends in the generic catch, which fails the call.
            newObj = T.newInstance();
        }
        catch (InstantiationException e1)
        {
            e1.printStackTrace();
        }
        catch (IllegalAccessException e1)
        {
            e1.printStackTrace();
        }

        try
        {
            // 获取所有的成员，根据成员的set方法名字，给每个成员赋值
            Map<String, MemberMeta> allFields = meta.getAllFieldInfo();
            Collection<MemberMeta> memberSet = allFields.values();

            for (MemberMeta member : memberSet)
            {
                String fieldName = member.name;
                if (value.containsKey(fieldName))
                {
                    // getString renders a nested object or array back to JSON text, which the List
                    // and bean branches below parse again.
                    String subValue = value.getString(fieldName);

                    Method subSetMethod = member.setterMethod;
                    Class<?>[] types = subSetMethod.getParameterTypes();
                    // Setters that do not take exactly one parameter are skipped.
                    if (1 == types.length)
                    {

                        String typeName = types[0].getName();
                        // A null, empty or blank value leaves the field untouched rather than
                        // setting it to null or zero.
                        if (null != subValue && !subValue.trim().equals(""))
                        {
                            // 依次判断字符串类型、数字类型、布尔类型、日期类型、泛型
                            if ("java.lang.String".equals(typeName) || "String".equals(typeName))
                            {
                                subSetMethod.invoke(newObj, subValue);
                            }
                            else if ("int".equals(typeName) || "java.lang.Integer".equals(typeName))
                            {
                                // Conversion is by exact type name, covering both the primitive and
                                // the wrapper form.
                                subSetMethod.invoke(newObj, new Integer(subValue));
                            }
                            else if ("float".equals(typeName) || "java.lang.Float".equals(typeName))
                            {
                                subSetMethod.invoke(newObj, new Float(subValue));
                            }
                            else if ("boolean".equals(typeName) || "java.lang.Boolean".equals(typeName))
                            {
                                // new Boolean(String) yields true only for "true" in any letter
                                // case; any other text, e.g. "yes", gives false without an error.
                                subSetMethod.invoke(newObj, new Boolean(subValue));
                            }
                            else if ("char".equals(typeName) || "java.lang.Character".equals(typeName))
                            {
                                // Only the first character is kept, so "abc" sets 'a'.
                                subSetMethod.invoke(newObj, subValue.charAt(0));
                            }
                            else if ("java.lang.Double".equals(typeName) || "double".equals(typeName))
                            {
                                subSetMethod.invoke(newObj, new Double(subValue));
                            }
                            else if ("java.lang.Long".equals(typeName) || "long".equals(typeName))
                            {
                                subSetMethod.invoke(newObj, new Long(subValue));
                            }
                            else if ("java.util.Date".equals(typeName) || "java.sql.Timestamp".equals(typeName))
                            {

                                // The text is parsed by SwordDateUtils.parseDate; a Timestamp
                                // setter gets the same instant, carried over through its
                                // millisecond value.
                                Date date = SwordDateUtils.parseDate(subValue);
                                if ("java.util.Date".equals(typeName))
                                {
                                    subSetMethod.invoke(newObj, date);
                                }
                                else
                                {
                                    Timestamp time = new Timestamp(date.getTime());
                                    subSetMethod.invoke(newObj, time);
                                }
                            }
                            else if ("java.util.List".equals(typeName))
                            {
                                // The element type comes from the setter's generic parameter, e.g.
                                // setItems(List<Vo>) gives Vo, and the text is parsed as a JSON
                                // array.
                                Type[] geneType = subSetMethod.getGenericParameterTypes();
                                ParameterizedType subType = (ParameterizedType) geneType[0];
                                Type realSubType = subType.getActualTypeArguments()[0];
                                Object subObject = toListVo(JSON.parseArray(subValue), realSubType);
                                subSetMethod.invoke(newObj, subObject);
                            }
                            else
                            {
                                // 其余类型按嵌套的javabean处理
                                Object subObject = toVo(JSON.parseObject(subValue), types[0]);
                                subSetMethod.invoke(newObj, subObject);
                            }
                        }
                    }
                }
            }
            return newObj;
        }
        catch (NumberFormatException e)
        {
            // A malformed number fails the whole call: the service gets neither a partly filled
            // bean nor null in its place.
            logger.debug("前台json数字类型转化失败");
            // callService catches this and returns a 500 response carrying this message.
            throw new IllegalArgumentException("前台json数字类型转化失败", e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Reflection and parse failures from any nesting depth surface here, wrapped once
            // more; in callService they become a 500 response.
            throw new IllegalArgumentException(e);
        }

    }
}
