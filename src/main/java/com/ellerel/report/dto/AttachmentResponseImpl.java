package com.ellerel.report.dto;

import com.ellerel.meddream.api.AttachmentResponse;

public class AttachmentResponseImpl implements AttachmentResponse {
    private final Long id;
    private final String fileName;

    public AttachmentResponseImpl(Long id, String fileName) {
        this.id = id;
        this.fileName = fileName;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getFileName() {
        return fileName;
    }
}
