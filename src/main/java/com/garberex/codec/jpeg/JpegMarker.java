package com.garberex.codec.jpeg;

import com.garberex.dicom.TransferSyntax;

/**
 * JPEG marker codes (the byte that follows 0xFF).
 */
public final class JpegMarker {

    /** Start of image. */
    public static final int SOI = 0xD8;
    /** End of image. */
    public static final int EOI = 0xD9;
    /** Start of a JPEG 2000 code stream. */
    public static final int SOC = 0x4F;
    /** Start of frame, lossless (process 14). */
    public static final int SOF3 = 0xC3;
    /** Define Huffman tables. */
    public static final int DHT = 0xC4;
    /** Start of scan. */
    public static final int SOS = 0xDA;
    /** Define restart interval. */
    public static final int DRI = 0xDD;
    /** First of the restart markers RST0..RST7. */
    public static final int RST0 = 0xD0;

    private JpegMarker() {
    }

    /**
     * The marker that starts a frame of the given transfer syntax: SOC for the JPEG 2000 family, SOI
     * for every other one.
     */
    public static int startMarker(int transferSyntax) {
        switch (transferSyntax) {
        case TransferSyntax.JPEG2000LosslessOnly:
        case TransferSyntax.JPEG2000:
        case TransferSyntax.JPEG2000Part2MultiComponentLosslessOnly:
        case TransferSyntax.JPEG2000Part2MultiComponent:
        case TransferSyntax.HighThroughputJPEG2000ImageCompressionLosslessOnly:
        case TransferSyntax.HighThroughputJPEG2000withRPCLOptionsImageCompressionLosslessOnly:
        case TransferSyntax.HighThroughputJPEG2000ImageCompression:
            return SOC;
        default:
            return SOI;
        }
    }
}
