/*
 * Fills Java objects from maps of property values. createBean first uses an IValueObjectCreator
 * for classes that implement IValueObject. If that throws or yields null, it falls back to
 * createBeanByInvoke, which instantiates the class and calls each property's setter by reflection.
 * Both paths match map keys to properties by uppercased name and skip null values. Each value
 * passes through parseValue, which either converts it to the setter's parameter type or returns
 * null so the property is skipped with a warning. A separate private path fills objects from maps
 * of String arrays by matching lowercased setter names.
 */
package com.zaldavan.sword.core.kernel.utils;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.base.exception.SwordUnCheckedException;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadata;
import com.zaldavan.sword.core.kernel.utils.clazz.ClassMetadataFactory;
import com.zaldavan.sword.core.kernel.utils.clazz.IValueObjectCreator;
import com.zaldavan.sword.core.kernel.utils.clazz.MemberMeta;
import com.zaldavan.sword.core.kernel.utils.clazz.SwordVoCreatorFactory;
import com.zaldavan.sword.utils.SwordDateUtils;
import com.zaldavan.sword.utils.SwordStringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static; the logger is the only shared state.
 */
public class SwordBeanFactory {

    private static final SwordLogUtils logger = SwordLogUtils.getLogger(SwordBeanFactory.class);

    /**
     * Converts one raw map value to the type named by member.setterMethodParamType. If the value's
     * runtime class name already equals that name, the value is returned unchanged. A primitive
     * name such as "int" never equals a wrapper class name, so primitive targets always go through
     * the switch. Unsupported source types give null, which callers treat as skip-and-warn. A
     * malformed numeric string instead throws NumberFormatException out of this method.
     */
    private static Object parseValue(MemberMeta member, Object data) {
        Object value;
        String typeName = member.setterMethodParamType;
        Object resultObj = data;
        value = data;
        if (!value.getClass().getName().equals(typeName)) {
            if (value.getClass().isArray()) {
                // Only element 0 is used, so a String[] {"7","8"} for an int setter yields 7; an
                // empty array throws ArrayIndexOutOfBoundsException.
                value = ((Object[]) value)[0];
            }
            // Primitive and wrapper spellings are separate cases. Several wrapper cases handle
            // only String input, because a value of exactly the wrapper class already returned
            // before the switch.
            switch (typeName) {
                case "String":
                    if (value instanceof java.sql.Clob) {
                        try {
                            value = SwordStringUtils.clobToString((Clob) value);
                        } catch (Throwable t) {
                            logger.error("转换Clob字段发生异常：异常信息：{}", t.getMessage());
                        }
                    } else if (value instanceof Character) {
                        value = String.valueOf(value);
                    } else {
                        resultObj = value.toString();
                    }
                    break;
                // Boolean.parseBoolean gives true only for "true" in any letter case, so "1",
                // "yes" or "" give false rather than null.
                case "boolean":
                    if (value instanceof Boolean) {
                        resultObj = value;
                    } else if (value instanceof String) {
                        resultObj = Boolean.parseBoolean((String) value);
                    } else {
                        resultObj = null;
                    }
                    break;
                // A bad string such as "12a" throws here. A BigInteger outside the long range, for
                // example 2^63, fails Long.parseLong inside the try and yields null instead.
                case "long":
                    if (value instanceof String) {
                        resultObj = Long.parseLong((String) value);
                    } else if (value instanceof Long) {
                        resultObj = value;
                    } else if (value instanceof BigInteger) {
                        try {
                            resultObj = Long.parseLong(value.toString());
                        } catch (Throwable t) {
                            resultObj = null;
                        }
                    } else {
                        resultObj = null;
                    }
                    break;
                // Whitespace is trimmed first, so " Y " becomes 'Y', while "" or "YN" give null.
                case "char":
                    if (value instanceof String) {
                        String temp = (String) value;
                        temp = temp.trim();
                        if (temp.length() == 1) {
                            resultObj = temp.charAt(0);
                        } else {
                            resultObj = null;
                        }
                    } else if (value instanceof Character) {
                        resultObj = value;
                    } else {
                        resultObj = null;
                    }
                    break;
                // A bare Character matched the type name above, so a Character reaches this case
                // only when it was unwrapped from an array.
                case "java.lang.Character":
                    if (value instanceof String) {
                        String temp = (String) value;
                        temp = temp.trim();
                        if (temp.length() == 1) {
                            resultObj = temp.charAt(0);
                        } else {
                            resultObj = null;
                        }
                    } else {
                        resultObj = null;
                    }
                    break;
                // As with the primitive case, a malformed string throws, while BigInteger overflow
                // becomes null.
                case "java.lang.Long":
                    if (value instanceof String) {
                        resultObj = Long.valueOf((String) value);
                    } else if (value instanceof BigInteger) {
                        try {
                            resultObj = Long.valueOf(value.toString());
                        } catch (Throwable t) {
                            resultObj = null;
                        }
                    } else {
                        resultObj = null;
                    }
                    break;
                // Float.parseFloat accepts surrounding whitespace and forms like "1e3"; a Double
                // or Integer value gives null here.
                case "float":
                    if (value instanceof String) {
                        resultObj = Float.parseFloat((String) value);
                    } else if (value instanceof Float) {
                        resultObj = value;
                    } else {
                        resultObj = null;
                    }
                    break;
                case "java.lang.Float":
                    if (value instanceof String) {
                        resultObj = Float.parseFloat((String) value);
                    } else {
                        resultObj = null;
                    }
                    break;
                // Short.parseShort rejects anything outside -32768..32767, so "40000" throws
                // rather than giving null.
                case "short":
                    if (value instanceof String) {
                        resultObj = Short.parseShort((String) value);
                    } else if (value instanceof Short) {
                        resultObj = value;
                    } else {
                        resultObj = null;
                    }
                    break;
                case "java.lang.Short":
                    if (value instanceof String) {
                        resultObj = Short.parseShort((String) value);
                    } else {
                        resultObj = null;
                    }
                    break;
                case "java.lang.Boolean":
                    if (value instanceof String) {
                        resultObj = Boolean.parseBoolean((String) value);
                    } else {
                        resultObj = null;
                    }
                    break;
                // The accepted range is -128..127, so "200" throws NumberFormatException.
                case "byte":
                    if (value instanceof String) {
                        resultObj = Byte.parseByte((String) value);
                    } else if (value instanceof Byte) {
                        resultObj = value;
                    } else {
                        resultObj = null;
                    }
                    break;
                case "java.lang.Byte":
                    if (value instanceof String) {
                        resultObj = Byte.parseByte((String) value);
                    } else {
                        resultObj = null;
                    }
                    break;
                // Any value other than a Clob becomes its toString(), so an Integer 5 becomes "5".
                case "java.lang.String":
                    if (value instanceof java.sql.Clob) {
                        try {
                            resultObj = SwordStringUtils.clobToString((Clob) value);
                        } catch (Throwable t) {
                            logger.error("转换Clob字段发生异常：异常信息：{}", t.getMessage());
                        }
                    } else {
                        resultObj = value.toString();
                    }
                    break;
                // Remaining types go through their string form: a Long 42 gives 42, but a Double
                // 4.0 prints as "4.0" and gives null. BigInteger.intValue keeps only the low 32
                // bits, so 2^32+5 becomes 5.
                case "java.lang.Integer":
                    if (value instanceof String) {
                        resultObj = Integer.parseInt((String) value);
                    } else if (value instanceof Byte) {
                        resultObj = ((Byte) value).intValue();
                    } else if (value instanceof BigInteger) {
                        resultObj = ((BigInteger) value).intValue();
                    } else {
                        try {
                            resultObj = Integer.valueOf(value.toString());
                        } catch (Throwable t) {
                            resultObj = null;
                        }
                    }
                    break;
                // Unlike the wrapper case, a Byte has no branch of its own. It reaches the string
                // fallback, which gives the same number.
                case "int":
                    if (value instanceof String) {
                        resultObj = Integer.parseInt((String) value);
                    } else if (value instanceof Integer) {
                        resultObj = value;
                    } else if (value instanceof BigInteger) {
                        resultObj = ((BigInteger) value).intValue();
                    } else {
                        try {
                            resultObj = Integer.parseInt(value.toString());
                        } catch (Throwable t) {
                            resultObj = null;
                        }
                    }
                    break;
                // Each accepted source type is handed to the matching SwordDateUtils.parseSqlDate
                // overload; any other type, such as an Integer, gives null.
                case "java.sql.Date":
                    if (value instanceof String) {
                        resultObj = SwordDateUtils.parseSqlDate((String) value);
                    } else if (value instanceof java.util.Date) {
                        resultObj = SwordDateUtils.parseSqlDate((java.util.Date) value);
                    } else if (value instanceof Calendar) {
                        resultObj = SwordDateUtils.parseSqlDate((Calendar) value);
                    } else if (value instanceof Long) {
                        resultObj = SwordDateUtils.parseSqlDate((Long) value);
                    } else if (value instanceof Timestamp) {
                        resultObj = SwordDateUtils.parseSqlDate((Timestamp) value);
                    } else {
                        resultObj = null;
                    }
                    break;
                // Date in these checks is the imported java.sql.Date. A plain java.util.Date never
                // arrives here, because its class name matches and returns early.
                case "java.util.Date":
                    if (value instanceof String) {
                        resultObj = SwordDateUtils.parseDate((String) value);
                    } else if (value instanceof Date) {
                        resultObj = SwordDateUtils.parseDate((Date) value);
                    } else if (value instanceof Calendar) {
                        resultObj = SwordDateUtils.parseDate((Calendar) value);
                    } else if (value instanceof Long) {
                        resultObj = SwordDateUtils.parseDate((Long) value);
                    } else if (value instanceof Timestamp) {
                        resultObj = SwordDateUtils.parseDate((Timestamp) value);
                    } else {
                        resultObj = null;
                    }
                    break;
                // java.sql.Date extends java.util.Date, so it is tested first to reach its own
                // overload. A Timestamp is also a java.util.Date and ends in the last overload.
                case "java.sql.Timestamp":
                    if (value instanceof String) {
                        resultObj = SwordDateUtils.parseTimestamp((String) value);
                    } else if (value instanceof Date) {
                        resultObj = SwordDateUtils.parseTimestamp((Date) value);
                    } else if (value instanceof Calendar) {
                        resultObj = SwordDateUtils.parseTimestamp((Calendar) value);
                    } else if (value instanceof Long) {
                        resultObj = SwordDateUtils.parseTimestamp((Long) value);
                    } else if (value instanceof java.util.Date) {
                        resultObj = SwordDateUtils.parseTimestamp((java.util.Date) value);
                    } else {
                        resultObj = null;
                    }
                    break;
                // Only String input converts; a Float or BigDecimal value gives null.
                case "java.lang.Double":
                    if (value instanceof String) {
                        resultObj = Double.parseDouble((String) value);
                    } else {
                        resultObj = null;
                    }
                    break;
                case "double":
                    if (value instanceof String) {
                        resultObj = Double.parseDouble((String) value);
                    } else if (value instanceof Double) {
                        resultObj = value;
                    } else {
                        resultObj = null;
                    }
                    break;
                // Any other setter type, such as BigDecimal, is filled only when the value already
                // has exactly that class.
                default:
                    resultObj = null;
            }
        }
        return resultObj;
    }

