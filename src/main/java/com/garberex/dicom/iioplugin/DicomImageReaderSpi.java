/*
 * Registers DicomImageReader with ImageIO. It declares the format names, suffixes, MIME type and
 * accepted input classes, decides whether an input can be decoded, and creates reader instances.
 * DicomObject inputs and two-element DicomObject arrays are accepted without inspection. An
 * ImageInputStream is tested by peeking at its first 132 bytes, and the stream is put back where
 * it was.
 */
package com.garberex.dicom.iioplugin;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.data.BitTools;
import com.garberex.log.JdtLogger;

import java.io.EOFException;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * The DicomImageReaderSpi announces the JDT ImageIO Plugin
 * to the Java ImageIO framework.
 * 
 */
public class DicomImageReaderSpi extends ImageReaderSpi {
	
	private static final String VENDOR = "Softlink";
	private static final String VERSION = Jdt.MAJOR_VERSION + "." + Jdt.MINOR_VERSION;
	private static final String[] NAMES = { "DICOM" };
	private static final String[] SUFFIXES = { "dcm", "dic", "dicom", "dicm" };
	private static final String[] MIMETypes = { "application/dicom" };
	private static final String readerClassName = "com.garberex.dicom.iioplugin.DicomImageReader";
	/**
	 * Lists the same three input kinds that DicomImageReader.setInput handles.
	 */
	private static final Class[] types = new Class[] { ImageInputStream.class, DicomObject.class, DicomObject[].class};
	
	private JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(getClass());
	
	public DicomImageReaderSpi() {
		// The null and false arguments declare no writer providers and no stream or image metadata
		// formats.
		super(
			VENDOR,
			VERSION,
			NAMES,
			SUFFIXES,
			MIMETypes,
			readerClassName,
			types,
			null, 
			false,
			null, null, 
			null, null, 
			false, 
			null, null, 
			null, null);
	}

	/**
	 * @see javax.imageio.spi.ImageReaderSpi#getDescription(java.util.Locale)
	 */
	public String getDescription(Locale locale) {
		return "Softlink Dicom ImageIO Plugin";
	}
	
	/**
	 * @see javax.imageio.spi.ImageReaderSpi#canDecodeInput(java.lang.Object)
	 */
	public boolean canDecodeInput(Object input) throws IOException {
		if (input == null) {
			return false;
		} else if (input instanceof DicomObject) {
			return true;
		} else if (input instanceof DicomObject[] && ((DicomObject[])input).length == 2) {
			return true;
		} else if (input instanceof ImageInputStream) {
			return testDicomContents((ImageInputStream)input);
		}
		return false;
	}

	/**
	 * Checks for DICOM-Stream contents.
	 * 
	 * @param imageInputStream the input
	 * @return <code>true</code> if the stream contains a dicom-file header or if it contains dicom-encoded contents
	 */
	private boolean testDicomContents(ImageInputStream imageInputStream) {
		try {
			// peek
			byte[] header = new byte[132];
			// Marks before reading, so the reset in finally puts the stream back for the reader
			// whether the test passes, fails or throws.
			imageInputStream.mark();
			
			// A stream shorter than 132 bytes throws EOFException and is reported as not
			// decodable.
			imageInputStream.readFully(header);
			// return true if we have DICM or if we can read something that's probably part of a dicom dataset
			if (header[128] == 'D' && header[129] == 'I' && header[130] == 'C' && header[131] == 'M') {
				return true;
			} else {
				// Without the marker, the first four bytes are taken as group and element with
				// each byte pair swapped, and the stream is accepted only if the dictionary knows
				// that tag (-1 means unknown).
				int group = BitTools.toInt(header[1], header[0]);
				int element = BitTools.toInt(header[3], header[2]);
				if (DDict.lookupDDict(group, element) == -1) {
					return false;
				} else {
					return true;
				}
			}
		} catch (EOFException eof) {
			return false;
		} catch (IOException ioex) {
			log.debug("error detecting dicom contents", ioex);
			return false;
		} finally {
			try {
				imageInputStream.reset();
			} catch (IOException ioex) {
				log.debug("error resetting stream", ioex);
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.imageio.spi.ImageReaderSpi#createReaderInstance(java.lang.Object)
	 */
	public ImageReader createReaderInstance(Object extension) {
		// The extension argument is ignored; each call returns a new reader.
		return new DicomImageReader(this);
	}
}
