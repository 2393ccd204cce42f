/*
 * Spring application event carrying the Authentication of the ending session; that field is
 * transient, so it is dropped if the event is serialized.
 */
package com.ellerel.meddream.model;

import lombok.Getter;

import org.springframework.context.ApplicationEvent;
import org.springframework.security.core.Authentication;

@Getter
public class SessionTerminationEvent extends ApplicationEvent {

    private final transient Authentication authentication;

    public SessionTerminationEvent(Object source, Authentication authentication) {
        super(source);
        this.authentication = authentication;
    }
}
