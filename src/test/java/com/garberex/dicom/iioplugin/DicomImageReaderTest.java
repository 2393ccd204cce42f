package com.garberex.dicom.iioplugin;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.image.DicomImage;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageReader;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Uncompressed frames through the ImageIO plugin: grayscale pipeline, color images, overlays and
 * presentation states.
 */
class DicomImageReaderTest {

    static BufferedImage read(Object input, int frame) throws IOException {
        ImageReader reader = new DicomImageReaderSpi().createReaderInstance(null);
        reader.setInput(input);
        return reader.read(frame, null);
    }

    static int gray(BufferedImage image, int x) {
        return image.getRaster().getSample(x, 0, 0);
    }

    /** One row of 16-bit little endian samples. */
    static DicomImage grayImage16(int bitsStored, boolean signed, int... samples) throws Exception {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        DicomImage image = new DicomImage();
        image.imagePixelData(1, samples.length, 16, bitsStored, bitsStored - 1, bytes);
        image.set(0x00280103, signed ? 1 : 0);
        return image;
    }

    @Test
    void signedCtFrameGetsRescaleWindowAndIgnoresBitsAboveBitsStored() throws Exception {
        // 12 bits stored, signed: -5 is 0xFFB; the top nibble (0x5) holds no pixel bits
        DicomImage image = grayImage16(12, true, 0, 1064, 2047, 0x5FFB);
        image.set(0x00080060, "CT");
        image.set(0x00281053, "1");
        image.set(0x00281052, "-1024");
        image.set(0x00281050, "40");
        image.set(0x00281051, "400");

        BufferedImage rendered = read(image, 0);
        // HU -1024, 40, 1023, -1029 through window 40/400
        assertThat(new int[] { gray(rendered, 0), gray(rendered, 1), gray(rendered, 2), gray(rendered, 3) })
                .containsExactly(0, 128, 255, 0);

        image.set(0x00280004, "MONOCHROME1");
        assertThat(gray(read(image, 0), 1)).isEqualTo(127);
    }

    @Test
    void withoutWindowTheValueRangeOfTheFrameIsShown() throws Exception {
        DicomImage image = new DicomImage();
        image.imagePixelData(1, 3, 8, 8, 7, new byte[] { 10, 20, 30 });
        BufferedImage rendered = read(image, 0);
        assertThat(new int[] { gray(rendered, 0), gray(rendered, 2) }).containsExactly(0, 255);

        DicomImage unsigned16 = grayImage16(16, false, 1000, 65000);
        BufferedImage wide = read(unsigned16, 0);
        assertThat(new int[] { gray(wide, 0), gray(wide, 1) }).containsExactly(0, 255);
    }

    @Test
    void dicomBufferedImageKeepsStoredSamplesAndTellsTheirRange() throws Exception {
        DicomImage image = grayImage16(12, true, -5 & 0xFFF, 100);
        DicomImageReadParam param = new DicomImageReadParam();
        param.setCreateDicomBufferedImage(true);
        ImageReader reader = new DicomImageReaderSpi().createReaderInstance(null);
        reader.setInput(image);

        DicomBufferedImage raw = (DicomBufferedImage) reader.read(0, param);
        assertThat(raw.getMinimumPixelValue()).isEqualTo(-5);
        assertThat(raw.getMaximumPixelValue()).isEqualTo(100);
        // stored values shifted by 2^(bits stored - 1)
        assertThat(raw.getRaster().getSample(0, 0, 0)).isEqualTo(2043);
        assertThat(raw.getRGB(1, 0) & 0xff).isEqualTo(255);
    }

    @Test
    void rgbFramesByPixelAndByPlaneGiveTheSameColors() throws Exception {
        int[] colors = { 0xFF0000, 0x00FF00, 0x123456 };
        for (int planar = 0; planar <= 1; planar++) {
            DicomImage image = new DicomImage();
            image.imagePixelData(1, 3, planar, colors);
            BufferedImage rendered = read(image, 0);
            for (int x = 0; x < colors.length; x++) {
                assertThat(rendered.getRGB(x, 0) & 0xFFFFFF).isEqualTo(colors[x]);
            }
        }
    }

