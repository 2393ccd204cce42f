package com.ellerel.meddream.export.iso.model;

/**
 * A selectable volume size: id as requested, name as shown, size in bytes (0 = unlimited).
 * Bound from com.ellerel.export.iso-sizes too, hence the setters.
 */
public class ISOSize {
    private String id;
    private String name;
    private long size;

    public ISOSize() {
    }

    public ISOSize(String id, String name, long size) {
        this.id = id;
        this.name = name;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "ISOSize{id='" + id + "', name='" + name + "', size=" + size + '}';
    }
}
