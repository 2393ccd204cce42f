package com.ellerel.report.dto;

import lombok.Getter;

/**
 * One stored version of a report: its id and creation time.
 */
@Getter
public class ReportVersion {
    private final Long id;
    private final String created;

    public ReportVersion(Long id, String created) {
        this.id = id;
        this.created = created;
    }
}
