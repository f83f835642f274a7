/*
 * Object conversion helpers: collecting XML attributes into a map, allocating cache-line padded
 * long arrays, Java serialization to and from bytes (optionally GZIP-compressed through
 * CompressUtils), rendering a value tree as JSON text, and printing stack traces to a string. The
 * public toJSONString turns the varargs column names into a set, then recurses through the private
 * overload, appending into one StringBuilder. closeWith trims the trailing comma that each
 * container leaves.
 */
package com.zaldavan.sword.kernel.platform.component.utils;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordDateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 对象操作工具类
 */
public class ObjectUtils {
    /**
     * 取元素的所有属性，属性名到属性值；element为null时返回空Map
     */
    public static Map<String, String> getParamter(Element element) {
        Map<String, String> parameter = new HashMap<String, String>();
        if (element == null) {
            return parameter;
        }
        Iterator<Attribute> itr = element.attributeIterator();
        while (itr.hasNext()) {
            Attribute attribute = itr.next();
            // An attribute with a name already in the map overwrites the earlier value.
            parameter.put(attribute.getName(), attribute.getValue());
        }
        return parameter;
    }

    /**
     * 创建long数组，长度按缓存行（64字节，8个long）补齐，values从offset处开始存放
     */
    public static long[] cacheLineLongArray(int offset, long[] values) {
        // Adding 7 and clearing the low three bits rounds up to a multiple of 8. Offset 2 with 3
        // values gives (2+3+7)&~7 = 8, with the values at indices 2 to 4 and zeros elsewhere.
        // Offset 0 with no values gives a length of 0.
        long[] array = new long[(offset + values.length + 7) & ~7];
        System.arraycopy(values, 0, array, offset, values.length);
        return array;
    }

