/*
 * Chooses a PixelReader for an image in two passes. The first pass goes by photometric
 * interpretation, and for monochrome also by bits allocated and pixel representation. The second
 * pass goes by transfer syntax. Baseline, extended baseline and JPEG-LS syntaxes replace the first
 * choice outright. Lossless JPEG, RLE and JPEG 2000 wrap it as a decorator, the listed
 * uncompressed syntaxes keep it, and any other syntax fails.
 */
package com.garberex.dicom.iioplugin.pixel;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.pixel.impl.BaselineJpegPixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.ExtendedBaselineJpegPixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.Jpeg2000PixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.Jpeg2000PixelDecoderNative;
import com.garberex.dicom.iioplugin.pixel.impl.JpegLsPixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.LosslessJpegPixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.PaletteColorPixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.RetryingPixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.RgbPixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.RlePixelDecoder;
import com.garberex.dicom.iioplugin.pixel.impl.SingleByteSignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.SingleByteUnsignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.TwoByteSignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.TwoByteUnsignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.YbrPixelReader;
import com.garberex.log.JdtLogger;

public class PixelReaderFactory {

    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(PixelReaderFactory.class);

    public PixelReader createPixelReader(DicomImageObject dicomImageObject) throws DicomException {
        // Stays null for monochrome images whose bits allocated are neither 8 nor 16 or whose
        // pixel representation matches neither branch, and for any photometric interpretation not
        // tested below.
        PixelReader pixelReader = null;

        PhotometricInterpretation photometricInterpretation = dicomImageObject
                .getPhotometricInterpretation();
        // A missing interpretation is only logged. It matches no branch, so the image is rejected
        // later unless its transfer syntax selects a standalone decoder.
        if (photometricInterpretation == null) {
            log.warn("Photometric Interpretation not found in Dicom image");
        }
        log.debug("Using photometric interpretation: " + photometricInterpretation);

        // Create a pixel reader for (uncompressed) MONOCHROME1/2 images
        if (photometricInterpretation == PhotometricInterpretation.MONOCHROME1
                || photometricInterpretation == PhotometricInterpretation.MONOCHROME2) {
            // Each comparison calls the getter again, and each call reads the element from the
            // image once more.
            if (dicomImageObject.getBitsAllocated() == 8) {
                if (dicomImageObject.getPixelRepresentation() == PixelRepresentation.UNSIGNED_INTEGER) {
                    pixelReader = new SingleByteUnsignedGrayscalePixelReader();
                } else if (dicomImageObject.getPixelRepresentation() == PixelRepresentation.TWOS_COMPLEMENT) {
                    pixelReader = new SingleByteSignedGrayscalePixelReader();
                }
            } else if (dicomImageObject.getBitsAllocated() == 16) {
                if (dicomImageObject.getPixelRepresentation() == PixelRepresentation.UNSIGNED_INTEGER) {
                    pixelReader = new TwoByteUnsignedGrayscalePixelReader(dicomImageObject.getBitsStored());
                } else if (dicomImageObject.getPixelRepresentation() == PixelRepresentation.TWOS_COMPLEMENT) {
                    pixelReader = new TwoByteSignedGrayscalePixelReader(dicomImageObject.getBitsStored());
                }
            }

        } else if (photometricInterpretation == PhotometricInterpretation.PALETTE_COLOR) {
            // The palette LUT getters return null when their elements are missing, and these nulls
            // are passed to the reader as they are.
            pixelReader = new PaletteColorPixelReader(
                    dicomImageObject.getRedPaletteColorLUT(),
                    dicomImageObject.getGreenPaletteColorLUT(),
                    dicomImageObject.getBluePaletteColorLUT(),
                    dicomImageObject.getBitsAllocated(),
                    dicomImageObject.getBitsStored());

        } else if (photometricInterpretation == PhotometricInterpretation.RGB) {
            pixelReader = new RgbPixelReader(dicomImageObject.getPlanarConfiguration());
        } else if (photometricInterpretation == PhotometricInterpretation.YBR_FULL
                || photometricInterpretation == PhotometricInterpretation.YBR_FULL_422
                || photometricInterpretation == PhotometricInterpretation.YBR_ICT
                || photometricInterpretation == PhotometricInterpretation.YBR_PARTIAL_420
                || photometricInterpretation == PhotometricInterpretation.YBR_PARTIAL_422
                || photometricInterpretation == PhotometricInterpretation.YBR_RCT)
        {
            pixelReader = new YbrPixelReader(dicomImageObject.getPlanarConfiguration(),
                    photometricInterpretation);
        }

        // check transfer syntax
        int transferSyntax = dicomImageObject.getTransferSyntax();
        log.debug("Using transferSyntax " + toLongString(transferSyntax));

        // These three branches discard the first-pass reader, so they succeed even when the
        // photometric interpretation matched nothing.
        if (transferSyntax == TransferSyntax.JPEGBaseline) {
            /*
             * return a single pixel reader for baseline jpeg
             */
            pixelReader = new BaselineJpegPixelDecoder();
        } else if (transferSyntax == TransferSyntax.JPEG_2_4) {
            /*
             * return a single pixel reader for extended baseline jpeg
             */
            pixelReader = new ExtendedBaselineJpegPixelDecoder();

        } else if (transferSyntax == TransferSyntax.JPEGLSLossless || transferSyntax == TransferSyntax.JPEGLSLossy) {
            pixelReader = new JpegLsPixelDecoder();
        } else {
            // A pixel reader for processing compressed pixels has to be
            // decorated with another pixel reader which is capable of
            // extracting pixel data from the Dicom PixelData element's
            // encapsulated stream.

            if (pixelReader == null) {
                // invalid photometric interpretation
                throw new DicomException("No appropriate PixelReader found for photometric interpretation: "
                        + photometricInterpretation);
            } else if (transferSyntax == TransferSyntax.JPEGLossless || transferSyntax == TransferSyntax.JPEG_14) {
                pixelReader = new LosslessJpegPixelDecoder(pixelReader);
            } else if (transferSyntax == TransferSyntax.RLELossless) {
                pixelReader = new RlePixelDecoder(pixelReader,
                        dicomImageObject.getPlanarConfiguration());
            } else if (transferSyntax == TransferSyntax.JPEG2000 || transferSyntax == TransferSyntax.JPEG2000LosslessOnly) {
                // The wrapped reader is passed with three decoder class names in this order. The
                // first is given as a string literal, while the other two come from class
                // references.
                pixelReader = new RetryingPixelReader(pixelReader, new String[] {
                        "com.garberex.dicom.iioplugin.pixel.impl.luratech.Jp2PixelDecoder",
                        Jpeg2000PixelDecoderNative.class.getName(),
                        Jpeg2000PixelDecoder.class.getName() });
            } else if (transferSyntax != TransferSyntax.ExplicitVRBigEndian
                    && transferSyntax != TransferSyntax.ExplicitVRLittleEndian
                    && transferSyntax != TransferSyntax.ImplicitVRLittleEndian
                    && transferSyntax != TransferSyntax.GEPrivate) {
                throw new DicomException("unknown transfer syntax: " + toLongString(transferSyntax));
            }
        }
        return pixelReader;
    }

    /**
     * Used only for log and error text. A constant that UID does not know yields "<number>:
     * unknown" instead of an exception.
     */
    private String toLongString(int transferSyntax) {
        try {
            UIDEntry transferSyntaxUID = UID.getUIDEntry(transferSyntax);
            return transferSyntaxUID.toLongString();
        } catch(IllegalValueException e) {
            return transferSyntax + ": unknown";
        }
    }
}
