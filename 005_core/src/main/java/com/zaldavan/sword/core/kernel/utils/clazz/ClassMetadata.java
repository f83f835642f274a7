/*
 * Reads a class once by reflection, inside the constructor, and keeps the results for lookup.
 * These are its name, its superclass name, every interface reached through interfaces and
 * superclasses, its class annotations, and its own declared fields as MemberMeta entries.
 * Annotations become maps from annotation type name to attribute name to value text, parsed from
 * each annotation's toString output. Public setters and getters are then attached to the field
 * whose upper-cased name matches their suffix.
 */
package com.zaldavan.sword.core.kernel.utils.clazz;

import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 类的元数据信息（只读）
 * 
 */
public class ClassMetadata {
  
  private static SwordLogUtils logger = SwordLogUtils.getLogger(ClassMetadata.class);

  // 相关类基本信息
  private final Class<?> clazz;
  private String className = null;
  private String superClassName = null;
  private Set<String> interfaceNames = null;

  // 类属性信息和类的注解信息
  private Map<String, MemberMeta> fieldMap = null;
  private Map<String, Map<String, String>> classAnnotationMap = null;
  

  ClassMetadata(Class<?> clazz) {
    this.clazz = clazz;
    this.className = clazz.getName();
    logger.debug("开始解析类：{}",className);
    anlySuperInfo();
    anlyInterface();
    anlyClassAnnotations();
    // anlyFields must run before anlyMethods, because method matching reads fieldMap, which is
    // still null until anlyFields fills it.
    anlyFields();
    anlyMethods();
    logger.debug("开始解析类：{} 完成！！",className);
  }


  /**
   * 解析父类
   */
  private void anlySuperInfo() { //NOSONAR
    Class<?> superClass = clazz.getSuperclass();
    superClassName = superClass.getName();
    logger.debug("解析类：{},,继承父类：{}",className,superClassName);
  }

  /**
   * 解析实现的接口
   */
  private void anlyInterface() {
    Class tempClazz = clazz;
    interfaceNames = new HashSet<String>();
    anlyInterface(tempClazz);
  }

  /**
   * 递归解析实现的接口
   * 
   * @param clazz
   */
  private void anlyInterface(Class clazz) {
    // Adds each directly declared interface and recurses into it for its super-interfaces, then
    // into the superclass. The set keeps a single entry for an interface reached by several paths.
    Class[] interfaces = clazz.getInterfaces();
    if (interfaces != null) {
      for (Class<?> cls : interfaces) {
        interfaceNames.add(cls.getName());
        logger.debug("解析类：{},实现接口类：{}",className,cls.getName());
        anlyInterface(cls);
      }
    }
    Class<?> superClass = clazz.getSuperclass();
    // 是否已经递归查询到Object
    if (superClass != null && superClass != Object.class) {
      anlyInterface(superClass);
    }
  }

