package com.garberex.dicom.image;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.Jdt;
import com.garberex.log.JdtLogger;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The DICOMImageConsumer receives the pixeldata from an java.awt.Image. Not
 * all Image data can directly be written in the DicomObject. The testMonochrome
 * or the testPalette method decides whether the image needs a palette or not.
 */
class DICOMImageConsumer implements ImageConsumer {

    /**
     * dcm is the same object as im.dcm, so everything written here lands in the ImageIO's object.
     */
    DicomImage dcm; // write information in this DcmObj
    ImageIO im;
    byte[] b_pix; // palette image
    int[] i_pix; // rgb image
    int w, h; // image dimension
    ColorModel cm; // ColorModel of imagesource
    boolean bytes; // data type, byte or integer?
    /**
     * This becomes true only after pixel data has been written. It is set before im is notified.
     */
    public boolean ready;

    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(
            DICOMImageConsumer.class);

    /**
     * Constructs the DicomImageConsumer that gets the pixel data from the
     * Image. Monochrome, Palette or Truecolor pictures can be consumed.
     * 
     * @param di
     *            ImageIO holding the dicom object to store the image
     */
    public DICOMImageConsumer(ImageIO di) {
        im = di;
        dcm = di.dcm;
        // ready stays false until imageComplete receives STATICIMAGEDONE.
        ready = false;
    }

    /**
     * this method returns a boolean to tell whether the image is monochrome.
     * 
     * @return boolean true for monochrome images
     */
    boolean testMonochrome() {

        // bytes records which setPixels overload ran last, and so whether b_pix or i_pix holds the
        // image.
        if (bytes == true) {
            if (cm instanceof IndexColorModel) {
                IndexColorModel icm = (IndexColorModel) cm;
                // The image counts as monochrome only if every palette entry has equal red, green
                // and blue.
                for (int i = 0; i < icm.getMapSize(); i++) {
                    int r = icm.getRed(i);
                    int g = icm.getGreen(i);
                    int b = icm.getBlue(i);
                    if (r != g || g != b) {
                        return false;
                    }
                }
                return true;
            }

            log.error("testMonochrome: ??? bytes + not indexcolor");
            return false;
        }// if byte

        if (cm instanceof GrayColorModel) {
            return true;
        }
        if (cm instanceof DirectColorModel) {

            // Every pixel is scanned; one non-gray pixel makes the image color.
            for (int i = 0; i < w * h; i++) {
                if (cm.getRed(i_pix[i]) != cm.getGreen(i_pix[i])
                        || cm.getGreen(i_pix[i]) != cm.getBlue(i_pix[i])) {
                    return false;

                }
            }
            return true;

        } else {
            System.out.println("??? ints + not directcolor");
        }
        return false;
    }

    /**
     * this method returns the palette of an image if there is one. It returns
     * NULL if the image needs a rgb storage.
     * 
     * @return List the palette colors
     */
    List<Integer> testPaletteColor() {
        // The capacity matches the 256-color limit of a palette.
        List<Integer> colors = new ArrayList<>(256);

        if (bytes == true) {
            // Byte pixels are expected with an IndexColorModel. The whole color map becomes the
            // palette in index order, so the existing pixel indices stay valid.
            IndexColorModel icm = (IndexColorModel) cm;
            for (int i = 0; i < icm.getMapSize(); i++) {
                // The entry is packed as 0xRRGGBB, without alpha; for example r=0x12, g=0x34,
                // b=0x56 gives 0x123456.
                int pixel = (icm.getRed(i) << 16) + (icm.getGreen(i) << 8)
                        + icm.getBlue(i);
                colors.add(pixel);
            }
            return colors;
        } else {
            for (int i = 0; i < w * h; i++) {
                int pixel = i_pix[i];
                // contains is a linear search, so this scan costs up to 256 comparisons per pixel.
                if (!colors.contains(pixel)) {
                    colors.add(pixel);
                    // More than 256 distinct colors returns null, and the caller then stores RGB.
                    if (colors.size() > 256) {
                        return null;
                    }
                }
            }
            return colors;
        }
    }

    // checks whether the palette is an identity gray ramp
    // like: 0,1,2,3,...
    boolean monoPaletteOK() {
        // Only red is checked because testMonochrome has already established red == green == blue.
        IndexColorModel icm = (IndexColorModel) cm;
        for (int i = 0; i < icm.getMapSize(); i++) {
            if (icm.getRed(i) != i) {
                return false;
            }
        }
        return true;
    }

    /**
     * this method is called when the image is monochrome and stores the
     * ImageConsumer data into the DicomObject.
     */
    void saveMonochrome() {

        if (cm instanceof IndexColorModel) {
            // With an identity ramp the indices already are the gray levels, so b_pix is stored as
            // it is.
            if (monoPaletteOK()) {
                try {
                    dcm.imagePixelData(h, w, 8, 8, 7, b_pix);
                } catch (DicomException e) {
                    log.error("", e);
                }

            } else {
                byte[] temp = new byte[w * h];
                for (int i = 0; i < w * h; i++) {
                    temp[i] = (byte) cm.getRed(b_pix[i]);
                }
                try {
                    dcm.imagePixelData(h, w, 8, 8, 7, temp);
                } catch (DicomException e) {
                    log.error("", e);
                }
            }
        } else if (cm instanceof GrayColorModel) {

            // Each pixel is split into bits/8 bytes, least significant first; for example, 16 bits
            // and 0x1234 give 0x34, 0x12.
            int bits = cm.getPixelSize();
            int bytes = bits / 8;

            byte[] temp = new byte[w * h * bytes];
            for (int i = 0; i < w * h; i++) {
                for (int j = 0; j < bytes; j++) {
                    temp[i * bytes + j] = (byte) ((i_pix[i] & (0xff << j * 8)) >> (j * 8));
                }
            }
            try {
                dcm.imagePixelData(h, w, bits, bits, bits - 1, temp);
            } catch (DicomException e) {
                log.error("", e);
            }

        } else if (cm instanceof DirectColorModel) {

            // Only the low 8 bits of each pixel are kept as its gray level.
            byte[] temp = new byte[w * h];

            for (int i = 0; i < w * h; i++) {
                temp[i] = (byte) (i_pix[i] & 0xff);
            }
            try {
                dcm.imagePixelData(h, w, 8, 8, 7, temp);
            } catch (DicomException e) {
                log.error("", e);
            }

        } else {
            System.out.println("cm: " + cm);
        }
    }

