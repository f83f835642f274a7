/*
 * Defines the step a State runs to pick its successor, plus a mutable Argument holder whose value
 * passes from step to step.
 */
package com.zaldavan.sword.core.kernel.utils.algorithm.sm;

//每一个状态机的【特定】行为必须是幂等操作
public abstract class AbsStateProcessor<S, A> {
	// 该方法必须是幂等操作
	public abstract State<S, A> processor(S currentState, State<S, A> nextState[], //
			Argument<A> sm);

	static final class Argument<A> {
		public A arg;

		@Override
		public String toString() {
			return arg == null ? null : arg.toString();
		}
	}
}
