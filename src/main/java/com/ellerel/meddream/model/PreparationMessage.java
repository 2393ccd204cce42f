/*
 * Serializable status report for a preparation task. It holds a status, a readable message, an
 * optional message code and exception class name, and a map of message parameters. Constructors
 * copy a supplied parameter map into the object's own map. equals and hashCode look only at status
 * and message, and toJson emits only those two.
 */
package com.ellerel.meddream.model;

import com.fasterxml.jackson.core.io.JsonStringEncoder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PreparationMessage implements Serializable {

    public enum Status {
        OK, IN_PROGRESS, ERROR, TERMINATED
    }

    Status status;
    String message;
    /**
     * Starts as the empty string, but the parameter constructors can set it to null.
     */
    private String messageCode = "";
    private String exceptionClass = "";
    /**
     * Final and never null; Lombok makes no setter for a final field, so callers change it only
     * through the live map that the getter returns.
     */
    private final Map<String, String> messageParameters = new HashMap<>(0);

    public PreparationMessage() {}

    public PreparationMessage(Status status) {
        this.status = status;
    }

    public PreparationMessage(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * A null map leaves the parameters empty, and exceptionClass stays the empty string.
     */
    public PreparationMessage(final Status status, final String message, final String messageCode,
                              Map<String, String> messageParameters) {
        this.status = status;
        this.message = message;
        this.messageCode = messageCode;
        if (messageParameters != null) {
            this.messageParameters.putAll(messageParameters);
        }
    }

    /**
     * exceptionClass comes before messageCode in the argument order.
     */
    public PreparationMessage(final Status status, final String message, final String exceptionClass,
                              final String messageCode, Map<String, String> messageParameters) {
        this.status = status;
        this.message = message;
        this.messageCode = messageCode;
        this.exceptionClass = exceptionClass;
        if (messageParameters != null) {
            this.messageParameters.putAll(messageParameters);
        }
    }

    /**
     * Two messages with the same status and text are equal even when their codes, exception
     * classes or parameters differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PreparationMessage that = (PreparationMessage) o;
        return status == that.status &&
                Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(status, message);
    }

    @Override
    public String toString() {
        return "PreparationMessage{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", messageCode='" + messageCode + '\'' +
                ", exceptionClass='" + exceptionClass + '\'' +
                ", messageParameters=" + messageParameters +
                '}';
    }

    /**
     * The message is JSON-escaped, and a null message becomes the text null in quotes, as in
     * {"status": "OK", "message": "null"}. The status is not escaped, and a null status also
     * prints as null in quotes.
     */
    public String toJson() {
        return "{\"status\": \"" + status + "\", \"message\": \"" + new String(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(message))) + "\"}";
    }
}
