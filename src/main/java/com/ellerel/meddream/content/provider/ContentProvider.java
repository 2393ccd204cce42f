/*
 * A generic contract for producing content of type T from a parameter of type V, either one at a
 * time or for a list. Both defaults throw, so implementations override whichever form they
 * support.
 */
package com.ellerel.meddream.content.provider;

import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

public interface ContentProvider<T, V> {

    default T getContent(V param) throws Exception {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Gets content for each param
     */
    default List<T> getContent(List<V> param) throws Exception {
        throw new NotImplementedException();
    }

}
