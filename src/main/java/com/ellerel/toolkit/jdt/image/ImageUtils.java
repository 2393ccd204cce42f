/*
 * Reads per-frame pixel statistics (minimum, maximum, CRC) and the compressed size either from the
 * nested "calculated" tag of a tag map or from the CustomDicomImage entries of a DicomImages set.
 * The DicomImages overloads return values only when RawPixelsUtils finds the first image suitable
 * for subtraction, and the window-level variants combine the values across every frame of a
 * multi-image set. It also decides from the transfer syntax UID whether pixel decoding goes to the
 * dcm4che image reader, unless JdtConfig forces the JDT framework.
 */
package com.ellerel.toolkit.jdt.image;

import com.garberex.dicom.UID;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.UnknownUIDException;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.DicomImages;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ImageUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(ImageUtils.class);

  private ImageUtils() {
  }

  /**
   * The calculated tag is expanded into its own tag map, whose min/max entry holds one [min, max]
   * pair per image, so index 0 of the pair at imageId is the minimum; a missing or empty tag
   * yields null rather than an exception.
   */
  public static Integer getMinPixelValue(Map<String, DicomTag> dicomTags, int imageId) {
    if (TagUtils.containsNotEmptyTag(dicomTags, DicomTag.TAG_CODE_CALCULATED)) {
      DicomTag calculated = dicomTags.get(DicomTag.TAG_CODE_CALCULATED);
      Map<String, DicomTag> map = TagUtils.toMap(calculated);
      if (TagUtils.containsNotEmptyTag(map, DicomTag.TAG_CODE_MIN_MAX_VALUES)) {
        List<List<Integer>> values = map.get(DicomTag.TAG_CODE_MIN_MAX_VALUES).getValues();
        return values.get(imageId).get(0);
      }
    }
    return null;
  }

  /**
   * Same lookup as the minimum, but takes element 1 of the per-image [min, max] pair.
   */
  public static Integer getMaxPixelValue(Map<String, DicomTag> dicomTags, int imageId) {
    if (TagUtils.containsNotEmptyTag(dicomTags, DicomTag.TAG_CODE_CALCULATED)) {
      DicomTag calculated = dicomTags.get(DicomTag.TAG_CODE_CALCULATED);
      Map<String, DicomTag> map = TagUtils.toMap(calculated);
      if (TagUtils.containsNotEmptyTag(map, DicomTag.TAG_CODE_MIN_MAX_VALUES)) {
        List<List<Integer>> values = map.get(DicomTag.TAG_CODE_MIN_MAX_VALUES).getValues();
        return values.get(imageId).get(1);
      }
    }
    return null;
  }

  /**
   * The CRC entry is a flat list with one value per image, indexed directly by imageId.
   */
  public static Integer getCrcValue(Map<String, DicomTag> dicomTags, int imageId) {
    if (TagUtils.containsNotEmptyTag(dicomTags, DicomTag.TAG_CODE_CALCULATED)) {
      DicomTag calculated = dicomTags.get(DicomTag.TAG_CODE_CALCULATED);
      Map<String, DicomTag> map = TagUtils.toMap(calculated);
      if (TagUtils.containsNotEmptyTag(map, DicomTag.TAG_CODE_CRC)) {
        List<Integer> values = map.get(DicomTag.TAG_CODE_CRC).getValues();
        return values.get(imageId);
      }
    }
    return null;
  }

  public static Integer getMinPixelValue(DicomImages dicomImages) {
    return getMinPixelValue(dicomImages, 0);
  }

  /**
   * A set holding a single image answers for every imageId, so a frame id beyond zero still reads
   * entry 0. The value is null unless the first image passes isSubtractionRequired, which needs
   * single-sample monochrome data with a known minimum that is negative-capable (signed) or above
   * zero.
   */
  public static Integer getMinPixelValue(DicomImages dicomImages, int imageId) {
    Integer ret = null;
    if (dicomImages != null && !dicomImages.getCustomDicomImages().isEmpty()) {
      if (isMinValuesRequired(dicomImages)) {
        ret = dicomImages.getCustomDicomImages().get(dicomImages.getCustomDicomImages().size() == 1 ? 0 : imageId).getMinPixelValue();
      }
    } else {
      return null;
    }

    return ret;
  }

  public static Integer getMaxPixelValue(DicomImages dicomImages) {
    return getMaxPixelValue(dicomImages, 0);
  }

  /**
   * Unlike the minimum, this only needs the first image to be single-sample MONOCHROME1/2, not a
   * known positive or signed minimum.
   */
  public static Integer getMaxPixelValue(DicomImages dicomImages, int imageId) {
    Integer ret = null;
    if (dicomImages != null && !dicomImages.getCustomDicomImages().isEmpty()) {
      if (isMaxValuesRequired(dicomImages)) {
        int size = dicomImages.getCustomDicomImages().size();
        ret = dicomImages.getCustomDicomImages().get(size == 1 ? 0 : imageId).getMaxPixelValue();
        // A stored maximum of exactly 0 on an image with rendered overlays is replaced by the full
        // range of the stored bits, e.g. bitsStored 12 gives 2^12 - 1 = 4095; the check reads
        // image 0 even when another frame was selected.
        if (ret != null && ret == 0) {
          CustomDicomImage customDicomImage = dicomImages.getCustomDicomImages().get(0);
          if (customDicomImage.getOverlaysRendered() && customDicomImage.getBitsStored() != null) {
            ret = (int) Math.pow(2, customDicomImage.getBitsStored()) - 1;
          }
        }
      }
    } else {
      return null;
    }
    return ret;
  }

  public static Integer getCrcValue(DicomImages dicomImages) {
    return getCrcValue(dicomImages, 0);
  }

  /**
   * No suitability check applies here; only a null or empty set yields null.
   */
  public static Integer getCrcValue(DicomImages dicomImages, int imageId) {
    Integer ret = null;
    if (dicomImages != null && !dicomImages.getCustomDicomImages().isEmpty()) {
      ret = dicomImages.getCustomDicomImages().get(dicomImages.getCustomDicomImages().size() == 1 ? 0 : imageId).getCrcValue();
    } else {
      return null;
    }
    return ret;
  }

  /**
   * Reinterprets the int's bit pattern as unsigned, e.g. -1 becomes 4294967296 - 1 = 4294967295,
   * while non-negative values pass through unchanged.
   */
  public static long intToLongUnsigned(int v) {
    return v < 0 ? 4294967296L + v : v;
  }

  /**
   * Window-level minimum over all frames: applies only to sets of more than one image, starts from
   * frame 0's minimum and keeps the smallest, e.g. minima 10, 3, 7 give 3. Any frame without a
   * minimum makes the whole result null.
   */
  public static Integer getWlMinPixelValue(DicomImages dicomImages) {
    Integer ret = null;
    if (isWlMinValuesRequired(dicomImages)) {
      ret = getMinPixelValue(dicomImages);
      if (ret != null) {
        for (CustomDicomImage customDicomImage : dicomImages.getCustomDicomImages()) {
          if (customDicomImage.getMinPixelValue() == null) {
            return null;
          }
          if (ret.compareTo(customDicomImage.getMinPixelValue()) > 0) {
            ret = customDicomImage.getMinPixelValue();
          }
        }
      }
    }
    return ret;
  }

  /**
   * Mirror of the window-level minimum, keeping the largest frame maximum; a single missing
   * maximum makes the result null.
   */
  public static Integer getWlMaxPixelValue(DicomImages dicomImages) {
    Integer ret = null;
    if (isWlMaxValuesRequired(dicomImages)) {
      ret = getMaxPixelValue(dicomImages);
      if (ret != null) {
        for (CustomDicomImage customDicomImage : dicomImages.getCustomDicomImages()) {
          if (customDicomImage.getMaxPixelValue() == null) {
            return null;
          }
          if (ret.compareTo(customDicomImage.getMaxPixelValue()) < 0) {
            ret = customDicomImage.getMaxPixelValue();
          }
        }
      }
    }
    return ret;
  }

  public static boolean isUseDcm4cheImageReader(String transferSyntaxUid) {
    //ALWAYS_USE_JDT_FRAMEWORK overrides using dcm4che image reader for all values below
    if (!JdtConfig.ALWAYS_USE_JDT_FRAMEWORK) {
      try {
        // getUIDEntry throws UnknownUIDException for an unrecognised UID, which is logged and
        // answered with false, so callers fall back to the JDT path.
        int transferSyntax = UID.getUIDEntry(transferSyntaxUid).getConstant();
        //transfer syntax constants read by the dcm4che image reader
        if (transferSyntax != TransferSyntax.JPEGBaseline &&
                transferSyntax != TransferSyntax.JPEG_2_4 &&
                transferSyntax != TransferSyntax.JPEG_14 &&
                transferSyntax != TransferSyntax.JPEG_10_12 &&
                transferSyntax != TransferSyntax.JPEG_11_13 &&
                transferSyntax != TransferSyntax.JPEGLSLossless &&
                transferSyntax != TransferSyntax.JPEGLSLossy &&
                TransferSyntax.JPEG2000LosslessOnly != transferSyntax &&
                TransferSyntax.JPEG2000 != transferSyntax &&
                TransferSyntax.HighThroughputJPEG2000ImageCompressionLosslessOnly != transferSyntax &&
                TransferSyntax.HighThroughputJPEG2000withRPCLOptionsImageCompressionLosslessOnly != transferSyntax &&
                TransferSyntax.HighThroughputJPEG2000ImageCompression != transferSyntax) {
          // Any syntax outside the JPEG, JPEG-LS, JPEG 2000 and HTJ2K constants above stays on the
          // JDT path.
          return false;
        }
        return true;
      } catch (UnknownUIDException e) {
        LOGGER.error(e.getMessage(), e);
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * The compressed size entry is preferred; otherwise the pixel data length is used, which is
   * stored as a Long and narrowed with intValue, so lengths above Integer.MAX_VALUE wrap. Only
   * element 0 is read, so the result covers the whole instance, not a frame.
   */
  public static Integer getCompressedSize(Map<String, DicomTag> dicomTags) {
    Integer ret = null;
    if (TagUtils.containsNotEmptyTag(dicomTags, DicomTag.TAG_CODE_CALCULATED)) {
      DicomTag calculated = dicomTags.get(DicomTag.TAG_CODE_CALCULATED);
      Map<String, DicomTag> map = TagUtils.toMap(calculated);
      if (TagUtils.containsNotEmptyTag(map, DicomTag.TAG_CODE_COMPRESSED_SIZE)) {
        List<Integer> values = map.get(DicomTag.TAG_CODE_COMPRESSED_SIZE).getValues();
        ret = values.get(0);
      } else if (TagUtils.containsNotEmptyTag(map, DicomTag.TAG_CODE_PIXEL_DATA_LENGTH)) {
        List<Long> values = map.get(DicomTag.TAG_CODE_PIXEL_DATA_LENGTH).getValues();
        ret = values.get(0).intValue();
      }
    }
    return ret;
  }

  /**
   * Delegates to the first image only, on the premise that all frames share its pixel format.
   */
  private static boolean isMinValuesRequired(DicomImages dicomImages) {
    boolean ret = false;
    if (dicomImages != null && !dicomImages.getCustomDicomImages().isEmpty()) {
      ret = RawPixelsUtils.isSubtractionRequired(dicomImages.getCustomDicomImages().get(0));
    }
    return ret;
  }

  private static boolean isMaxValuesRequired(DicomImages dicomImages) {
    boolean ret = false;
    if (dicomImages != null && !dicomImages.getCustomDicomImages().isEmpty()) {
      ret = RawPixelsUtils.isSuitableForSubtraction(dicomImages.getCustomDicomImages().get(0));
    }
    return ret;

  }

  /**
   * Window-level aggregation needs more than one image; a single-image set gets null from the
   * window-level getters rather than its own value.
   */
  private static boolean isWlMinValuesRequired(DicomImages dicomImages) {
    return isMinValuesRequired(dicomImages) && dicomImages.getCustomDicomImages().size() > 1;
  }

  private static boolean isWlMaxValuesRequired(DicomImages dicomImages) {
    return isMaxValuesRequired(dicomImages) && dicomImages.getCustomDicomImages().size() > 1;
  }
}
