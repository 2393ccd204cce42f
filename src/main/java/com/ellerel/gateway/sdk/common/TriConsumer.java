/*
 * Callback that takes three arguments and returns nothing; Configuration uses it for tag column
 * parsing.
 */
package com.ellerel.gateway.sdk.common;

public interface TriConsumer<T1, T2, T3> {

    void apply(T1 t1, T2 t2, T3 t3);

}
