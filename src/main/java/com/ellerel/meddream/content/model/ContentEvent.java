/*
 * A Spring application event that carries an event type and a serializable payload, together with
 * the authentication of the user it concerns.
 */
package com.ellerel.meddream.content.model;

import java.io.Serializable;
import java.util.Objects;

import org.springframework.context.ApplicationEvent;
import org.springframework.security.core.Authentication;

public class ContentEvent extends ApplicationEvent {

    private final Type type;

    private final Serializable data;

    private final Authentication authentication;

    public ContentEvent(Object source, Type type, Serializable data, Authentication authentication) {
        super(source);
        // Type and data must be non-null, or construction fails with NullPointerException.
        // Authentication may be null.
        Objects.requireNonNull(type);
        Objects.requireNonNull(data);
        this.type = type;
        this.data = data;
        this.authentication = authentication;
    }

    public Type getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public enum Type {
        STUDY_STRUCTURE_CACHED
    }
}
