/*
 * Decodes JPEG pixel data through an OpenCV-backed ImageIO reader and records the minimum and
 * maximum sample values, plus a CRC32 of the samples when JdtConfig.CRC_CALCULATION is set.
 * readPixels decodes once into a cached BufferedImage. It then picks a statistics routine by the
 * buffer's data type and the image object's pixel representation, and converts the image with
 * BufferedImageTools. The min, max and CRC fields are filled only on that first decode, so the
 * getters mean something only after readPixels. dispose drops the cached image and image object.
 */
package com.ellerel.toolkit.jdt.decoder;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.BufferedImageTools;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.impl.DispatchingPixelDecoder;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.reader.OpenCvImageReader;
import com.ellerel.toolkit.jdt.reader.OpenCvJpegImageReaderSpi;
import com.ellerel.toolkit.jdt.utils.BufferedImageUtils;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.util.zip.CRC32;

import javax.imageio.ImageReader;

public class OpenCvDispatchingPixelDecoder extends DispatchingPixelDecoder implements OpenCvDecoder {

    protected DicomImageObject dicomImageObject;
    private BufferedImage bufferedImage;
    /**
     * These start at opposite extremes so the first sample sets both; if no statistics branch
     * runs, they keep these sentinels.
     */
    private int minValue = Integer.MAX_VALUE;
    private int maxValue = Integer.MIN_VALUE;
    /**
     * This stays 0 unless CRC calculation is on; the CRC32 value is cast to int, so it can be
     * negative.
     */
    private int crcValue;

    public OpenCvDispatchingPixelDecoder(DicomImageObject dicomImageObject) {
        super("image/jpeg", OpenCvJpegImageReaderSpi.class.getName());
        // Replaces the reader the superclass set up with an OpenCvImageReader, which
        // getImageReader then hands out.
        super.imageReader = new OpenCvImageReader(new OpenCvJpegImageReaderSpi(), false);
        this.dicomImageObject = dicomImageObject;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height)
            throws DicomImageException {
        try {
            // Decoding happens only on the first call; later calls reuse the cached image and
            // ignore the passed bytes, so statistics are gathered once.
            if (bufferedImage == null) {
                bufferedImage = BufferedImageUtils.getBufferedImage(pixelData.getPixelBytes(), this);
                int dataType = bufferedImage.getData().getDataBuffer().getDataType();
                // getData returns a copy of the image data, so changes to this raster reach the
                // image only through setData.
                Raster raster = bufferedImage.getData();
                if (dataType == DataBuffer.TYPE_BYTE) {
                    if (PixelRepresentation.TWOS_COMPLEMENT == dicomImageObject.getPixelRepresentation())
                        fillMinMaxCrcValuesWhenByte(((DataBufferByte)raster.getDataBuffer()).getData());
                    else
                        fillMinMaxCrcValuesWhenUnsigned(raster.getDataBuffer());
                }
                else if (dataType == DataBuffer.TYPE_USHORT) {
                    fillMinMaxCrcValuesRasterAndUpdateData(raster);
                }
                else if (dataType == DataBuffer.TYPE_SHORT){
                    short[] shorts = ((DataBufferShort)raster.getDataBuffer()).getData();
                    if (PixelRepresentation.TWOS_COMPLEMENT == dicomImageObject.getPixelRepresentation())
                        fillMinMaxCrcValuesWhenInteger(shorts);
                    else
                        fillMinMaxCrcValuesWhenUnsignedInteger(shorts);
                }
            }
            return BufferedImageTools.toRenderableImage(bufferedImage, pixelData.isConvertSampleModelToRGB());
        } catch (Exception ioe) {
            throw new DicomImageException("error decompressing pixel data", ioe);
        }
    }

    /**
     * Bytes count as signed, so 0xFF is -1 in the range; the CRC covers the raw array.
     */
    void fillMinMaxCrcValuesWhenByte(byte[] bytes) {

        for (byte aByte : bytes) {
            if (aByte < minValue) {
                minValue = aByte;
            }
            if (aByte > maxValue) {
                maxValue = aByte;
            }
        }

        if (JdtConfig.CRC_CALCULATION) {
                CRC32 crc = new CRC32();
                crc.update(bytes);
                crcValue = (int) crc.getValue();
            }
    }



