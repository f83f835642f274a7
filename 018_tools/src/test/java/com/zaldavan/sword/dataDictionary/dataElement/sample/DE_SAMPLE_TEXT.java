/*
 * Data element for long text registered under SAMPLE_TEXT, built on ClobDE and taking its content
 * as a String. One String constructor serves callers, newInstance and clone, while getDeName and
 * getMemo return fixed text. The range check is empty, so unlike SAMPLE_NAME no length limit is
 * applied here.
 */
package com.zaldavan.sword.dataDictionary.dataElement.sample;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.ClobDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

/**
 * 说明
 */
@DataElement()
public final class DE_SAMPLE_TEXT extends ClobDE {

  // --------------  静态及实例变量定义 ------------------

  private static final long serialVersionUID = 5954908232883637465L;

  // 缺省实例
  private static DE_SAMPLE_TEXT defaultInstance;

  // 标准数据元素名称
  public static final String Data_Element_Name = "SAMPLE_TEXT";


  // --------------  基本方法定义 ---------------

  /**
   * 缺省构造函数.
   */
  public DE_SAMPLE_TEXT() {}

  /**
   * 取得数据元素的缺省实例。
   */
  public static DE_SAMPLE_TEXT getTemplateInstance() {
    return defaultInstance;
  }

  /**
   * 指定值构造一个DE.
   */
  public DE_SAMPLE_TEXT(java.lang.String value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 以指定值创建新实例.
   */
  @Override
  public DE_SAMPLE_TEXT newInstance(java.lang.String value)
  throws SwordBaseCheckedException {
    return new DE_SAMPLE_TEXT(value);
  }

  /**
   * 返回数据元素 copy， 专用于框架，使用者不要随意调用该方法。
   * @return DE_SAMPLE_TEXT
   */
  @Override
  public DE_SAMPLE_TEXT clone()
    throws CloneNotSupportedException {
      DE_SAMPLE_TEXT v = null;
      try {
        // Copies by building a new element from the current string; the cast makes the String
        // constructor the one chosen.
        v = new DE_SAMPLE_TEXT( (java.lang.String) this.value);
      }
      catch (SwordBaseCheckedException ex)  {
        // Construction errors are reported as CloneNotSupportedException, keeping only the
        // message.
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
    return "说明";
  }
}

