/*
 * Defines the JOB_TARGET_SERVICE_START_DATE element, a Date on the DateDE base. Its memo describes
 * it as the time the service was actually triggered on its own host. Both the Date and the String
 * constructors forward to DateDE, which owns parsing and checking. newInstance and clone create
 * new instances through the Date constructor.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.DateDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

import java.util.Date;

@DataElement
public final class DE_JOB_TARGET_SERVICE_START_DATE extends DateDE {

  // --------------  静态及实例变量定义 ------------------

  private static final long serialVersionUID = 1L;

  // 缺省实例
  private static DE_JOB_TARGET_SERVICE_START_DATE defaultInstance;

  // 标准数据元素名称
  public static final String Data_Element_Name = "JOB_TARGET_SERVICE_START_DATE";


  // --------------  基本方法定义 ---------------

  /**
   * 缺省构造函数.
   */
  public DE_JOB_TARGET_SERVICE_START_DATE() {}

  /**
   * 取得数据元素的缺省实例。
   */
  public static DE_JOB_TARGET_SERVICE_START_DATE getTemplateInstance() {
    // Returns the shared static field rather than a new object.
    return defaultInstance;
  }

  /**
   * 指定值构造一个DE.
   */
  public DE_JOB_TARGET_SERVICE_START_DATE(java.util.Date value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 字符串值构造一个DE.
   */
  public DE_JOB_TARGET_SERVICE_START_DATE(String value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 以指定值创建新实例.
   */
  @Override
  public DE_JOB_TARGET_SERVICE_START_DATE newInstance(java.util.Date value)
  throws SwordBaseCheckedException {
    // A typed factory: given a Date, it returns a new instance of this exact subclass, built by
    // the Date constructor.
    return new DE_JOB_TARGET_SERVICE_START_DATE(value);
  }

  /**
   * 返回数据元素 copy， 专用于框架，使用者不要随意调用该方法。
   * @return DE_JOB_TARGET_SERVICE_START_DATE
   */
  @Override
  public DE_JOB_TARGET_SERVICE_START_DATE clone()
    throws CloneNotSupportedException {
      DE_JOB_TARGET_SERVICE_START_DATE v = null;
      try {
        // Copies by constructing from the stored Date, so the copy passes through the same DateDE
        // construction as a new value.
        v = new DE_JOB_TARGET_SERVICE_START_DATE( (Date) this.value);
      }
      catch (com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException ex)  {
        // The message is kept, but the exception type and cause are discarded.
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
    // Returns the same constant exposed publicly as Data_Element_Name.
    return Data_Element_Name;
  }

  /**
   * 返回描述.
   */
  public String getMemo() {
    return "服务在它本机的实际触发时间";
  }
}
