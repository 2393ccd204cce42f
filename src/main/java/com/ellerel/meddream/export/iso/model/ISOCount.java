package com.ellerel.meddream.export.iso.model;

/**
 * Estimate of an export: how many volumes and how many bytes in all.
 */
public class ISOCount {
    private final int count;
    private final long size;

    public ISOCount(int count, long size) {
        this.count = count;
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public long getSize() {
        return size;
    }
}
