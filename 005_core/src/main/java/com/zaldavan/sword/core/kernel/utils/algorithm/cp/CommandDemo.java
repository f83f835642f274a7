/*
 * Demonstrates command dispatch. Two processors return 0 and 1, which they take from the nested
 * Command constants. main registers both under domain "test" at version 0, then runs command 0 and
 * prints its result and its memo.
 */
package com.zaldavan.sword.core.kernel.utils.algorithm.cp;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;

/**
 * 命令处理演示
 */
class CommandDemo {
  /**
   * 命令清单
   */
  interface Command {
    /** 编号0 */
    int C1 = 0;
    /** 编号1 */
    int C2 = 1;
  }

  /**
   * 命令0
   */
  static class CP1 implements ICommandProcessor, Command {

    public int getCommand() {
      return C1;
    }

    public String getMemo() {

      return "CP1";
    }

    public Object exec(Object[] args) {
      System.out.println("call CP1");
      return C1;
    }
  }

  /**
   * 命令1
   */
  static class CP2 implements ICommandProcessor,Command {

    public int getCommand() {
      return C2;
    }

    public String getMemo() {

      return "CP2";
    }

    public Object exec(Object[] args){
      System.out.println("call CP2");
      return C2;
    }
  }
  

  public static void main(String[] args) throws SwordBaseCheckedException {
    CommandManager manager = new CommandManager();
    // The argument order fixes the command numbers, so CP1 at position 0 handles command 0. The
    // run prints "call CP1", then 0, then "CP1".
    manager.register(new CommandProcessorManager("test", 0, new CP1(),new CP2()));
    System.out.println(manager.execCmd("test", 0, args, "not found"));
    System.out.println(manager.getCommandMemo("test", 0));
  }
}
