package com.zaldavan.sword.core.kernel.base.dataElement;

import java.io.Serializable;

/**
 * 
 * <pre>
 * 所有系统内的应用数据传递对象必须实现IValueObject 接口
 * </pre>
 */
public interface IValueObject extends Serializable {

}
