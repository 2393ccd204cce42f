package com.garberex.dicom.iioplugin.image;

/**
 * Maps the stored samples of a grayscale image to grayscale values. The index has one entry per
 * possible stored value (2^bitsStored entries); entry i stands for the stored value i - offset and,
 * once the transformations have run, holds that value's grayscale.
 * <p>
 * A sample in the data buffer is either already shifted into 0..2^bitsStored-1 (the entry is the
 * sample itself), or, with signed samples, a two's complement value of bitsAllocated bits (the entry
 * is the value plus the offset).
 */
public class GrayscaleIndex {

    /**
     * The range of grayscale values the index currently produces.
     */
    public static class PixelRange {

        private final int min;
        private final int max;

        public PixelRange(int min, int max) {
            this.min = Math.min(min, max);
            this.max = Math.max(min, max);
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    private final int bitsAllocated;
    private final int offset;
    private final boolean signedSamples;
    private int[] grayscaleValues;
    private PixelRange pixelRange;

    /**
     * Index for samples already shifted by offset into 0..2^bitsStored-1.
     */
    public GrayscaleIndex(int bitsStored, int bitsAllocated, int offset) {
        this(bitsStored, bitsAllocated, offset, false);
    }

    /**
     * @param signedSamples the buffer holds two's complement values of bitsAllocated bits
     */
    public GrayscaleIndex(int bitsStored, int bitsAllocated, int offset, boolean signedSamples) {
        if (bitsStored < 1 || bitsStored > 16) {
            throw new IllegalArgumentException("unsupported bits stored: " + bitsStored);
        }
        this.bitsAllocated = bitsAllocated;
        this.offset = offset;
        this.signedSamples = signedSamples;
        this.grayscaleValues = new int[1 << bitsStored];
        for (int i = 0; i < grayscaleValues.length; i++) {
            grayscaleValues[i] = i - offset;
        }
        this.pixelRange = new PixelRange(-offset, grayscaleValues.length - 1 - offset);
    }

    private GrayscaleIndex(GrayscaleIndex source, int[] grayscaleValues, PixelRange pixelRange) {
        this.bitsAllocated = source.bitsAllocated;
        this.offset = source.offset;
        this.signedSamples = source.signedSamples;
        this.grayscaleValues = grayscaleValues;
        this.pixelRange = pixelRange;
    }

    /**
     * The same sample mapping with other grayscale values.
     */
    public GrayscaleIndex derive(int[] values, PixelRange range) {
        return new GrayscaleIndex(this, values, range);
    }

    /**
     * The grayscale value of each entry, in the order of the stored values (lowest first).
     */
    public int[] getGrayscaleValues() {
        return grayscaleValues;
    }

    public PixelRange getPixelRange() {
        return pixelRange;
    }

    public void setPixelRange(PixelRange pixelRange) {
        this.pixelRange = pixelRange;
    }

    /**
     * The entry of a sample read from the data buffer, clamped to the index.
     */
    public int toIndex(int sample) {
        int index = sample;
        if (signedSamples) {
            int shift = 32 - bitsAllocated;
            index = ((sample << shift) >> shift) + offset;
        }
        if (index < 0) {
            return 0;
        }
        return Math.min(index, grayscaleValues.length - 1);
    }

    /**
     * The stored pixel value of a sample read from the data buffer.
     */
    public int toStoredValue(int sample) {
        return toIndex(sample) - offset;
    }

    /**
     * The current grayscale value of a sample read from the data buffer.
     */
    public int lookup(int sample) {
        return grayscaleValues[toIndex(sample)];
    }

    /**
     * The range spanned by the given values.
     */
    public static PixelRange rangeOf(int[] values) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int value : values) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        return new PixelRange(min, max);
    }
}
