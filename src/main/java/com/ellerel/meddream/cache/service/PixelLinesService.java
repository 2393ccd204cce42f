/*
 * Supports progressive loading of raw pixel data. It decides from an image's DICOM tags whether
 * the image qualifies, and it derives the number of download steps from the row count. For a given
 * step it reads an interleaved subset of rows from a raw pixel file. Tags are looked up by
 * eight-hex-digit group and element keys. Each row is assumed to occupy a fixed number of bytes,
 * computed from columns, bits allocated and samples per pixel.
 */
package com.ellerel.meddream.cache.service;

import com.ellerel.meddream.Constants;
import com.ellerel.meddream.cache.model.ImageLineId;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class PixelLinesService {

  private final CachePreparationProperties cachePreparationProperties;

  public PixelLinesService(CachePreparationProperties cachePreparationProperties) {
    this.cachePreparationProperties = cachePreparationProperties;
  }

  private static final String ROWS_NUMBER = "00280010";

  /**
   * Transfer syntaxes in this set are treated as video and excluded from progressive loading.
   */
  private static final Set<String> VIDEO_TRANSFER_SYNTAX =
      Set.of(Constants.VideoTransferSyntaxUID.MPEG2.getUid(),
          Constants.VideoTransferSyntaxUID.MPEG2_HIGH.getUid(),
          Constants.VideoTransferSyntaxUID.MPEG4_HIGH.getUid(),
          Constants.VideoTransferSyntaxUID.MPEG4_HIGH_BD.getUid(),
          Constants.VideoTransferSyntaxUID.MPEG4_HIGH_2D.getUid());

  public byte[] getLines(Map<String, DicomTag> tags, ImageLineId imageLineId, File file)
      throws IOException {
    int rows = TagUtils.getInteger(tags.get(ROWS_NUMBER));
    int lineSize = getLineSize(tags);
    // Each step reads every readStep-th row starting at row powStep - 1. With a step count of 2:
    // step 0 reads rows 0, 2, 4; step 1 reads rows 1, 5, 9; step 2 reads rows 3, 7, 11. The three
    // steps together cover every row once.
    int powStep = (int) Math.pow(2, imageLineId.getStep());
    int readStep = (int) Math.pow(2, imageLineId.getStep() + 1 <= imageLineId.getStepCount()
        ? imageLineId.getStep() + 1
        : imageLineId.getStepCount());

    try (final RandomAccessFile accessFile = new RandomAccessFile(file, "r")) {
      List<byte[]> lines = new ArrayList<>();
      byte[] line = new byte[lineSize];
      for (int row = powStep - 1; row < rows; row += readStep) {
        // Rows are laid out back to back from offset 0. The product is computed as long so that
        // offsets in large files do not overflow int.
        accessFile.seek((long) lineSize * row);
        // The last row may be shorter than lineSize, so cnt bytes are kept. A read that returns no
        // bytes ends the loop early.
        int cnt = accessFile.read(line);
        if (cnt <= 0) { // EOF
          break;
        }
        byte[] lineBytes = new byte[cnt];
        System.arraycopy(line, 0, lineBytes, 0, cnt);
        lines.add(lineBytes);
      }
      // Each kept row is placed at index * lineSize, so a short final row leaves zero bytes at the
      // end of the result. If no row is read, the array is empty.
      byte[] ret = new byte[lineSize * lines.size()];
      int cnt = 0;
      for (byte[] bytes : lines) {
        System.arraycopy(bytes, 0, ret, cnt++ * lineSize, bytes.length);
      }
      return ret;
    }
  }

  /**
   * Example: 512 columns, 16 bits allocated and 1 sample give 512 * 2 * 1 = 1024 bytes. Twelve
   * bits round up to 2 bytes. PALETTE COLOR and RGB force 3 samples, so 8-bit data with 512
   * columns gives 1536 bytes.
   */
  private static int getLineSize(Map<String, DicomTag> tags) {
    int columns = TagUtils.getInteger(tags.get("00280011"));
    int bitsAllocated = TagUtils.getInteger(tags.get("00280100"));
    int samplesPerPixel = TagUtils.getInteger(tags.get("00280002"));
    String photometricInterpretation = TagUtils.getString(tags.get("00280004"));
    if ("PALETTE COLOR".equals(photometricInterpretation) || "RGB".equals(
        photometricInterpretation)) {
      samplesPerPixel = 3;
    }
    return (int) (columns * Math.ceil(bitsAllocated / 8.0) * samplesPerPixel);
  }

  /**
   * Returns false in these cases: HTJ2K pixels are returned; the image has 512 rows and the ignore
   * flag is set; it has several frames and is not a fake frame; no download steps result; or the
   * transfer syntax is a video syntax. Otherwise grayscale qualifies unless it is 8-bit in the
   * 1.2.840.10008.1.2.4.50 syntax, three-sample colour qualifies unless it uses that syntax, and
   * other sample counts never qualify.
   */
  public boolean isSuitableForProgressiveLoading(Map<String, DicomTag> tags,
      boolean fakeFrame) {
    boolean ret = false;
    String transferSyntaxUID = TagUtils.getString(tags.get("00020010"));
    String sopClassUID = TagUtils.getString(tags.get("00080016"));
    int bitsAllocated = TagUtils.getInteger(tags.get("00280100"));
    int samplesPerPixel = TagUtils.getInteger(tags.get("00280002"));
    Integer numberOfFrames = TagUtils.getInteger(tags.get("00280008"));
    // A missing frame count is treated as a single frame.
    if (numberOfFrames == null) {
      numberOfFrames = 1;
    }
    int rows = TagUtils.getInteger(tags.get(ROWS_NUMBER));

    if (RawPixelsUtils.shouldReturnHtj2kPixels(transferSyntaxUID, sopClassUID)) {
      // no progressive loading when HTJ2K pixels are returned
      return false;
    }

    if ((rows == 512 && cachePreparationProperties.isIgnoreStepsFor512Resolution()) ||
        (numberOfFrames >= 2 && !fakeFrame)
        || getDownloadStepsCount(tags) <= 0 || VIDEO_TRANSFER_SYNTAX.contains(transferSyntaxUID)) {
      return ret;
    }

    if (samplesPerPixel == 1) { // Grayscale
      ret = bitsAllocated > 8 || !"1.2.840.10008.1.2.4.50".equals(transferSyntaxUID);
    } else if (samplesPerPixel == 3) { // Colored
      ret = !"1.2.840.10008.1.2.4.50".equals(transferSyntaxUID);
    }

    return ret;
  }

  public double getDownloadStepsCount(Map<String, DicomTag> tags) {
    int size = TagUtils.getInteger(tags.get(ROWS_NUMBER));
    return calcDownloadStepsCount(size);
  }

  /**
   * Returns a fractional-looking double that is always a whole number. The loop keeps only the
   * value for the largest power of two not above numRows. Examples: 511 rows give 0, 512 give
   * floor(9/4) + 0 = 2, 1024 give 3, 2048 give 4, 4096 give 3 + 3 = 6, and 1000 give 2.
   */
  public static double calcDownloadStepsCount(int numRows) {
    double stepCount = 0;
    int minExponent = 9;
    int qualityLevel = 0;

    for (int exponent = minExponent; (Math.pow(2, exponent) <= numRows); exponent++) {
      stepCount = Math.floor(exponent / 4.0) + (exponent - minExponent - qualityLevel);
      stepCount = Math.max(0, stepCount);
    }

    return stepCount;
  }
}
