/*
 * Holds the study-structure and gateway study-response cache durations plus a flag for expiring
 * the study structure on change, all bound by Spring through the setters. Settings left
 * unconfigured stay at zero seconds and false.
 */
package com.ellerel.meddream.cache.configuration;

import jakarta.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

/**
 * Bound from com.ellerel.cache.*. Both durations are in seconds.
 */
@Validated
@ConfigurationProperties(prefix = "com.ellerel.cache")
public class CacheProperties {

    @NotNull
    private long studyStructureSec = 0L;
    @NotNull
    private long pgwStudyResponseSec = 0L;
    /**
     * Defaults to false, so expiry on change is off unless it is configured.
     */
    private boolean studyStructureExpiresOnChange = false;

    public long getStudyStructureSec() {
        return studyStructureSec;
    }

    public void setStudyStructureSec(final long studyStructureSec) {
        this.studyStructureSec = studyStructureSec;
    }

    public long getPgwStudyResponseSec() {
        return pgwStudyResponseSec;
    }

    public void setPgwStudyResponseSec(final long pgwStudyResponseSec) {
        this.pgwStudyResponseSec = pgwStudyResponseSec;
    }

    public boolean isStudyStructureExpiresOnChange() {
        return studyStructureExpiresOnChange;
    }

    public void setStudyStructureExpiresOnChange(final boolean studyStructureExpiresOnChange) {
        this.studyStructureExpiresOnChange = studyStructureExpiresOnChange;
    }
}