    /**
     * 利用asm框架向pojo注值，失败时改用反射机制注值
     */
    public static <T> T createBean(Class<T> clazz, Map<String, ?> dataMap) {
        // The metadata supplies the property table, looked up by uppercased key, and tells whether
        // the class implements IValueObject. Other classes go straight to the reflection path.
        ClassMetadata meta = ClassMetadataFactory.getClassMetadata(clazz);
        T result = null;
        if (meta.isImplementInterface(IValueObject.class)) {
            try {
                IValueObjectCreator creator = SwordVoCreatorFactory.getValueObjectCreator(clazz.asSubclass(IValueObject.class));
                // creatNewVo has to run before any set call on the creator; getVo is read only
                // after every key has been processed.
                creator.creatNewVo();
                //思路
                //创建VO--注值--返回注值后的vo
                Map<String, MemberMeta> allMember = meta.getAllFieldInfo();
                Object value;
                MemberMeta member;
                String upperKey;
                for (String key : dataMap.keySet()) {
                    // Locale.ENGLISH keeps case mapping independent of the default locale, so "id"
                    // still becomes "ID" under a Turkish locale. Keys that differ only in case
                    // reach the same property, and whichever the map iterates last wins.
                    upperKey = key.toUpperCase(Locale.ENGLISH);
                    value = dataMap.get(key);
                    // Null values and keys without a matching property are ignored, so those
                    // properties keep their initial values.
                    if (value != null && allMember.containsKey(upperKey)) {
                        member = allMember.get(upperKey);
                    } else {
                        continue;
                    }
                    Object temp = parseValue(member, value);
                    if (temp != null) {
                        // Primitive properties go through typed setters that unbox temp. The casts
                        // rely on parseValue having returned the matching wrapper. A
                        // ClassCastException here is caught below and triggers the reflection
                        // fallback.
                        switch (member.type) {
                            case "boolean":
                                creator.setBooleanValue(member.name, (Boolean) temp);
                                break;
                            case "byte":
                                creator.setByteValue(member.name, (Byte) temp);
                                break;
                            case "char":
                                creator.setCharValue(member.name, (Character) temp);
                                break;
                            case "short":
                                creator.setShortValue(member.name, (Short) temp);
                                break;
                            case "int":
                                creator.setIntValue(member.name, (Integer) temp);
                                break;
                            case "long":
                                creator.setLongValue(member.name, (Long) temp);
                                break;
                            case "float":
                                creator.setFloatValue(member.name, (Float) temp);
                                break;
                            case "double":
                                creator.setDoubleValue(member.name, (Double) temp);
                                break;
                            default:
                                creator.setValue(member.name, temp);
                        }
                    } else {
                        // A null conversion result skips only this property; the remaining keys
                        // are still processed.
                        logger.warn("类名称：{}," + ",属性名称：{}," + "类型：{}," + "数值：{}不支持自动注入！！！！！！！！！！！", meta.getClassName(), member.name, member.type, value);
                    }
                }
                result = (T) creator.getVo();
            } catch (Throwable e) {
                e.printStackTrace();
                logger.warn("通过ASM机制注入数据发生异常：{}，将采用反射机制进行注入,类名称：{}", e.getMessage(), clazz.getName());
                result = null;
            }
        }
        //如果asm的方式注值失败，则采用invoke的方式进行注值
        if (result == null) {
            result = createBeanByInvoke(clazz, dataMap);
        }
        return result;
    }

