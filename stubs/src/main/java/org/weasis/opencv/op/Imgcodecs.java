package org.weasis.opencv.op;

import java.util.ArrayList;
import java.util.List;

import nu.pattern.OpenCV;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for the DICOM JPEG entry of the OpenCV build that Weasis' wrapper ships
 * (Imgcodecs.dicomJpgMatRead), which org.openpnp:opencv lacks. It decodes with the served OpenCV's
 * imdecode: baseline and extended 8-bit JPEG; a process it cannot decode (e.g. lossless) fails.
 * Flag 1 reads 16-bit samples as signed; flag 2 says the components are YCbCr (converted to BGR),
 * else they are kept as coded.
 */
public final class Imgcodecs {

    public static final int SIGNED = 1;
    public static final int YBR = 2;

    static {
        try {
            Core.getVersionString();
        } catch (UnsatisfiedLinkError e) {
            OpenCV.loadLocally();
        }
    }

    private Imgcodecs() {
    }

    /**
     * Decodes one JPEG stream held as a single row of bytes; the result is BGR for three
     * components, as OpenCV keeps colour.
     */
    public static Mat dicomJpgMatRead(Mat buf, int flags, int dicomFlags) {
        Mat mat = org.opencv.imgcodecs.Imgcodecs.imdecode(buf, org.opencv.imgcodecs.Imgcodecs.IMREAD_UNCHANGED);
        if (mat.empty()) {
            throw new IllegalStateException("JPEG stream not decodable by the served OpenCV");
        }
        byte[] bytes = new byte[(int) buf.total()];
        buf.get(0, 0, bytes);
        if (mat.channels() == 3 && (flags & YBR) == 0 && decoderAssumedYbr(bytes)) {
            // the decoder took the coded components (R, G, B) for Y, Cb, Cr: undo its conversion
            Mat ycrcb = new Mat();
            Imgproc.cvtColor(mat, ycrcb, Imgproc.COLOR_BGR2YCrCb);
            List<Mat> c = new ArrayList<>();
            Core.split(ycrcb, c);
            // YCrCb channels hold (R, B, G) of the coded data; BGR wants (B, G, R)
            Core.merge(List.of(c.get(1), c.get(2), c.get(0)), mat);
            ycrcb.release();
            c.forEach(Mat::release);
        }
        if ((flags & SIGNED) != 0 && CvType.depth(mat.type()) == CvType.CV_16U) {
            short[] data = new short[(int) mat.total() * mat.channels()];
            mat.get(0, 0, data);
            Mat signed = new Mat(mat.rows(), mat.cols(), CvType.makeType(CvType.CV_16S, mat.channels()));
            signed.put(0, 0, data);
            mat.release();
            return signed;
        }
        return mat;
    }

    /**
     * Whether a three-component stream is taken as YCbCr by the JPEG decoder: yes unless an Adobe
     * marker says transform 0 or the component ids are 'R', 'G', 'B'.
     */
    static boolean decoderAssumedYbr(byte[] b) {
        int i = 2;
        while (i + 4 <= b.length && (b[i] & 0xFF) == 0xFF) {
            int marker = b[i + 1] & 0xFF;
            int length = ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
            if (marker == 0xEE && length >= 12 && i + 15 < b.length && b[i + 4] == 'A') {
                return b[i + 15] != 0;
            }
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                return !(i + 16 < b.length && b[i + 10] == 'R' && b[i + 13] == 'G' && b[i + 16] == 'B');
            }
            i += 2 + length;
        }
        return true;
    }
}
