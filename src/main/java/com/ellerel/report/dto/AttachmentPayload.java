package com.ellerel.report.dto;

import com.ellerel.report.validation.validator.FieldValue;

/**
 * One uploaded file of a report: its name, MIME type, size in bytes and content.
 */
public class AttachmentPayload {

    @FieldValue(length = 255)
    private String fileName;

    @FieldValue(length = 255, required = false)
    private String mimeType;

    private long size;

    private byte[] data;

    public AttachmentPayload(String fileName, String mimeType, long size, byte[] data) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.size = size;
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AttachmentPayload{" +
                "fileName='" + fileName + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", size=" + size +
                '}';
    }
}
