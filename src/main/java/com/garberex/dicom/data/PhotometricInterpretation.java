package com.garberex.dicom.data;

/**
 * Photometric Interpretation (0028,0004) of the pixel data.
 */
public enum PhotometricInterpretation {

    MONOCHROME1("MONOCHROME1"),

    MONOCHROME2("MONOCHROME2"),

    PALETTE_COLOR("PALETTE COLOR"),

    RGB("RGB"),

    YBR_FULL("YBR_FULL"),

    YBR_FULL_422("YBR_FULL_422"),

    YBR_PARTIAL_422("YBR_PARTIAL_422"),

    YBR_PARTIAL_420("YBR_PARTIAL_420"),

    YBR_ICT("YBR_ICT"),

    YBR_RCT("YBR_RCT");

    private final String code;

    PhotometricInterpretation(String code) {
        this.code = code;
    }

    /**
     * Returns the interpretation for a defined term (surrounding blanks are ignored), or null when the
     * value is absent or unknown.
     */
    public static PhotometricInterpretation get(String code) {
        if (code == null) {
            return null;
        }
        String trimmed = code.trim();
        for (PhotometricInterpretation photometricInterpretation : values()) {
            if (photometricInterpretation.code.equals(trimmed)) {
                return photometricInterpretation;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return code;
    }
}
