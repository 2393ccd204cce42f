/*
 * Extracts overlays whose bits are embedded in the 16-bit pixel data of an image and writes them
 * as a JSON object mapping each overlay group, such as "6000", to a Base64 string of packed bits.
 * The instance's tags are built through InstanceMetadataTags, scanned for overlay groups, and each
 * group's bit position selects which pixel bit is packed. HTJ2K images get an empty JSON object,
 * and any exception is logged instead of thrown, in which case nothing may reach the stream.
 */
package com.ellerel.toolkit.jdt.image;

import com.garberex.dicom.DicomException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.model.DicomImages;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.InstanceMetadataTags;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.io.OutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OverlayUtils {

  private static final Logger LOG = LoggerFactory.getLogger(OverlayUtils.class);

  private OverlayUtils() {
  }

  private static final ObjectMapper objectMapper = new ObjectMapper();

  public static void save(CustomDicomImage dicomImage, CustomDicomObject dicomObject, OutputStream outputStream) {
    try {
      Map<String, String> overlays = new HashMap<>();
      if (dicomImage.getHtj2kPixels() != null) {
        LOG.debug("Skip Built-in overlay extraction for HTJ2K pixels. StudyUID: {}; SeriesUID: {}; InstanceUID: {}", dicomImage.getStudyUid(), dicomImage.getSeriesUid(), dicomImage.getInstanceUid());
        objectMapper.writeValue(outputStream, overlays);
        return;
      }

      DataBuffer dataBuffer = dicomImage.getRawImage().getRaster().getDataBuffer();

      Map<String, DicomTag> tags = getInstanceTags(dicomImage, dicomObject);

      // Overlay tags begin with "60"; the first four characters give the group, de-duplicated and
      // sorted so the JSON keys come out in group order.
      tags.keySet()
          .stream()
          .filter(i -> i.startsWith("60"))
          .map(i -> i.substring(0, 4))
          .distinct()
          .sorted(String::compareTo)
          .toList()
          .forEach(tagId -> {
            // Overlay Bits Allocated (gggg,0100) and Overlay Bit Position (gggg,0102) default to 1
            // and 0, values that make the group be skipped below, so groups lacking these tags
            // produce no entry.
            int overlayBitsAllocated = Optional.ofNullable(TagUtils.getInteger(tags.get(tagId + "0100"))).orElse(1);
            int overlayBitPosition = Optional.ofNullable(TagUtils.getInteger(tags.get(tagId + "0102"))).orElse(0);

            if (overlayBitPosition == 0 || overlayBitsAllocated == 1) {
              //Only overlays embedded in the pixel data bits are extracted here
              return;
            }

            // Only short and unsigned short buffers are handled; byte buffers are logged and their
            // overlay is left out of the JSON.
            if (dataBuffer instanceof DataBufferShort || dataBuffer instanceof DataBufferUShort) {
              short[] pixels = getImageData(dataBuffer);
              byte[] overlayData = getOverlayToByteArray(pixels, overlayBitPosition);
              overlays.put(tagId, convertByteArrayToBase64(overlayData));
            } else {
              LOG.error("Built-in overlay save. Not implemented type: {}. StudyUID: {}; SeriesUID: {}; InstanceUID: {}",
                  dataBuffer.getClass().getName(), dicomImage.getStudyUid(), dicomImage.getSeriesUid(), dicomImage.getInstanceUid());
            }

          });

      objectMapper.writeValue(outputStream, overlays);
    } catch (Exception e) {
      LOG.error("Failed to prepare built-in overlays", e);
    }
  }

  private static short[] getImageData(DataBuffer dataBuffer) {
    if (dataBuffer instanceof DataBufferShort) {
      return ((DataBufferShort) dataBuffer).getData();
    } else {
      return ((DataBufferUShort) dataBuffer).getData();
    }
  }

  /**
   * Packs one bit per pixel, least significant bit first, eight pixels to a byte. E.g. bit
   * position 12 gives mask 4096; if pixels 0 and 2 of a group of eight have that bit set, the byte
   * is 1 + 4 = 5, stored at index 7 / 8 = 0. Pixels past the last multiple of eight are dropped
   * because the array holds pixels.length / 8 bytes.
   */
  private static byte[] getOverlayToByteArray(short[] pixels, int overlayBitPosition) {
    byte[] result = new byte[pixels.length / 8];
    int bitCounter = 0;
    int overlayDataElement = 0;
    int overlayBitValue = (int) Math.pow(2, overlayBitPosition);
    for (int i = 0; i < pixels.length; i++) {
      int overlayBit = ((pixels[i] & overlayBitValue) > 0) ? 1 : 0;
      overlayDataElement += overlayBit * (int) Math.pow(2, bitCounter);
      bitCounter++;
      if (bitCounter > 7) {
        int overlayIndex = i / 8;
        result[overlayIndex] = (byte) overlayDataElement;
        bitCounter = 0;
        overlayDataElement = 0;
      }
    }
    return result;
  }

  /**
   * Wraps the single image in a fresh DicomImages so the shared metadata builder can be reused for
   * one instance.
   */
  private static Map<String, DicomTag> getInstanceTags(CustomDicomImage dicomImage, CustomDicomObject dicomObject) throws DicomException {
    DicomImages dicomImages = new DicomImages();
    dicomImages.getCustomDicomImages().add(dicomImage);
    return InstanceMetadataTags.getInstanceMetadataTags(dicomObject, dicomImages);
  }

  private static String convertByteArrayToBase64(byte[] value) {
    return Base64.getEncoder().encodeToString(value);
  }
}
