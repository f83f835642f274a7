/*
 * Defines the JOB_TARGET_SERVICE_PARAMS element, a byte array on the BlobDE base described as
 * service parameters. Every constructor ends in the two-argument byte[] constructor, which hands
 * the value and a doCheck flag to BlobDE. The one-argument byte[] constructor fixes the flag to
 * true, and the String constructor converts text to bytes first. newInstance and clone both use
 * the checked byte[] path.
 */
package com.zaldavan.sword.dataDictionary.dataElement.pzgl;

import com.zaldavan.sword.kernel.base.annotation.DataElement;
import com.zaldavan.sword.kernel.base.dataElement.BlobDE;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;

@DataElement
public final class DE_JOB_TARGET_SERVICE_PARAMS extends BlobDE {

  // --------------  静态及实例变量定义 ------------------

  private static final long serialVersionUID = 1L;

  // 缺省实例
  private static DE_JOB_TARGET_SERVICE_PARAMS defaultInstance;

  // 标准数据元素名称
  public static final String Data_Element_Name = "JOB_TARGET_SERVICE_PARAMS";


  // --------------  基本方法定义 ---------------

  /**
   * 缺省构造函数.
   */
  public DE_JOB_TARGET_SERVICE_PARAMS() {}

  /**
   * 取得数据元素的缺省实例。
   */
  public static DE_JOB_TARGET_SERVICE_PARAMS getTemplateInstance() {
    // Returns the static field; every caller gets the same reference.
    return defaultInstance;
  }

  /**
   * 指定值构造一个DE.
   */
  public DE_JOB_TARGET_SERVICE_PARAMS(byte[] value)
  throws SwordBaseCheckedException {
    // Delegates with doCheck set to true, so a plain byte[] value always asks BlobDE for rule
    // checking.
    this(value, true);
  }

  /**
   * 以指定值创建新实例.
   */
  @Override
  public DE_JOB_TARGET_SERVICE_PARAMS newInstance(byte[] value)
  throws SwordBaseCheckedException {
    return new DE_JOB_TARGET_SERVICE_PARAMS(value);
  }

  /**
   * 返回数据元素 copy， 专用于框架，使用者不要随意调用该方法。
   * @return DE_JOB_TARGET_SERVICE_PARAMS
   */
  @Override
  public DE_JOB_TARGET_SERVICE_PARAMS clone()
    throws CloneNotSupportedException {
      DE_JOB_TARGET_SERVICE_PARAMS v = null;
      try {
        // Passes the stored array through the one-argument constructor, so a copy is always built
        // with checking on.
        v = new DE_JOB_TARGET_SERVICE_PARAMS( (byte[]) this.value);
      }
      catch (com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException ex)  {
        // Only the exception message reaches CloneNotSupportedException.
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
    return "服务参数";
  }

/**
 * 指定值构造一个DE，并根据需要进行规则检查.
 * @param value byte[]: 值
 * @param doCheck boolean: 是否需要进行规则检查
 * @throws SwordBaseCheckedException
 */
public DE_JOB_TARGET_SERVICE_PARAMS(byte[] value, boolean doCheck) throws
    SwordBaseCheckedException {
  // BlobDE receives both arguments unchanged; only this constructor lets a caller turn checking
  // off.
  super(value, doCheck);
}

/**
 * 指定值构造一个DE.
 * @param value String: 大字段字符串
 */
public DE_JOB_TARGET_SERVICE_PARAMS(String value) throws SwordBaseCheckedException {
  // getBytes uses the platform default charset, so the byte count for non-ASCII text depends on
  // that setting; ASCII "ab" gives 2 bytes. A null value throws NullPointerException before the
  // delegation happens.
  this(value.getBytes());
}
}
