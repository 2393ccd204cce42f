/*
 * Chooses the PixelReader that turns a DICOM image's pixel data into samples. createPixelReader
 * first builds an uncompressed reader from the photometric interpretation, bits allocated and
 * pixel representation. It then picks by transfer syntax: JPEGBaseline, JPEG_2_4, JPEG_14 and the
 * JPEG-LS syntaxes go straight to an OpenCV dispatching decoder, while RLE, JPEG lossless and
 * native syntaxes wrap or reuse the uncompressed reader. Unknown syntaxes and unsupported
 * interpretations end in a DicomException.
 */
package com.ellerel.toolkit.jdt.reader;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.PaletteColorPixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.RgbPixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.SingleByteSignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.SingleByteUnsignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.TwoByteSignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.TwoByteUnsignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.YbrPixelReader;
import com.garberex.log.JdtLogger;
import com.ellerel.toolkit.jdt.decoder.CustomRlePixelDecoder;
import com.ellerel.toolkit.jdt.decoder.OpenCvDispatchingPixelDecoder;
import com.ellerel.toolkit.jdt.decoder.OpenCvPixelDecoder;

public class CustomPixelReaderFactory {
	/**
	 * Logger used by every method here; it is protected, so subclasses log under this class's
	 * name.
	 */
	protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(CustomPixelReaderFactory.class);

	/**
	 * A null photometric interpretation is only logged. The JPEG and JPEG-LS branches still
	 * succeed without it because they never use the uncompressed reader, while every other syntax
	 * then throws.
	 */
	public PixelReader createPixelReader(DicomImageObject dicomImage, boolean renderBuiltInOverlay) throws DicomException {
		PhotometricInterpretation pmi = dicomImage.getPhotometricInterpretation();

		if (pmi == null) {
			log.warn("Photometric Interpretation not found in Dicom image");
		}

		log.debug("Using photometric interpretation: " + pmi);

		// Built before the syntax is known, so it is computed even when a dispatching decoder
		// later ignores it; null means the interpretation or bit depth is unsupported.
		PixelReader reader16bytesAllocated = getPixelReaderByPhotometricAndBitsAllocated(dicomImage, pmi, renderBuiltInOverlay);

		int ts = dicomImage.getTransferSyntax();

		log.debug("Using transferSyntax " + toLongString(ts));

		PixelReader pixelReader;

		if (ts == TransferSyntax.JPEGBaseline) {
			pixelReader = new OpenCvDispatchingPixelDecoder(dicomImage);

		} else if (ts == TransferSyntax.JPEG_2_4 || ts == TransferSyntax.JPEG_14) {
			pixelReader = new OpenCvDispatchingPixelDecoder(dicomImage);

		} else if (ts == TransferSyntax.JPEGLSLossless
				|| ts == TransferSyntax.JPEGLSLossy) {
			pixelReader = new OpenCvDispatchingPixelDecoder(dicomImage);

		} else {
			// Only syntaxes that need the uncompressed reader, either directly or wrapped by a
			// decoder, reach this check.
			if (reader16bytesAllocated == null) {
				throw new DicomException("No appropriate PixelReader found for photometric interpretation: " + pmi);
			}
			pixelReader = getPixelReaderBy16ByteAllocated(dicomImage, reader16bytesAllocated, ts);
		}

		return pixelReader;
	}

	/**
	 * Monochrome picks by bits allocated (8 or 16) and pixel representation, palette color gets
	 * its three lookup tables, and RGB and the six YBR variants get the planar configuration.
	 * Monochrome with another bit depth, or any unlisted interpretation, returns null.
	 */
	private PixelReader getPixelReaderByPhotometricAndBitsAllocated(DicomImageObject dicomImage,
			PhotometricInterpretation pmi, boolean renderBuiltInOverlay) throws DicomException {

		PixelReader reader16bytesAllocated = null;

		if (pmi == PhotometricInterpretation.MONOCHROME1
				|| pmi == PhotometricInterpretation.MONOCHROME2) {

			if (dicomImage.getBitsAllocated() == 8) {
				if (dicomImage.getPixelRepresentation() == PixelRepresentation.UNSIGNED_INTEGER) {
					reader16bytesAllocated = new SingleByteUnsignedGrayscalePixelReader();
				} else if (dicomImage.getPixelRepresentation() == PixelRepresentation.TWOS_COMPLEMENT) {
					reader16bytesAllocated = new SingleByteSignedGrayscalePixelReader();
				}
			} else if (dicomImage.getBitsAllocated() == 16) {
				reader16bytesAllocated = getTwoBytesPixelReader(dicomImage, renderBuiltInOverlay);
			}

		} else if (pmi == PhotometricInterpretation.PALETTE_COLOR) {
			reader16bytesAllocated = new PaletteColorPixelReader(dicomImage.getRedPaletteColorLUT(),
					dicomImage.getGreenPaletteColorLUT(),
					dicomImage.getBluePaletteColorLUT(),
					dicomImage.getBitsAllocated(),
					dicomImage.getBitsStored());

		} else if (pmi == PhotometricInterpretation.RGB) {
			reader16bytesAllocated = new RgbPixelReader(dicomImage.getPlanarConfiguration());

		} else if (pmi == PhotometricInterpretation.YBR_FULL
				|| pmi == PhotometricInterpretation.YBR_FULL_422
				|| pmi == PhotometricInterpretation.YBR_ICT
				|| pmi == PhotometricInterpretation.YBR_PARTIAL_420
				|| pmi == PhotometricInterpretation.YBR_PARTIAL_422
				|| pmi == PhotometricInterpretation.YBR_RCT) {
			reader16bytesAllocated = new YbrPixelReader(
					dicomImage.getPlanarConfiguration(), pmi);
		}
		return reader16bytesAllocated;
	}