    /**
     * 通过反射机制向pojo注值
     */
    public static <T> T createBeanByInvoke(Class<T> clazz, Map<String, ?> dataMap) {
        // clazz.newInstance needs an accessible no-argument constructor. Each matched key is
        // converted with parseValue and passed to the setter Method stored in its MemberMeta.
        ClassMetadata meta = ClassMetadataFactory.getClassMetadata(clazz);
        Object obj = null;
        String lastKey = null;
        try {
            obj = clazz.newInstance();
            Map<String, MemberMeta> allFields = meta.getAllFieldInfo();
            Object value;
            String upperKey;
            for (String key : dataMap.keySet()) {
                // 按大写字段名匹配属性
                upperKey = key.toUpperCase(Locale.ENGLISH);
                value = dataMap.get(key);
                // lastKey is updated for every key before the match check. The error log therefore
                // names the key in progress when a conversion or setter failed, or null if
                // construction itself failed.
                lastKey = key;
                if (allFields.containsKey(upperKey) && value != null) {
                    MemberMeta member = allFields.get(upperKey);
                    Method setter = member.setterMethod;
                    Object temp = parseValue(member, value);
                    if (temp != null) {
                        setter.invoke(obj, temp);
                    } else {
                        logger.warn("类名称：{}," + ",属性名称：{}," + "类型：{}," + "数值：{}不支持自动注入！！！！！！！！！！！", obj.getClass().getName(), key, member.type, value);
                    }
                }
            }
        } catch (Throwable t) {
            logger.error("类名称：{}自动注入发生异常！！！！！！！！！！！，属性为：{}", clazz.getName(), lastKey);
            // Every failure is rethrown unchecked with the cause attached. This covers
            // instantiation errors, conversion exceptions and a setter's own exception wrapped in
            // InvocationTargetException.
            throw new SwordUnCheckedException(2000010241, t);
        }
        return (T) obj;
    }

