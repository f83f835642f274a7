/*
 * Defines the data element for a job's next fire time ("下次触发时间"), holding a java.util.Date on the
 * DateDE base under the fixed name JOB_NEXT_FIRE_DATE. A value can arrive as a Date or as a
 * String, and both go unchanged to the matching base constructor, so parsing and checking happen
 * there. newInstance and clone both build new objects through the Date constructor. The name and
 * memo getters report the element's identity.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.DateDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Date;

@DataElement
public final class DE_JOB_NEXT_FIRE_DATE extends DateDE {

  // --------------  静态及实例变量定义 ------------------

  private static final long serialVersionUID = 1L;

  // 缺省实例
  private static DE_JOB_NEXT_FIRE_DATE defaultInstance;

  // 标准数据元素名称
  public static final String Data_Element_Name = "JOB_NEXT_FIRE_DATE";


  // --------------  基本方法定义 ---------------

  /**
   * 缺省构造函数.
   */
  public DE_JOB_NEXT_FIRE_DATE() {}

  /**
   * 取得数据元素的缺省实例。
   */
  public static DE_JOB_NEXT_FIRE_DATE getTemplateInstance() {
    // Returns the shared static field rather than building an object, so every caller receives the
    // same reference.
    return defaultInstance;
  }

  /**
   * 指定值构造一个DE.
   */
  public DE_JOB_NEXT_FIRE_DATE(java.util.Date value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 字符串值构造一个DE.
   */
  public DE_JOB_NEXT_FIRE_DATE(String value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 以指定值创建新实例.
   */
  @Override
  public DE_JOB_NEXT_FIRE_DATE newInstance(java.util.Date value)
  throws SwordBaseCheckedException {
    return new DE_JOB_NEXT_FIRE_DATE(value);
  }

  /**
   * 返回数据元素 copy， 专用于框架，使用者不要随意调用该方法。
   * @return DE_JOB_NEXT_FIRE_DATE
   */
  @Override
  public DE_JOB_NEXT_FIRE_DATE clone()
    throws CloneNotSupportedException {
      DE_JOB_NEXT_FIRE_DATE v = null;
      try {
        // Rebuilds the copy through the Date constructor instead of Object.clone, so the copy
        // takes the same base construction path as a new value.
        v = new DE_JOB_NEXT_FIRE_DATE( (Date) this.value);
      }
      catch (com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException ex)  {
        // Keeps only the message: the checked exception's type and cause are lost in the
        // conversion.
        throw new CloneNotSupportedException(ex.getMessage());
      }
      return v;
    }

  /**
   * 对数值的业务范围进行检查.
   */
  protected void checkValueRange()
  throws SwordBaseCheckedException {
  }

  /**
   * 返回数据元素名称.
   */
  public String getDeName() {
    // Returns the public constant, which callers can also read statically without an instance.
    return Data_Element_Name;
  }

  /**
   * 返回描述.
   */
  public String getMemo() {
    return "下次触发时间";
  }
}
