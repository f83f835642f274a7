/*
 * Defines the character data element JOB_ORGID on the CharDE base; the memo describes it as the
 * organisation identifier of the target service. The single String constructor passes its value
 * straight to CharDE. newInstance and clone both create fresh instances through that constructor,
 * so every new object runs the base class's construction logic.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.CharDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_ORGID extends CharDE {

  // --------------  静态及实例变量定义 ------------------

  private static final long serialVersionUID = 1L;

  // 缺省实例
  private static DE_JOB_ORGID defaultInstance;

  // 标准数据元素名称
  public static final String Data_Element_Name = "JOB_ORGID";


  // --------------  基本方法定义 ---------------

  /**
   * 缺省构造函数.
   */
  public DE_JOB_ORGID() {}

  /**
   * 取得数据元素的缺省实例。
   */
  public static DE_JOB_ORGID getTemplateInstance() {
    // Returns the shared static field itself, so all callers see one reference.
    return defaultInstance;
  }

  /**
   * 指定值构造一个DE.
   */
  public DE_JOB_ORGID(String value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 以指定值创建新实例.
   */
  @Override
  public DE_JOB_ORGID newInstance(String value)
  throws SwordBaseCheckedException {
    return new DE_JOB_ORGID(value);
  }

  /**
   * 返回数据元素 copy， 专用于框架，使用者不要随意调用该方法。
   * @return DE_JOB_ORGID
   */
  @Override
  public DE_JOB_ORGID clone()
    throws CloneNotSupportedException {
      DE_JOB_ORGID v = null;
      try {
        // The copy is built by the String constructor, not by Object.clone, so the base
        // constructor runs again on the current value.
        v = new DE_JOB_ORGID( (String) this.value);
      }
      catch (com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException ex)  {
        // Only the message is carried over; the original exception and its cause are dropped.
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
    return "目标服务的机构标示";
  }
}
