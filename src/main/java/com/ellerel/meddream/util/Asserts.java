package com.ellerel.meddream.util;

public final class Asserts {

    private Asserts() {
    }

    /**
     * Throws the given exception when the expression is false.
     */
    public static <E extends Exception> void isTrue(boolean expression, E exception) throws E {
        if (!expression) {
            throw exception;
        }
    }
}