  /**
   * 解析注解
   * 
   * @param annos
   * @return
   */
  private Map<String, Map<String, String>> anlyAnnotations(Annotation[] annos) { // NOSONAR
    Map<String, Map<String, String>> annotationMap = new HashMap<String, Map<String, String>>();
    if (annos != null) {
      for (Annotation anno : annos) {
        String annoText = anno.toString();
        String annoName = anno.annotationType().getName();
        logger.debug("解析类：{},解析注解：{},详细值：{}",className,annoName,annoText);
        // @javax.persistence.GeneratedValue(strategy=TABLE, generator=_UserInfos_id_GEN, initialValue=0)
        Map<String, String> valueMap = new HashMap<String, String>();
        // Keeps the text between the first "(" and the last ")". For the text shown above, the
        // comma parts split on "=" and are trimmed, giving strategy→TABLE,
        // generator→_UserInfos_id_GEN, initialValue→0.
        annoText = annoText.substring(annoText.indexOf("(") + 1, annoText.lastIndexOf(")"));
        String[] allInfo = annoText.split(",");
        for (String info : allInfo) {
          String[] temp = info.split("=");
          if (temp != null && temp.length > 0) {
            String attr = temp[0];
            String value = null;
            // Only a part with exactly one "=" gets a value; a part with none, or with several,
            // maps its key to null. For "()" the inner text is empty and yields the single entry
            // ""→null.
            if (temp.length == 2) {
              value = temp[1];
            }
            //去掉空格
            if (attr != null) {
              attr = attr.trim();
            }
            //去掉空格
            if (value != null) {
              value = value.trim();
              // Java 14+ writes string values in quotes (name="T_USER"); Java 8 wrote name=T_USER
              if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
              }
            }
            valueMap.put(attr, value);
          }
        }
        annotationMap.put(annoName, valueMap);
      }
      return annotationMap;
    }
    return annotationMap;
  }

  /**
   * 解析类级别的注解：相关信息
   */
  private void anlyClassAnnotations() {
    // 类的所有注解
    Annotation[] annos = clazz.getAnnotations();
    classAnnotationMap = anlyAnnotations(annos);
  }

  /**
   * 类成员信息：相关成员的信息（get，set和注解）
   */
  private void anlyFields() {
    // getDeclaredFields returns fields declared on this class, private ones included, but not
    // inherited fields.
    Field[] fields = clazz.getDeclaredFields();
    fieldMap = new HashMap<String, MemberMeta>();
    for (Field f : fields) {
      // 属性名称
      String attrName = f.getName();
      // 属性相关注解
      Annotation[] annos = f.getAnnotations();
      Map<String, Map<String, String>> annotationMap = anlyAnnotations(annos);
      // 类型
      Class<?> typeClass = f.getType();
      // 完善信息
      MemberMeta member = new MemberMeta();
      member.name = attrName;
      member.annotationMap = annotationMap;
      member.type = typeClass.getName();
      member.typeClass = typeClass;
      logger.debug("解析类：{},获得属性：{}，类型:{}",className,attrName,member.type);
      // Keys are upper-cased so that accessor suffixes match regardless of case: field userName is
      // stored as USERNAME, which setUserName reaches through its suffix UserName. Two fields
      // differing only in case share one key, and the later one stays.
      fieldMap.put(attrName.toUpperCase(), member);
    }
  }

  /**
   * 分析方法信息（set和get方法）
   */
  private void anlyMethods() {
    // 类所有方法，含父类和实现接口的方法
    Method[] methods = clazz.getMethods();
    // getMethods includes inherited public methods, so accessors declared in a superclass attach
    // to this class's fields when their names match. Methods whose suffix matches no key are
    // ignored.
    for (Method m : methods) {
      // set 和 get
      if (Modifier.isPublic(m.getModifiers())) {
        String methodName = m.getName();
        if (methodName.startsWith("set")) {
          String tempAttr = methodName.substring(3);
          if (fieldMap.containsKey(tempAttr.toUpperCase())) {

            // A set method with other than one parameter is logged as an error and is not
            // attached.
            Class[] paraTypes = m.getParameterTypes();
            // set方法应该有且只有一个参数
            if (paraTypes != null && paraTypes.length == 1) {
              String para = paraTypes[0].getName();
              MemberMeta member = fieldMap.get(tempAttr.toUpperCase());
              member.setterMethod = m;
              member.setterMethodParamType = para;
              logger.debug("解析类：{},属性：{}，setter方法：{}，参数类型：{}",
                  className,member.name,methodName,para);
            } else {
              logger.error("解析类：{}，setter方法：{}，参数个数不是一个：{}",
                  className, methodName, paraTypes);
            }
          }
        } else if (methodName.startsWith("get") || methodName.startsWith("is")) {
          // The is prefix is cut as two characters, so isActive maps to key ACTIVE. When both getX
          // and isX exist, whichever comes later in the unspecified getMethods order is kept.
          String tempAttr = methodName.substring(methodName.startsWith("get") ? 3 : 2);
          if (fieldMap.containsKey(tempAttr.toUpperCase())) {
            Class[] paraTypes = m.getParameterTypes();
            // get方法应该没有参数
            if (paraTypes != null && paraTypes.length == 0) {
              String returnType = m.getReturnType().getName();
              MemberMeta member = fieldMap.get(tempAttr.toUpperCase());
              member.getterMethod = m;
              member.getterMethodReturnType = returnType;
              // 注解合并：字段上的注解优先
              Annotation[] annos = m.getAnnotations();
              Map<String, Map<String, String>> annotationMap = anlyAnnotations(annos);
              // Getter annotations go in first and the field's map is laid over them. For an
              // annotation present on both, the field's whole attribute map replaces the getter's,
              // rather than merging attribute by attribute.
              if (member.annotationMap != null) {
                annotationMap.putAll(member.annotationMap);
              }
              member.annotationMap = annotationMap;
              logger.debug("解析类：{}，属性：{}，getter方法：{}，返回值类型；{}",
                  className,member.name,methodName,returnType);
            } else {
              logger.error("解析类：{}，getter方法：{}，参数个数不是0个：{}",
                  className, methodName, paraTypes);
            }
          }
        }
      }
    }
  }

  public Map<String, MemberMeta> getAllFieldInfo() {
    return fieldMap;
  }

  public String getClassName() {
    return className;
  }

  public boolean hasAnnotation(String annotationName) {
    return classAnnotationMap.containsKey(annotationName);
  }

  public String getAnnotationAttriValue(String annotationName, String attriName) {
    String value = null;
    if (hasAnnotation(annotationName)) {
      Map<String, String> valueMap = classAnnotationMap.get(annotationName);
      // Null means the annotation is absent, the attribute is missing from its text, or the
      // attribute had no single "=" value.
      value = valueMap.get(attriName);
    }
    return value;
  }

  public boolean isImplementInterface(Class<?> clazz) {
    // Comparison is by fully qualified name, so a same-named interface from another class loader
    // also matches.
    return interfaceNames.contains(clazz.getName());
  }
  

}
