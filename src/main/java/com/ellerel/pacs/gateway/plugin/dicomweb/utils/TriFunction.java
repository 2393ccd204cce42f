package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

/**
 * Functional interface for 3 objects as arguments.
 * @param <T> the first argument type
 * @param <U> the second argument type
 * @param <V> the third argument type
 * @param <R> the function result type
 */
@FunctionalInterface
public interface TriFunction<T, U, V, R>
{
    /**
     * Takes the three arguments in declaration order.
     */
    R apply(T first, U second, V third);
}
