/*
 * Caches one ClassMetadata per class name in a static map and builds it on first request. Both
 * lookups are static synchronized methods, so the map is never touched by two threads at once and
 * each name is analysed once.
 */
package com.zaldavan.sword.core.kernel.utils.clazz;

import java.util.HashMap;
import java.util.Map;

/**
 * 相关类元数据信息的工厂
 * 
 */
public class ClassMetadataFactory {
  private static Map<String, ClassMetadata> allClassMetaMap = new HashMap<String, ClassMetadata>();

  /**
   * 构造（如果有缓存，使用缓存）
   * 
   * @return
   */
  public static synchronized ClassMetadata getClassMetadata(Class clazz) {
    String className = clazz.getName();
    ClassMetadata meta = null;
    if (allClassMetaMap.containsKey(className)) {
      meta = allClassMetaMap.get(className);
    } else {
      meta = new ClassMetadata(clazz);
      allClassMetaMap.put(className, meta);
    }
    return meta;
  }

  /**
   * 构造（如果有缓存，使用缓存）
   * 
   * @return
   */
  public static synchronized ClassMetadata getClassMetadata(String className) {
    ClassMetadata meta = null;
    if (allClassMetaMap.containsKey(className)) {
      meta = allClassMetaMap.get(className);
    } else {
      Class clazz = null;
      try {
        // The String overload loads the class with Class.forName before analysing it; entries of
        // both overloads are keyed by name only.
        clazz = Class.forName(className);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
      meta = new ClassMetadata(clazz);
      allClassMetaMap.put(className, meta);
    }
    return meta;
  }

  public static void main(String[] args) {

  }

}
