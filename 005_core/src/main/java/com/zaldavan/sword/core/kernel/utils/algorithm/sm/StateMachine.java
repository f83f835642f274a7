/*
 * Runs a data value through a graph of State nodes, starting at a fixed node and letting each
 * node's selector choose the next one.
 */
package com.zaldavan.sword.core.kernel.utils.algorithm.sm;

import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;

/**
 * 状态机
 */
public class StateMachine<S, A> {
    private static final SwordLogUtils log = SwordLogUtils
            .getLogger(StateMachine.class);
    private final String name;

    private final State<S, A> start;

    public StateMachine(String name, State<S, A> start) {
        this.name = name;
        this.start = start;
    }

    /**
     * <pre>
     * 开始处理
     * </pre>
     * @param data
     * @return 处理后的数据
     */
    public A process(A data) throws SwordBaseCheckedException {
        AbsStateProcessor.Argument<A> arg = new AbsStateProcessor.Argument<A>();
        arg.arg = data;
        State<S, A> state = start;
        // There is no step limit: the loop ends only when a selector returns null. Every step
        // sees, and may replace, the same Argument, whose final value is returned.
        while (state != null) {
            log.debug("开始处理状态机:{} 上的状态:{}", name, state.currentState);
            state = state.selector.processor(state.currentState, state.nextStates, arg);
        }
        return arg.arg;
    }

    public String getName() {
        return name;
    }
}