	/**
	 * Unsigned data without overlay rendering masks to Bits Stored, while with overlay rendering
	 * it uses Bits Allocated so the high bits holding a built-in overlay stay in the value; with
	 * 16 allocated and 12 stored the reader gets 12 or 16. Signed data ignores the overlay flag,
	 * and any other representation returns null.
	 */
	private PixelReader getTwoBytesPixelReader(DicomImageObject dicomImage, boolean renderBuiltInOverlay) throws DicomException {
		if (dicomImage.getPixelRepresentation() == PixelRepresentation.UNSIGNED_INTEGER
				&& !renderBuiltInOverlay) {
			return new TwoByteUnsignedGrayscalePixelReader(dicomImage.getBitsStored());
		} else if (dicomImage.getPixelRepresentation() == PixelRepresentation.UNSIGNED_INTEGER
				&& renderBuiltInOverlay) {
			return new TwoByteUnsignedGrayscalePixelReader(dicomImage.getBitsAllocated());
		} else if (dicomImage.getPixelRepresentation() == PixelRepresentation.TWOS_COMPLEMENT) {
			return new TwoByteSignedGrayscalePixelReader(dicomImage.getBitsStored());
		}

		return null;
	}

	/**
	 * RLE and JPEG lossless wrap the given reader, which then interprets the decoded bytes; native
	 * syntaxes (explicit big- and little-endian, implicit little-endian, GEPrivate) return it
	 * unchanged.
	 */
	private PixelReader getPixelReaderBy16ByteAllocated(DicomImageObject dicomImage, PixelReader pixReader16BytesAllocated, int ts)
			throws DicomException {

		PixelReader pixelReader = pixReader16BytesAllocated;

		if (ts == TransferSyntax.RLELossless) {
			pixelReader =
					new CustomRlePixelDecoder(pixelReader, dicomImage.getPlanarConfiguration());

		} else if (ts == TransferSyntax.JPEGLossless) {
			pixelReader = new OpenCvPixelDecoder(pixelReader, dicomImage);

		} else if (ts == TransferSyntax.JPEG2000 || ts == TransferSyntax.JPEG2000LosslessOnly) {

			// When ts is the image's own syntax, as createPixelReader passes it, this test is
			// false and the dispatching decoder, which does not take the given reader, is chosen.
			if (TransferSyntax.JPEG2000LosslessOnly != dicomImage.getTransferSyntax() &&
					TransferSyntax.JPEG2000 != dicomImage.getTransferSyntax()) {
				pixelReader = new OpenCvPixelDecoder(pixelReader, dicomImage);
			} else {
				pixelReader = new OpenCvDispatchingPixelDecoder(dicomImage);
			}
		} else if (ts == TransferSyntax.ExplicitVRBigEndian
				|| ts == TransferSyntax.ExplicitVRLittleEndian
				|| ts == TransferSyntax.ImplicitVRLittleEndian
				|| ts == TransferSyntax.GEPrivate) {
			pixelReader = pixReader16BytesAllocated;
		} else {
			throw new DicomException("unknown transfer syntax: " + toLongString(ts));
		}

		return pixelReader;
	}

	/**
	 * Gives a readable name for a transfer syntax. An unregistered value is logged at debug level
	 * and shown as the number followed by ": unknown", so logging a syntax never throws.
	 */
	private String toLongString(int ts) {
		try {
			UIDEntry uidEntry = UID.getUIDEntry(ts);

			return uidEntry.toLongString();

		} catch (IllegalValueException e) {
			log.debug(e.getMessage(), e);
			return ts + ": unknown";
		}
	}
}
