/*
 * Data element for a BigDecimal amount registered under the name SAMPLE_AMOUNT, built on
 * BigNumberDE. Both constructors hand the value straight to the superclass. newInstance and clone
 * make fresh instances through the BigDecimal constructor, and the name and description are fixed
 * strings. The range check is left empty, so this type adds no business limit of its own to the
 * value.
 */
package com.zaldavan.sword.dataDictionary.dataElement.sample;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.BigNumberDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 金额
 */
@DataElement()
public final class DE_SAMPLE_AMOUNT extends BigNumberDE {

  // --------------  静态及实例变量定义 ------------------

  private static final long serialVersionUID = -8881329742454316405L;

  // 缺省实例
  private static DE_SAMPLE_AMOUNT defaultInstance;

  // 标准数据元素名称
  public static final String Data_Element_Name = "SAMPLE_AMOUNT";


  // --------------  基本方法定义 ---------------

  /**
   * 缺省构造函数.
   */
  public DE_SAMPLE_AMOUNT() {}

  /**
   * 取得数据元素的缺省实例。
   */
  public static DE_SAMPLE_AMOUNT getTemplateInstance() {
    return defaultInstance;
  }

  /**
   * 指定值构造一个DE.
   */
  public DE_SAMPLE_AMOUNT(java.math.BigDecimal value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 字符串值构造一个DE.
   */
  public DE_SAMPLE_AMOUNT(String value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 以指定值创建新实例.
   */
  @Override
  public DE_SAMPLE_AMOUNT newInstance(java.math.BigDecimal value)
  throws SwordBaseCheckedException {
    return new DE_SAMPLE_AMOUNT(value);
  }

  /**
   * 返回数据元素 copy， 专用于框架，使用者不要随意调用该方法。
   * @return DE_SAMPLE_AMOUNT
   */
  @Override
  public DE_SAMPLE_AMOUNT clone()
    throws CloneNotSupportedException {
      DE_SAMPLE_AMOUNT v = null;
      try {
        // Copies by building a new element from the current value instead of using Object.clone;
        // the cast picks the BigDecimal constructor over the String one.
        v = new DE_SAMPLE_AMOUNT( (java.math.BigDecimal) this.value);
      }
      catch (SwordBaseCheckedException ex)  {
        // Only the message of the framework exception is carried over; its cause is not attached
        // to the CloneNotSupportedException.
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
    return Data_Element_Name;
  }

  /**
   * 返回描述.
   */
  public String getMemo() {
    return "金额";
  }
}

