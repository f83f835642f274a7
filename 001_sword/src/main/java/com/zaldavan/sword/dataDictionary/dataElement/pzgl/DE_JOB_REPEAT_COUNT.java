/*
 * Defines the JOB_REPEAT_COUNT element, a Long on the LongDE base; its memo ties it to jobs whose
 * job_type is simple. Values enter either as a Long, passed straight to LongDE, or as a String.
 * The String constructor substitutes "0" for null or empty text and then parses the result into a
 * Long. newInstance and clone both go through the Long constructor.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.LongDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_REPEAT_COUNT extends LongDE {

  // --------------  静态及实例变量定义 ------------------

  private static final long serialVersionUID = 1L;

  // 缺省实例
  private static DE_JOB_REPEAT_COUNT defaultInstance;

  // 标准数据元素名称
  public static final String Data_Element_Name = "JOB_REPEAT_COUNT";


  // --------------  基本方法定义 ---------------

  /**
   * 缺省构造函数.
   */
  public DE_JOB_REPEAT_COUNT() {}

  /**
   * 取得数据元素的缺省实例。
   */
  public static DE_JOB_REPEAT_COUNT getTemplateInstance() {
    // Returns the shared static field; all callers get the same reference.
    return defaultInstance;
  }

  /**
   * 指定值构造一个DE.
   */
  public DE_JOB_REPEAT_COUNT(java.lang.Long value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 以指定值创建新实例.
   */
  @Override
  public DE_JOB_REPEAT_COUNT newInstance(java.lang.Long value)
  throws SwordBaseCheckedException {
    return new DE_JOB_REPEAT_COUNT(value);
  }

  /**
   * 返回数据元素 copy， 专用于框架，使用者不要随意调用该方法。
   * @return DE_JOB_REPEAT_COUNT
   */
  @Override
  public DE_JOB_REPEAT_COUNT clone()
    throws CloneNotSupportedException {
      DE_JOB_REPEAT_COUNT v = null;
      try {
        // Clones by running the current Long through the constructor again, so the base class
        // handles it as it would a new value.
        v = new DE_JOB_REPEAT_COUNT( (Long) this.value);
      }
      catch (com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException ex)  {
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
    return "当job_type为simple时,他的频率次数";
  }

/**
 * 指定值构造一个数据元素.
 *
 * @param value 字符串值
 * 值空或者null被转换为缺省值"0"。
 */
public DE_JOB_REPEAT_COUNT(java.lang.String value)
throws SwordBaseCheckedException {
  // Null or "" becomes "0", giving 0L; for example "12" gives 12L. Any other text that Long cannot
  // parse, such as " 5" or "abc", throws the unchecked NumberFormatException rather than
  // SwordBaseCheckedException.
  this(new Long((value != null && !"".equals(value)) ?
                       value : "0"));
}
}
