/*
 * Gathers reflection, low-level memory and conversion helpers: deep copies of collections, JSON
 * text built into a caller's StringBuilder, a 32-bit MD5-based hash, allocation and field access
 * through sun.misc.Unsafe, and loading and invoking classes from raw bytes. The static block must
 * obtain the Unsafe instance and array base offsets before any member is usable; if it fails,
 * class initialisation throws and the class cannot be used. copy sends List, Set and Map values to
 * dedicated helpers, which call back into copy or copyObject for each element. getAllFiled shares
 * one LRU cache of accessible fields across all callers.
 */
package com.zaldavan.sword.core.kernel.platform.component.utils;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.interfc.ISwordCloneable;
import com.zaldavan.sword.core.kernel.platform.component.classloader.SwordClassLoader;
import com.zaldavan.sword.core.kernel.platform.component.classloader.SwordClassLoaderManager;
import com.zaldavan.sword.core.kernel.platform.component.exception.SwordExceptionParser;
import com.zaldavan.sword.core.kernel.utils.container.SwordLRUMap;
import com.zaldavan.sword.utils.SwordDateUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Element;

import sun.misc.Unsafe;

/**
 * 对象操作工具类
 */
public class ObjectUtils extends ClassUtils
{
    /**
     * sun.misc.Unsafe
     */
    public static final Unsafe unsafe;

    /**
     * Offset of element 0 inside a byte[], as Unsafe reports it; adding index times element size
     * to it addresses an element through Unsafe.
     */
    public static final long byteArrayBaseOffset;

    public static final long intArrayBaseOffset;

    public static final long longArrayBaseOffset;

    public static final long objectArrayBaseOffset;
    static
    {
        try
        {
            // The Unsafe singleton is read from its private static field through reflection;
            // setAccessible is required because the field is not public.
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            unsafe = (Unsafe)theUnsafe.get(null);

            // The four base offsets depend on the running JVM, so they are read once here rather
            // than hard-coded.
            byteArrayBaseOffset = unsafe.arrayBaseOffset(byte[].class);
            intArrayBaseOffset = unsafe.arrayBaseOffset(int[].class);
            longArrayBaseOffset = unsafe.arrayBaseOffset(long[].class);
            objectArrayBaseOffset = unsafe.arrayBaseOffset(Object[].class);
        }
        catch (Exception e)
        {
            // Any reflective failure is wrapped in an unchecked exception, which makes class
            // initialisation fail.
            throw new RuntimeException("无法加载 unsafe对象", e);
        }
    }

    /**
     * 使用MD5摘要的前4个字节计算key的哈希值
     *
     * @param key
     * @return 正整数
     * @throws SwordBaseCheckedException
     */
    public static long compatHashByMD5(Object key)
        throws SwordBaseCheckedException
    {
        // A new MessageDigest is created on each call, because MessageDigest instances are not
        // thread-safe.
        MessageDigest md5;
        try
        {
            md5 = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new SwordBaseCheckedException(2000010134);
        }
        md5.reset();
        if (key instanceof String)
        {
            // Strings are hashed from their getBytes() form, which uses the platform default
            // charset, so the same text can hash differently under another default encoding.
            md5.update(((String)key).getBytes());
        }
        else
        {
            // Objects that are not Strings are hashed from their serialised bytes, so the result
            // depends on how SerializableUtils encodes them.
            md5.update(SerializableUtils.objectToByteArray(key));
        }

        byte[] bKey = md5.digest();

        // The first four digest bytes are joined little-endian into the low 32 bits, so the result
        // is between 0 and 4294967295. For example, bytes 0x01, 0x02, 0x03, 0x04 give 0x04030201,
        // which is 67305985.
        long res =
            ((long)(bKey[3] & 0xFF) << 24) | ((long)(bKey[2] & 0xFF) << 16) | ((long)(bKey[1] & 0xFF) << 8) | (bKey[0] & 0xFF);

        return res;
    }

    /**
     * Copies every attribute of a dom4j element into a name-to-value map. If two attributes report
     * the same name, the later one overwrites the earlier entry.
     */
    public static Map<String, String> getParamter(Element element)
    {
        if (element == null)
        {
            // A null element yields an empty, mutable map rather than null, so callers can iterate
            // or add to the result without a check.
            return new HashMap<String, String>();
        }
        Map<String, String> parameter = new HashMap<String, String>();
        Iterator<Attribute> itr = element.attributeIterator();
        while (itr.hasNext())
        {
            Attribute attribute = itr.next();
            parameter.put(attribute.getName(), attribute.getValue());
        }

        return parameter;
    }

