/*
 * Holds one cached update time plus the moment it was last set; update replaces both, so the
 * ten-second eviction in PatientChanges restarts on every write.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.changes;

import lombok.Getter;

public class TempUpdateTime {

    @Getter
    private long createdTime;
    @Getter
    private long updateTIme;

    public TempUpdateTime(long updateTIme){
        this.createdTime = System.currentTimeMillis();
        this.updateTIme = updateTIme;
    }

    public void update(long updateTIme){
        this.updateTIme = updateTIme;
        this.createdTime = System.currentTimeMillis();
    }

}
