/*
 * Repairs image-describing DICOM tags that disagree with the pixel data.
 * adjustInvalidTagCombinations replaces a YBR_RCT or YBR_ICT photometric interpretation in
 * uncompressed data. adjustFromPixels reads the first frame's bytes, then runs two steps, each
 * gated by JdtConfig. In the first, a JPEG stream detector corrects samples per pixel, bits stored
 * and transfer syntax. In the second, uncompressed 16-bit samples are scanned to correct bits
 * stored. Transfer syntax fixes are written to the file meta information, and each mismatch is
 * logged as a warning before the tag is overwritten.
 */
package com.ellerel.toolkit.jdt.utils;

import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.detector.JpegCodecDetector;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import org.apache.commons.io.EndianUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagAdjustmentUtils {
    private static final Logger LOG = LoggerFactory.getLogger(TagAdjustmentUtils.class);

    private TagAdjustmentUtils() {
    }

    public static void adjustInvalidTagCombinations(DicomObject dicom) throws DicomException {
        //YBR_RCT/YBR_ICT is invalid in uncompressed data
        // (0028,0004) Photometric Interpretation
        DataElement de = dicom.getDataElement(0x0028_0004);
        // An absent or empty element leaves the object untouched.
        if (de != null && de.size() > 0) {
            final String pi = de.getString(0);
            final String ts = TagUtils.getTransferSyntax(dicom);
            // Only these two syntax UIDs count as uncompressed here, so a null or any other syntax
            // keeps the stored value.
            final boolean uncompressed = "1.2.840.10008.1.2".equals(ts) || "1.2.840.10008.1.2.1".equals(ts);
            if (("YBR_RCT".equals(pi) || "YBR_ICT".equals(pi)) && uncompressed) {
                LOG.debug("{} is invalid in non-compressed data, assuming YBR_FULL", pi);
                // Overwrites value index 0 only.
                dicom.setString(0x0028_0004, "YBR_FULL", 0);
            }
        }
    }

    /**
     * Tries to fix some fields describing sizes of image samples
     * from the actual content.
     */
    public static void adjustFromPixels(DicomObject dicom) {
        // The two steps are independent, and each logs its own exceptions at debug. So this method
        // never throws, and a failed first step does not stop the second.
        byte[] rawFrame = null;
        DicomImageWrapper image = null;
        if (JdtConfig.UPDATE_TAGS_FROM_COMPRESSED_PIXEL_CONTENT) {
            try {
                // a separate image object is created to acquire the raw stream
                image = new DicomImageWrapper(dicom);
                // Only frame 0 is read, and its raw bytes are what the JPEG codec detector
                // inspects.
                PixelData firstFrame = image.getPixels(false, false, false, 0);
                rawFrame = firstFrame.getPixelBytes();

                adjustTagsWithJpegStream(image, rawFrame);
            } catch (Exception e) {
                LOG.debug("Failure while guessing the JPEG codec", e);
            }
        }
        if (JdtConfig.ADJUST_BITS_STORED_TAG_FROM_UNCOMPRESSED_STREAM) {
            try {
                // When the first step already extracted the frame bytes, they are reused and the
                // pixels are not decoded a second time.
                if (image == null || rawFrame == null) {
                    //extract the pixel data
                    image = new DicomImageWrapper(dicom);
                    PixelData firstFrame = image.getPixels(false, false, false, 0);
                    rawFrame = firstFrame.getPixelBytes();
                }
                // This call repeats the syntax and config checks itself. For data that is not
                // Explicit VR Little Endian, the pixel read above is the only work done.
                adjustTagsWithUncompressedStream(rawFrame, dicom, image);

            } catch (Exception e) {
                LOG.debug(e.getMessage(), e);
            }
        }
    }

    /**
     * Runs the detector over the raw frame and applies its findings in order: samples per pixel,
     * then bits stored, then transfer syntax. A component or bit count of zero or less means
     * nothing was detected, and that tag is left alone.
     */
    private static void adjustTagsWithJpegStream(DicomImageObject image, byte[] rawFrame) throws DicomException {
        JpegCodecDetector detector = new JpegCodecDetector(rawFrame, true);
        detector.analyze();

        if (detector.getComponents() > 0) {
            adjustSamplesPerPixelIfDifferent(image, detector.getComponents());
        }
        if (detector.getBits() > 0) {
            adjustBitsStoredIfDifferent(image, detector.getBits());
        }


        // Any detected codec other than JPEG and JPEG-LS goes to the JPEG 2000 branch.
        if (detector.getCodec() != JpegCodecDetector.Codec.UNKNOWN) {
            // The syntax is read once, before any rewrite, and passed to the chosen check.
            int transferSyntax = image.getTransferSyntax();
            if (detector.getCodec() == JpegCodecDetector.Codec.JPEG) {
                adjustSyntaxIfNotJpeg(image, transferSyntax);
            } else if (detector.getCodec() == JpegCodecDetector.Codec.JPEG_LS) {
                adjustSyntaxIfNotJpegLs(image, transferSyntax);
            } else {
                adjustSyntaxIfNotJ2k(image, transferSyntax);
            }
        }
    }

    /**
     * Applies the same three corrections as the detector-driven overload, with the codec,
     * component count and bit count supplied by the caller.
     */
    @Deprecated
    private static void adjustTagsWithJpegStream(DicomImageObject image,
                                                 JpegCodecDetector.Codec detectedCodec,
                                                 int detectedNumComponents,
                                                 int detectedBitsStored) throws DicomException {
        // handling false positives / false negatives
        //TODO better to do multi-step check (codec, samples per pixel, bits stored)
        // - if positive, adjust and retry decoding codec from modified headers
        if (detectedNumComponents > 0) {
            adjustSamplesPerPixelIfDifferent(image, detectedNumComponents);
        }
        if (detectedBitsStored > 0) {
            adjustBitsStoredIfDifferent(image, detectedBitsStored);
        }
        if (detectedCodec != JpegCodecDetector.Codec.UNKNOWN) {
            //replace/set transfer syntax
            // only if it's not properly set
            int transferSyntax = image.getTransferSyntax();
            if (detectedCodec == JpegCodecDetector.Codec.JPEG) {
                adjustSyntaxIfNotJpeg(image, transferSyntax);
            } else if (detectedCodec == JpegCodecDetector.Codec.JPEG_LS) {
                adjustSyntaxIfNotJpegLs(image, transferSyntax);
            } else {
                adjustSyntaxIfNotJ2k(image, transferSyntax);
            }
        }
    }

    /**
     * Overwrites Samples per Pixel whenever the stream count differs, larger or smaller. For
     * example, 1 declared and 3 found sets 3.
     */
    static void adjustSamplesPerPixelIfDifferent(DicomImageObject image, int numComponents) throws DicomException {
        if (numComponents != image.getSamplesPerPixel()) {
            LOG.warn("Declared {} samples per pixel in tags but {} in JPEG stream, adjusting",
                    image.getSamplesPerPixel(), numComponents);
            // (0028,0002) Samples per Pixel
            image.getImage().set(0x0028_0002, numComponents);
        }
    }

    /**
     * Bits allocated is not changed, so it is possible that #BS=12, #BA=8.
     */
    static void adjustBitsStoredIfDifferent(DicomImageObject image, int numBits) throws DicomException {
        //adjusting only if the num of bits is greater
        if (numBits > image.getBitsStored()) {
            // Smaller stream values are ignored. Declared 8 with 12 found sets Bits Stored to 12
            // and High Bit to 11, while declared 16 with 12 found changes nothing.
            LOG.warn("Declared Bits Stored = {} in tags but {} bits in JPEG stream, adjusting",
                    image.getBitsStored(), numBits);
            // (0028,0101) Bits Stored, (0028,0102) High Bit
            image.getImage().set(0x0028_0101, numBits);
            image.getImage().set(0x0028_0102, numBits - 1);
        }
    }

    /**
     * Four JPEG syntaxes are accepted as already correct. Any other declared syntax, an
     * uncompressed one included, is replaced by the UID the log calls Baseline.
     */
    static void adjustSyntaxIfNotJpeg(DicomImageObject image, int transferSyntax) throws DicomException {
        if (transferSyntax != TransferSyntax.JPEGBaseline &&
                transferSyntax != TransferSyntax.JPEG_2_4 &&
                transferSyntax != TransferSyntax.JPEG_14 &&
                transferSyntax != TransferSyntax.JPEGLossless) {
            // The guard skips the UID name lookup when warnings are off, since the name is only
            // needed for the message.
            if (LOG.isWarnEnabled()) {
                final String decl = getUidString(transferSyntax);
                LOG.warn("Declared transfer syntax '{}' but JPEG container found, assuming Baseline compression", decl);
            }
            setTransferSyntaxUid(image.getImage(), "1.2.840.10008.1.2.4.50");
        }
    }

    /**
     * Only the two JPEG-LS syntaxes are kept, and anything else becomes the fixed JPEG-LS UID
     * below.
     */
    static void adjustSyntaxIfNotJpegLs(DicomImageObject image, int transferSyntax) throws DicomException {
        if (transferSyntax != TransferSyntax.JPEGLSLossless &&
                transferSyntax != TransferSyntax.JPEGLSLossy) {
            if (LOG.isWarnEnabled()) {
                final String decl = getUidString(transferSyntax);
                LOG.warn("Declared transfer syntax '{}' but JPEG-LS container found, assuming its compression", decl);
            }
            setTransferSyntaxUid(image.getImage(), "1.2.840.10008.1.2.4.80");
        }
    }

    /**
     * Four JPEG 2000 syntaxes, Part 2 multi-component included, are kept, and any other is
     * replaced with the fixed UID below.
     */
    static void adjustSyntaxIfNotJ2k(DicomImageObject image, int transferSyntax) throws DicomException {
        if (transferSyntax != TransferSyntax.JPEG2000LosslessOnly &&
                transferSyntax != TransferSyntax.JPEG2000 &&
                transferSyntax != TransferSyntax.JPEG2000Part2MultiComponentLosslessOnly &&
                transferSyntax != TransferSyntax.JPEG2000Part2MultiComponent) {
            if (LOG.isWarnEnabled()) {
                final String decl = getUidString(transferSyntax);
                LOG.warn("Declared transfer syntax '{}' but JPEG-2000 container found, assuming its compression", decl);
            }
            setTransferSyntaxUid(image.getImage(), "1.2.840.10008.1.2.4.90");
        }
    }

    /**
     * When no file meta information exists, a new one is created holding only the transfer syntax
     * element. Otherwise the element is overwritten in place.
     */
    private static void setTransferSyntaxUid(DicomObject obj, String uid) throws DicomException {
        DicomObject fmi = obj.getFileMetaInformation();
        // (0002,0010) Transfer Syntax UID
        if (fmi == null) {
            fmi = new DicomObject();
            fmi.set(0x0002_0010, uid);
            obj.setFileMetaInformation(fmi);
        } else {
            fmi.set(0x0002_0010, uid);
        }
    }

    /**
     * If the library rejects the constant, it is shown as, for example, "1234: unknown", so
     * building the warning message does not throw.
     */
    private static String getUidString(int transferSyntax) {
        try {
            UIDEntry uid = UID.getUIDEntry(transferSyntax);
            return uid.toString();
        } catch (IllegalValueException e) {
            LOG.debug("Error converting JDT's constant to string", e);
            return transferSyntax + ": unknown";
        }
    }

    /**
     * Adjusts the declared bits from the dicom pixel header with the true number of
     * used bits inside the pixels (from the decompressed stream).
     */

    public static void adjustTagsWithUncompressedStream(byte[] frame, DicomObject dicom, DicomImageWrapper image) throws DicomException {
        // Runs only for Explicit VR Little Endian with the config flag on, a condition callers
        // outside adjustFromPixels must also meet. Anything else returns without changes.
        if (TransferSyntax.ExplicitVRLittleEndian == image.getTransferSyntax() && true == JdtConfig.ADJUST_BITS_STORED_TAG_FROM_UNCOMPRESSED_STREAM) {
            OverlayUtils.OverlayBits overlayBits = OverlayUtils.getOverlayBits(dicom);
            // Only unsigned MONOCHROME1 images declaring more than 8 bits, with the default
            // overlay pair of 1 bit allocated at position 0, are scanned.
            if (overlayBits.overlayBitsAllocated() == 1 && overlayBits.overlayBitPosition() == 0
                    && image.getBitsStored() > 8
                    && image.getPixelRepresentation() == PixelRepresentation.UNSIGNED_INTEGER
                    && image.getPhotometricInterpretation() == PhotometricInterpretation.MONOCHROME1) {

                int sample = 0;
                int max = 0;
                // Treats the frame as little-endian unsigned 16-bit samples. The i + 1 bound keeps
                // each read inside the array and drops an odd trailing byte.
                for (int i = 0; i + 1 < frame.length; i += 2) {
                    sample = EndianUtils.readSwappedUnsignedShort(frame, i);
                    if (sample > max) {
                        max = sample;
                    }
                }
                // The highest sample sets the width: a max of 4095 gives 12 bits, and a max of
                // 4096 gives 13.
                int bitsStored = countUsedBits(max);
                if (bitsStored != image.getBitsStored()) {
                    // Results of 8 or less, including 0 for an all-zero frame, leave the tags
                    // alone. Otherwise Bits Stored and High Bit change together, for example to 12
                    // and 11.
                    if (bitsStored > 8) { //avoid if the used bits are smaller than 8 (?)
                        LOG.warn("Declared Bits Stored = {} in tags but {} bits in decompressed stream, adjusting",
                                image.getBitsStored(), bitsStored);
                        image.getImage().set(0x0028_0101, bitsStored);
                        image.getImage().set(0x0028_0102, bitsStored - 1);
                    }
                }
            }
            return;
        }
    }

    /**
     * Returns the bit length of the value: 5 (binary 101) gives 3, and 0 gives 0. The unsigned
     * shift brings any int, negative ones too, to zero within 32 calls.
     */
    private static int countUsedBits(int value) {
        if (value == 0) {
            return 0;
        } else {
            // Shift the value to the right and call the function recursively
            return countUsedBits(value >>> 1) + 1;
        }
    }

    /**
     * Exposes DicomImageObject's constructor for a plain DicomObject, passing null as the second
     * argument, so adjustFromPixels can build an image view.
     */
    static class DicomImageWrapper extends DicomImageObject {
        DicomImageWrapper(DicomObject base) {
            super(base, null);
        }
    }
}
