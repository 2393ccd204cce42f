package com.ellerel.toolkit.jdt.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Tag;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.pixel.impl.RetryingPixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.TwoByteSignedGrayscalePixelReader;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.decoder.OpenCvDispatchingPixelDecoder;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.utils.FileUtils;
import com.ellerel.toolkit.jdt.utils.StringUtils;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import net.coobird.thumbnailator.Thumbnails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for deciding how pixel data is served and for writing raw pixel bytes.
 */
public final class RawPixelsUtils {

  private static final Logger log = LoggerFactory.getLogger(RawPixelsUtils.class);

  private RawPixelsUtils() {
  }

  /**
   * Size of buffer for writing to output stream
   */
  private static final int BUFFER_SIZE = 1024 * 1024; // 1MB

  /**
   * Sops that contains pixel data
   */
  public static final Set<String> IMAGE_SOP_CLASSES = FileUtils.fileContentToSet("pixels_sop_classes.csv");

  /**
   * Transfer syntax uids for mpeg
   */
  public static final Set<String> MPEG_TRANSFER_SYNTAX =
      new HashSet<>(5);

  static {
    MPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.100");
    MPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.101");
    MPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.102");
    MPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.103");
    MPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.104");
  }

  /**
   * Checks whether a dicom image contains pixel data according to it's SOP class
   *
   * @param dicomObject dicom object to be checked
   * @return {@code true} if dicom image contains pixel data, {@code false} otherwise
   * @throws DicomException key not found
   */
  public static boolean containsPixelData(DicomObject dicomObject) throws DicomException {
    // Falls back to the file meta information when the dataset value is empty.
    String sopClassUid = dicomObject.getString(Tag.SOPClassUID, 0);
    if (StringUtils.isEmpty(sopClassUid)) {
      log.info("Missing SOP Class Uid tag, Media Storage SOP Class Uid is used.");
      sopClassUid = dicomObject.getFileMetaInformation().getString(Tag.MediaStorageSOPClassUID, 0);
    }
    // Requires both a listed SOP class and the pixel element to be present.
    return IMAGE_SOP_CLASSES.contains(sopClassUid) && dicomObject.get(Tag.PixelData) != null;
  }

  /**
   * Checks whether a dicom image supports MPEG format according to transfer syntax
   *
   * @param transferSyntaxUID transfer syntax to be checked
   * @return {@code true} if dicom image supports MPEG format, {@code false} otherwise
   */
  public static boolean containsMpeg(String transferSyntaxUID) {
    return MPEG_TRANSFER_SYNTAX.contains(transferSyntaxUID);
  }

  /**
   * Checks whether a dicom image supports MPEG format according to transfer syntax
   *
   * @param dicomObject dicom object to be checked
   * @return {@code true} if dicom image supports MPEG format, {@code false} otherwise
   */
  public static boolean containsMpeg(DicomObject dicomObject) {
    // Any failure while reading the meta information gives false and is logged at debug only.
    boolean ret = false;
    try {
      String transferSyntaxUID = dicomObject.getFileMetaInformation().getString(Tag.TransferSyntaxUID, 0);
      ret = MPEG_TRANSFER_SYNTAX.contains(transferSyntaxUID);
    } catch (Exception e) {
      log.debug(e.getMessage(), e);
    }
    return ret;
  }

