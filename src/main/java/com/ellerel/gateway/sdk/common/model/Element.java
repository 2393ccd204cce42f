/*
 * Base for study, series and image models. Attributes live in a map from integer tag to value, and
 * each subclass names the tag that holds its UID. Typed getters cast on read, so a value of the
 * wrong type fails with ClassCastException at the caller.
 */
package com.ellerel.gateway.sdk.common.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Element {

    private final Map<Integer, Object> attributes;

    abstract int getUidTag();

    protected Element() {
        this.attributes = new HashMap<>();
    }

    /**
     * Calls the overridable getUidTag during construction, so subclass overrides must not rely on
     * subclass fields, which are not yet set.
     */
    protected Element(String uid) {
        this.attributes = new HashMap<>();
        setAttribute(getUidTag(), uid);
    }

    public String getUid() {
        Object uid = getAttribute(getUidTag());
        // A list-valued UID yields its first entry, or null when the list is empty; a missing
        // attribute yields null.
        if (uid instanceof List<?> uids) {
            return !uids.isEmpty() ? (String) uids.get(0) : null;
        }
        return (String) uid;
    }

    public boolean hasAttribute(int tag) {
        return this.attributes.containsKey(tag);
    }

    public boolean hasAttribute(Tags tag) {
        return this.attributes.containsKey(tag.getTag());
    }

    public Object getAttribute(int tag) {
        return getAttribute(tag, Object.class);
    }

    public Object getAttribute(Tags tag) {
        return getAttribute(tag, Object.class);
    }

    public <T> T getAttribute(int tag, Class<T> attributeTypeClass) {
        return attributeTypeClass.cast(this.attributes.get(tag));
    }

    public <T> T getAttribute(Tags tag, Class<T> attributeTypeClass) {
        return attributeTypeClass.cast(this.attributes.get(tag.getTag()));
    }

    public void setAttribute(Attribute attribute) {
        setAttribute(attribute.getTag(), attribute.getValue());
    }

    /**
     * A later value for the same tag replaces the earlier one.
     */
    public void setAttribute(int tag, Object value) {
        this.attributes.put(tag, value);
    }

    public void setAttribute(Tags tag, Object value) {
        this.attributes.put(tag.getTag(), value);
    }

    /**
     * Returns a copy, so changing it leaves the element unchanged.
     */
    public Map<Integer, Object> getAttributes() {
        return new HashMap<>(attributes);
    }

}
