/*
 * A Monitor task with defaults: a repeat of one, a no-op first-start hook and start always
 * allowed.
 */
package com.ellerel.license.runners;

public interface ActionRunner extends Runnable {
    default long getRepeat() {
        return 1;
    }

    default void firstTimeStart() {
    }

    default boolean allowStart() {
        return true;
    }
}