    /**
     * this method is called when the image has a palette and stores the
     * ImageConsumer data into the DicomObject. Parameter is the returnvalue of
     * the testPaletteColor method.
     * 
     */
    void savePaletteColor(List<Integer> palette) { // create clean
        // byte
        // arrays
        int pallen = palette.size();

        // The tables are always 256 long; entries at pallen and beyond stay zero.
        byte[] red = new byte[256];
        byte[] blue = new byte[256];
        byte[] green = new byte[256];

        for (int i = 0; i < pallen; i++) {
            red[i] = (byte) ((palette.get(i) & 0xff0000) >> 16);
            green[i] = (byte) ((palette.get(i) & 0xff00) >> 8);
            blue[i] = (byte) (palette.get(i) & 0xff);
        }

        if (cm instanceof IndexColorModel) {
            try {
                dcm.imagePixelData(h, w, b_pix, red, green, blue);
            } catch (DicomException e) {
                log.error("", e);
            }
        } else if (cm instanceof DirectColorModel) {

            // This maps each color to its palette index. Every pixel's color is present because
            // the palette was built from these same pixels.
            Map<Integer, Integer> paletteIndex = new HashMap<>(pallen);
            for (int i = 0; i < pallen; i++) {
                paletteIndex.put(palette.get(i), i);
            }

            b_pix = new byte[w * h];
            for (int i = 0; i < w * h; i++) {
                // Indices 128 to 255 become negative bytes but keep their bit pattern.
                b_pix[i] = (byte) paletteIndex.get(i_pix[i]).intValue();
            }
            try {
                dcm.imagePixelData(h, w, b_pix, red, green, blue);
            } catch (DicomException e) {
                log.error("", e);

            }
        }
    }

    /**
     * this method is called when the image needs a Truecolor and stores the
     * ImageConsumer data into the DicomObject.
     */
    void saveRGB() {
        try {
            // Planar configuration 0 stores interleaved red, green and blue per pixel.
            dcm.imagePixelData(h, w, 0, i_pix);
        } catch (DicomException e) {
            log.error("", e);
        }
    }

    /**
     * Only STATICIMAGEDONE stores anything; for other statuses ready stays false and no notify is
     * sent. The storage forms are tried in order: monochrome, then a palette of at most 256
     * colors, then RGB.
     */
    public void imageComplete(int status) {

        if (status == STATICIMAGEDONE) {
            boolean mono; // is image monochrome?

            mono = testMonochrome(); // checks image properties
            if (mono == true) {

                saveMonochrome(); // stores the information in the DicomObject
                ready = true;
                synchronized (im) {
                    im.notify();
                }

            } else {

                List<Integer> palette = testPaletteColor(); // checks if there is
                // a palette
                if (palette != null) {

                    savePaletteColor(palette); // is palettecolor image
                    ready = true;
                    synchronized (im) {
                        im.notify();
                    }

                } else {

                    saveRGB();
                    ready = true;
                    synchronized (im) {
                        im.notify();
                    }

                }
            }

        }
    }

    public void setColorModel(ColorModel cm) {

        this.cm = cm;
    }

    public void setDimensions(int width, int height) {
        w = width;
        h = height;
    }

    public void setHints(int hintflags) {
    }

    public void setPixels(int x, int y, int wi, int hi, ColorModel cm,
            byte[] pixels, int off, int scansize) {

        // When the whole image arrives in one call, the producer's array is kept rather than
        // copied.
        if (x == 0 && y == 0 && wi == w && hi == h && off == 0 && scansize == w) {
            b_pix = pixels;

        } else {

            // Partial deliveries are assembled into a w*h buffer, so setDimensions must have run
            // first.
            if (b_pix == null) {
                b_pix = new byte[w * h];
            }

            for (int i = y; i < y + hi; i++) {
                // Source row i - y of the block goes to row i of the full image, starting at
                // column x.
                System.arraycopy(pixels, off + (i - y) * scansize, b_pix, x + (i * w), wi);
            }
        }
        bytes = true;
    }

    public void setPixels(int x, int y, int wi, int hi, ColorModel cm,
            int[] pixels, int off, int scansize) {

        if (x == 0 && y == 0 && wi == w && hi == h && off == 0 && scansize == w) {
            i_pix = pixels;

        } else {

            if (i_pix == null) {
                i_pix = new int[w * h];
            }

            for (int i = y; i < y + hi; i++) {
                System.arraycopy(pixels, off + (i - y) * scansize, i_pix, x + (i * w), wi);
            }
        }

        bytes = false;
    }

    public void setProperties(Hashtable props) {
    }
}
