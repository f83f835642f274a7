/*
 * Builds a small tree of Integer states that share one selector. It prints the tree as graph text
 * through toString, then runs a StateMachine from s0 with input 2 and prints the final value.
 */
package com.zaldavan.sword.core.kernel.utils.algorithm.sm;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordSessionUtils;

/**
 * 状态机演示类
 */
@Deprecated
class SMDemo {

  public static void main(String[] args) throws SwordBaseCheckedException {
    SwordSessionUtils.getStartTime();
    AbsStateProcessor<Integer, Integer> selector = new AbsStateProcessor<Integer, Integer>() {
      @Override
      public State<Integer, Integer> processor(Integer currentState,
          State<Integer, Integer>[] nextState, AbsStateProcessor.Argument<Integer> arg) {
        // The end state, valued Integer.MIN_VALUE, returns null, which is what stops
        // StateMachine.process.
        if (currentState.intValue() == Integer.MIN_VALUE) {
          return null;
        }
        arg.arg = (arg.arg.intValue() * arg.arg.intValue());
        // Squares the value, then picks the successor by remainder. With a single successor the
        // index is always 0.
        return nextState[arg.arg % nextState.length];// 之间可以很复杂
      }
    };
    State<Integer, Integer> s0 = new State<Integer, Integer>(0, selector);
    State<Integer, Integer> s1 = new State<Integer, Integer>(1, selector);
    State<Integer, Integer> s2 = new State<Integer, Integer>(2, selector);

    State<Integer, Integer> s3 = new State<Integer, Integer>(3, selector);
    State<Integer, Integer> s4 = new State<Integer, Integer>(4, selector);
    State<Integer, Integer> s5 = new State<Integer, Integer>(5, selector);
    State<Integer, Integer> s6 = new State<Integer, Integer>(6, selector);

    State<Integer, Integer> s7 = new State<Integer, Integer>(7, selector);
    State<Integer, Integer> s8 = new State<Integer, Integer>(8, selector);
    State<Integer, Integer> s9 = new State<Integer, Integer>(9, selector);
    State<Integer, Integer> s10 = new State<Integer, Integer>(10, selector);

    State<Integer, Integer> end = new State<Integer, Integer>(Integer.MIN_VALUE, selector);
    s0.next(s1, s2);
    s1.next(s3, s4);
    s3.next(s7, s8);
    s7.next(end);
    s8.next(end);
    s4.next(end);

    s2.next(s5, s6);
    s5.next(s9);
    s9.next(end);
    s6.next(s10);
    s10.next(end);
    System.out.println(s0.toString());
    StateMachine<Integer, Integer> sm = new StateMachine<Integer, Integer>("test", s0);
    // Trace for 2: s0 squares it to 4, and 4 % 2 = 0 picks s1. Then 16 picks s3, 256 picks s7, and
    // 65536 % 1 picks end. end returns null, so 65536 is printed.
    System.out.println(sm.process(2));
  }
}
