/*
 * Describes one field for ClassMetadata: its name, its type, its matched setter and getter, and
 * its parsed annotations, all held in public fields filled in during analysis. The queries look
 * annotations up by fully qualified type name and answer null or false when none are recorded.
 */
package com.zaldavan.sword.core.kernel.utils.clazz;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 属性相关信息
 * 
 */
public class MemberMeta {
  
  public String name;// 属性名字
  public String type;// 属性类型字符串
  public Class<?> typeClass = null;// 属性类型
  // set
  public Method setterMethod = null;
  public String setterMethodParamType = null;
  // get
  public Method getterMethod = null;
  public String getterMethodReturnType = null;
  // 注解
  public Map<String, Map<String, String>> annotationMap = null;

  private boolean hasAnnotation(String annotationName) {
    if (annotationMap != null) {
      return annotationMap.containsKey(annotationName);
    }
    return false;
  }

  public String getAnnotationAttriValue(String annotationName, String attriName) {
    String value = null;
    if (hasAnnotation(annotationName)) {
      Map<String, String> valueMap = annotationMap.get(annotationName);
      value = valueMap.get(attriName);
    }
    return value;
  }

  public boolean isJpaIdColumn() {
    return hasAnnotation("javax.persistence.Id");
  }
  
  public boolean isAutoIdColumn(){
    // True only for the exact text AUTO, as parsed from strategy=AUTO. A missing annotation or
    // attribute gives null, and so false.
    return"AUTO".equals(getAnnotationAttriValue("javax.persistence.GeneratedValue", "strategy"));
  }
  
  public boolean isEmbeddedId() {
    return hasAnnotation("javax.persistence.Embeddable");
  }

  public String getJpaColumnName() {
    // With no name attribute, for example @Column(length=10), or with no Column at all, the Java
    // field name is used.
    String column = getAnnotationAttriValue("javax.persistence.Column", "name");
    if (column == null) {
      column = name;
    }
    return column;
  }
}
