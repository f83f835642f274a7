/*
 * Defines the JOB_STATUS character element on the CharDE base. The memo lists the status codes 0
 * normal, 1 cancelled and 2 completed. This class adds no check of its own against those codes,
 * since checkValueRange is empty. The String constructor forwards to CharDE, and both newInstance
 * and clone create objects through it.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.CharDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_STATUS extends CharDE {

  // --------------  静态及实例变量定义 ------------------

  private static final long serialVersionUID = 1L;

  // 缺省实例
  private static DE_JOB_STATUS defaultInstance;

  // 标准数据元素名称
  public static final String Data_Element_Name = "JOB_STATUS";


  // --------------  基本方法定义 ---------------

  /**
   * 缺省构造函数.
   */
  public DE_JOB_STATUS() {}

  /**
   * 取得数据元素的缺省实例。
   */
  public static DE_JOB_STATUS getTemplateInstance() {
    // Returns the static field, shared by every caller.
    return defaultInstance;
  }

  /**
   * 指定值构造一个DE.
   */
  public DE_JOB_STATUS(String value)
  throws SwordBaseCheckedException {
    super(value);
  }

  /**
   * 以指定值创建新实例.
   */
  @Override
  public DE_JOB_STATUS newInstance(String value)
  throws SwordBaseCheckedException {
    return new DE_JOB_STATUS(value);
  }

  /**
   * 返回数据元素 copy， 专用于框架，使用者不要随意调用该方法。
   * @return DE_JOB_STATUS
   */
  @Override
  public DE_JOB_STATUS clone()
    throws CloneNotSupportedException {
      DE_JOB_STATUS v = null;
      try {
        // Rebuilds from the current String through the constructor, so CharDE processes the value
        // again.
        v = new DE_JOB_STATUS( (String) this.value);
      }
      catch (com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException ex)  {
        // Only the message is kept when converting to CloneNotSupportedException.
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
    return "任务状态[0:正常,1:注销的,2:完成的]";
  }
}
