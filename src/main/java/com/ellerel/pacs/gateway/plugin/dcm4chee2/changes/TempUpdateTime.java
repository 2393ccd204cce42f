package com.ellerel.pacs.gateway.plugin.dcm4chee2.changes;

import lombok.Getter;

/**
 * A patient update time and when it was last set; PatientChanges evicts by the latter.
 */
@Getter
public class TempUpdateTime {

    private long createdTime;
    private long updateTime;

    public TempUpdateTime(long updateTime) {
        update(updateTime);
    }

    public void update(long updateTime) {
        this.updateTime = updateTime;
        this.createdTime = System.currentTimeMillis();
    }
}
