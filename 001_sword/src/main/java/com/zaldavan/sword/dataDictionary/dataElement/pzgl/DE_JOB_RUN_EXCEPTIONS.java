/*
 * Defines the JOB_RUN_EXCEPTIONS element on the ClobDE base; it holds a String described as
 * exception information ("异常信息"). There are two ways to build it. The one-argument constructor
 * uses the base's default behaviour, while the two-argument constructor passes a doCheck flag on
 * to ClobDE so the caller decides whether rule checking runs. newInstance and clone both use the
 * one-argument constructor, so the caller cannot choose a flag on either path.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.ClobDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_RUN_EXCEPTIONS extends ClobDE {

  // --------------  静态及实例变量定义 ------------------

  private static final long serialVersionUID = 1L;

  // 缺省实例
  private static DE_JOB_RUN_EXCEPTIONS defaultInstance;

  // 标准数据元素名称
  public static final String Data_Element_Name = "JOB_RUN_EXCEPTIONS";


  // --------------  基本方法定义 ---------------

  /**
   * 缺省构造函数.
   */
  public DE_JOB_RUN_EXCEPTIONS() {}

  /**
   * 取得数据元素的缺省实例。
   */
  public static DE_JOB_RUN_EXCEPTIONS getTemplateInstance() {
    // Returns the static shared field, one reference for all callers.
    return defaultInstance;
  }

  /**
   * 指定值构造一个DE.
   */
  public DE_JOB_RUN_EXCEPTIONS(java.lang.String value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 以指定值创建新实例.
   */
  @Override
  public DE_JOB_RUN_EXCEPTIONS newInstance(java.lang.String value)
  throws SwordBaseCheckedException {
    return new DE_JOB_RUN_EXCEPTIONS(value);
  }

  /**
   * 返回数据元素 copy， 专用于框架，使用者不要随意调用该方法。
   * @return DE_JOB_RUN_EXCEPTIONS
   */
  @Override
  public DE_JOB_RUN_EXCEPTIONS clone()
    throws CloneNotSupportedException {
      DE_JOB_RUN_EXCEPTIONS v = null;
      try {
        // Uses the one-argument constructor, so the copy gets ClobDE's default checking behaviour
        // whatever flag built the original.
        v = new DE_JOB_RUN_EXCEPTIONS( (String) this.value);
      }
      catch (com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException ex)  {
        // Only the message carries over into CloneNotSupportedException.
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
    return "异常信息";
  }

/**
 * 指定值构造一个DE，并根据需要进行规则检查。
 * @param value String: 值
 * @param doCheck boolean: 是否需要进行规则检查
 * @throws SwordBaseCheckedException
 */
public DE_JOB_RUN_EXCEPTIONS(String value, boolean doCheck)throws SwordBaseCheckedException {
  // ClobDE receives doCheck unchanged; this class adds no logic of its own around the flag.
  super(value, doCheck);
}
}