    /**
     * 对象序列化为字节数组
     */
    public static byte[] objectToByteArray(Object obj) throws SwordBaseCheckedException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // close flushes the stream's buffered block data into baos; reading the array before
            // this could miss the tail.
            oos.close();
        } catch (Exception ex) {
            throw new SwordBaseCheckedException("序列化对象时发生错误", ex);
        }
        return baos.toByteArray();
    }

    /**
     * 对象序列化后使用GZIP压缩
     */
    public static byte[] objectToByteArrayByGZIP(Object obj) throws SwordBaseCheckedException {
        // Serializes first and then compresses; byteArrayToObjectByGZIP undoes these steps in
        // reverse order.
        return CompressUtils.compressByteArrayByGZip(objectToByteArray(obj));
    }

    /**
     * 字节数组反序列化为对象
     */
    public static Object byteArrayToObject(byte[] array) throws SwordBaseCheckedException {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(array)).readObject();
        } catch (Exception ex) {
            throw new SwordBaseCheckedException("反序列化对象时发生错误", ex);
        }
    }

    /**
     * GZIP解压后反序列化为对象
     */
    public static Object byteArrayToObjectByGZIP(byte[] array) throws SwordBaseCheckedException {
        return byteArrayToObject(CompressUtils.unCompressByteArrayByGZip(array));
    }

    /**
     * 对象转换为JSON格式, 注意： <br/>
     * 1、提供的类型：数字、字符串、布尔值、数组、集合、Map、日历类、日期类<br/>
     * 2、其他类型转为toString()后按字符串处理 <br/>
     * 
     * @param object
     *            需要转换的对象
     * @param json
     *            结果保存的Json串
     * @param isNullConvertToEmptyString
     *            值为null时是否转为空字符串""
     * @param dateFormat
     *            日期类和日历类的格式序号，见SwordDateUtils.toDateStrByFormatIndex
     * @param allToString
     *            是否所有的值（包含数字）都用""转为字符串
     * @param lowerCaseColumns
     *            需要转化为小写的键值
     * @throws SwordBaseCheckedException
     */
    public static void toJSONString(Object object, StringBuilder json, boolean isNullConvertToEmptyString,
            int dateFormat, boolean allToString, String... lowerCaseColumns) throws SwordBaseCheckedException {
        Set<String> set = new HashSet<String>();
        if (lowerCaseColumns != null) {
            // A null varargs array, such as (String[]) null, leaves the set empty, so no key is
            // lowered.
            set.addAll(Arrays.asList(lowerCaseColumns));
        }
        // For the map {NAME=a, n=1} with column "NAME" and allToString false, this appends
        // {"name":"a","n":1}, in the map's iteration order.
        toJSONString(object, json, isNullConvertToEmptyString, dateFormat, allToString, set);
    }

    @SuppressWarnings("rawtypes")
    private static void toJSONString(Object object, StringBuilder json, boolean isNullConvertToEmptyString,
            int dateFormat, boolean allToString, Set<String> lowerCaseColumns) {
        // A null becomes "" or the literal null depending on the flag, whether it appears as a
        // value or as a map key.
        if (object == null) {
            if (isNullConvertToEmptyString) {
                json.append("\"\"");
            } else {
                json.append("null");
            }
            return;
        }

        if (object instanceof String || object instanceof Character) {
            String str = object + "";
            json.append("\"");
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                // Only backslash, newline, carriage return and double quote are escaped; all other
                // characters, tabs included, are copied unchanged.
                if (c == '\\') {
                    json.append("\\\\");
                } else if (c == '\n') {
                    json.append("\\n");
                } else if (c == '\r') {
                    json.append("\\r");
                } else if (c == '"') {
                    json.append("\\\"");
                } else {
                    json.append(c);
                }
            }
            json.append("\"");
        } else if (object instanceof Number || object instanceof Boolean) {
            // With allToString, the number 5 becomes "5" and true becomes "true".
            if (allToString) {
                json.append("\"").append(object).append("\"");
            } else {
                json.append(object);
            }
        } else if (object instanceof Date) {
            // Dates and Calendars are formatted by the dateFormat index and are always quoted.
            json.append("\"").append(SwordDateUtils.toDateStrByFormatIndex((Date) object, dateFormat)).append("\"");
        } else if (object instanceof Calendar) {
            json.append("\"").append(SwordDateUtils.toDateStrByFormatIndex((Calendar) object, dateFormat)).append("\"");
        } else if (object instanceof Collection<?>) {
            // Each element is followed by a comma, and closeWith drops the last one, so [1,2,
            // becomes [1,2].
            json.append("[");
            for (Object sub : (Collection<?>) object) {
                toJSONString(sub, json, isNullConvertToEmptyString, dateFormat, allToString, lowerCaseColumns);
                json.append(",");
            }
            closeWith(json, '[', "]");
        } else if (object instanceof Map<?, ?>) {
            json.append("{");
            for (Object item : ((Map) object).entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                Object key = entry.getKey();
                // The match is case-sensitive on the original key and applies only to String keys.
                // Other keys are converted by the same rules as values.
                if (key instanceof String && lowerCaseColumns.contains(key)) {
                    key = ((String) key).toLowerCase();
                }
                toJSONString(key, json, isNullConvertToEmptyString, dateFormat, allToString, lowerCaseColumns);
                json.append(":");
                toJSONString(entry.getValue(), json, isNullConvertToEmptyString, dateFormat, allToString, lowerCaseColumns);
                json.append(",");
            }
            closeWith(json, '{', "}");
        } else if (object.getClass().isArray()) {
            json.append("[");
            // Array.get boxes primitive elements, so int[] and Object[] take the same path.
            for (int idx = 0; idx < Array.getLength(object); idx++) {
                toJSONString(Array.get(object, idx), json, isNullConvertToEmptyString, dateFormat, allToString, lowerCaseColumns);
                json.append(",");
            }
            closeWith(json, '[', "]");
        } else {
            // 其他类型先转String
            toJSONString(object.toString(), json, isNullConvertToEmptyString, dateFormat, allToString, lowerCaseColumns);
        }
    }

    /**
     * 去掉最后一个元素后的逗号（有元素时）并补上结束符
     */
    private static void closeWith(StringBuilder json, char open, String close) {
        // An empty container still ends with its opening bracket, so nothing is trimmed and [
        // becomes [].
        if (json.charAt(json.length() - 1) != open) {
            json.setLength(json.length() - 1);
        }
        json.append(close);
    }

    /**
     * 异常转字符串，只打印所有的堆栈信息
     */
    public static String exceptionToString(Throwable t) {
        StringWriter writer = new StringWriter(512);
        // printStackTrace also writes the cause chain and any suppressed exceptions. The writer
        // starts at 512 chars and grows as needed.
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