    /**
     * Fills a new instance from a map of String arrays. It matches lowercased data keys against
     * lowercased setter names without "set", so key "UserName" reaches setUserName. It walks the
     * setters rather than the data, uses only the first array element and skips null or blank
     * values. Unlike parseValue, conversion failures propagate to the caller.
     */
    private static <T> T createBeanfromString(Class<T> clazz, Map<String, String[]> dataMap) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, ParseException {
        Object obj = null;
        obj = clazz.newInstance();
        Map<String, Method> methodMap = getClassMethodMap(obj);
        Map<String, String[]> dataUpperMap = new HashMap<String, String[]>();
        //全部转为小写
        for (String key : dataMap.keySet()) {
            // Despite the map's name, keys are lowercased here to line up with the lowercased
            // names from getClassMethodMap.
            dataUpperMap.put(key.toLowerCase(Locale.ENGLISH), dataMap.get(key));
        }
        for (String key : methodMap.keySet()) {
            Method method = methodMap.get(key);
            if (dataUpperMap.containsKey(key)) {
                // Only the first element is read, so an empty array throws
                // ArrayIndexOutOfBoundsException.
                String value = dataUpperMap.get(key)[0];
                // Only this check trims. Conversions below receive the raw string, so " 5" for an
                // int setter throws NumberFormatException.
                if (value == null || value.trim().equals("")) continue;
                Class[] parameterTypes = method.getParameterTypes();
                // Methods that start with "set" but take zero or several parameters are skipped.
                if (1 == parameterTypes.length) {
                    Class<?> parameter = parameterTypes[0];
                    String typeName = parameter.getName();
                    if ("java.lang.String".equals(typeName) || "String".equals(typeName)) {
                        method.invoke(obj, value);
                    } else if ("int".equals(typeName) || "java.lang.Integer".equals(typeName)) {
                        // invoke unboxes automatically, so int and Integer share a branch. Float,
                        // short, byte and other wrapper types not listed here fall to the error
                        // log.
                        method.invoke(obj, new Integer(value));
                    } else if ("float".equals(typeName)) {
                        method.invoke(obj, new Float(value));
                    } else if ("boolean".equals(typeName)) {
                        // new Boolean gives true only for "true", ignoring case; anything else
                        // gives false.
                        method.invoke(obj, new Boolean(value));
                    } else if ("char".equals(typeName)) {
                        // Only the first character is used, so "Yes" sets 'Y'.
                        method.invoke(obj, value.charAt(0));
                    } else if ("java.lang.Double".equals(typeName) || ("double".equals(typeName))) {
                        method.invoke(obj, new Double(value));
                    } else if ("java.lang.Long".equals(typeName) || "long".equals(typeName)) {
                        method.invoke(obj, new Long(value));
                    } else if ("java.sql.Date".equals(typeName) || "java.util.Date".equals(typeName) || "java.sql.Timestamp".equals(typeName)) {
                        // All three date types share the pattern yyyy-MM-dd HH:mm:ss, so a string
                        // without the time part throws ParseException.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        java.util.Date date = sdf.parse(value);
                        if ("java.util.Date".equals(typeName)) {
                            method.invoke(obj, date);
                        } else if ("java.sql.Date".equals(typeName)) {
                            // Both SQL types are built from the parsed millisecond value, so the
                            // time of day is kept in the resulting object.
                            Date sqlDate = new Date(date.getTime());
                            method.invoke(obj, sqlDate);
                        } else {
                            Timestamp time = new Timestamp(date.getTime());
                            method.invoke(obj, time);
                        }
                    } else {
                        logger.error("类名称：{},," + "属性名称：{}," + "类型：{} 不支持自动注入！！！！！！！！！！！", obj.getClass().getName(), key, typeName);
                    }
                }
            }
        }
        return (T) obj;
    }

