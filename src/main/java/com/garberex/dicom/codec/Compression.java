/*
 * Converts the pixel data of a DicomObject between encapsulated compressed form and native
 * uncompressed form, then rewrites the Transfer Syntax UID in its file meta information to match.
 * decompress reads the source transfer syntax, pulls each frame's bytes out of the Pixel Data
 * items and passes them to decompressFrame, which dispatches to a JPEG Lossless, RLE or JPEG
 * Baseline decoder. compress accepts only uncompressed sources, checks dimensions, photometric
 * interpretation and planar configuration, then cuts the native buffer into frames for
 * compressJPEGLosslessFrame. Both instance methods work on the shared dcm field, which must be set
 * through the constructor or setDicomObject first; the static frame methods need no object.
 */
package com.garberex.dicom.codec;

import com.garberex.codec.jpeg.Jpeg14Decoder;
import com.garberex.codec.jpeg.Jpeg14Encoder;
import com.garberex.codec.jpeg.JpegUtil;
import com.garberex.codec.rle.RLEDecoder;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.Tag;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.TransferSyntaxUID;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.DicomImageObjectBuilder;
import com.garberex.log.JdtLogger;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Compression and Decompression Dicom objects
 */

public class Compression {

    /**
     * Target object shared by decompress and compress; while it is null both throw DicomException
     * before touching anything.
     */
    DicomObject dcm = null;

    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(Compression.class);

    private final static String MONOCHROME1 = "MONOCHROME1";

    private final static String MONOCHROME2 = "MONOCHROME2";

    private final static String RGB = "RGB";

    /**
     * Planar configuration 0: samples interleaved per pixel as R,G,B,R,G,B.
     */
    public final static int COLORBYPIXEL = 0;

    /**
     * Planar configuration 1: the whole red plane, then the whole green plane, then the whole blue
     * plane.
     */
    public final static int COLORBYPLANE = 1;

    /**
     * Just inits the DicomObject
     */
    public Compression() {
    }

    /**
     * Inits the DicomObject
     */
    public Compression(DicomObject dcm) throws DicomException {
        this();
        setDicomObject(dcm);
    }

    /**
     * Decompress Pixel data in a behalf DicomObject with one of the the following transfersyntax (8196..8198)
     */
    public void decompress() throws DicomException, IOException {
        if (dcm == null) {
            throw new DicomException("Use setDicomObject first to specify a DicomObject");
        }
        DicomObject metainfo = dcm.getFileMetaInformation();

        if (metainfo == null) {
            throw new DicomException("no file meta information");
        }

        // (0002,0010) Transfer Syntax UID
        TransferSyntaxUID ts = TransferSyntax.get(metainfo.getString(Tag.TransferSyntaxUID, 0));

        if (ts == null) {
            throw new DicomException(
                    "Decompression not possible: no transfersyntax found or transfer syntax unknown");
        }

        // Get the attributes needed to decompress a frame
        DicomImageObjectBuilder dib = new DicomImageObjectBuilder();
        DicomImageObject imageObject = dib.buildDicomImageObject(dcm);

        int numberOfColumns = imageObject.getColumns();
        int numberOfRows = imageObject.getRows();
        int numberOfFrames = imageObject.getNumberOfFrames();

        ByteArrayOutputStream pixeldata = new ByteArrayOutputStream();
        PixelData pixelData = null;

        // The syntax check comes before the first deletion of Pixel Data, so an unsupported syntax
        // leaves dcm unchanged.
        int tsConstant = ts.getConstant();
        if (tsConstant != TransferSyntax.JPEGBaseline && tsConstant != TransferSyntax.JPEGLossless && tsConstant != TransferSyntax.RLELossless) {
            throw new DicomException("unsupported transfer syntax for decompression");
        }

        // delete current compressed pixel data, (7FE0,0010) Pixel Data
        dcm.deleteItem(Tag.PixelData, 0);

        // Every read and delete uses item index 0; the loop relies on each deletion moving the
        // next remaining item to the front, so frames and fragments are consumed strictly in
        // order.
        for (int i = 0; i < numberOfFrames; i++) {
            byte[] inputFrame;

            // For fragmented syntaxes one frame may span several items; fragments are concatenated
            // and consumed until one contains a JPEG EOI marker, which ends the frame.
            if (ts.isFragmentedFrames()) {
                ByteArrayOutputStream bbf = new ByteArrayOutputStream();

                while (true) {
                    byte[] x = dcm.getBytes(Tag.PixelData, 0);
                    bbf.write(x);

                    // delete the fragment just read
                    dcm.deleteItem(Tag.PixelData, 0);

                    if (JpegUtil.hasEOIMarker(x)) {
                        break;
                    }
                }
                inputFrame = bbf.toByteArray();
            } else {
                // Non-fragmented syntaxes hold exactly one item per frame.
                inputFrame = dcm.getBytes(Tag.PixelData, 0);

                // delete current compressed frame
                dcm.deleteItem(Tag.PixelData, 0);
            }

            // Decoded frames are appended in frame order, so the resulting native buffer is frame
            // 0 followed by frame 1 and so on.
            byte[] decodedFrame = decompressFrame(ts.getConstant(), inputFrame,
                    numberOfColumns, numberOfRows);

            pixeldata.write(decodedFrame);
        }

        // set the uncompressed pixel data
        dcm.set(Tag.PixelData, pixeldata.toByteArray());

        // modify the transfer syntax UID
        try {
            // The result is always labelled Explicit VR Little Endian; looking up by constant only
            // throws if that constant is missing from the registry.
            dcm.getFileMetaInformation().set(Tag.TransferSyntaxUID, UID.getUIDEntry(TransferSyntax.ExplicitVRLittleEndian)
                    .getValue());
        } catch (IllegalValueException ex) {
            // Can not occur
        }
    }

