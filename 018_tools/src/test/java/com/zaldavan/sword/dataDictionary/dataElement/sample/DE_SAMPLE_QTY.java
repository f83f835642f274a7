/*
 * Data element for a Long quantity registered under SAMPLE_QTY, built on LongDE. A Long or a
 * String goes to the superclass constructor, and newInstance and clone create new instances
 * through the Long constructor. Its range check allows only non-negative values, and the name and
 * description are fixed strings.
 */
package com.zaldavan.sword.dataDictionary.dataElement.sample;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.LongDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 数量
 */
@DataElement()
public final class DE_SAMPLE_QTY extends LongDE {

  // --------------  静态及实例变量定义 ------------------

  private static final long serialVersionUID = 6647744484981437089L;

  // 缺省实例
  private static DE_SAMPLE_QTY defaultInstance;

  // 标准数据元素名称
  public static final String Data_Element_Name = "SAMPLE_QTY";


  // --------------  基本方法定义 ---------------

  /**
   * 缺省构造函数.
   */
  public DE_SAMPLE_QTY() {}

  /**
   * 取得数据元素的缺省实例。
   */
  public static DE_SAMPLE_QTY getTemplateInstance() {
    return defaultInstance;
  }

  /**
   * 指定值构造一个DE.
   */
  public DE_SAMPLE_QTY(java.lang.Long value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 字符串值构造一个DE.
   */
  public DE_SAMPLE_QTY(String value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 以指定值创建新实例.
   */
  @Override
  public DE_SAMPLE_QTY newInstance(java.lang.Long value)
  throws SwordBaseCheckedException {
    return new DE_SAMPLE_QTY(value);
  }

  /**
   * 返回数据元素 copy， 专用于框架，使用者不要随意调用该方法。
   * @return DE_SAMPLE_QTY
   */
  @Override
  public DE_SAMPLE_QTY clone()
    throws CloneNotSupportedException {
      DE_SAMPLE_QTY v = null;
      try {
        // The cast picks the Long constructor over the String one when copying the current value.
        v = new DE_SAMPLE_QTY( (java.lang.Long) this.value);
      }
      catch (SwordBaseCheckedException ex)  {
        // Only the exception message is carried into CloneNotSupportedException.
        throw new CloneNotSupportedException(ex.getMessage());
      }
      return v;
    }

  /**
   * 对数值的业务范围进行检查.
   */
  protected void checkValueRange()
  throws SwordBaseCheckedException {
    // Null is let through, 0 and 5 pass, and -1 fails. The comparison unboxes value, and the null
    // test before it keeps that from throwing NullPointerException.
    if (value != null && !(value >= 0)) {
      throw new SwordBaseCheckedException("数据元" + Data_Element_Name + "的值" + value + "超出业务范围");
    }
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
    return "数量";
  }
}