    /**
     * 深度拷贝对象，如果准备拷贝的类中存在intern的字符串，拷贝后，也会变为内部区域的引用 一般支持基本类型，集合类型，继承了
     * {@link com.zaldavan.sword.core.kernel.base.interfc.ISwordCloneable} 的类型
     *
     * @param source
     * @return
     * @throws SwordBaseCheckedException
     */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T source)
        throws SwordBaseCheckedException
    {
        // Null passes straight through at every nesting level, because the collection helpers call
        // copy for each element.
        if (source == null)
        {
            return null;
        }

        T desc;

        // List is tested before Set and Map. Any object that is none of the three goes to
        // copyObject, which throws for unsupported types.
        if (source instanceof List<?>)
        {
            desc = (T)copyList((List<?>)source);
        }
        else if (source instanceof Set<?>)
        {
            desc = (T)copySet((Set<?>)source);
        }
        else if (source instanceof Map<?, ?>)
        {
            desc = (T)copyMap((Map<?, ?>)source);
        }
        else
        {
            desc = (T)copyObject(source);
        }

        return desc;
    }

    /**
     * @see #copy(Object)
     * @param source
     * @return
     * @throws SwordBaseCheckedException
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List copyList(List source)
        throws SwordBaseCheckedException
    {
        List desc;

        // Only an ArrayList source keeps its type and is presized. Every other List kind,
        // including unmodifiable or sorted ones, is copied into a LinkedList.
        if (source instanceof ArrayList)
        {
            desc = new ArrayList(source.size());
        }
        else
        {
            desc = new LinkedList();
        }

        for (Object obj : source)
        {
            // Each element is deep-copied through copy, so nested lists, sets and maps are copied
            // recursively rather than shared.
            desc.add(copy(obj));
        }

        return desc;
    }

    /**
     * @see #copy(Object)
     * @param source
     * @return
     * @throws SwordBaseCheckedException
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Set copySet(Set source)
        throws SwordBaseCheckedException
    {
        Set desc;

        // A HashSet source becomes a HashSet. Any other Set, such as a TreeSet, becomes a
        // LinkedHashSet that keeps the source's iteration order but not its comparator.
        if (source instanceof HashSet)
        {
            desc = new HashSet(source.size());
        }
        else
        {
            desc = new LinkedHashSet(source.size());
        }

        for (Object obj : source)
        {
            // Elements are copied before insertion, so a copied element whose equals differs from
            // the original's could collapse two entries into one.
            desc.add(copy(obj));
        }

        return desc;
    }

    /**
     * @see #copy(Object)
     * @param source
     * @return
     * @throws SwordBaseCheckedException
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Map copyMap(Map source)
        throws SwordBaseCheckedException
    {
        Map desc;
        // A LinkedHashMap source keeps its insertion order. Every other Map type, including sorted
        // ones, is rebuilt as a HashMap.
        if (source instanceof LinkedHashMap)
        {
            desc = new LinkedHashMap(source.size());
        }
        else
        {
            desc = new HashMap(source.size());
        }

        for (Object entry : source.entrySet())
        {
            // Keys are put into the new map by reference; only values are copied.
            Object key = ((Map.Entry)entry).getKey();
            Object value = ((Map.Entry)entry).getValue();

            if (value != null)
            {
                // Values go to copyObject rather than copy, so a value is handled by that method's
                // type chain alone.
                value = copyObject(value);
            }

            desc.put(key, value);
        }

        return desc;
    }

    /**
     * Deep-copies a single value by checking its type in a fixed order. Immutable scalars are
     * returned as the same reference, Calendar and Date use clone, Map and List use the helpers,
     * and ISwordCloneable objects copy themselves. Any other type raises a checked exception
     * carrying the value's class under key p0.
     */
    private static Object copyObject(Object value)
        throws SwordBaseCheckedException
    {
        if (value == null)
            return null;

        if (value instanceof Map<?, ?>)
        {
            value = copyMap((Map<?, ?>)value);
        }
        else if (value.getClass().isPrimitive() || value instanceof Number || value instanceof String
            || value instanceof BigDecimal || value instanceof Character)
        {
            // 数字包装类型、String、BigDecimal、Character 深度拷贝时直接赋值
        }
        else if (value instanceof Calendar)
        {
            // Calendar and Date are mutable, so they are cloned; sharing the instance would let a
            // change to the copy alter the source.
            value = ((Calendar)value).clone();
        }
        else if (value instanceof Date)
        {
            value = ((Date)value).clone();
        }
        else if (value instanceof List<?>)
        {
            value = copyList((List<?>)value);
        }
        else if (value instanceof ISwordCloneable)
        {
            // The type is responsible for its own depth of copy through ISwordCloneable.copy.
            value = ((ISwordCloneable)value).copy();
        }
        else
        {
            // The offending class is passed as parameter p0 so that the error message can name it.
            Map<String, Object> infoParams = new HashMap<String, Object>();
            String key = "p0";
            Object valueClass = value.getClass();
            infoParams.put(key, valueClass);
            throw new SwordBaseCheckedException(2000010135, infoParams);
        }

        return value;
    }

    /**
     * array1 赋值给array2 总体看来 将array1 的元素 强制转换并赋值给array2
     *
     * @param array1
     * @param array2
     * @return
     */
    public static <S, D> D[] cast(S[] array1, D[] array2)
    {
        // Stops at the shorter of the two arrays. Extra slots in array2 keep their old values, and
        // extra elements of array1 are dropped.
        for (int i = 0; i < array1.length && i < array2.length; i++)
        {
            // The generic cast is unchecked here; the JVM's array store check raises
            // ArrayStoreException if an element does not fit array2's runtime component type.
            array2[i] = (D)array1[i];
        }
        return array2;
    }

    /**
     * 
     * 对象转换为JSON格式, 注意： <br/>
     * 1、提供的类型：数字、字符串、布尔值、数组、集合、Map、日历类、日期类<br/>
     * 2、其他类型转为toString()后按字符串处理 <br/>
     * 
     * @param object
     *            需要转换的对象
     * @param json
     *            结果保存的Json串
     * @param isNullConvertToEmptyString
     *            如果json某个key值得的Object为null，是否转为空字符串""<br/>
     *            true 如果当前的值为null转换为""<br/>
     *            fasle 不转换
     * @param dateFormat
     *            日期类和日历类的格式
     * @param allToString
     *            是否所有的值（包含数字）都用""转为字符串
     * @param lowerCaseColumns
     *            需要转化为小写的键值
     * @throws SwordBaseCheckedException
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void toJSONString(Object object, StringBuilder json, boolean isNullConvertToEmptyString,
        SwordDateUtils.DateFormat dateFormat, boolean allToString, String... lowerCaseColumns)
        throws SwordBaseCheckedException
    {
        // The varargs column names are put into a set so that the recursive overload can test map
        // keys in constant time. A null varargs array becomes an empty set.
        Set<String> set = new HashSet<String>(lowerCaseColumns == null ? 0 : lowerCaseColumns.length);

        if (lowerCaseColumns != null)
        {
            for (String column : lowerCaseColumns)
            {
                set.add(column);
            }
        }

        toJSONString(object, json, isNullConvertToEmptyString, dateFormat, allToString, set);
    }

    /**
     * 对象转换为JSON格式
     *
     * @param object
     *            需要转换的对象
     * @param json
     *            结果保存的Json串
     * @see ObjectUtils#toJSONString(Object, StringBuilder, boolean, SwordDateUtils.DateFormat, boolean, String...)
     * @throws SwordBaseCheckedException
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void toJSONString(Object object, StringBuilder json, boolean isNullConvertToEmptyString,
        SwordDateUtils.DateFormat dateFormat, boolean allToString, Set<String> lowerCaseColumns)
        throws SwordBaseCheckedException
    {
        // Serialises recursively by appending to json in place. It never returns a string, so
        // callers read the builder afterwards. The lowerCaseColumns set must not be null once a
        // Map is reached, because contains is called on it.
        if (object == null)
        {
            if (isNullConvertToEmptyString)
            {
                json.append("\"\"");
            }
            else
            {
                json.append("null");
            }
            return;
        }

        if (object instanceof String || object instanceof Character)
        {
            // A Character becomes a one-character JSON string through string concatenation.
            String str = object + "";
            StringBuilder subStr = new StringBuilder(str.length() + 5);
            subStr.append("\"");

            // Only backslash, newline, carriage return and double quote are escaped. Other control
            // characters, such as tab, are copied as they are. For example, the text a"b becomes
            // "a\"b".
            for (int i = 0; i < str.length(); i++)
            {
                char c = str.charAt(i);

                if (c == '\\')
                {
                    subStr.append("\\\\");
                }
                else if (c == '\n')
                {
                    subStr.append("\\n");
                }
                else if (c == '\r')
                {
                    subStr.append("\\r");
                }
                else if (c == '"')
                {
                    subStr.append("\\\"");
                }
                else
                {
                    subStr.append(c);
                }
            }

            subStr.append("\"");
            json.append(subStr);
        }
        else if (object instanceof Number || object.getClass().isPrimitive() || object instanceof Boolean)
        {
            // With allToString set, numbers and booleans are quoted. For example, 12 becomes "12"
            // and true becomes "true"; otherwise they are written bare through toString.
            if (allToString)
            {
                json.append("\"").append(object).append("\"");
            }
            else
            {
                json.append(object);
            }
        }
        else if (object instanceof Date)
        {
            // Dates and Calendars are formatted with the caller's dateFormat through
            // SwordDateUtils and then quoted. Their content is not passed through the escaping
            // loop.
            json.append("\"").append(SwordDateUtils.parseString((Date)object, dateFormat)).append("\"");
        }
        else if (object instanceof Calendar)
        {
            json.append("\"").append(SwordDateUtils.parseString((Calendar)object, dateFormat)).append("\"");
        }
        else if (object instanceof Collection<?>)
        {
            // The hasOne flag tracks whether any element was written, so that only a non-empty
            // collection has its trailing comma removed.
            boolean hasOne = false;
            json.append("[");
            for (Iterator iterator = ((Collection)object).iterator(); iterator.hasNext();)
            {
                Object sub = iterator.next();

                hasOne = true;

                toJSONString(sub, json, isNullConvertToEmptyString, dateFormat, allToString, lowerCaseColumns);

                // A comma follows every element, and the last one is cut off afterwards. For
                // example, a list holding 1, "a" and null first builds [1,"a",null, and the cut
                // gives [1,"a",null].
                json.append(",");
            }
            if (hasOne)
            {
                // Cutting one character removes exactly the last comma, because every element's
                // output ends with that comma.
                json.setLength(json.length() - 1);
            }
            json.append("]");
        }
        else if (object instanceof Map<?, ?>)
        {
            boolean hasOne = false;
            json.append("{");
            for (Iterator iterator = ((Map)object).entrySet().iterator(); iterator.hasNext();)
            {
                @SuppressWarnings("rawtypes")
                Map.Entry entry = (Map.Entry)iterator.next();

                hasOne = true;

                // Only String keys listed in lowerCaseColumns are lower-cased. Matching is exact
                // and case-sensitive against the original key.
                if (entry.getKey() instanceof String && lowerCaseColumns.contains(entry.getKey()))
                {
                    toJSONString(entry.getKey().toString().toLowerCase(), json, isNullConvertToEmptyString,
                        dateFormat, allToString, lowerCaseColumns);
                }
                else
                {
                    // Keys go through the same recursion as values, so a non-String key such as
                    // the Integer 5 is written unquoted as 5 unless allToString is set. In that
                    // case the output is not valid JSON.
                    toJSONString(entry.getKey(), json, isNullConvertToEmptyString, dateFormat, allToString,
                        lowerCaseColumns);
                }

                json.append(":");

                toJSONString(entry.getValue(), json, isNullConvertToEmptyString, dateFormat, allToString,
                    lowerCaseColumns);

                json.append(",");
            }
            if (hasOne)
            {
                json.setLength(json.length() - 1);
            }
            json.append("}");
        }
        else if (object.getClass().isArray())
        {
            // Arrays are handled through java.lang.reflect.Array, so primitive arrays such as
            // int[] work as well as object arrays.
            int length = Array.getLength(object);
            boolean hasOne = false;
            json.append("[");
            for (int idx = 0; idx < length; idx++)
            {
                // Array.get boxes primitive elements, and the boxed values then take the Number or
                // Boolean branch.
                Object sub = Array.get(object, idx);

                hasOne = true;

                toJSONString(sub, json, isNullConvertToEmptyString, dateFormat, allToString, lowerCaseColumns);

                json.append(",");
            }
            if (hasOne)
            {
                json.setLength(json.length() - 1);
            }
            json.append("]");

        }
        else
        {
            // 其他类型先转String
            toJSONString(object.toString(), json, isNullConvertToEmptyString, dateFormat, allToString, lowerCaseColumns);
        }
    }

    /**
     * 异常转字符串 不使用异常转换接口 只打印所有的堆信息，不转为SwordBaseException
     *
     * @param t
     * @return
     */
    @SuppressWarnings("resource")
    public static String exceptionToString(Throwable t)
    {
        // 异常堆栈 只打印堆栈
        StringWriter writer = new StringWriter(512);
        // The stack trace, including causes and suppressed exceptions as printStackTrace writes
        // them, is captured in memory rather than sent to standard error.
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * 生成一个对象, 代替 class.newInstance <br>
     * fast 为 true 时使用Unsafe分配对象，不调用构造函数；否则使用newInstance
     *
     * @param clazz Class类型
     * @param fast 是否使用快速创建，true 快速创建，fasle 使用newInstance
     * @return T 类型对象
     * @throws SwordBaseCheckedException
     */
    public static <T> T newInstance(Class<T> clazz, boolean fast)
        throws SwordBaseCheckedException
    {
        try
        {
            // The fast path skips every constructor, so fields start at their default zero, false
            // or null values and field initialisers do not run.
            if (fast)
            {
                return (T)unsafe.allocateInstance(clazz);
            }
            else
            {
                // Class.newInstance needs an accessible no-argument constructor. Checked
                // exceptions thrown by that constructor propagate without being declared, and the
                // catch below converts them.
                return clazz.newInstance();
            }
        }
        catch (Exception e)
        {
            // All failures, reflective or allocation, are translated by SwordExceptionParser into
            // the framework's checked exception.
            throw SwordExceptionParser.processException(e);
        }
    }

    /**
     * 根据 loader(ClassLoader)和 utilClassName(类名)以及bytes(类的字节数组)定义类并创建对象
     * loader 不是SwordClassLoader时使用根类加载器，并设置为当前线程的上下文类加载器
     *
     * @param utilClassName 类名
     * @param bytes 类的字节数组
     * @param loader ClassLoader
     * @return Object 类型的对象
     * @throws SwordBaseCheckedException
     */
    public static Object newInstance(ClassLoader loader, String utilClassName, byte[] bytes)
        throws SwordBaseCheckedException
    {
        // Any loader that is not a SwordClassLoader, including null, is replaced by the root
        // SwordClassLoader, because findClass with raw bytes is only available on that type.
        if (loader == null || !(loader instanceof SwordClassLoader))
        {
            loader = SwordClassLoaderManager.getRootClassLoader();
        }
        // The chosen loader becomes the calling thread's context class loader and is not restored
        // afterwards, so later code on this thread sees it.
        Thread.currentThread().setContextClassLoader(loader);
        try
        {
            // The class is defined from the supplied bytes and then allocated through Unsafe, so
            // its constructor does not run.
            Class<?> utilClazz = ((SwordClassLoader)loader).findClass(utilClassName, bytes);
            return newInstance(utilClazz, true);
        }
        catch (SwordBaseCheckedException ex)
        {
            // Framework exceptions from newInstance are rethrown unchanged, so that the generic
            // handler below does not wrap them again.
            throw ex;
        }
        catch (Exception ex)
        {
            // Other failures keep the original message as p0 and the original stack trace, so the
            // log points to where the problem arose.
            Map<String, Object> infoParams = new HashMap<>();
            String key = "p0";
            Object value = ex.getMessage();
            infoParams.put(key, value);

            SwordBaseCheckedException e = new SwordBaseCheckedException(2000010136,
                infoParams);
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * 获取类属性偏移
     *
     * @param field
     * @return
     */
    public static long objectFieldOffset(Field field)
    {
        // The returned offset is only meaningful with Unsafe accessors on instances of the field's
        // declaring class or its subclasses.
        return unsafe.objectFieldOffset(field);
    }

    /**
     * 获取类属性偏移
     *
     * @param clazz
     * @param fieldName
     * @return
     * @throws SwordBaseCheckedException
     */
    public static long objectFieldOffset(Class<?> clazz, String fieldName)
        throws SwordBaseCheckedException
    {
        try
        {
            // getField finds public fields only, inherited ones included. A non-public field fails
            // here and is reported through SwordExceptionParser.
            return unsafe.objectFieldOffset(clazz.getField(fieldName));
        }
        catch (Exception e)
        {
            throw SwordExceptionParser.processException(e);
        }
    }

    /**
     * 设置对象字段值
     *
     * @param object 需要设置值的对象
     * @param offset 类属性偏移
     * @param fieldValue 新的属性值
     * @return Object 对象
     */
    public static Object setField(Object object, long offset, Object fieldValue)
    {
        // Writes the reference directly at the offset with no type or access check, so the offset
        // must come from objectFieldOffset for a reference-typed field of object's class.
        unsafe.putObject(object, offset, fieldValue);
        return object;
    }

    /**
     * 获取对象字段的值
     *
     * @param object
     * @param offset
     * @return Object
     */
    public static Object getField(Object object, long offset)
    {
        // Reads a reference at the offset. Like setField, it assumes the offset belongs to a
        // reference-typed field of object's class.
        return unsafe.getObject(object, offset);
    }

    /**
     * 获取所有接口
     *
     * @param clazz
     * @param set
     * @return
     */

    public static Set<Class<?>> getAllInterface(Class<?> clazz, Set<Class<?>> set)
    {
        // The recursion ends when the chain passes above java.lang.Object, whose superclass is
        // null.
        if (null == clazz)
        {
            return set;
        }

        // Each directly implemented interface is added, and its superinterfaces are collected
        // recursively. The set removes repeats when the same interface is reached by several
        // paths.
        for (Class<?> interfc : clazz.getInterfaces())
        {
            set.add(interfc);
            getAllInterface(interfc, set);
        }
        // Superclasses are walked after the interfaces so that interfaces declared higher in the
        // hierarchy are included.
        getAllInterface(clazz.getSuperclass(), set);
        return set;
    }

    /**
     * 获取所有父类
     *
     * @param clazz
     * @param set
     * @return
     */
    public static Set<Class<?>> getAllSuperclass(Class<?> clazz, Set<Class<?>> set)
    {
        // The walk starts at the superclass, so clazz itself is never added, and java.lang.Object
        // is included when the chain reaches it.
        Class<?> superclass = clazz.getSuperclass();

        if (null == superclass)
        {
            return set;
        }

        set.add(superclass);
        getAllSuperclass(superclass, set);
        return set;
    }

    /**
     * Caches each class's field list under its class name, keeping at most 1000 entries in the LRU
     * map shared by every caller.
     */
    private final static Map<Object, List<Field>> fieldCache = new SwordLRUMap<List<Field>>(1000);

    /**
     * 获取包括父类在内的所有field
     *
     * @param clazz
     * @return
     * @throws SwordBaseCheckedException
     */
    public static List<Field> getAllFiled(Class<?> clazz)
        throws SwordBaseCheckedException
    {
        // A cache hit returns the same list instance each time, so callers that modify the result
        // change what later callers receive.
        String name = clazz.getName();
        List<Field> allFields = fieldCache.get(name);

        if (allFields != null)
        {
            return allFields;
        }

        allFields = new LinkedList<Field>();

        // Fields are collected from clazz upward, stopping before java.lang.Object. The subclass's
        // fields come first and then each superclass's fields in turn. Static fields are included.
        while (clazz != Object.class)
        {
            allFields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }

        for (Iterator<Field> itr = allFields.iterator(); itr.hasNext();)
        {
            Field field = itr.next();
            // Fields named serialVersionUID are dropped at every level. All other fields are made
            // accessible once here, so callers can read private fields without calling
            // setAccessible again.
            if (field.getName().equals("serialVersionUID"))
            {
                itr.remove();
            }
            else
            {
                field.setAccessible(true);
            }
        }

        fieldCache.put(name, allFields);
        return allFields;
    }

    /**
     * 查询类的属性field， 如果当前类不存在这个类，去父类查询，知道找到一个声明字段
     *
     * @param clazz 类对象Class
     * @param name 字段名称
     * @return Field Field对象，如果没有找到则抛出异常
     * @throws SwordBaseCheckedException
     */
    public static Field findFiled(Class<?> clazz, String name)
        throws SwordBaseCheckedException
    {
        try
        {
            // Searches the declared fields of each class, including private and static ones, so
            // the nearest declaration wins when a subclass hides a superclass field.
            return clazz.getDeclaredField(name);
        }
        catch (Exception e)
        {
            // Only after the top of the hierarchy is reached is the last NoSuchFieldException
            // translated and thrown.
            Class<?> superclass = clazz.getSuperclass();
            if (null == superclass)
            {
                throw SwordExceptionParser.processException(e);
            }
            else
            {
                return findFiled(superclass, name);
            }
        }
    }

    /**
     * 查询类的方法method，先查找公共方法（包括继承的），再查找当前类声明的方法
     *
     * @param clazz 类对象Class
     * @param methodName 方法名称
     * @param param 方法参数类型数组
     * @return Method Method对象，如果没有找到则抛出异常
     * @throws SwordBaseCheckedException
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... param)
        throws SwordBaseCheckedException
    {
        try
        {
            // getMethod finds public methods, including inherited ones, so public methods are
            // found first.
            return clazz.getMethod(methodName, param);
        }
        catch (Exception e)
        {
            // 没有公共方法时继续查找声明的方法
        }

        try
        {
            // If no public method matches, the search falls back to methods declared directly on
            // clazz, of any access level, but inherited non-public methods are not found.
            return clazz.getDeclaredMethod(methodName, param);
        }
        catch (Exception e)
        {
            throw SwordExceptionParser.processException(e);
        }
    }

    /**
     * 根据类对象Class或者类的对象Object、成员方法名称、参数对象数组调用对象的成员方法
     *
     * @param obj 类对象Class或者类的对象Object
     * @param methodName 方法名称
     * @param param 参数对象数组
     * @return Object 类型的返回值
     * @throws SwordBaseCheckedException
     */
    public static Object invokeMethod(Object obj, String methodName, Object... param)
        throws SwordBaseCheckedException
    {
        // A Class argument means a static call on that class; any other object means an instance
        // call on its runtime class.
        @SuppressWarnings("rawtypes")
        Class clazz = obj instanceof Class ? (Class)obj : obj.getClass();

        Method method;
        Object value;

        Class<?>[] parameterTypes = null;

        try
        {
            // Parameter types come from each argument's runtime class, so every argument must be
            // non-null, and the declared parameters must match those classes exactly. For example,
            // a method declared with int is not found when passed an Integer, and a method
            // declared with Object is not found when passed a String.
            if (param != null && param.length > 0)
            {
                parameterTypes = new Class<?>[param.length];

                for (int i = 0; i < param.length; i++)
                {
                    Class<?> parameterType = param[i].getClass();
                    parameterTypes[i] = parameterType;
                }

                method = clazz.getDeclaredMethod(methodName, parameterTypes);
            }
            else
            {
                // getDeclaredMethod searches clazz itself only, so inherited methods are not
                // found, and no setAccessible call is made before the method is invoked.
                method = clazz.getDeclaredMethod(methodName);
            }
        }
        catch (SecurityException ex)
        {
            Map<String, Object> infoParams = new HashMap<>();
            String key = "p0";
            Object value2 = methodName;
            infoParams.put(key, value2);

            key = "p1";
            value2 = ex.getMessage();
            infoParams.put(key, value2);

            SwordBaseCheckedException e = new SwordBaseCheckedException(2000010137, infoParams);
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
        catch (NoSuchMethodException ex)
        {
            Map<String, Object> infoParams = new HashMap<>();
            String key = "p0";
            Object value2 = methodName;
            infoParams.put(key, value2);

            throw new SwordBaseCheckedException(2000010138, infoParams);
        }

        try
        {
            // For a static call the target passed to invoke is null.
            value = method.invoke(obj instanceof Class ? null : obj, param);
        }
        catch (IllegalArgumentException ex)
        {
            Map<String, Object> infoParams = new HashMap<>();
            String key = "p0";
            Object value2 = methodName;
            infoParams.put(key, value2);

            key = "p1";
            value2 = ex.getMessage();
            infoParams.put(key, value2);

            SwordBaseCheckedException e = new SwordBaseCheckedException(2000010137, infoParams);
            e.setStackTrace(ex.getStackTrace());

            throw e;
        }
        catch (IllegalAccessException ex)
        {
            Map<String, Object> infoParams = new HashMap<>();
            String key = "p0";
            Object value2 = methodName;
            infoParams.put(key, value2);

            key = "p1";
            value2 = ex.getMessage();
            infoParams.put(key, value2);

            SwordBaseCheckedException e = new SwordBaseCheckedException(2000010137, infoParams);
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
        catch (InvocationTargetException ex)
        {
            Map<String, Object> infoParams = new HashMap<>();
            String key = "p0";
            Object value2 = methodName;
            infoParams.put(key, value2);

            key = "p1";
            // The message reported is that of the exception thrown inside the invoked method, not
            // that of the reflection wrapper.
            value2 = ex.getCause().getMessage();
            infoParams.put(key, value2);

            SwordBaseCheckedException e = new SwordBaseCheckedException(2000010137, infoParams);
            // The stack trace is taken from the inner cause, so the log shows where the invoked
            // method failed.
            e.setStackTrace(ex.getCause().getStackTrace());
            throw e;
        }

        return value;
    }

    /**
     * 执行某一个类方法 使用反射调用
     *
     * @param b 字节码
     * @param className 类名
     * @param methodName 方法名
     * @param args 参数
     * @return 方法执行结果
     * @throws SwordBaseCheckedException
     */
    public static Object callMethod(byte[] b, String className, String methodName, Map<String, Object> args)
        throws SwordBaseCheckedException
    {
        Class<?> clazz = null;
        try
        {
            // A class visible to this class's own loader is preferred, and the bytes are used only
            // when that lookup fails.
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException ex1)
        {
            // Without bytes there is no way to define the missing class, so this case fails early
            // with its own error code.
            if (b == null || b.length == 0)
            {
                throw new SwordBaseCheckedException(2000010139);
            }
            try
            {
                // The class is defined through the root SwordClassLoader from the supplied bytes.
                // Any Throwable, including linkage errors, is wrapped together with the class
                // name.
                clazz = SwordClassLoaderManager.getRootClassLoader().findClass(className, b);
            }
            catch (Throwable e)
            {
                Map<String, Object> infoParams = new HashMap<>();
                String key = "p0";
                Object value2 = className;
                infoParams.put(key, value2);

                throw new SwordBaseCheckedException(2000010140, infoParams, e);
            }
        }

        Object obj;

        try
        {
            // A fresh instance is made for every call through the public no-argument constructor,
            // so instance state is not kept between calls.
            obj = clazz.newInstance();
        }
        catch (Throwable e)
        {
            Map<String, Object> infoParams = new HashMap<>();
            String key = "p0";
            Object value2 = className;
            infoParams.put(key, value2);

            throw new SwordBaseCheckedException(2000010141, infoParams, e);
        }

        Method method;

        try
        {
            // The target must be a public method taking exactly one parameter declared as
            // java.util.Map, and args is passed as that parameter.
            method = clazz.getMethod(methodName, Map.class);
        }
        catch (SecurityException ex)
        {
            Map<String, Object> infoParams = new HashMap<>();
            String key = "p0";
            Object value2 = className;
            infoParams.put(key, value2);

            key = "p1";
            value2 = methodName;
            infoParams.put(key, value2);

            throw new SwordBaseCheckedException(2000010142, infoParams);
        }
        catch (NoSuchMethodException ex)
        {
            Map<String, Object> infoParams = new HashMap<>();
            String key = "p0";
            Object value2 = className;
            infoParams.put(key, value2);

            key = "p1";
            value2 = methodName;
            infoParams.put(key, value2);

            throw new SwordBaseCheckedException(2000010143, infoParams);
        }

        try
        {
            // Whatever the method returns is passed back unchanged; a void method yields null.
            return method.invoke(obj, args);
        }
        catch (IllegalArgumentException ex)
        {
            Map<String, Object> infoParams = new HashMap<>();
            String key = "p0";
            Object value2 = className;
            infoParams.put(key, value2);

            key = "p1";
            value2 = methodName;
            infoParams.put(key, value2);

            throw new SwordBaseCheckedException(2000010144, infoParams);
        }
        catch (IllegalAccessException ex)
        {
            Map<String, Object> infoParams = new HashMap<>();
            String key = "p0";
            Object value2 = className;
            infoParams.put(key, value2);

            key = "p1";
            value2 = methodName;
            infoParams.put(key, value2);

            throw new SwordBaseCheckedException(2000010145, infoParams);
        }
        catch (InvocationTargetException ex)
        {
            Map<String, Object> infoParams = new HashMap<>();
            String key = "p0";
            Object value2 = className;
            infoParams.put(key, value2);

            key = "p1";
            value2 = methodName;
            infoParams.put(key, value2);

            key = "p2";
            value2 = ex.getCause().getMessage();
            infoParams.put(key, value2);

            SwordBaseCheckedException e = new SwordBaseCheckedException(2000010146, infoParams);
            // Unlike invokeMethod, the stack trace kept here is that of the reflection wrapper,
            // and the inner cause's message is recorded as p2.
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * These overloads box each primitive type through its wrapper's valueOf, which may return
     * cached instances for small values.
     */
    public static Character valueOf(char c)
    {
        return Character.valueOf(c);
    }

    public static Byte valueOf(byte b)
    {
        return Byte.valueOf(b);
    }

    public static Integer valueOf(int b)
    {
        return Integer.valueOf(b);
    }

    public static Short valueOf(short s)
    {
        return Short.valueOf(s);
    }

    public static Long valueOf(long j)
    {
        return Long.valueOf(j);
    }

    public static Float valueOf(float f)
    {
        return Float.valueOf(f);
    }

    public static Double valueOf(double d)
    {
        return Double.valueOf(d);
    }

    public static Boolean valueOf(boolean z)
    {
        return Boolean.valueOf(z);
    }
}