    /**
     * Method decompressFrame does the decompression
     */
    public static byte[] decompressFrame(int transferSyntax, byte[] inputFrame, int numberOfColumns,
            int numberOfRows)
            throws DicomException, IOException {

        // JPEG Lossless
        if (transferSyntax == TransferSyntax.JPEGLossless) {
            // The lossless JPEG decoder reads its dimensions from the stream, so columns and rows
            // are not passed.
            Jpeg14Decoder dec = new Jpeg14Decoder();

            return dec.decode(inputFrame);
        }
        // RLE Lossless
        if (transferSyntax == TransferSyntax.RLELossless) {
            ByteArrayInputStream bbf = new ByteArrayInputStream(inputFrame);
            RLEDecoder dec = new RLEDecoder();

            // RLE segments carry no dimensions, so the decoder needs columns and rows to size the
            // output.
            dec.setDimension(numberOfColumns, numberOfRows);
            return dec.read(bbf);
        }
        // JPEG Baseline
        if (transferSyntax == TransferSyntax.JPEGBaseline) {
            // Baseline JPEG is decoded through the AWT toolkit rather than a codec of this
            // package.
            Image image = Toolkit.getDefaultToolkit().createImage(inputFrame);

            // With forceRGB false, PixelGrabber keeps the image's own color model, so getPixels
            // may return either byte[] or int[].
            PixelGrabber pg = new PixelGrabber(image, 0, 0, numberOfColumns, numberOfRows, false);

            try {
                // An interruption is logged, the interrupt flag is restored and the frame is rejected.
                pg.grabPixels();
            } catch (InterruptedException e) {
                Jdt.getJdtLoggerFactory().getJdtLogger(Compression.class).error("", e);
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("interrupted while grabbing pixels");
            }
            try {
                // The byte[] cast is tried first; a ClassCastException means the grabber produced
                // packed int pixels, which are converted instead.
                return (byte[]) pg.getPixels();
            } catch (ClassCastException e) {
                return intArrayToByteArray((int[]) pg.getPixels());
            }
        }
        throw new DicomException("unsupported transfer syntax for decompression");
    }

    /**
     * Method intArrayToByteArray convert rgb int array to rgb byte array. Used during JPEG Baseline decompression.
     */
    private static byte[] intArrayToByteArray(int[] x) {
        // Each packed pixel becomes three bytes and the alpha byte is dropped: 0xFF336699 gives
        // 0x33, 0x66, 0x99.
        byte[] result = new byte[x.length * 3];

        for (int i = 0; i < x.length; i++) {
            result[3 * i] = (byte) ((x[i] & 0xff0000) >> 16);
            result[3 * i + 1] = (byte) ((x[i] & 0xff00) >> 8);
            result[3 * i + 2] = (byte) (x[i] & 0xff);
        }
        return result;
    }

