/*
 * Element that also owns children keyed by their UID, in insertion order. Study and Series expose
 * these package-private methods under domain names.
 */
package com.ellerel.gateway.sdk.common.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class ParentElement<T extends Element> extends Element {

    private final Map<String, T> children;

    protected ParentElement() {
        super();
        this.children = new LinkedHashMap<>();
    }

    protected ParentElement(String uid) {
        super(uid);
        this.children = new LinkedHashMap<>();
    }

    boolean hasChild(String uid) {
        return this.children.containsKey(uid);
    }

    Collection<T> getChildren() {
        return this.children.values();
    }

    T getChild(String uid) {
        return this.children.get(uid);
    }

    /**
     * The child's UID must be set before adding. A repeated UID throws instead of replacing, so
     * the first child stays, and children without a UID share the null key, so only one of them
     * fits.
     */
    void addChild(T child) {
        addChild(child.getUid(), child);
    }

    private void addChild(String uid, T child) {
        if (hasChild(uid))
            throw new PacsGatewayException(getClass().getSimpleName() + " already has child with UID " + uid);

        this.children.put(uid, child);
    }

}
