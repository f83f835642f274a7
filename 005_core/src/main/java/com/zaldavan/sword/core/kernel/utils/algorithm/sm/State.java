/*
 * A node of a state machine graph that holds its state value, an ordered array of successor nodes
 * and the selector that chooses among them. toString renders every node reachable from it as
 * digraph text.
 */
package com.zaldavan.sword.core.kernel.utils.algorithm.sm;

import java.util.HashSet;

public final class State<S, A> {
	final S currentState;
	State<S, A> nextStates[];
	final AbsStateProcessor<S, A> selector;

	public State(final S currentState, AbsStateProcessor<S, A> selector) {
		this.currentState = currentState;
		this.selector = selector;
	}

	@SuppressWarnings("unchecked")
	public void next(State<S, A>... state) {
		// The first call keeps the given array itself. Later calls build a larger array with the
		// old successors first, so s.next(a, b) then s.next(c) gives [a, b, c], the order that
		// selectors index into.
		if (nextStates == null) {
			nextStates = state;
		} else {
			State<S, A>[] newNextState = (State<S, A>[]) new State[nextStates.length + state.length];
			System.arraycopy(nextStates, 0, newNextState, 0, nextStates.length);
			System.arraycopy(state, 0, newNextState, nextStates.length, state.length);
			nextStates = newNextState;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("digraph ").append('"').append(currentState).append('"').append(" {\n");
		sb.append(innnerString(new HashSet<S>()));
		sb.append("\n}");
		return sb.toString();
	}

	private String innnerString(HashSet<S> index) {
		// Nodes are tracked by their state value, so a node already printed, or any node sharing
		// its value, adds nothing; this also makes cycles end.
		if (index.contains(currentState)) {
			return "";
		}
		index.add(currentState);
		StringBuilder sb = new StringBuilder();
		if (nextStates != null) {
			for (State<S, A> next : nextStates) {
				sb.append('"').append(currentState).append('"').append("->")// 
						.append('"').append(next.currentState).append('"').append(";");
				sb.append(next.innnerString(index));
			}
			return sb.toString();
		}
		// A node without successors is still written as a lone quoted name, so leaves appear in
		// the output.
		return sb.append('"').append(currentState).append('"').append(";").toString();
	}

	@Override
	public int hashCode() {
		return currentState.hashCode();
	}

	@Override
	public boolean equals(Object obj){
		return currentState.equals(obj);
	}
}
