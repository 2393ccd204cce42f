/*
 * Serializable record of an HTTP session id, a client address and a creation time, plus an open
 * map of extra details. The pwned-password flag is stored in that map, not in a field of its own.
 */
package com.ellerel.meddream.model;

import jakarta.servlet.http.HttpSession;

import java.io.Serializable;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

@Getter
public class SessionDetails implements Serializable {

    public static final String USER_KEY = "user";
    private static final String PWNED_PASSWORD_DETAIL_KEY = "pwnedPassword";

    /**
     * Set from the clock when the object is created, whichever constructor is used.
     */
    private final Long creationTime = Instant.now().toEpochMilli();
    private String httpSessionId;
    private String remoteAddress;
    private Map<String, Serializable> additionalInfo = new HashMap<>(0);

    public SessionDetails() {
    }

    public SessionDetails(HttpSession httpSession, String remoteAddress) {
        this(httpSession.getId(), remoteAddress, new HashMap<>());
    }

    public SessionDetails(String httpSessionId, String remoteAddress, Map<String, Serializable> additionalInfo) {
        this.httpSessionId = httpSessionId;
        this.remoteAddress = remoteAddress;
        // A null map is replaced with an empty one so later puts do not fail; a map that is given
        // is kept by reference.
        this.additionalInfo = additionalInfo == null ? new HashMap<>(0) : additionalInfo;
    }

    public void setPwnedPassword(boolean pwnedPassword) {
        additionalInfo.put(PWNED_PASSWORD_DETAIL_KEY, pwnedPassword);
    }

    /**
     * Gives false when the flag was never set. A value under the same key that is not a Boolean
     * would throw ClassCastException.
     */
    public boolean isPwnedPassword() {
        return (Boolean) additionalInfo.getOrDefault(PWNED_PASSWORD_DETAIL_KEY, false);
    }

    public long getCreationTime() {
        return creationTime;
    }
}
