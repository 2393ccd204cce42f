package com.ellerel.toolkit.jdt.reader;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.DicomImageObjectBuilder;
import com.garberex.dicom.iioplugin.pixel.impl.TwoByteSignedGrayscalePixelReader;
import com.garberex.dicom.iioplugin.pixel.impl.TwoByteUnsignedGrayscalePixelReader;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.decoder.CustomRlePixelDecoder;
import com.ellerel.toolkit.jdt.decoder.OpenCvDispatchingPixelDecoder;
import com.ellerel.toolkit.jdt.model.BytesWithCustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import nu.pattern.OpenCV;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Frames to BufferedImages through the toolkit's custom reader, and the decoder chosen per
 * transfer syntax.
 */
class CustomImageReadingTest {

    private static DicomImageObject imageObject(com.garberex.dicom.DicomObject dicom) {
        return new DicomImageObjectBuilder().buildDicomImageObject(dicom);
    }

    @Test
    void uncompressedFrameGivesRawImageWithRangeAndThumbnail() throws Exception {
        CustomDicomImage image = new CustomDicomImageBuilder(
                TestImages.gray16("1.2.840.10008.1.2.1", 12, false, 0, 100, 4095, 2000)).getCustomDicomImage(0);

        assertThat(image.getRawImage().getWidth()).isEqualTo(4);
        assertThat(image.getMinPixelValue()).isZero();
        assertThat(image.getMaxPixelValue()).isEqualTo(4095);
        assertThat(image.getThumbnail()).isNotNull();
        assertThat(image.getTransferSyntax()).isEqualTo("1.2.840.10008.1.2.1");
        assertThat(image.getPixelReaderClass()).isEqualTo(TwoByteUnsignedGrayscalePixelReader.class);
    }

    @Test
    void signedFrameKeepsNegativeMinimum() throws Exception {
        CustomDicomImage image = new CustomDicomImageBuilder(
                TestImages.gray16("1.2.840.10008.1.2.1", 16, true, -1000 & 0xFFFF, 500)).getCustomDicomImage(0);

        assertThat(image.isSignedData()).isTrue();
        assertThat(image.getMinPixelValue()).isEqualTo(-1000);
        assertThat(image.getMaxPixelValue()).isEqualTo(500);
    }

    @Test
    void jpegFrameIsDecodedByTheOpenCvReader() throws Exception {
        OpenCV.loadLocally();
        BufferedImage gray = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 8; y++) {
                gray.getRaster().setSample(x, y, 0, x * 16);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(gray, "jpeg", jpeg);
        DicomImageObject dicomImageObject = imageObject(TestImages.gray16("1.2.840.10008.1.2.4.50", 8, false, 0));

        try (OpenCvImageReader reader = new OpenCvImageReader(new OpenCvJpegImageReaderSpi(), false)) {
            reader.setInput(new BytesWithCustomDicomImage(jpeg.toByteArray(), dicomImageObject));
            BufferedImage decoded = reader.read(0);

            assertThat(decoded.getWidth()).isEqualTo(16);
            assertThat(decoded.getHeight()).isEqualTo(8);
            assertThat(decoded.getRaster().getSample(15, 4, 0)).isBetween(235, 245);
            assertThat(decoded.getRaster().getSample(0, 4, 0)).isBetween(0, 5);
        }
    }

    @Test
    void notAJpegStreamFailsInTheOpenCvReader() throws Exception {
        OpenCV.loadLocally();
        DicomImageObject dicomImageObject = imageObject(TestImages.gray16("1.2.840.10008.1.2.4.50", 8, false, 0));
        try (OpenCvImageReader reader = new OpenCvImageReader(new OpenCvJpegImageReaderSpi(), false)) {
            reader.setInput(new BytesWithCustomDicomImage(new byte[] {1, 2, 3, 4}, dicomImageObject));
            assertThatThrownBy(() -> reader.read(0)).isInstanceOf(RuntimeException.class);
        }
    }

    @Test
    void decoderIsChosenByTransferSyntax() throws Exception {
        CustomPixelReaderFactory factory = new CustomPixelReaderFactory();

        assertThat(factory.createPixelReader(imageObject(TestImages.gray16("1.2.840.10008.1.2.1", 12, true, 1)), false))
                .isInstanceOf(TwoByteSignedGrayscalePixelReader.class);
        assertThat(factory.createPixelReader(imageObject(TestImages.gray16("1.2.840.10008.1.2.4.50", 8, false, 1)), false))
                .isInstanceOf(OpenCvDispatchingPixelDecoder.class);
        CustomRlePixelDecoder rle = (CustomRlePixelDecoder) factory.createPixelReader(
                imageObject(TestImages.gray16("1.2.840.10008.1.2.5", 12, false, 1)), false);
        assertThat(rle.getPixelReaderClass()).isEqualTo(TwoByteUnsignedGrayscalePixelReader.class);
    }

    @Test
    void setupHandsTheConfigurationToTheToolkit() {
        try {
            JdtConfig.PARSE_UN_AS_ILE = false;
            JdtConfig.USE_JDT_LOOKUP_DDICT = false;
            JdtConfig.setup();
            assertThat(Jdt.isParseUNAsILE()).isFalse();
            assertThat(Jdt.isLookupDDict()).isFalse();
            assertThat(Jdt.isReadFileMetaImplicit()).isTrue();
        } finally {
            JdtConfig.PARSE_UN_AS_ILE = true;
            JdtConfig.USE_JDT_LOOKUP_DDICT = true;
            JdtConfig.setup();
        }
    }

    @Test
    void unsupportedTransferSyntaxIsRejected() throws Exception {
        DicomImageObject mpeg = imageObject(TestImages.gray16("1.2.840.10008.1.2.4.100", 12, false, 1));
        assertThatThrownBy(() -> new CustomPixelReaderFactory().createPixelReader(mpeg, false))
                .isInstanceOf(DicomException.class)
                .hasMessageContaining("unknown transfer syntax");
    }
}
