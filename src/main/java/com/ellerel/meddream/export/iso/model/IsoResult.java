/*
 * Progress and outcome of an ISO build: a processed count kept within total, the produced volumes
 * and a comma-joined message. Jackson serializes the fields directly, while getDetails is
 * excluded.
 */
package com.ellerel.meddream.export.iso.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class IsoResult {

    private int processed;
    private int total;
    private List<ISOVol> volumes = new ArrayList<>();
    private String message = "";

    /**
     * Processed never passes total, so with total 0 it stays 0.
     */
    public void incrementProcessed() {
        processed++;

        if (total < processed) {
            processed = total;
        }
    }

    public void completeProcessed() {
        processed = total;
    }

    /**
     * Joins messages with ", ": adding "a" then "b" gives "a, b".
     */
    public void addMessage(String message) {
        if (!getMessage().isEmpty()) {
            this.message += ", ";
        }

        this.message += message;
    }

    /**
     * Integer percent, e.g. 1 of 3 gives 33; total 0 returns 0 instead of dividing by zero.
     */
    private int getProgress() {
        if (total == 0) {
            return 0;
        }

        if (total == processed) {
            return 100;
        }

        return processed * 100 / total;
    }

    @JsonIgnore
    public String getDetails() {
        return getProgress() + " % " + getMessage();
    }

    public int getProcessed() {
        return processed;
    }

    public void setProcessed(int processed) {
        this.processed = processed;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ISOVol> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<ISOVol> volumes) {
        this.volumes = volumes;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // Null becomes empty, so addMessage can always call isEmpty on the current message.
        this.message = (message == null) ? "" : message;
    }

    @Override
    public String toString() {
        return "IsoResult{" +
                "processed=" + processed +
                ", total=" + total +
                ", volumes=" + volumes +
                ", message='" + message + '\'' +
                '}';
    }
}
