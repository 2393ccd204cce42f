/*
 * Decodes a compressed DICOM frame held in memory into a BufferedImage through OpenCV. The
 * reader's input must be a BytesWithCustomDicomImage that pairs the encoded bytes with the image
 * object. read gets a PlanarImage from getPlanarImage and converts it, while isYbr and the JPEG
 * marker scan set the color-space flag passed to the decoder. Size, type and metadata queries
 * return 0 or null, and the reader reports one image.
 */
package com.ellerel.toolkit.jdt.reader;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.ellerel.toolkit.jdt.model.BytesWithCustomDicomImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.weasis.opencv.data.ImageCV;
import org.weasis.opencv.data.PlanarImage;
import org.weasis.opencv.op.ImageConversion;
import org.weasis.opencv.op.Imgcodecs;

public class OpenCvImageReader extends ImageReader implements Closeable {

	/**
	 * When false, signed pixel data is decoded without the signed flag.
	 */
	private final boolean canEncodeSigned;

	public OpenCvImageReader(ImageReaderSpi originatingProvider,
			boolean canEncodeSigned) {

		super(originatingProvider);

		this.canEncodeSigned = canEncodeSigned;
	}

	@Override
	public void close() throws IOException {
		dispose();
	}

	@Override
	public int getWidth(int imageIndex) throws IOException {
		return 0;
	}

	@Override
	public int getHeight(int imageIndex) throws IOException {
		return 0;
	}

	@Override
	public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
		return null;
	}

	@Override
	public IIOMetadata getStreamMetadata() throws IOException {
		return null;
	}

	@Override
	public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
		return null;
	}

	@Override
	public int getNumImages(boolean allowSearch) throws IOException {
		return 1;
	}

	@Override
	public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
		// Released in finally on both success and failure, so the native buffer is freed; it stays
		// null if decoding threw first.
		PlanarImage planarImage = null;
		try {
			planarImage = getPlanarImage();

			return ImageConversion.toBufferedImage(planarImage);
		} catch (DicomException e) {
			throw new RuntimeException(e); // TODO re-think how to handle the exception
		} finally {
			if (planarImage != null) {
				planarImage.release();
			}
		}
	}

	private PlanarImage getPlanarImage() throws DicomException {
		// The cast fails with ClassCastException if any other input type was set.
		BytesWithCustomDicomImage input = (BytesWithCustomDicomImage) super.getInput();

		DicomImageObject dicomImage = input.getCustomDicomImage();
		boolean sgn = dicomImage.getPixelRepresentation().toString()
				.equals(PixelRepresentation.TWOS_COMPLEMENT.toString());

		// Signed monochrome with canEncodeSigned gives 1, unsigned YBR_FULL gives 2, and signed
		// YBR gives 3.
		int flags = 0;

		// flag 1: signed pixel data, flag 2: YBR color space
		if (canEncodeSigned && sgn) {
			flags |= 1;
		}
		if (isYbr(dicomImage.getPhotometricInterpretation(), input.getBytes())) {
			flags |= 2;
		}

		Mat buf = null;
		try {
			// Wraps the encoded bytes in a one-row, single-channel 8-bit Mat for the decoder; it
			// is released in finally once decoding returns.
			buf = new Mat(1, input.getBytes().length, CvType.CV_8UC1);
			buf.put(0, 0, input.getBytes());

			return ImageCV.toImageCV(Imgcodecs.dicomJpgMatRead(buf, flags, -1));

		} finally {
			if (buf != null) {
				buf.release();
			}
		}
	}

	// decides whether the JPEG data has to be decoded in YBR color space
	private boolean isYbr(PhotometricInterpretation pmi, byte[] bytes) {
		// Monochrome and palette color give false, RGB depends on the JPEG markers, and any other
		// interpretation, null included, gives true.
		boolean isYbr;

		if (pmi != PhotometricInterpretation.MONOCHROME1
				&& pmi != PhotometricInterpretation.MONOCHROME2
				&& pmi != PhotometricInterpretation.PALETTE_COLOR) {

			if (pmi != PhotometricInterpretation.RGB) {
				isYbr = true;
			} else {
				isYbr = isForceRgbToYbrFull422(new ByteArrayInputStream(bytes));
			}
		} else {
			isYbr = false;
		}

		return isYbr;
	}

	// scans the JPEG markers; true when an APP0 (JFIF) marker comes before SOF0
	boolean isForceRgbToYbrFull422(ByteArrayInputStream in) {
		boolean forceRgbToYbrFull422 = false;

		int ff = in.read();
		int soi = in.read();
		if (ff != 0xff || soi != 0xd8) {
			return false;
		} else {
			while (true) {
				ff = in.read();
				int code = in.read();
				int len;
				// Stops at start of scan (0xDA) or at a byte that is not 0xFF, including end of
				// stream where read returns -1; both give false.
				if (ff != 0xff || code == 218) {
					break;
				}

				int high;
				if (code == 192) {
					return forceRgbToYbrFull422;
				}

				if (code == 224) { // APP0 JFIF
					forceRgbToYbrFull422 = true;
				}

				// The big-endian length counts its own two bytes: 0x00 0x10 gives 16, so 14 bytes
				// are skipped. The loop repeats because skip may return fewer, and a skip of zero
				// gives false.
				high = in.read();
				len = high << 8;
				high = in.read();
				len += high;
				for (len -= 2; len > 0; len -= high) {
					high = (int) in.skip(len);
					if (high <= 0) {
						return false;
					}
				}
			}
		}
		return false;
	}

}
