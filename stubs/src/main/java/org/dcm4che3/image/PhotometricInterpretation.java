package org.dcm4che3.image;

/**
 * Stand-in for dcm4che3's org.dcm4che3.image.PhotometricInterpretation (library not served by any
 * registry): the Photometric Interpretation values (PS3.3 C.7.6.3.1.2).
 */
public enum PhotometricInterpretation {
    MONOCHROME1, MONOCHROME2, PALETTE_COLOR, RGB, YBR_FULL, YBR_FULL_422, YBR_PARTIAL_420, YBR_PARTIAL_422, YBR_ICT,
    YBR_RCT;

    /**
     * The defined term, e.g. "PALETTE COLOR" or "YBR_FULL_422".
     */
    @Override
    public String toString() {
        return this == PALETTE_COLOR ? "PALETTE COLOR" : name();
    }

    /**
     * The enum value of a defined term; MONOCHROME2 for null or an unknown term.
     */
    public static PhotometricInterpretation fromString(String s) {
        if (s != null) {
            for (PhotometricInterpretation pmi : values()) {
                if (pmi.toString().equals(s.trim())) {
                    return pmi;
                }
            }
        }
        return MONOCHROME2;
    }

    public boolean isYBR() {
        return name().startsWith("YBR_");
    }
}