    /**
     * Compress pixeldata with one of the following transfersyntax. Note: only for JPEG Lossless (8197) at this moment.
     */
    public void compress(int transfersyntax) throws IOException, DicomException {
        if (dcm == null) {
            throw new DicomException("Use setDicomObject first to specify a DicomObject");
        }

        // Only JPEG Lossless output is supported; other targets fail before dcm is read.
        if (transfersyntax != TransferSyntax.JPEGLossless) {
            throw new DicomException("unsupported transfer syntax for compression");
        }

        // Constant of the current transfer syntax; missing meta information or an empty UID
        // element both default to Implicit VR Little Endian.
        int ts = 0;

        try {
            DicomObject metainfo = dcm.getFileMetaInformation();

            // no meta information present => default transfer syntax
            if (metainfo == null) {
                ts = TransferSyntax.ImplicitVRLittleEndian;
            } else if (metainfo.getSize(Tag.TransferSyntaxUID) > 0) {
                // Lookup by UID string throws UnknownUIDException for an unregistered value, which
                // is rethrown as DicomException.
                ts = UID.getUIDEntry(metainfo
                        .getS(Tag.TransferSyntaxUID))
                        .getConstant();
            } else {
                ts = TransferSyntax.ImplicitVRLittleEndian;
            }
        } catch (UnknownUIDException uuidE) {
            throw new DicomException("Decompression not possible: " + uuidE.getMessage());
        }

        // only uncompressed transfer syntaxes are accepted
        switch (ts) {
            // Only these three native syntaxes pass; any compressed or other syntax is rejected
            // before pixel data changes.
            case TransferSyntax.ImplicitVRLittleEndian:
            case TransferSyntax.ExplicitVRLittleEndian:
            case TransferSyntax.ExplicitVRBigEndian:
                break;
            default:
                throw new DicomException("associated DicomObject already has a compressed transfer syntax");
        }

        // (0028,0011) Columns, (0028,0010) Rows
        int columns = dcm.getI(2621457);
        int rows = dcm.getI(2621456);
        // A missing Number of Frames element means a single frame.
        int frames = 1;

        // (0028,0008) Number of Frames
        if (dcm.getSize(2621448) > 0) {
            frames = dcm.getI(2621448);
        }

        // The whole native pixel buffer, all frames back to back, captured before the element is
        // replaced.
        byte[] pixeldata = (byte[]) dcm.get(Tag.PixelData);
        // (0028,0100) Bits Allocated
        int bitsAllocated = dcm.getI(2621696);
        // (0028,0004) Photometric Interpretation
        String photometricInterpretation = (String) dcm.get(2621444);

        if (photometricInterpretation == null) {
            throw new DicomException("photometric interpretation tag missing");
        } else {
            // Trimmed because DICOM pads code strings with a trailing space to an even length.
            photometricInterpretation = photometricInterpretation.trim();

            if (!(photometricInterpretation.equals(MONOCHROME1) || photometricInterpretation.equals(MONOCHROME2) || photometricInterpretation
                    .equals(RGB))) {
                throw new DicomException("unsupported photometric interpretation: " + photometricInterpretation);
            }
        }

        // Monochrome images keep the interleaved default; it only matters for RGB.
        int planarConfiguration = COLORBYPIXEL;

        // For RGB the tag is required and validated, then rewritten to 0 because
        // compressJPEGLosslessFrame encodes separate planes and decoding yields interleaved
        // samples.
        if (photometricInterpretation.equals(RGB)) {
            // (0028,0006) Planar Configuration
            Integer pc = (Integer) dcm.get(Tag.PlanarConfiguration);

            if (pc == null) {
                throw new DicomException("planar configuration tag missing for RGB image");
            }
            planarConfiguration = pc;
            if (planarConfiguration < 0 || planarConfiguration > 1) {
                throw new DicomException("illegal planar configuration tag: " + planarConfiguration);
            }

            // modify planarconfiguration value to 0 => for compressed pixel
            // data colors have to be organized by pixel and not by plane
            dcm.set(Tag.PlanarConfiguration, 0);
        }

        byte[] compressedFrame;

        // This check applies only to multi-frame data; a single frame is checked later inside
        // compressJPEGLosslessFrame.
        if (frames != 1 && bitsAllocated != 8 && bitsAllocated != 16 && bitsAllocated != 24) {
            throw new DicomException("unsupported value for Bits Allocated: " + bitsAllocated + " (should be 8,16 or 24)");
        }

        // remove old pixeldata
        dcm.deleteItem(Tag.PixelData, 0);
        // After the old data is removed an empty item is placed at index 0 so compressed frames
        // start at item 1.
        dcm.set(Tag.PixelData, new byte[0], 0);

        if (frames == 1) {
            compressedFrame = compressJPEGLosslessFrame(photometricInterpretation, planarConfiguration, bitsAllocated,
                    pixeldata, columns, rows);
            // The single frame goes straight to item 1, after the empty first item.
            dcm.set(Tag.PixelData, compressedFrame, 1);
        } else {
            byte[] inputFrame;
            long frameLength;

            // Bytes per frame come from Bits Allocated, and for RGB at 8 bits from three samples
            // per pixel: 512 x 512 at 16 bits gives 524288. Long
            // arithmetic keeps the product from overflowing before the check.
            if (bitsAllocated == 8) {
                frameLength = (long) columns * rows * (photometricInterpretation.equals(RGB) ? 3 : 1);
            } else if (bitsAllocated == 16) {
                frameLength = (long) columns * rows * 2;
            } else if (bitsAllocated == 24) {
                frameLength = (long) columns * rows * 3;
            } else {
                throw new DicomException("unsupported value for Bits Allocated: " + bitsAllocated + " (should be 8,16 or 24)");
            }

            // The long frame length is checked against Integer.MAX_VALUE so the int cast below
            // cannot wrap.
            if (columns < 0 || rows < 0 || frameLength > Integer.MAX_VALUE) {
                throw new DicomException("illegal image dimensions: " + columns + "x" + rows);
            }
            // The buffer must cover every frame: three 512 x 512 frames at 16 bits need 3 x 524288
            // = 1572864 bytes.
            if ((long) frames * frameLength > pixeldata.length) {
                throw new DicomException("not enough pixeldata < " + ((long) frames * frameLength));
            }
            // One frame buffer is reused for every frame, since each is fully overwritten by the
            // copy.
            inputFrame = new byte[(int) frameLength];

            for (int i = 0; i < frames; i++) {
                // The int offset i * frameLength cannot overflow because frames * frameLength was
                // already shown to fit within pixeldata.length.
                System.arraycopy(pixeldata, i * inputFrame.length, inputFrame, 0, inputFrame.length);
                compressedFrame = compressJPEGLosslessFrame(photometricInterpretation, planarConfiguration, bitsAllocated,
                        inputFrame, columns, rows);
                // Each compressed frame becomes its own item, appended after the empty first item.
                dcm.append(Tag.PixelData, compressedFrame);
            }

        }

        // modify transferSyntax
        DicomObject fmi = dcm.getFileMetaInformation();

        try {
            // Without file meta information the pixel data is compressed but no transfer syntax is
            // recorded.
            if (fmi != null) {
                fmi.set(Tag.TransferSyntaxUID, UID.getUIDEntry(transfersyntax)
                        .getValue());
            }
        } catch (IllegalValueException ex) {
            log.debug("unexpected error: " + ex); // can never occur
        }
    }

