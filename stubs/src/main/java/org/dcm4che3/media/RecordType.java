package org.dcm4che3.media;

/**
 * Stand-in for dcm4che3's org.dcm4che3.media.RecordType (library not served by any registry): the
 * Directory Record Types of a DICOMDIR (PS3.3 F.5) that records are made for.
 */
public enum RecordType {
    PATIENT, STUDY, SERIES, IMAGE, SR_DOCUMENT, KEY_OBJECT_DOC, PRESENTATION, WAVEFORM, ENCAP_DOC, RAW_DATA,
    SPECTROSCOPY, RT_DOSE, RT_STRUCTURE_SET, RT_PLAN, RT_TREAT_RECORD, REGISTRATION, FIDUCIAL, MEASUREMENT,
    SURFACE, STEREOMETRIC, PRIVATE;

    /**
     * The defined term, e.g. "SR DOCUMENT".
     */
    public String code() {
        return name().replace('_', ' ');
    }

    public static RecordType forCode(String code) {
        return valueOf(code.trim().replace(' ', '_'));
    }
}