  /**
   * Writes processed raw pixels to the provided output stream
   *
   * @param customDicomImage custom dicom image from which raw pixels will be retrieved
   * @param outputStream     output stream to which raw pixels will be written
   * @throws IOException if writing to the output stream fails
   */
  public static void save(CustomDicomImage customDicomImage, OutputStream outputStream) throws IOException {
    // The raw image is released in finally, so it is gone after this call even when writing fails.
    try {
      // take pixel data
      DataBuffer dataBuffer = customDicomImage.getRawImage().getRaster().getDataBuffer();
      // direct reference to array is used if possible
      if (shouldReturnJpeg(customDicomImage)) {
        // jpeg output for 1.2.840.10008.1.2.4.50 only
        Thumbnails.Builder<?> builder = Thumbnails.of(customDicomImage.getRawImage());
        // Quality 1 is the highest setting, and the size keeps the image at its own columns and
        // rows.
        builder.outputQuality(1).outputFormat("jpg");
        builder.size(customDicomImage.getColumns(), customDicomImage.getRows());
        builder.toOutputStream(outputStream);
      } else if (dataBuffer instanceof DataBufferByte) {
        // Subtraction changes the backing array in place, so the written bytes already hold the
        // shifted values.
        DataBufferByte dataBufferByte = (DataBufferByte) dataBuffer;
        // subtract if need
        subtractMinValueIfNeed(customDicomImage, dataBuffer);
        // write to outputStream
        outputStream.write(dataBufferByte.getData());
      } else if (dataBuffer instanceof DataBufferShort || dataBuffer instanceof DataBufferUShort) {
        // subtract if need
        subtractMinValueIfNeed(customDicomImage, dataBuffer);
        // remove built-in overlay bits if need
        removeBuiltInOverlay(customDicomImage, dataBuffer);

        // Overlay bits are cleared after subtraction, so the mask applies to the shifted values.
        short[] shorts;

        if (dataBuffer instanceof DataBufferShort) {
          DataBufferShort dataBufferShort = (DataBufferShort) dataBuffer;
          shorts = dataBufferShort.getData();
        } else {
          DataBufferUShort dataBufferShort = (DataBufferUShort) dataBuffer;
          shorts = dataBufferShort.getData();
        }


        // write to outputStream
        writeBytesToOutputStream(outputStream, shorts, BUFFER_SIZE);
      } else {
        // Any other buffer type fails here, and finally still releases the image.
        throw new RuntimeException(ImageUtils.class.getName() + ".storeToCache unimplemented type " + dataBuffer.getClass().getName());
      }
    } finally {
      customDicomImage.releaseRawImage();
    }
  }

  /**
   * Checks is jpeg output should be used instead of uncompressed raw
   * @param customDicomImage
   * @return {@code true} if requested image should be returned as jpeg
   */
  public static boolean shouldReturnJpeg(CustomDicomImage customDicomImage) {
    // Only this transfer syntax with at most 8 bits stored is sent as JPEG. The match ignores
    // case.
    if ("1.2.840.10008.1.2.4.50".equalsIgnoreCase(customDicomImage.getTransferSyntax())) {
      return customDicomImage.getBitsStored() <= 8;
    }
    return false;
  }

  /**
   * Writes each short as two little-endian bytes, e.g. 0x1234 as 0x34 then 0x12, in chunks of up
   * to bufferSize bytes. An empty array writes nothing.
   */
  public static void writeBytesToOutputStream(OutputStream outputStream, short[] shorts, int bufferSize) throws IOException {
    byte[] buffer = new byte[bufferSize];
    final int length = buffer.length;
    int idx = 0;
    int i = 0;
    // Each short fills two bytes, so an odd size would overrun the buffer on the last pair. With
    // 1MB, each write carries 524288 shorts.
    if (!(bufferSize%2==0)) {
      throw new RuntimeException("bufferSize must be even");
    }
    while (idx < shorts.length) {
      while (i < length && idx != shorts.length) {
        short b = shorts[idx++];
        //little endian: LSB first followed by MSB
        buffer[i++] = (byte)((b >> 0) & 0xFF);
        buffer[i++] = (byte)((b >> 8) & 0xFF);
      }
      outputStream.write(buffer, 0, i);
      i = 0;
    }
  }

  /**
   * Checks whether subtraction of minimal value should be applied:
   * Subtraction of minimal value allows getting actual values as in DICOM tags
   *
   * @param customDicomImage
   * @return {@code true} if subtraction should be applied
   */
  public static boolean isSubtractionRequired(CustomDicomImage customDicomImage) {
    // Signed data is subtracted whenever a min is known, while unsigned data is subtracted only
    // when the min is above zero.
    return isSuitableForSubtraction(customDicomImage)
        && customDicomImage.getMinPixelValue() != null && (customDicomImage.isSignedData() || customDicomImage.getMinPixelValue() > 0);
  }

  /**
   * Checks whether subtraction of minimal value may be applied, consider to use {@link #isSubtractionRequired(CustomDicomImage)}
   *
   * @param customDicomImage
   * @return {@code true} for single sample MONOCHROME1 or MONOCHROME2 images
   */
  public static boolean isSuitableForSubtraction(CustomDicomImage customDicomImage) {
    return customDicomImage.getSamplesPerPixel() != null && customDicomImage.getSamplesPerPixel() == 1
        && ("MONOCHROME1".equals(customDicomImage.getPhotometricInterpretation()) || "MONOCHROME2".equals(customDicomImage.getPhotometricInterpretation()));
  }

