package com.zaldavan.sword.core.kernel.utils.algorithm.cp;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 命令处理接口
 */
public interface ICommandProcessor {
  /**
   * 命令编号
   * 
   * @return
   */
  int getCommand();

  /**
   * 功能备注说明
   * 
   * @return
   */
  String getMemo();

  /**
   * 处理命令
   * 
   * @param args
   * @return
   */
  public Object exec(Object[] args) throws SwordBaseCheckedException;
}
