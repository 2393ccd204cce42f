package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.MediaType;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;

/**
 * Used to build MediaType objects
 */
public class MediaTypeBuilder {

    /**
     * CSD 110030 USB Disk Emulation
     */
    public static final MediaType USBDiskEmulation = new MediaTypeBuilder("110030", "DCM", "USB Disk Emulation").build();

    /**
     * CSD 110031 Email
     */
    public static final MediaType Email = new MediaTypeBuilder("110031", "DCM", "Email").build();

    /**
     * CSD 110032 CD
     */
    public static final MediaType CD = new MediaTypeBuilder("110032", "DCM", "CD").build();

    /**
     * CSD 110033 DVD
     */
    public static final MediaType DVD = new MediaTypeBuilder("110033", "DCM", "DVD").build();

    /**
     * CSD 110034 Compact Flash
     */
    public static final MediaType CompactFlash = new MediaTypeBuilder("110034", "DCM", "Compact Flash").build();

    /**
     * CSD 110035 Multi-media Card
     */
    public static final MediaType MultiMediaCard = new MediaTypeBuilder("110035", "DCM", "Multi-media Card").build();

    /**
     * CSD 110036 Secure Digital Card
     */
    public static final MediaType SecureDigitalCard = new MediaTypeBuilder("110036", "DCM", "Secure Digital Card").build();

    /**
     * CSD 110037 URI
     */
    public static final MediaType URI = new MediaTypeBuilder("110037", "DCM", "URI").build();

    /**
     * CSD 110010 Film
     */
    public static final MediaType Film = new MediaTypeBuilder("110010", "DCM", "Film").build();

    /**
     * CSD 110038 Paper Document
     */
    public static final MediaType PaperDocument = new MediaTypeBuilder("110038", "DCM", "Paper Document").build();

    /**
     * These are fixed at construction, so build() may be called repeatedly with equal results. The
     * constants above are not in numeric order: Film is 110010, listed among 110030 to 110038.
     */
    private final String csdCode;
    private final String codeSystemName;
    private final String originalText;
    /**
     * Optional
     */
    private String displayName;

    /**
     * Sole constructor
     *
     * @param csdCode        csdCode This parameter specifies an alphanumeric code that is taken from the "Code Value" field of DICOM CID or the corresponding HL7 defined code set.
     * @param codeSystemName The code system name is a character string associated with the key that must be unique within the set of code systems that the ECG device supports.
     * @param originalText   The original text is the text that is the basis of the coding. This attribute shall only be present if a text description existed in the original system of coding.
     */
    public MediaTypeBuilder(String csdCode, String codeSystemName, String originalText) {
        // Values are stored unchecked, and null passes through to the built MediaType.
        this.csdCode = csdCode;
        this.codeSystemName = codeSystemName;
        this.originalText = originalText;
    }

    /**
     * Build instance of MediaType
     *
     * @return Instance of MediaType
     */
    public MediaType build() {
        ObjectFactory objectFactory = new ObjectFactory();
        MediaType mediaType = objectFactory.createMediaType();
        mediaType.setCsdCode(csdCode);
        mediaType.setCodeSystemName(codeSystemName);
        mediaType.setOriginalText(originalText);
        // Each call makes a new MediaType. The constants above are built once and shared, so
        // setting fields on one changes it for all users, including every MediaIdentifier built
        // from it.
        return mediaType;
    }

}