  /**
   * A missing min pixel value is treated as zero.
   */
  private static void subtractMinValueIfNeed(CustomDicomImage customDicomImage, DataBuffer dataBuffer) {
    int offset = getOffset(customDicomImage);

    int minValue = customDicomImage.getMinPixelValue() != null ? customDicomImage.getMinPixelValue() : 0;

    // Even a zero min goes on when a signed or OpenCV reader was used, since the offset shift may
    // still apply.
    if (minValue != 0
        || TwoByteSignedGrayscalePixelReader.class.equals(customDicomImage.getPixelReaderClass())
        || (RetryingPixelReader.class.equals(customDicomImage.getPixelReaderClass()) && PixelRepresentation.TWOS_COMPLEMENT == customDicomImage.getPixelRepresentation())
        || OpenCvDispatchingPixelDecoder.class.equals(customDicomImage.getPixelReaderClass())
    ) {
      // JDT images also remove the signed offset, e.g. 16 bits stored with min 100 shifts by
      // -32868. Other images only subtract the min.
      if (customDicomImage.isJdtImplementation()) {
        if (isSubtractionRequired(customDicomImage)) {
          updateSubtractedElement(dataBuffer, -offset - minValue);
        } else if (customDicomImage.isSignedData()) {
          updateSubtractedElement(dataBuffer, -offset);
        }
      } else if (isSubtractionRequired(customDicomImage)) {
        updateSubtractedElement(dataBuffer, -minValue);
      }
    }
  }

  /**
   * setElem casts to the element type, so results outside its range wrap instead of clamping.
   */
  private static void updateSubtractedElement(DataBuffer dataBuffer, int offset) {
    for (int i = 0; i < dataBuffer.getSize(); i++) {
      dataBuffer.setElem(i, dataBuffer.getElem(i) + offset);
    }
  }

  //Remove bits that have values set by built-in overlay bits
  private static void removeBuiltInOverlay(CustomDicomImage dicomImage, DataBuffer dataBuffer) {
    int bitsStored = dicomImage.getBitsStored();
    // Keeps the low bitsStored bits, e.g. 12 gives 0x0FFF. With 8 bits stored the mask is 0 and
    // masking is skipped.
    int mask = bitsStored == 8 ? 0 : (1 << bitsStored) - 1;
    // Masking only applies when more than 8 bits are allocated.
    if (dicomImage.getBitsAllocated() > 8 && mask > 0) {
      for (int i = 0; i < dataBuffer.getSize(); i++) {
        dataBuffer.setElem(i, dataBuffer.getElem(i) & mask);
      }
    }
  }

  /**
   * Get pixel shift for signed/unsigned integers
   *
   * @param dicomImage
   * @return shift for signed 16-bit data or OpenCV decoded data with negative minimal value, 0 otherwise
   */
  public static int getOffset(CustomDicomImage dicomImage) {
    int ret = 0;
    boolean twoByteSignedGrayscalePixelReaderUsed = dicomImage.getBitsAllocated() == 16
        && PixelRepresentation.TWOS_COMPLEMENT == dicomImage.getPixelRepresentation();
    // The OpenCV branch unboxes the min, so the min must be set on that path.
    if (twoByteSignedGrayscalePixelReaderUsed || (OpenCvDispatchingPixelDecoder.class.equals(dicomImage.getPixelReaderClass()) && dicomImage.getMinPixelValue() < 0)) {
      ret = getOffset(dicomImage.getBitsStored());
    }
    return ret;
  }

  /**
   * Get pixel shift for signed/unsigned integers
   *
   * @param bitsStored the number of bits used to represent each pixel
   * @return 0 for 8 bits stored, otherwise 2^(bitsStored - 1)
   */
  public static int getOffset(int bitsStored) {
    // For example, 8 gives 0, 12 gives 2048 and 16 gives 32768.
    return bitsStored == 8 ? 0 : 1 << (bitsStored - 1);
  }

  /**
   * A "*" entry in the config set turns this off for every SOP class. Otherwise, only the listed
   * classes are excluded.
   */
  public static boolean shouldReturnHtj2kPixels(String transferSyntax, String sopClassUid) {
    return "1.2.840.10008.1.2.4.202".equals(transferSyntax)
        && !JdtConfig.LEAVE_HTJ2K_PIXELS_EXCEPT_THESE_SOP_CLASSES.contains("*")
        && !JdtConfig.LEAVE_HTJ2K_PIXELS_EXCEPT_THESE_SOP_CLASSES.contains(sopClassUid);
  }
}
