package com.garberex.codec.jpeg;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.codec.Compression;
import com.garberex.dicom.image.DicomImage;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class Jpeg14DecoderTest {

    private static final int W = 19;
    private static final int H = 7;

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        new Random(length).nextBytes(bytes);
        return bytes;
    }

    @Test
    void encodedFramesDecodeToTheSamePixels() throws IOException {
        byte[] gray8 = randomBytes(W * H);
        assertThat(new Jpeg14Decoder().decode(new Jpeg14Encoder().encode8bitGrayscale(gray8, W, H))).isEqualTo(gray8);

        byte[] gray16 = randomBytes(2 * W * H);
        assertThat(new Jpeg14Decoder().decode(new Jpeg14Encoder().encode16bitGrayscale(gray16, W, H)))
                .isEqualTo(gray16);

        byte[] red = randomBytes(W * H);
        byte[] green = randomBytes(W * H + 1);
        byte[] blue = randomBytes(W * H + 2);
        byte[] rgb = new Jpeg14Decoder().decode(new Jpeg14Encoder().encode24bitColor(red, green, blue, W, H));
        for (int i = 0; i < W * H; i++) {
            assertThat(new byte[] { rgb[3 * i], rgb[3 * i + 1], rgb[3 * i + 2] })
                    .containsExactly(red[i], green[i], blue[i]);
        }
    }

    @Test
    void compressedDataSetDecompressesToTheOriginalPixelData() throws Exception {
        byte[] pixels = randomBytes(2 * W * H);
        DicomImage image = new DicomImage();
        image.imagePixelData(H, W, 16, 16, 15, pixels.clone());
        DicomObject fileMetaInformation = new DicomObject();
        fileMetaInformation.set(0x00020010, "1.2.840.10008.1.2.1");
        image.setFileMetaInformation(fileMetaInformation);

        Compression compression = new Compression(image);
        compression.compress(8197);
        assertThat(fileMetaInformation.getString(0x00020010, 0)).isEqualTo("1.2.840.10008.1.2.4.70");
        compression.decompress();
        assertThat((byte[]) image.get(0x7FE00010)).isEqualTo(pixels);
    }

    @Test
    void multiFrameRgbDataSetIsCompressed() throws Exception {
        byte[] pixels = randomBytes(2 * 3 * W * H);
        DicomImage image = new DicomImage();
        image.imagePixelData(H, W, 8, 8, 7, pixels.clone());
        image.set(0x00280002, 3);
        image.set(0x00280004, "RGB");
        image.set(0x00280006, 0);
        image.set(0x00280008, "2");
        DicomObject fileMetaInformation = new DicomObject();
        fileMetaInformation.set(0x00020010, "1.2.840.10008.1.2.1");
        image.setFileMetaInformation(fileMetaInformation);

        Compression compression = new Compression(image);
        compression.compress(8197);
        compression.decompress();
        assertThat((byte[]) image.get(0x7FE00010)).isEqualTo(pixels);
    }

    @Test
    void truncatedAndNonLosslessStreamsAreRejected() throws IOException {
        byte[] encoded = new Jpeg14Encoder().encode8bitGrayscale(randomBytes(W * H), W, H);
        assertThatThrownBy(() -> new Jpeg14Decoder().decode(Arrays.copyOf(encoded, encoded.length - 40)))
                .isInstanceOf(IOException.class).hasMessageContaining("truncated");

        byte[] baseline = encoded.clone();
        baseline[3] = (byte) 0xC0; // SOF3 turned into SOF0
        assertThatThrownBy(() -> new Jpeg14Decoder().decode(baseline)).isInstanceOf(IOException.class)
                .hasMessageContaining("only lossless process 14");
    }

    @Test
    void startMarkerOfJpeg2000IsSoc() {
        assertThat(JpegMarker.startMarker(0x2021)).isEqualTo(0x4F);
        assertThat(JpegMarker.startMarker(0x2005)).isEqualTo(0xD8);
    }
}
