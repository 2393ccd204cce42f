package com.garberex.dicom;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A collection of the current UID's registered by DICOM. This class can be used to lookup a UID By its value or alternative abbreviation. It can also be used to get the abbreviation or value.
 * <p/>
 */

public class UID {

    /**
     * Used for UID which can not be classified. This could be an UID from an unknown private-explicit VR encoded file.
     */
    public final static int UnknownUID = 0;

    /**
     * Evaluates to 20481, and the next constant to 20482. Keys in entries must stay unique,
     * because a duplicate key replaces the earlier entry.
     */
    public final static int DICOMApplicationContextName = (5 << 12) | 1;

    public final static int DICOMControlledTerminology = (5 << 12) | 2;

    /*
      * A collection of all UID's, keyed by their constant
      */
    static Map<Integer, UIDEntry> entries = new HashMap<>();

    static {
        // Class.forName runs each class's static initializer before the two entries below are
        // added. A class that cannot be found is skipped silently.
        try {
            Class.forName("com.garberex.dicom.TransferSyntax");
            Class.forName("com.garberex.dicom.SOPClass");
            Class.forName("com.garberex.dicom.MetaSOPClass");
            Class.forName("com.garberex.dicom.SOPInstance");
        } catch (ClassNotFoundException e) {
            // ignore
        }

        entries.put(DICOMApplicationContextName, new UIDEntry(
                DICOMApplicationContextName, "1.2.840.10008.3.1.1.1",
                "DICOM Application Context Name", "AC", UIDEntry.ApplicationContextName));
        entries.put(DICOMControlledTerminology, new UIDEntry(
                DICOMControlledTerminology, "1.2.840.10008.2.16.4",
                "DICOM Controlled Terminology", "CTER", UIDEntry.CodingScheme));
    }

    /**
     * Get a UID by its unique number.
     */
    public static UIDEntry getUIDEntry(int constant) throws IllegalValueException {

        UIDEntry u = entries.get(constant);
        if (u == null) {
            throw new IllegalValueException("UID not found");
        }
        return u;
    }

    /**
     * Get a UID by its UID-value.
     */
    public static UIDEntry getUIDEntry(String value) throws UnknownUIDException {

        // Linear scan over all entries. If two entries share a value, HashMap order decides which
        // one is returned. A null or unmatched value ends in UnknownUIDException.
        for (Enumeration enumeration = Collections.enumeration(entries.values()); enumeration.hasMoreElements(); ) {
            UIDEntry e = (UIDEntry) enumeration.nextElement();

            if (e.getValue().equals(value)) {
                return e;
            }
        }
        throw new UnknownUIDException(value, "Unknown UID: '" + value + "'");
    }

    /**
     * Get a UID by its UID-short-name.
     */
    public static UIDEntry getUIDEntryForShortName(String shortName) throws UnknownUIDException {
        for (Enumeration enumeration = Collections.enumeration(entries.values()); enumeration.hasMoreElements(); ) {
            UIDEntry e = (UIDEntry) enumeration.nextElement();

            // Matches case-insensitively, so 'ac' finds the entry with short name AC.
            if (e.getShortName().equalsIgnoreCase(shortName)) {
                return e;
            }
        }
        throw new UnknownUIDException(shortName, "Unknown UID: '" + shortName + "'");
    }

    /**
     * Clears all previously added private entries.
     */
    static synchronized void clear() {
        try {
            for (Iterator<Integer> it = entries.keySet().iterator(); it.hasNext(); ) {
                // Keys come from the map itself, so this lookup cannot fail. Removal goes through
                // the iterator, which avoids ConcurrentModificationException.
                UIDEntry entry = getUIDEntry(it.next());

                if (entry.isPrivateUID()) {
                    it.remove();
                }
            }
        } catch (IllegalValueException ex) {
            throw new RuntimeException("Unable to clear private entries from UID", ex);
        }
    }

}
