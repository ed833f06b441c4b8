package com.evdetra.ztool.state.machine;

import java.util.Arrays;
import java.util.List;

/**
 * Holds one of the states given at construction; it starts in the first.
 */
public final class StateMachine {

    private final List<String> states;
    private String state;

    public StateMachine(String... states) {
        this.states = Arrays.asList(states);
        this.state = states.length > 0 ? states[0] : null;
    }

    /**
     * A state that was not given at construction is ignored.
     */
    public final synchronized void setState(String state) {
        if (states.contains(state)) {
            this.state = state;
        }
    }

    public final synchronized boolean isState(String state) {
        return state != null && state.equals(this.state);
    }
}