    /**
     * Chooses the encoder from photometric interpretation and bits allocated, checking that
     * inputdata holds enough bytes for the frame first.
     */
    private static byte[] compressJPEGLosslessFrame(String photometricInterpretation, int planarConfiguration,
            int bitsAllocated, byte[] inputdata, int columns, int rows)
            throws IOException, DicomException {
        Jpeg14Encoder dec = new Jpeg14Encoder();
        // The pixel count is computed in long so a product beyond int range is caught rather than
        // wrapped.
        long pixels = (long) rows * columns;

        if (rows < 0 || columns < 0 || pixels > Integer.MAX_VALUE) {
            throw new DicomException("illegal image dimensions: " + columns + "x" + rows);
        }

        // MONOCHROME1 and MONOCHROME2 are encoded the same way; the inversion only matters for
        // display.
        if (photometricInterpretation.equals(MONOCHROME1) || photometricInterpretation.equals(MONOCHROME2)) {
            if (bitsAllocated == 8) {
                if (inputdata.length < pixels) {
                    throw new DicomException("not enough" + " pixeldata < " + pixels);
                }
                return dec.encode8bitGrayscale(inputdata, columns, rows);
            }
            if (bitsAllocated == 16) {
                if (inputdata.length < pixels * 2) {
                    throw new DicomException("not enough" + " pixeldata < " + (pixels * 2));
                }
                return dec.encode16bitGrayscale(inputdata, columns, rows);
            }
            throw new DicomException("unsupported bitsAllocated value: " + bitsAllocated);
        } else if (photometricInterpretation.equals(RGB)) {
            // RGB always takes three bytes per pixel here and ignores bitsAllocated, so the 8-bit
            // RGB and 24-bit cases share this path.
            if (inputdata.length < pixels * 3) {
                throw new DicomException("not enough pixeldata < " + (pixels * 3));
            }

            // The encoder takes one array per color component, so samples are split into separate
            // planes.
            byte redData[] = new byte[(int) pixels];
            byte greenData[] = new byte[(int) pixels];
            byte blueData[] = new byte[(int) pixels];

            if (planarConfiguration == COLORBYPIXEL) {
                // Interleaved layout: pixel i has red at 3i, green at 3i + 1 and blue at 3i + 2.
                for (int i = 0; i < redData.length; i++) {
                    redData[i] = inputdata[3 * i];
                    greenData[i] = inputdata[3 * i + 1];
                    blueData[i] = inputdata[3 * i + 2];
                }
                return dec.encode24bitColor(redData, greenData, blueData, columns, rows);
            } else if (planarConfiguration == COLORBYPLANE) {
                // Planar layout: for a 2 x 2 image red is bytes 0 to 3, green starts at 4 and blue
                // at 8; these int offsets fit because the length check bounds 3 x pixels by the
                // array length.
                System.arraycopy(inputdata, 0, redData, 0, redData.length);
                System.arraycopy(inputdata, rows * columns, greenData, 0, greenData.length);
                System.arraycopy(inputdata, 2 * rows * columns, blueData, 0, blueData.length);
                return dec.encode24bitColor(redData, greenData, blueData, columns, rows);
            }
            throw new DicomException("illegal planar configuration");
        }
        throw new DicomException("Unsupported photometric interpretation for encoding to lossless jpeg: "
                + photometricInterpretation);
    }

