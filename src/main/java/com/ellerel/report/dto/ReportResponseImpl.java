package com.ellerel.report.dto;

import com.ellerel.meddream.api.ReportResponse;

/**
 * A report version as callers see it; created is formatted by ReportService.
 */
public class ReportResponseImpl implements ReportResponse {
    private final Long id;
    private final String content;
    private final String created;
    private final String user;

    public ReportResponseImpl(Long id, String content, String created, String user) {
        this.id = id;
        this.content = content;
        this.created = created;
        this.user = user;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getCreated() {
        return created;
    }

    @Override
    public String getUser() {
        return user;
    }
}
