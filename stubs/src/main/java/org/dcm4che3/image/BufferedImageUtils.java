package org.dcm4che3.image;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Stand-in for dcm4che3's org.dcm4che3.image.BufferedImageUtils (library not served by any
 * registry): colour conversion of decoded 8-bit images.
 */
public final class BufferedImageUtils {

    private BufferedImageUtils() {
    }

    /**
     * YCbCr (full range, PS3.3 C.7.6.3.1.2) to RGB. The result is a TYPE_INT_RGB image, or the
     * given one when dst is not null.
     */
    public static BufferedImage convertYBRtoRGB(BufferedImage src, BufferedImage dst) {
        int w = src.getWidth();
        int h = src.getHeight();
        if (dst == null) {
            dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        }
        Raster in = src.getRaster();
        WritableRaster out = dst.getRaster();
        int[] p = new int[3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                in.getPixel(x, y, p);
                double luma = p[0];
                double cb = p[1] - 128.0;
                double cr = p[2] - 128.0;
                int r = clamp(luma + 1.402 * cr);
                int g = clamp(luma - 0.344136 * cb - 0.714136 * cr);
                int b = clamp(luma + 1.772 * cb);
                out.setPixel(x, y, new int[] {r, g, b});
            }
        }
        return dst;
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }
}
