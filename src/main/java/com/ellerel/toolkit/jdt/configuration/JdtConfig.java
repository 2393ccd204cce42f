package com.ellerel.toolkit.jdt.configuration;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.JdtUids;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Contains global library settings
 */
public final class JdtConfig {
    /**
     * Controls when to save the thumbnail during reading
     */
    public enum ThumbnailCreation {
        FIRST,      //save the thumbnail only once after reading the first frame
        ALL         //save the thumbnail for every read frame (overwrite the previous one)
    }
    /**
     * Disables the generation of thumbnails on the fly on reading
     */
    public static boolean SKIP_THUMBNAIL_PREPARATION = false;

    /**
     * When a thumbnail is prepared, then this mode defines the approach
     */
    public static ThumbnailCreation THUMBNAIL_CREATION = ThumbnailCreation.ALL;

    /**
     * Generate thumbnails only for files with the mentioned modalities
     */
    public static List<String> THUMBNAIL_CREATION_MODALITIES = Collections.emptyList();

    /**
     * Generate thumbnails only for files with the mentioned sopUids
     */
    public static List<String> THUMBNAIL_CREATION_SOP_CLASSES = Collections.emptyList();

    /**
     * Always use the JDT framework
     */
    public static boolean ALWAYS_USE_JDT_FRAMEWORK = true;

    /**
     * Apply the dcm4che LUT handling on raw pixels
     */
    public static boolean APPLY_DCM4HE_LUT_MAGIC_ON_RAW = true;

    /**
     * Disable thumbnail preparation from an expanded frame.
     */
    public static boolean SKIP_EXPANDED_FRAME_THUMBNAIL_PREPARATION = false;

    /**
     * SOP class UIDs of enhanced image storage
     */
    public static List<String> ENHANCED_IMAGE_STORAGE_SOP_CLASS_UIDS =
            Arrays.asList("1.2.840.10008.5.1.4.1.1.4.1",
            "1.2.840.10008.5.1.4.1.1.2.1", "1.2.840.10008.5.1.4.1.1.2.2"
            ); // Enhanced MR and CT images

    /**
     * Modalities for which a frame is extracted as a thumbnail
     */
    public static List<String> MODALITIES_FOR_FRAME_EXTRACTION =
            Arrays.asList("PT", "NM", "MG", "OPT");

    /**
     * After reading pixels, update image tag values from the compressed pixel content
     */
    public static boolean UPDATE_TAGS_FROM_COMPRESSED_PIXEL_CONTENT = false;

    /**
     * Ignore missing EOF in pixel data fragments
     */
    public static boolean IGNORE_EOF_IN_FRAGMENTS = false;

    /**
     * Enable the data dictionary lookup in JDT
     */
    public static boolean USE_JDT_LOOKUP_DDICT = true;

    /**
     * Calculate pixel data checksum on read
     */
    public static boolean CRC_CALCULATION = false;

    /**
     * Leave HTJ2K pixels as they are, except for the listed SOP classes
     */
    public static List<String> LEAVE_HTJ2K_PIXELS_EXCEPT_THESE_SOP_CLASSES = new ArrayList<>();

    /**
     * Parse elements with VR=UN as Implicit VR Little Endian
     */
    public static boolean PARSE_UN_AS_ILE = true;

    /**
     * Correct the BitsStored tag from the uncompressed stream
     */
    public static boolean ADJUST_BITS_STORED_TAG_FROM_UNCOMPRESSED_STREAM = false;

    /**
     * Holds only static settings, so it is never instantiated.
     */
    private JdtConfig() {
    }

    /**
     * Global setup of the library
     */
    public static void setup() {
        // Values are read when setup() runs, so later changes to these fields take effect only
        // after setup() is called again. Implicit file meta reading is always switched on here.
        Jdt.setReadFileMetaImplicit(true);
        Jdt.setLookupDDict(USE_JDT_LOOKUP_DDICT);
        Jdt.setParseUNAsILE(PARSE_UN_AS_ILE);
    }

    /**
     * Add vendor-specific UIDs that may be required during the reading process
     */
    public static void addCustomUids(List<JdtUids.CustomUid> classes, List<JdtUids.CustomUid> syntaxes) {
        // Passes both lists straight to JdtUids, which registers the extra SOP class and transfer
        // syntax UIDs.
        JdtUids.addCustomUids(classes, syntaxes);
    }
}
