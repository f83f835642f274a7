/*
 * Declares one operation that assigns a value to a property chosen by its name.
 */
package com.zaldavan.sword.core.kernel.utils.clazz;

/**
 * 根据属性名字设值
 * 
 */
public interface ISetValue {
  void setValueByName(String name, Object value);
}
