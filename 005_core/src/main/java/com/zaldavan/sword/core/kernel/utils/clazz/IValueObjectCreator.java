/*
 * Declares a contract around an IValueObject: one method to start a new instance and one to return
 * it. It also has name-keyed setters for Object values and for each primitive type, and any of
 * these setters may throw a checked Exception.
 */
package com.zaldavan.sword.core.kernel.utils.clazz;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

public interface IValueObjectCreator {
  void creatNewVo();

  IValueObject getVo();

  void setValue(String name, Object value) throws Exception;

  void setBooleanValue(String name, boolean value) throws Exception;

  void setCharValue(String name, char value) throws Exception;

  void setByteValue(String name, byte value) throws Exception;

  void setShortValue(String name, short value) throws Exception;

  void setIntValue(String name, int value) throws Exception;

  void setLongValue(String name, long value) throws Exception;

  void setDoubleValue(String name, double value) throws Exception;

  void setFloatValue(String name, float value) throws Exception;
}
