package com.ellerel.meddream;

import com.garberex.dicom.TransferSyntax;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Some common application-wide used constants are centralized and accessed from this class.
 */
public final class Constants {

    public static final String PARAM_STORAGE_ID = "storageId";

    /**
     * Holds only static members, so the private constructor keeps it from being instantiated.
     */
    private Constants() {
    }

    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;

    /**
     * The "Patient ID" value to use when anonymizing files when no other is available.
     */
    public static final String ANONYMIZE_PATIENT_ID = "0";

    /**
     * The "Patient Name" value to use when anonymizing files when no other is available.
     */
    public static final String ANONYMIZE_PATIENT_NAME = "Anonymized";

    public static final String NO_IMAGES_TO_DISPLAY = "No images to display (some might have been skipped)";

    /**
     * DICOM transfer syntax UIDs for MPEG-2 and MPEG-4 video encodings; getUid() returns the
     * dotted UID string unchanged.
     */
    public enum VideoTransferSyntaxUID {
        MPEG2("1.2.840.10008.1.2.4.100"),
        MPEG2_HIGH("1.2.840.10008.1.2.4.101"),
        MPEG4_HIGH("1.2.840.10008.1.2.4.102"),
        MPEG4_HIGH_BD("1.2.840.10008.1.2.4.103"),
        MPEG4_HIGH_2D("1.2.840.10008.1.2.4.104");

        private String uid;

        VideoTransferSyntaxUID(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

    }

    /**
     * List.of makes this list immutable and rejects null elements, so every getValue() must be
     * non-null or class initialization fails. Lookups compare exact UID strings.
     */
    public static final List<String> LOSSY_COMPRESSION_TRANSFER_SYNTAX = List.of(
            TransferSyntax.JPEGBaselineUID.getValue(),
            TransferSyntax.JPEG_2_4UID.getValue(),
            TransferSyntax.HEVCH265MainProfileLevel51UID.getValue(),
            TransferSyntax.HEVCH265Main10ProfileLevel51UID.getValue(),
            TransferSyntax.MPEG2MainProfileMainLevelUID.getValue(),
            TransferSyntax.MPEG2MainProfileHighLevelUID.getValue(),
            TransferSyntax.MPEG4AVCH264HighProfileUID.getValue(),
            TransferSyntax.MPEG4AVCH264BDCompHighProfileUID.getValue(),
            TransferSyntax.MPEG4AVCH264HighProfileLevel42For2DVideoUID.getValue(),
            TransferSyntax.MPEG4AVCH264HighProfileLevel42For3DVideoUID.getValue(),
            TransferSyntax.MPEG4AVCH264StereoHighProfileLevel42UID.getValue(),
            TransferSyntax.JPEGLSLossyUID.getValue(),
            TransferSyntax.JPEG2000UID.getValue(),
            TransferSyntax.JPEG2000Part2MultiComponentUID.getValue()
    );

    /**
     * The key used to store the user authentication information inside the session.
     */
    public static final String AUTHENTICATION_SESSION_PARAM = "AUTHENTICATION-SESSION-PARAM";

    /**
     * Number of times a request has been restarted.
     */
    public static final String RESTARTED_TIMES_PARAM = "restartedTimes";

    /**
     * Log file name.
     */
    public static final String LOG_FILENAME_PARAM = "logFileName";

    /**
     * The root has slashes at both ends and the stamp path is relative with a trailing slash, so
     * "/report/" + "stamp/" gives "/report/stamp/".
     */
    public static final String REPORT_ROOT_PATH = "/report/";
    public static final String REPORT_STAMP_REL_PATH = "stamp/";
    public static final String APPLICATION_STARTUP_TIME = "APPLICATION-STARTUP-TIME";

    public static enum CompressionMethod {
        UNKNOWN,
        NOT_LOSSY,
        JPEG_BASELINE,
        H264,
        H265,
        MPEG2,
        JPEG_LS,
        JPEG_2000
    }

    /**
     * Eight digits with no separators. DateTimeFormatter is immutable, so this one static instance
     * can be shared by concurrent callers.
     */
    public static final DateTimeFormatter DATE_FILTER_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
}
