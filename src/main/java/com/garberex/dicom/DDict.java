package com.garberex.dicom;

/**
 * The data dictionary (see {@link DDictBase} for the lookups and type codes).
 */
public final class DDict extends DDictBase {

    private DDict() {
    }
}
