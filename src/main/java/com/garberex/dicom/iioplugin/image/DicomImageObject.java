/*
 * Wraps a DICOM image object, optionally paired with a presentation state, and answers what pixel
 * reading needs: dimensions, bit depths, photometric interpretation, transfer syntax, lookup
 * tables, windowing and overlays. The rescale, window and LUT getters defer to the presentation
 * state whenever one was supplied at construction, and otherwise read the image itself. getPixels
 * extracts one frame's bytes by one of two routes. Native pixel data is split evenly by frame
 * count, while encapsulated data is served by picking or joining the fragments that follow the
 * offset table. Overlays are gathered by scanning repeating groups, and small helpers read each
 * element with a fallback value when it is empty.
 */
package com.garberex.dicom.iioplugin.image;

import com.garberex.codec.jpeg.JpegUtil;
import com.garberex.dicom.ByteArray;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.Tag;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.data.DataTools;
import com.garberex.dicom.data.LUT;
import com.garberex.dicom.data.ModalityLUT;
import com.garberex.dicom.data.Overlay;
import com.garberex.dicom.data.PaletteColorLUT;
import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.data.PlanarConfiguration;
import com.garberex.dicom.data.VoiLUT;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.log.JdtLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DicomImageObject {

  private final JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(getClass());

  private final DicomObject image;

  /**
   * Null when no presentation state object was given; every rescale, window and LUT getter tests
   * it first through hasPresentationState.
   */
  private PresentationState presentationState;

  protected DicomImageObject(DicomObject imageObject, DicomObject presentationStateObject) {
    this.image = imageObject;

    if (presentationStateObject != null)
      presentationState = new PresentationState(presentationStateObject);
  }

  public DicomObject getImage() {
    return image;
  }

  public PresentationState getPresentationState() {
    return presentationState;
  }

  public boolean hasPresentationState() {
    return presentationState != null;
  }

  public String getModality() throws DicomException {
    return image.getString(524384, 0);
  }

  public PhotometricInterpretation getPhotometricInterpretation() throws DicomException {
    return PhotometricInterpretation.get(image.getString(2621444, 0));
  }

  public int getSamplesPerPixel() throws DicomException {
    return image.getInteger(Tag.SamplesPerPixel, 0);
  }

  public int getBitsAllocated() throws DicomException {
    return image.getInteger(2621696, 0);
  }

  public int getBitsStored() throws DicomException {
    return image.getInteger(2621697, 0);
  }

  public int getHighBit() throws DicomException {
    return image.getInteger(2621698, 0);
  }

  /**
   * Returns 1 when the element is absent or empty, so getPixels treats such images as a single
   * frame.
   */
  public int getNumberOfFrames() throws DicomException {
    // note that there is an optional number of frames so use the value if
    // specified

    return image.getSize(2621448) > 0 ? image.getInteger(2621448, 0).intValue() : 1;
  }

  /**
   * Returns null unless the element keyed by the first number exists and at least one of the other
   * two exists; the green and blue variants repeat this pattern with their own numbers.
   */
  public PaletteColorLUT getRedPaletteColorLUT() throws DicomException {
    if ((image.get(2626049) == null && image.get(2626081) == null)
        || image.get(2625793) == null) {
      return null;
    }
    return new PaletteColorLUT(getPixelRepresentation(), image, 2625793,
        2626049, 2626081);
  }

  public PaletteColorLUT getBluePaletteColorLUT() throws DicomException {
    if ((image.get(2626051) == null && image.get(2626083) == null)
        || image.get(2625795) == null) {
      return null;
    }
    return new PaletteColorLUT(getPixelRepresentation(), image, 2625795,
        2626051, 2626083);
  }

  public PaletteColorLUT getGreenPaletteColorLUT() throws DicomException {
    if ((image.get(2626050) == null && image.get(2626082) == null)
        || image.get(2625794) == null) {
      return null;
    }
    return new PaletteColorLUT(getPixelRepresentation(), image, 2625794,
        2626050, 2626082);
  }

  public PixelRepresentation getPixelRepresentation() throws DicomException {
    return PixelRepresentation.get(image.getInteger(2621699, 0));
  }

  /**
   * With a presentation state its value is returned even when null; otherwise null when the
   * element has no values, else its first value as a double.
   */
  public Double getRescaleSlope() throws DicomException {
    if (hasPresentationState())
      return presentationState.getRescaleSlope();

    return image.getSize(2625619) < 1 ? null
        : Double.valueOf(image.getBigDecimal(2625619, 0).doubleValue());
  }

  public Double getRescaleIntercept() throws DicomException {
    if (hasPresentationState())
      return presentationState.getRescaleIntercept();

    return image.getSize(2625618) < 1
        ? null
        : Double.valueOf(image.getBigDecimal(2625618, 0).doubleValue());
  }

  /**
   * Both LUT getters follow the same order: presentation state first, then an element of the
   * image, else null.
   */
  public LUT getModalityLUT() throws DicomException {
    if (hasPresentationState())
      return presentationState.getModalityLUT(getPixelRepresentation());

    DicomObject dicomLutObject = (DicomObject) image.get(2633728);
    if (dicomLutObject != null) {
      return new ModalityLUT(dicomLutObject, getPixelRepresentation());
    }
    return null;
  }

  public Double getWindowCenter() throws DicomException {
    if (hasPresentationState())
      return presentationState.getWindowCenter();

    return DataTools.toDouble((String) image.get(2625616));
  }

  public Double getWindowWidth() throws DicomException {
    if (hasPresentationState())
      return presentationState.getWindowWidth();

    return DataTools.toDouble((String) image.get(2625617));
  }

  public LUT getVoiLUT() throws DicomException {
    if (hasPresentationState())
      return presentationState.getVoiLUT(getPixelRepresentation());

    DicomObject dicomLutObject = (DicomObject) image.get(2633744);

    if (dicomLutObject != null) {
      return new VoiLUT(dicomLutObject, getPixelRepresentation());
    }
    return null;
  }

  /**
   * The Implicit VR Little Endian default covers both a missing file meta information and a
   * missing UID, but a UID that is present and unrecognised raises DicomException instead of
   * defaulting.
   */
  public int getTransferSyntax() throws DicomException {
    /*
     * note that there is a default value "Implicit VR Little Endian"
     */
    int defaultTransferSyntax = TransferSyntax.ImplicitVRLittleEndian;

    DicomObject fileMetaInfo = image.getFileMetaInformation();

    if (fileMetaInfo == null)
      return defaultTransferSyntax;

    String transferSyntaxUID = fileMetaInfo.getString(Tag.TransferSyntaxUID, 0);
    if (transferSyntaxUID == null) {
      log.warn("no transfersyntax found in File Meta Information, assuming 'Implicit VR Little Endian'");
      return defaultTransferSyntax;
    }

    try {
      return UID.getUIDEntry(transferSyntaxUID).getConstant();
    } catch (UnknownUIDException e) {
      throw new DicomException("unkown UID: " + transferSyntaxUID);
    }
  }

  public int getColumns() throws DicomException {
    return image.getInteger(2621457, 0);
  }

  public int getRows() throws DicomException {
    return image.getInteger(2621456, 0);
  }

  /**
   * Returns null when the element is empty, and that null is handed unchanged to the RGB, YBR and
   * RLE readers.
   */
  public PlanarConfiguration getPlanarConfiguration() throws DicomException {
    return image.getSize(Tag.PlanarConfiguration) < 1 ? null : PlanarConfiguration.get(image
        .getInteger(Tag.PlanarConfiguration, 0)
        .intValue());
  }

  // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
  // --- Specialized functions
  // ---------------------------------------------------------------------------------------------------------------------------------------------------------------------

  public PixelData getPixels(boolean copyImagePixels, boolean convertRGBtoColorByPixel,
      boolean convertSampleModelToRGB, int imageIndex) throws DicomException,
      DicomImageException {
    // The value count of the pixel data element: exactly one value means native pixels, more than
    // one means encapsulated fragments, the first of which is the offset table.
    int fragments = image.getSize(Tag.PixelData);
    int frames = getNumberOfFrames();

    if (fragments == 1) {
      if (frames == 1) {
        Object o = image.get(Tag.PixelData);
        if (o instanceof byte[]) {
          return new PixelData(copyImagePixels, convertRGBtoColorByPixel, convertSampleModelToRGB,
              (byte[]) image.get(Tag.PixelData));
        } else if (o instanceof ByteArray) {
          ByteArray byteArray = (ByteArray) o;
          // A single frame must come from one backing array, so a ByteArray split over several
          // arrays is rejected here rather than copied.
          if (byteArray.arrays() != 1)
            throw new DicomImageException("single image pixel data too large");
          return new PixelData(copyImagePixels, convertRGBtoColorByPixel, convertSampleModelToRGB,
              byteArray.getArray(0));
        }
        throw new DicomImageException("Unsupported internal representation for reading pixel data: "
            + o.getClass().getName());
      }
      Object o = image.get(Tag.PixelData);
      if (o instanceof byte[]) {
        byte[] pixelBytes = (byte[]) o;
        // Frames are assumed equal in size. For example, 3 frames in 3,000,000 bytes gives a
        // frameSize of 1,000,000, and imageIndex 2 starts at offset 2,000,000.
        int frameSize = pixelBytes.length / frames;
        return new PixelData(copyImagePixels, convertRGBtoColorByPixel, convertSampleModelToRGB,
            pixelBytes, imageIndex * frameSize, frameSize);
      } else if (o instanceof ByteArray) {
        ByteArray byteArray = (ByteArray) o;
        // Computed as a long because a ByteArray can exceed int range; only the size of one frame
        // has to fit in an int.
        long frameSizeAsLong = byteArray.length() / frames;
        if (frameSizeAsLong > Integer.MAX_VALUE)
          throw new DicomImageException(String.format("frame size %s too large", frameSizeAsLong));
        int frameSize = (int) frameSizeAsLong;
        ByteArray.Offset startingArrayOffset = byteArray.getStartingArrayOffset(frameSizeAsLong
            * imageIndex);
        // If the whole frame lies inside one backing array, that array is passed with an offset
        // and nothing is copied; otherwise getBytes assembles the frame into a new array that
        // starts at 0.
        if (byteArray.getArray(startingArrayOffset.arrayIndex).length - startingArrayOffset.pos >= frameSize)
          return new PixelData(copyImagePixels, convertRGBtoColorByPixel, convertSampleModelToRGB,
              byteArray.getArray(startingArrayOffset.arrayIndex), startingArrayOffset.pos,
              frameSize);
        byte[] pixelBytes = byteArray.getBytes(frameSizeAsLong * imageIndex, frameSize);
        return new PixelData(copyImagePixels, convertRGBtoColorByPixel, convertSampleModelToRGB,
            pixelBytes, 0, frameSize);
      }
      throw new DicomImageException("Unsupported internal representation for reading pixel data: "
          + o.getClass().getName());
    }

    // retrieve pixelData fragments
    // fragment 1 is the offset table
    fragments -= 1;

    // Guards only against too few fragments. For example, with 5 values there are 4 fragments, so
    // imageIndex 4 or above is rejected.
    if (imageIndex > fragments - 1)
      throw new DicomImageException("error decoding JPEG encapsulated stream: number of fragments  "
          + fragments + " < specified frame " + imageIndex);

    // When there is one fragment per frame, frame imageIndex is value imageIndex + 1 because value
    // 0 is the offset table.
    if (frames == fragments) {
      // one for one mapping
      byte[] buffer = (byte[]) image.get(Tag.PixelData, imageIndex + 1);
      return new PixelData(copyImagePixels, convertRGBtoColorByPixel, convertSampleModelToRGB,
          buffer, 0, buffer.length);
    }

    // defragmentize
    try {
      log.debug("defragment pixels: frames: " + frames + ", fragments: " + fragments);
      ByteArrayOutputStream bout = new ByteArrayOutputStream();

      // k counts completed frames and advances after each fragment that JpegUtil reports as
      // containing an end-of-image marker. For example, with 5 fragments and the marker in
      // fragment 3, imageIndex 1 collects fragments 4 and 5.
      int k = 0;
      for (int i = 1; i <= fragments; i++) {
        byte[] fragment = (byte[]) image.get(Tag.PixelData, i);
        if (k == imageIndex) {
          // assume this frame belongs to the specified image
          bout.write(fragment);
        }

        if (JpegUtil.hasEOIMarker(fragment)) {
          // encountered EOI, next frame
          k++;
        }

        // Stopping here avoids reading the fragments of later frames once the requested frame has
        // been closed by its marker.
        if (k > imageIndex) {
          // specified frame is complete
          break;
        }
      }

      bout.close();
      byte[] buffer = bout.toByteArray();
      return new PixelData(copyImagePixels, convertRGBtoColorByPixel, convertSampleModelToRGB,
          buffer, 0, buffer.length);
    } catch (IOException e) {
      log.error(e);
      throw new DicomImageException("unable to defragment pixel data");
    }
  }

  /**
   * Visits the 16 even groups 0x6000 to 0x601E and adds one Overlay for each group present, in
   * ascending order.
   */
  public Overlay[] getOverlays() throws DicomException {
    List<Overlay> overlays = new ArrayList<>();
    for (int i = 0; i <= 0x1e; i += 2) {
      int group = 0x6000 + i;
      if (image.containsGroup(group)) {
        overlays.add(extractOverLay(group));
      }
    }
    return overlays.toArray(new Overlay[] {});
  }

  /**
   * The argument order must match the Overlay constructor. Two integers come from values 0 and 1
   * of the same element, the last two integers default to 1 and the others to 0, and the bytes and
   * strings default to null.
   */
  private Overlay extractOverLay(int group) throws DicomException {
    return new Overlay(group, getRGInteger(group, 1610612752, image, 0, 0), getRGInteger(
        group,
        1610612753,
        image,
        0, 0), Overlay.OverlayType.forCode(getRGString(group, 1610612800, image, 0)), getRGInteger(
            group,
            1610612816,
            image, 0, 0), getRGInteger(group, 1610612816, image, 1, 0),
        getRGBytes(group, 1610625024, image, 0, null), getRGString(
            group,
            1610612770,
            image,
            0), getRGString(group, 1610612805, image, 0), getRGString(
                group,
                1610618112,
                image,
                0), getRGInteger(
                    group,
                    1610612757,
                    image, 0, 1), getRGInteger(group, 1610612817, image, 0, 1));
  }

  /**
   * Only the low 16 bits of ddict are used as the element number while group is supplied
   * separately, so one constant serves every overlay group. The three helpers return the fallback
   * only when getSize_ge reports no values.
   */
  private static int getRGInteger(int group, int ddict, DicomObject dcm, int index, int defaultValue)
      throws DicomException {
    return dcm.getSize_ge(group, ddict & 0xffff) > 0 ? dcm
        .getDataElement(group, ddict & 0xffff)
        .getInteger(index)
        .intValue() : defaultValue;
  }

  private static byte[] getRGBytes(int group, int ddict, DicomObject dcm, int index,
      byte[] defaultValue) throws DicomException {
    return dcm.getSize_ge(group, ddict & 0xffff) > 0 ? dcm
        .getDataElement(group, ddict & 0xffff)
        .getBytes(index)
        : defaultValue;
  }

  private static String getRGString(int group, int ddict, DicomObject dcm, int index)
      throws DicomException {
    return dcm.getSize_ge(group, ddict & 0xffff) > 0 ? dcm.getDataElement(group, ddict & 0xffff)
        .getString(index) : null;
  }
}
