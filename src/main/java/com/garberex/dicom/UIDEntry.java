package com.garberex.dicom;

import com.garberex.tool.StringTool;

/**
 * A DICOM-UID.
 */

public class UIDEntry {

    /**
     * SOP Class
     */
    public static final int SOPClass = 1;

    /**
     * Well Known Instances
     */
    public static final int WellknownSOPInstance = 2;

    /**
     * Transfer Syntax
     */
    public static final int TransferSyntax = 3;

    /**
     * Meta SOP Class
     */
    public static final int MetaSOPClass = 4;

    /**
     * Application Context Name
     */
    public static final int ApplicationContextName = 5;

    /**
     * Coding Scheme
     */
    public static final int CodingScheme = 6;

    private final int constant;

    private String value;

    private String name;

    private String shortname;

    /**
     * One of the type constants above, 1 to 6. The range is not checked here.
     */
    private int type;

    private boolean storageSOPClass = false;

    private boolean retired;

    private boolean privateUID;

    /**
     * Create a new UID entry.
     */
    public UIDEntry(int c, String v, String n, String sn, int t) {
        // This constructor never sets privateUID, so it stays false and UID.clear keeps such
        // entries.
        constant = c;
        value = v;
        name = n;
        shortname = sn;
        type = t;
        storageSOPClass = false;
        retired = false;
    }

    // Creates an entry and sets all properties
    UIDEntry(int c, String v, String n, String sn, int t, boolean retr, boolean storage,
            boolean priv) {
        constant = c;
        value = v;
        name = n;
        shortname = sn;
        type = t;
        storageSOPClass = storage;
        retired = retr;
        privateUID = priv;
    }

    /**
     * Get the assigned constant identifying this UID.
     */
    public int getConstant() {
        return constant;
    }

    /**
     * Get the DICOM-UID value.
     */
    public String getValue() {
        return value;
    }

    /**
     * Get the name.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the alternative name.
     */
    public String getShortName() {
        return shortname;
    }

    /**
     * Get the type.
     */
    public int getType() {
        return type;
    }

    /**
     * Equality depends only on the constant; value, names and flags are ignored. Two entries with
     * the same constant but different values compare equal.
     */
    public boolean equals(Object x) {
        if (!(x instanceof UIDEntry)) {
            return false;
        }

        return constant == ((UIDEntry) x).constant;
    }

    /**
     * Returns the raw UID value, so string concatenation yields the dotted UID.
     */
    public String toString() {
        return value;
    }

    public String toLongString() {
        // Builds one line from value, short name and name, passed to StringTool.fstr with widths
        // 30, 6 and 40.
        return StringTool.fstr(value, 30) + StringTool.fstr(shortname, 6) + StringTool.fstr(name, 40);
    }

    /**
     * Set a flag indicating this entry is a storage sop class.
     */
    void setStorageSOPClass(boolean sc) {
        storageSOPClass = sc;
    }

    /**
     * Returns true when this UIDEntry denotes a storage SOP Class.
     */
    boolean isStorageSOPClass() {
        return storageSOPClass;
    }

    /**
     * Set a flag indicating this entry is retired.
     */
    void setRetired(boolean r) {
        retired = r;
    }

    /**
     * Returns true when this UIDEntry denotes a retired UID.
     */
    public boolean isRetired() {
        return retired;
    }

    /**
     * Returns true when this entry was created as a private UID.
     */
    boolean isPrivateUID() {
        return privateUID;
    }

}