    /**
     * Compresses data of a frame.
     *
     * @param transfersyntax one of the following transfersyntax's: JPEG Lossless (8197)
     * @param inputdata      raw pixel data of a frame
     * @param columns        dimension of inputdata
     * @param rows           dimension of inputdata
     * @return compressed pixel data
     */
    public static byte[] compressFrame(int transfersyntax, byte[] inputdata, int columns, int rows)
            throws IOException, DicomException {
        // Delegates with planar configuration 0, so RGB input is read as interleaved.
        return compressFrame(transfersyntax, inputdata, columns, rows, 0);
    }

    /**
     * Compresses data of a frame.
     *
     * @param transfersyntax      one of the following transfersyntax's:
     *                            JPEG Lossless (8197)
     * @param inputdata           raw pixel data of a frame
     * @param columns             dimension of inputdata
     * @param rows                dimension of inputdata
     * @param planarConfiguration one of the following values: Compression.COLORBYPLANE
     *                            Compression.COLORBYPIXEL
     * @return compressed pixel data
     */
    public static byte[] compressFrame(int transfersyntax, byte[] inputdata, int columns, int rows,
            int planarConfiguration)
            throws IOException, DicomException {

        if (transfersyntax != TransferSyntax.JPEGLossless) {
            throw new DicomException("unsupported transfer syntax for compression");
        }

        // The format is inferred from the length alone: for 100 x 100, 10000 bytes means 8-bit
        // MONOCHROME2, 20000 means 16-bit and 30000 means RGB; an empty frame with zero rows or
        // columns takes the first branch.
        if (inputdata.length == (rows * columns)) {
            return compressJPEGLosslessFrame(MONOCHROME2, COLORBYPIXEL, 8, inputdata, columns, rows);
        } else if (inputdata.length == (rows * columns * 2)) {
            return compressJPEGLosslessFrame(MONOCHROME2, COLORBYPIXEL, 16, inputdata, columns, rows);
        } else if (inputdata.length == (rows * columns * 3)) {
            return compressJPEGLosslessFrame(RGB, planarConfiguration, 24, inputdata, columns, rows);
        }
        throw new DicomException(
                "length of frame to compress is not equal to width*height or width*height*2 or width*height*3");
    }

    public void setDicomObject(DicomObject dcm) throws DicomException {
        // No check is made here; the object is only used, and may be rejected, when decompress or
        // compress runs.
        this.dcm = dcm;
    }

    public DicomObject getDicomObject() {
        return dcm;
    }

}
