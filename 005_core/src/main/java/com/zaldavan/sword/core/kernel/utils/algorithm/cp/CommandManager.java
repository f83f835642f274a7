/*
 * Keeps a registry of CommandProcessorManager units keyed by domain name and forwards execution
 * and memo requests to the unit registered for that domain. A lookup for an unknown domain falls
 * back to the caller's default value, or to null, instead of failing.
 */
package com.zaldavan.sword.core.kernel.utils.algorithm.cp;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 可以注册一个命令范围，当模块不再需要时可以通过unRegister移除,支持并发处理
 */
public final class CommandManager {
  /**
   * ConcurrentHashMap lets lookups run while other threads register or remove domains. It rejects
   * null keys, so a null domain name fails with NullPointerException.
   */
  private final Map<String, CommandProcessorManager> index = new ConcurrentHashMap<String, CommandProcessorManager>();

  /**
   * 注册一个命令处理单元，如果commandDomain重复则抛出异常
   * 
   * @param pm
   * @throws SwordBaseCheckedException
   */
  public void register(CommandProcessorManager pm) throws SwordBaseCheckedException {
    String domainName = pm.getDomainName();
    if (index.containsKey(domainName)) {
      Map<String,Object> infoParams = new HashMap<String, Object>();
      String key = "p0";
      Object value = domainName;
      infoParams.put(key, value);
      // The exception carries code 2000010157 and the clashing domain name under key "p0". The
      // earlier registration stays in place.
      throw new SwordBaseCheckedException(2000010157,infoParams);
    }
    index.put(domainName, pm);
  }

  /**
   * 对注销命令类
   * 
   * @param commandDomain
   */
  public void unRegister(String commandDomain) {
    // Removing a domain that was never registered changes nothing.
    index.remove(commandDomain);
  }

  /**
   * 执行某命令
   * 
   * @param commandDomain
   * @param command
   * @param args
   * @param defaultValue
   * @return
   */
  public Object execCmd(String commandDomain, int command, Object[] args, Object defaultValue)
      throws SwordBaseCheckedException {
    CommandProcessorManager pm = index.get(commandDomain);
    if (pm != null) {
      return pm.execCmd(command, args, defaultValue);
    }
    return defaultValue;
  }

  /**
   * 获取某个命令定义
   * 
   * @param commandDomain
   * @param command
   * @return
   */
  public String getCommandMemo(String commandDomain, int command) {
    CommandProcessorManager pm = index.get(commandDomain);
    if (pm == null) {
      return null;
    }
    return pm.getCommandMemo(command);
  }
}
