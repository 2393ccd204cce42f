/*
 * Decodes compressed pixel data with an OpenCV-backed ImageIO reader, then repacks the decoded
 * samples as raw bytes and hands them to the wrapped PixelReader, which builds the
 * RenderableImage. readPixels decodes once and caches both the BufferedImage and the repacked
 * ByteBuffer. getRenderableImage may swap in the decoded color model, and dispose drops the cached
 * state. The decoder passes itself to BufferedImageUtils.getBufferedImage and exposes the image
 * object and reader through its getters.
 */
package com.ellerel.toolkit.jdt.decoder;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.TransferSyntax;
import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelDecoder;
import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.ellerel.toolkit.jdt.reader.OpenCvImageReader;
import com.ellerel.toolkit.jdt.reader.OpenCvJpegImageReaderSpi;
import com.ellerel.toolkit.jdt.utils.BufferedImageUtils;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageReader;

public class OpenCvPixelDecoder extends PixelDecoder implements CustomPixelDecoder, OpenCvDecoder {

    protected DicomImageObject dicomImageObject;
    private BufferedImage bufferedImage;
    private ByteBuffer byteBuffer;
    protected ImageReader imageReader;

    /**
     * Construct PixelDecoder object with a PixelReader object.
     *
     * @param pixelReader PixelReader object
     * @param dicomImageObject image object whose pixels are decoded
     */
    public OpenCvPixelDecoder(PixelReader pixelReader, DicomImageObject dicomImageObject) {
        super(pixelReader);
        this.dicomImageObject = dicomImageObject;
        imageReader = new OpenCvImageReader(new OpenCvJpegImageReaderSpi(), false);
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height)
            throws DicomImageException {
        try {
            // Decoding and repacking happen only on the first call; later calls reuse byteBuffer
            // and ignore the passed pixel bytes.
            if (bufferedImage == null) {
                bufferedImage = BufferedImageUtils.getBufferedImage(pixelData.getPixelBytes(), this);
                int dataType = bufferedImage.getData().getDataBuffer().getDataType();
                if (dataType == DataBuffer.TYPE_BYTE) {
                    // The byte data is wrapped without a second copy; getData already returned a
                    // copy, so the in-place channel swap leaves the cached image unchanged.
                    byteBuffer =
                            ByteBuffer.wrap(((DataBufferByte)bufferedImage.getData().getDataBuffer()).getData());
                    PhotometricInterpretation pmi = dicomImageObject.getPhotometricInterpretation();
                    if (PhotometricInterpretation.RGB == pmi || PhotometricInterpretation.YBR_FULL == pmi)
                        convertBGR2RGB(byteBuffer.array());
                }
                else if (dataType == DataBuffer.TYPE_USHORT || dataType == DataBuffer.TYPE_SHORT){
                    short[] shorts = dataType == DataBuffer.TYPE_USHORT ? ((DataBufferUShort)bufferedImage.getData().getDataBuffer()).getData() :
                            ((DataBufferShort)bufferedImage.getData().getDataBuffer()).getData();
                    // Each sample takes two bytes in little-endian order: 3 samples become 6
                    // bytes, and 0x0102 is stored as 02 01. asShortBuffer writes through without
                    // moving the byte buffer's position or limit, so the limit stays the full
                    // length.
                    byteBuffer = ByteBuffer.allocate(shorts.length * 2);
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    byteBuffer.asShortBuffer().put(shorts);
                }
                else
                    throw new RuntimeException("Unsupported data buffer type " + dataType );
            }
            // The repacked bytes, from offset 0 up to the limit, go to the wrapped reader with the
            // conversion flags copied from the incoming PixelData.
            return getRenderableImage(pixelReader.readPixels(new PixelData(false, pixelData.isConvertRGBtoColorByPixel(),
                    pixelData.isConvertSampleModelToRGB(), byteBuffer.array(), 0, byteBuffer.limit()),
                    width, height));
        } catch ( Exception ioe ) {
            throw new DicomImageException("unable to decode lossless jpeg pixel data", ioe);
        }
    }

    private RenderableImage getRenderableImage(RenderableImage readPixels) throws DicomException {
        // This applies only to JPEG Lossless YBR_FULL images whose decoded color model is sRGB;
        // the reader's data buffer and sample model are kept.
        if (TransferSyntax.JPEGLossless == dicomImageObject.getTransferSyntax()
                && PhotometricInterpretation.YBR_FULL == dicomImageObject.getPhotometricInterpretation() &&
                bufferedImage.getColorModel().getColorSpace().isCS_sRGB()) {
            // keep the decoded sRGB color model instead of the reader's one
            return new RenderableImage(readPixels.getDataBuffer(), readPixels.getSampleModel(), bufferedImage.getColorModel());
        }
        return readPixels;
    }

     /**
     * Convert BGR to RGB.
     *
     * @param data a byte array which contains BGR data.
     */
    void convertBGR2RGB(byte[] data) {
        for (int i = 0; i < data.length; i += 3) {
            byte blue = data[i];
            byte red = data[i+2];
            data[i  ] = red;
            data[i+2] = blue;
        }
    }
    @Override
    public void dispose() {
        super.dispose();
        dicomImageObject = null;
        bufferedImage = null;
        byteBuffer = null;
    }

    @Override
    public Class getPixelReaderClass() {
        return pixelReader.getClass();
    }

    @Override
    public DicomImageObject getDicomImageObject() {
        return dicomImageObject;
    }

    @Override
    public ImageReader getImageReader() {
        return imageReader;
    }
}