    /**
     * For a byte buffer getElem gives 0..255, so 0xFF counts as 255; CRC32.update(int) keeps only
     * the low eight bits, so the CRC takes one byte per sample.
     */
    private void fillMinMaxCrcValuesWhenUnsigned(DataBuffer buff) {
        if(JdtConfig.CRC_CALCULATION){
         CRC32 crc = new CRC32();
            for ( int d = 0; d < buff.getSize(); d++ ) {
                crc.update(buff.getElem(d));
            }
            crcValue = (int) crc.getValue();
        }

        for ( int d = 0; d < buff.getSize(); d++ ) {
            int e = buff.getElem(d);
            if (e < minValue) {
                minValue = e;
            }
            if (e > maxValue) {
                maxValue = e;
            }
        }
    }
    /**
     * Adds the low byte and then the high byte, so 0x1234 feeds 0x34 then 0x12; update ignores the
     * bits above the low eight, including the sign bits from the shift.
     */
    private void updateCrcSigned(CRC32 crc, short value){
        crc.update(value);
        crc.update(value >> 8);
    }

    private void updateCrcUnsigned(CRC32 crc, int value){
        crc.update(value);
        crc.update(value >> 8);
    }

    private void fillMinMaxCrcValuesWhenInteger(short[] shorts) {
        if(JdtConfig.CRC_CALCULATION){
            CRC32 crc = new CRC32();
            for (short aShort : shorts) {
                updateCrcSigned(crc, aShort);
            }
            crcValue = (int) crc.getValue();
        }

        for (short aShort : shorts) {
            if (aShort < minValue) {
                minValue = aShort;
            }
            if (aShort > maxValue) {
                maxValue = aShort;
            }
        }
    }

    /**
     * Short.toUnsignedInt makes 0xFFFF count as 65535, not -1, for both the CRC and the range.
     */
    private void fillMinMaxCrcValuesWhenUnsignedInteger(short[] shorts) {

        if(JdtConfig.CRC_CALCULATION){
            CRC32 crc = new CRC32();
            for (short aShort : shorts) {
                updateCrcUnsigned(crc , Short.toUnsignedInt(aShort));
            }
            crcValue = (int) crc.getValue();
        }
        for (short aShort : shorts) {
            if (Short.toUnsignedInt(aShort) < minValue) {
                minValue = Short.toUnsignedInt(aShort);
            }
            if (Short.toUnsignedInt(aShort) > maxValue) {
                maxValue = Short.toUnsignedInt(aShort);
            }
        }
    }

    /**
     * Two's complement data in a USHORT buffer is read as signed shorts for the CRC and the range.
     * It is then shifted by RawPixelsUtils.getOffset for the stored bit depth and written back;
     * unsigned data only gets statistics.
     */
    void fillMinMaxCrcValuesRasterAndUpdateData(Raster raster) throws DicomException {
        short[] shorts = ((DataBufferUShort) raster.getDataBuffer()).getData();
        if (PixelRepresentation.TWOS_COMPLEMENT == dicomImageObject.getPixelRepresentation()) {
            if (JdtConfig.CRC_CALCULATION) {
                CRC32 crc = new CRC32();
                for (short aShort : shorts) {
                    updateCrcSigned(crc, aShort);

                }
                crcValue = (int) crc.getValue();
            }
            for (int i = 0; i < shorts.length; i++) {
                if (shorts[i] < minValue)
                    minValue = shorts[i];
                if (shorts[i] > maxValue)
                    maxValue = shorts[i];
                // The range is taken before the offset is added, so it reflects the signed values;
                // += narrows the sum back to short, wrapping on overflow.
                shorts[i] += RawPixelsUtils
                        .getOffset(dicomImageObject.getBitsStored());
            }
            // Without this the offset samples would stay in the copied raster and never reach the
            // cached image.
            bufferedImage.setData(raster);
        } else {
            fillMinMaxCrcValuesWhenUnsignedInteger(shorts);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        dicomImageObject = null;
        bufferedImage = null;
    }

    @Override
    public DicomImageObject getDicomImageObject() {
        return dicomImageObject;
    }

    @Override
    public ImageReader getImageReader() {
        return imageReader;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public int getCrcValue() {
        return crcValue;
    }
}
