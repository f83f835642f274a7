package com.zaldavan.sword.core.kernel.utils.algorithm.sm;

import static org.junit.jupiter.api.Assertions.assertEquals;


import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Each state's processor works on the data and picks the next state until one returns null. */
class StateMachineTest {

    @Test
    void processorsWalkTheStatesAndTheLastValueIsReturned() throws Exception {
        List<String> visited = new ArrayList<String>();
        // doubles the value, then takes the first successor while the value is below 10, else the second
        AbsStateProcessor<String, Integer> step = new AbsStateProcessor<String, Integer>() {
            @Override
            public State<String, Integer> processor(String current, State<String, Integer>[] next,
                    Argument<Integer> arg) {
                visited.add(current);
                // Only end has no successors. Stopping here leaves the value undoubled.
                if (next == null) {
                    return null;
                }
                arg.arg = arg.arg * 2;
                return next[arg.arg < 10 ? 0 : 1];
            }
        };
        State<String, Integer> start = new State<String, Integer>("start", step);
        State<String, Integer> small = new State<String, Integer>("small", step);
        State<String, Integer> end = new State<String, Integer>("end", step);
        start.next(small, end);
        small.next(small, end);

        assertEquals(12, new StateMachine<String, Integer>("doubling", start).process(3));
        assertEquals(List.of("start", "small", "end"), visited);
    }
}
