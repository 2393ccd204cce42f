package com.garberex.dicom.converters;

/**
 * Where the frames of a converted image were written: offset and length of each in the output.
 */
public class FrameConverterResult {

    private final FrameResult[] frameResults;

    public FrameConverterResult(FrameResult[] frameResults) {
        this.frameResults = frameResults;
    }

    public FrameResult[] getFrameResults() {
        return frameResults;
    }

    /**
     * The position of one frame in the output.
     */
    public static class FrameResult {

        private final long offset;

        private final long length;

        public FrameResult(long offset, long length) {
            this.offset = offset;
            this.length = length;
        }

        public long getOffset() {
            return offset;
        }

        public long getLength() {
            return length;
        }
    }
}
