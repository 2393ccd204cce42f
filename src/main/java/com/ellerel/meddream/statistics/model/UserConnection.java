/*
 * Records one user connection: when it was created, the session id, the number of active
 * connections and an instance hash. When the listener writes it, Jackson wraps it under its type
 * name. The no-argument constructor and the setters let it be filled field by field, and in that
 * case the date stays null until it is set.
 */
package com.ellerel.meddream.statistics.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

/**
 * User connection event model.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
public class UserConnection extends AbstractEvent {

    private Date date;
    private String sessionId;
    private int activeConnectionCount;
    private String instanceHash;

    public UserConnection() {

    }

    public UserConnection(String sessionId, int activeConnectionCount, String instanceHash) {
        // The timestamp is taken when the event object is created, not when it is written.
        this.date = new Date();
        this.sessionId = sessionId;
        this.activeConnectionCount = activeConnectionCount;
        this.instanceHash = instanceHash;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getActiveConnectionCount() {
        return activeConnectionCount;
    }

    public void setActiveConnectionCount(int activeConnectionCount) {
        this.activeConnectionCount = activeConnectionCount;
    }

    public String getInstanceHash() {
        return instanceHash;
    }

    public void setInstanceHash(String instanceHash) {
        this.instanceHash = instanceHash;
    }
}