    @Test
    void ybrFullAndPaletteColorBecomeRgb() throws Exception {
        DicomImage ybr = new DicomImage();
        ybr.imagePixelData(1, 2, 0, new byte[] { (byte) 128, (byte) 128, (byte) 128, 76, 85, (byte) 255 });
        ybr.set(0x00280004, "YBR_FULL");
        BufferedImage rgb = read(ybr, 0);
        assertThat(rgb.getRGB(0, 0) & 0xFFFFFF).isEqualTo(0x808080);
        assertThat(rgb.getRGB(1, 0) & 0xFFFFFF).isEqualTo(0xFE0000);

        byte[] red = new byte[256];
        byte[] green = new byte[256];
        byte[] blue = new byte[256];
        red[1] = (byte) 200;
        blue[2] = 50;
        DicomImage palette = new DicomImage();
        palette.imagePixelData(1, 3, new byte[] { 0, 1, 2 }, red, green, blue);
        BufferedImage colored = read(palette, 0);
        assertThat(new int[] { colored.getRGB(0, 0), colored.getRGB(1, 0), colored.getRGB(2, 0) })
                .containsExactly(0xFF000000, 0xFFC80000, 0xFF000032);
    }

    @Test
    void overlayBitsAreDrawnWhite() throws Exception {
        DicomImage image = new DicomImage();
        image.imagePixelData(1, 4, 8, 8, 7, new byte[] { 0, 0, 0, 100 });
        image.set(0x00281050, "200");
        image.set(0x00281051, "10");
        image.set(0x60000010, 1);
        image.set(0x60000011, 4);
        image.set(0x60000040, "G");
        image.set(0x60000050, 1, 0);
        image.set(0x60000050, 1, 1);
        image.set(0x60000100, 1);
        image.set(0x60000102, 0);
        image.set(0x60003000, new byte[] { 0b0010, 0 });

        BufferedImage rendered = read(image, 0);
        assertThat(new int[] { gray(rendered, 0), gray(rendered, 1), gray(rendered, 3) }).containsExactly(0, 255, 0);
    }

    @Test
    void presentationStateWindowWinsOverTheImageWindow() throws Exception {
        DicomImage image = new DicomImage();
        image.imagePixelData(1, 2, 8, 8, 7, new byte[] { 50, (byte) 150 });
        image.set(0x00281050, "1000");
        image.set(0x00281051, "10");
        DicomObject voi = new DicomObject();
        voi.set(0x00281050, "100");
        voi.set(0x00281051, "2");
        DicomObject presentationState = new DicomObject();
        presentationState.addSequenceItem(0x00283110, voi);

        BufferedImage rendered = read(new DicomObject[] { image, presentationState }, 0);
        assertThat(new int[] { gray(rendered, 0), gray(rendered, 1) }).containsExactly(0, 255);
    }

    @Test
    void truncatedFrameAndBitsStoredAboveBitsAllocatedFail() throws Exception {
        DicomImage image = grayImage16(12, false, 1, 2, 3, 4);
        image.set(0x00280011, 5);
        assertThatThrownBy(() -> read(image, 0)).isInstanceOf(IOException.class).hasMessageContaining("too short");

        DicomImage tooManyBits = grayImage16(12, false, 1, 2);
        tooManyBits.set(0x00280101, 17);
        assertThatThrownBy(() -> read(tooManyBits, 0)).isInstanceOf(IOException.class)
                .hasMessageContaining("bits stored 17");
    }

    @Test
    void unsupportedTransferSyntaxIsRefusedAtSetInput() throws Exception {
        DicomImage image = grayImage16(12, false, 1, 2);
        DicomObject fileMetaInformation = new DicomObject();
        fileMetaInformation.set(0x00020010, "1.2.840.10008.1.2.4.100");
        image.setFileMetaInformation(fileMetaInformation);
        ImageReader reader = new DicomImageReaderSpi().createReaderInstance(null);
        assertThatThrownBy(() -> reader.setInput(image)).isInstanceOf(IllegalArgumentException.class)
                .hasMessageContaining("unknown transfer syntax");
    }
}
