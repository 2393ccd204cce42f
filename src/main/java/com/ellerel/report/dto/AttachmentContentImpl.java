/*
 * Holds an attachment's MIME type and bytes, copying the array on the way in and out so callers
 * never share it.
 */
package com.ellerel.report.dto;

import com.ellerel.meddream.api.AttachmentContent;

public class AttachmentContentImpl implements AttachmentContent {
    private String mimeType;
    private byte[] data;

    public AttachmentContentImpl(String mimeType, byte[] data) {
        this.mimeType = mimeType;
        // A null data array throws NullPointerException here.
        this.data = data.clone();
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public byte[] getData() {
        return data.clone();
    }
}