    /**
     * Maps each public method whose name starts with "set" and is longer than three characters to
     * the lowercased rest of its name, so setUserName maps to "username". Overloads share one key,
     * and the last one returned by getMethods wins. Returns null only for a null object.
     */
    private static Map<String, Method> getClassMethodMap(Object obj) {
        if (obj != null) {
            Map<String, Method> methodMap = new HashMap<String, Method>();
            Method[] methods = obj.getClass().getMethods();
            String methodName;
            for (int i = 0; i < methods.length; i++) {
                methodName = methods[i].getName();
                methodName = methodName.toLowerCase(Locale.ENGLISH);
                if (methodName.startsWith("set") && Modifier.isPublic(methods[i].getModifiers()) && methodName.length() > 3) {
                    methodName = methodName.substring(3, methodName.length());
                    methodMap.put(methodName, methods[i]);
                }
            }
            return methodMap;
        }
        return null;
    }

    // 测试布尔值
    public static void main(String[] args) {
        // A primitive boolean put into a Map is autoboxed and comes back as a Boolean, the form
        // parseValue's boolean case accepts, so this prints 111.
        boolean is = true;
        Map<String, Object> data = new HashMap<>();
        data.put("aaa", is);
        Object obj = data.get("aaa");
        if (obj instanceof Boolean) {
            System.out.println(111);
        }
    }
}
