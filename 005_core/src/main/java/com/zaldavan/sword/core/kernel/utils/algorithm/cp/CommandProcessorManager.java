/*
 * Groups the processors of one domain with a name and a version number. It dispatches by using the
 * command number directly as the array index, so the processor passed in position i serves command
 * i whatever its own getCommand returns. The version is only stored and returned.
 */
package com.zaldavan.sword.core.kernel.utils.algorithm.cp;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 处理器
 */
public final class CommandProcessorManager {
  private final String domainName;
  private final int version;
  private final ICommandProcessor[] processors;

  /**
   * 定义一组命令处理器
   * 
   * @param domainName
   * @param processors
   */
  public CommandProcessorManager(String domainName, int version, ICommandProcessor... processors) {
    this.domainName = domainName;
    this.version = version;
    this.processors = processors;
  }

  /**
   * 返回命令实现域
   * 
   * @return
   */
  public String getDomainName() {
    return this.domainName;
  }

  /**
   * 版本号
   * 
   * @return
   */
  public int version() {
    return this.version;
  }

  /**
   * 执行某个命令
   * 
   * @param command
   * @param defaultValue
   * @return
   */
  public Object execCmd(int command, Object[] args, Object defaultValue)
      throws SwordBaseCheckedException {
    // Any number at or past the array length, such as 2 with two processors, yields defaultValue
    // without calling a processor; getCommandMemo answers null in the same case.
    if (command >= processors.length) {
      return defaultValue;
    }
    return processors[command].exec(args);
  }

  public String getCommandMemo(int command) {
    if (command >= processors.length) {
      return null;
    }
    return processors[command].getMemo();
  }
}
