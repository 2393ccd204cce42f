package com.garberex.dicom.data;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;

/**
 * The bytes of one frame of pixel data: a slice (offset, length) of a backing array that may hold
 * more than this frame, together with the read options the pixel readers follow.
 */
public class PixelData {

    private final boolean shouldCopyPixelData;
    private final boolean convertRGBtoColorByPixel;
    private final boolean convertSampleModelToRGB;
    private final byte[] pixelBytes;
    private final int offset;
    private final int length;

    /**
     * The whole array is the frame.
     */
    public PixelData(boolean shouldCopyPixelData, boolean convertRGBtoColorByPixel,
            boolean convertSampleModelToRGB, byte[] pixelBytes) {
        this(shouldCopyPixelData, convertRGBtoColorByPixel, convertSampleModelToRGB, pixelBytes, 0,
                pixelBytes.length);
    }

    /**
     * The frame is the slice of length bytes starting at offset.
     */
    public PixelData(boolean shouldCopyPixelData, boolean convertRGBtoColorByPixel,
            boolean convertSampleModelToRGB, byte[] pixelBytes, int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > pixelBytes.length) {
            throw new IllegalArgumentException("frame [" + offset + ", " + (offset + length)
                    + ") outside of pixel data of length " + pixelBytes.length);
        }
        this.shouldCopyPixelData = shouldCopyPixelData;
        this.convertRGBtoColorByPixel = convertRGBtoColorByPixel;
        this.convertSampleModelToRGB = convertSampleModelToRGB;
        this.pixelBytes = pixelBytes;
        this.offset = offset;
        this.length = length;
    }

    /**
     * The backing array, not a copy; the frame starts at {@link #getOffset()}.
     */
    public byte[] getPixelBytes() {
        return pixelBytes;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    /**
     * When true, readers work on a copy of the frame (indexed from 0) instead of the shared array.
     */
    public boolean isShouldCopyPixelData() {
        return shouldCopyPixelData;
    }

    public boolean isConvertRGBtoColorByPixel() {
        return convertRGBtoColorByPixel;
    }

    public boolean isConvertSampleModelToRGB() {
        return convertSampleModelToRGB;
    }

    /**
     * The frame's bytes. With copy, or when the backing array holds more than this frame, a new
     * array is returned; otherwise the backing array itself.
     */
    public byte[] toByteArray(boolean copy) {
        if (!copy && offset == 0 && length == pixelBytes.length) {
            return pixelBytes;
        }
        byte[] bytes = new byte[length];
        System.arraycopy(pixelBytes, offset, bytes, 0, length);
        return bytes;
    }

    /**
     * A byte buffer over the frame: a copy indexed from 0 when the data should be copied, else the
     * shared array, in which the frame starts at {@link #getOffset()}.
     */
    public DataBuffer toDataBuffer() {
        if (shouldCopyPixelData) {
            return new DataBufferByte(toByteArray(true), length);
        }
        return new DataBufferByte(pixelBytes, offset + length);
    }
}
