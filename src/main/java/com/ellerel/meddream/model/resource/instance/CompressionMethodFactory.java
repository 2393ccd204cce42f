/*
 * Maps an instance's DICOM tags to a CompressionMethod value. getInstance first compares the
 * transfer syntax UID with known JPEG, JPEG-LS, JPEG 2000, MPEG-2, H.264 and H.265 transfer
 * syntaxes. Only when none matches does checkLossyCompression look at the lossy image compression
 * flag and the last non-empty compression method code. The class holds no state and is used only
 * through its static method.
 */
package com.ellerel.meddream.model.resource.instance;

import com.ellerel.meddream.Constants.CompressionMethod;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import static com.garberex.dicom.TransferSyntax.HEVCH265Main10ProfileLevel51UID;
import static com.garberex.dicom.TransferSyntax.HEVCH265MainProfileLevel51UID;
import static com.garberex.dicom.TransferSyntax.JPEG2000Part2MultiComponentUID;
import static com.garberex.dicom.TransferSyntax.JPEG2000UID;
import static com.garberex.dicom.TransferSyntax.JPEGBaselineUID;
import static com.garberex.dicom.TransferSyntax.JPEGLSLossyUID;
import static com.garberex.dicom.TransferSyntax.JPEG_2_4UID;
import static com.garberex.dicom.TransferSyntax.MPEG2MainProfileHighLevelUID;
import static com.garberex.dicom.TransferSyntax.MPEG2MainProfileMainLevelUID;
import static com.garberex.dicom.TransferSyntax.MPEG4AVCH264BDCompHighProfileUID;
import static com.garberex.dicom.TransferSyntax.MPEG4AVCH264HighProfileLevel42For2DVideoUID;
import static com.garberex.dicom.TransferSyntax.MPEG4AVCH264HighProfileLevel42For3DVideoUID;
import static com.garberex.dicom.TransferSyntax.MPEG4AVCH264HighProfileUID;
import static com.garberex.dicom.TransferSyntax.MPEG4AVCH264StereoHighProfileLevel42UID;
import static com.ellerel.meddream.Constants.CompressionMethod.H264;
import static com.ellerel.meddream.Constants.CompressionMethod.H265;
import static com.ellerel.meddream.Constants.CompressionMethod.JPEG_2000;
import static com.ellerel.meddream.Constants.CompressionMethod.JPEG_BASELINE;
import static com.ellerel.meddream.Constants.CompressionMethod.JPEG_LS;
import static com.ellerel.meddream.Constants.CompressionMethod.MPEG2;
import static com.ellerel.meddream.Constants.CompressionMethod.UNKNOWN;

final public class CompressionMethodFactory {

    private CompressionMethodFactory() {
    }

    /**
     * Returns null only when the transfer syntax matches none of the listed UIDs and the lossy
     * flag is neither 01 nor 00. A lossy method code that is not in the list yields UNKNOWN
     * instead of null.
     */
    public static CompressionMethod getInstance(Map<String, DicomTag> map) {
        CompressionMethod ret = null;

        // The UID is compared by exact string equality, so a returned value that differs in any
        // character, such as trailing padding, matches no branch and falls through to the lossy
        // check.
        String transferSyntaxUID = TagUtils.getString(map.get("00020010"));

        // Branch order does not change the result, because each UID appears in exactly one branch.
        if (transferSyntaxUID.equals(JPEGBaselineUID.getValue())
                || transferSyntaxUID.equals(JPEG_2_4UID.getValue())) {

            ret = JPEG_BASELINE;
        } else if (transferSyntaxUID.equals(HEVCH265MainProfileLevel51UID.getValue())
                || transferSyntaxUID.equals(HEVCH265Main10ProfileLevel51UID.getValue())) {

            ret = H265;
        } else if (transferSyntaxUID.equals(MPEG2MainProfileMainLevelUID.getValue())
                || transferSyntaxUID.equals(MPEG2MainProfileHighLevelUID.getValue())) {

            ret = MPEG2;
        } else if (transferSyntaxUID.equals(MPEG4AVCH264HighProfileUID.getValue())
                || transferSyntaxUID.equals(MPEG4AVCH264BDCompHighProfileUID.getValue())
                || transferSyntaxUID.equals(MPEG4AVCH264HighProfileLevel42For2DVideoUID.getValue())
                || transferSyntaxUID.equals(MPEG4AVCH264HighProfileLevel42For3DVideoUID.getValue())
                || transferSyntaxUID.equals(MPEG4AVCH264StereoHighProfileLevel42UID.getValue())) {

            ret = H264;
        } else if (transferSyntaxUID.equals(JPEGLSLossyUID.getValue())) {

            ret = JPEG_LS;
        } else if (transferSyntaxUID.equals(JPEG2000UID.getValue())
                || transferSyntaxUID.equals(JPEG2000Part2MultiComponentUID.getValue())) {

            ret = JPEG_2000;
        } else {
            // Any other transfer syntax falls back on the lossy image compression attributes, so
            // the result then depends only on tags 00282110 and 00282114.
            ret = checkLossyCompression(map);
        }

        return ret;
    }

    /**
     * The flag 01 selects a method from the last non-empty value of 00282114 and 00 gives
     * NOT_LOSSY. Any other flag value leaves the result null.
     */
    private static CompressionMethod checkLossyCompression(Map<String, DicomTag> map) {
        CompressionMethod ret = null;
        String lossyImageCompression = TagUtils.getString(map.get("00282110"));

        if ("01".equals(lossyImageCompression)) {

            // Taking the last non-empty entry means that method values ISO_10918_1 then
            // ISO_14495_1 give JPEG_LS. A missing 00282114 tag gives null here and so UNKNOWN
            // below.
            String lossyImageCompressionMethod = getLastNotEmptyValue(map.get("00282114"));

            if ("ISO_10918_1".equals(lossyImageCompressionMethod)) {
                ret = JPEG_BASELINE;
            } else if ("ISO_23008_2".equals(lossyImageCompressionMethod)) {
                ret = H265;
            } else if ("ISO_13818_2".equals(lossyImageCompressionMethod)) {
                ret = MPEG2;
            } else if ("ISO_14496_10".equals(lossyImageCompressionMethod)) {
                ret = H264;
            } else if ("ISO_14495_1".equals(lossyImageCompressionMethod)) {
                ret = JPEG_LS;
            } else if ("ISO_15444_1".equals(lossyImageCompressionMethod)) {
                ret = JPEG_2000;
            } else {
                ret = UNKNOWN;
            }
        } else if ("00".equals(lossyImageCompression)) {
            ret = CompressionMethod.NOT_LOSSY;
        }

        return ret;
    }

    /**
     * Walks the values from the end and returns the first one that is neither null nor empty.
     * Returns null when the tag is null, has no values or has only empty ones. Example: values
     * ISO_15444_1 and an empty string give ISO_15444_1. A string of only spaces counts as not
     * empty.
     */
    private static String getLastNotEmptyValue(DicomTag dicomTag) {
        if (dicomTag != null) {
            List<String> strings = dicomTag.getValues();

            for (int i = strings.size() - 1; i >= 0; --i) {
                if (StringUtils.isNotEmpty(strings.get(i))) {
                    return strings.get(i);
                }
            }
        }

        return null;
    }
}
