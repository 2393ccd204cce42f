/*
 * Static helpers for print images. They decode base64 data URLs into images, convert color images
 * to 8-bit grayscale, pack 16-bit samples into little-endian bytes, and dispose graphics. Decoding
 * failures surface as DicomPrintException with a generic message, and the underlying cause is only
 * logged.
 */
package com.ellerel.meddream.print.util;

import com.ellerel.meddream.print.DicomPrintException;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Accepts only PNG, JPG and JPEG base64 headers. The header is lowercased before the lookup,
     * so letter case in the input does not matter.
     */
    private static final Set<String> SUPPORTED_IMAGES
            = new HashSet<>(List.of("data:image/png;base64", "data:image/jpg;base64", "data:image/jpeg;base64"));

    /**
     * Converts shorts to bytes, low byte first.
     */
    public static byte[] fillShortArray(short[] data) {
        byte[] bytesOut = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // For example, 0x1234 becomes the byte 0x34 followed by 0x12. The unsigned shift and
            // mask keep negative shorts from sign-extending into the high byte.
            bytesOut[i * 2] = (byte) (data[i] & 0xFF);
            bytesOut[(i * 2) + 1] = (byte) ((data[i] >>> 8) & 0xFF);
        }
        return bytesOut;
    }

    /**
     * Convert image to grayScale only if image isn't grayscale.
     *
     * @param colorImage Image for convert.
     * @return Converted image.
     */
    public static BufferedImage convertRGBImageToMonochrome(BufferedImage colorImage) {
        if (colorImage.getType() == BufferedImage.TYPE_BYTE_GRAY) {
            return colorImage;
        }

        // Drawing onto a TYPE_BYTE_GRAY canvas lets Java2D do the color-to-gray conversion.
        BufferedImage image = new BufferedImage(colorImage.getWidth(), colorImage.getHeight(),
                BufferedImage.TYPE_BYTE_GRAY);
        Graphics g = image.getGraphics();
        g.drawImage(colorImage, 0, 0, null);
        g.dispose();
        return image;
    }

    /**
     * Converts encoded image data to image.
     */
    public static BufferedImage imageDataToBufferedImage(String imageData) {
        // The input must split into exactly two parts, header and payload. A payload containing a
        // comma, or data without a header, fails validation.
        String[] imageParts = imageData.trim().split(",");
        if (imageParts.length != 2 || imageParts[1].isEmpty() ||
                !SUPPORTED_IMAGES.contains(imageParts[0].toLowerCase(Locale.ROOT))) {

            throw new DicomPrintException("Invalid image data");
        }

        try {
            byte[] bytes = Base64.getDecoder().decode(imageParts[1]);
            BufferedImage img = getBufferedImage(bytes);

            // ImageIO.read returns null when no registered reader recognizes the bytes, and that
            // null is passed on to the caller rather than thrown.
            if (img == null) {
                return null;
            }

            if (log.isDebugEnabled()) {
                log.debug("Image size: {}x{}", img.getWidth(), img.getHeight());
            }
            return img;
        } catch (DicomPrintException e) {
            throw e;
        } catch (Exception e) {
            log.error("Failed to read image", e);
            throw new DicomPrintException("Failed to read image");
        }
    }

    private static BufferedImage getBufferedImage(byte[] bytes) throws IOException {
        try (InputStream stream = new ByteArrayInputStream(bytes)) {
            return ImageIO.read(stream);
        }
    }

    public static void cleanBufferedImage(BufferedImage img) {
        if (img != null) {
            img.getGraphics().dispose();
        }
    }
}
