package com.garberex.dicom.iioplugin;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.codec.Compression;
import com.garberex.dicom.image.DicomImage;

import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageReader;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * Encapsulated frames: RLE, baseline and lossless JPEG made by dcmtk, and the error paths of the
 * decoders.
 */
class CompressedPixelDataTest {

    private static final int W = 16;
    private static final int H = 8;

    @TempDir
    Path dir;

    /** The stored samples of every frame, read as a DicomBufferedImage. */
    static int[][] readFrames(DicomObject dicom, int frames) throws IOException {
        ImageReader reader = new DicomImageReaderSpi().createReaderInstance(null);
        reader.setInput(dicom);
        assertThat(reader.getNumImages(false)).isEqualTo(frames);
        DicomImageReadParam param = new DicomImageReadParam();
        param.setCreateDicomBufferedImage(true);
        int[][] samples = new int[frames][];
        for (int frame = 0; frame < frames; frame++) {
            Raster raster = reader.read(frame, param).getRaster();
            samples[frame] = raster.getSamples(0, 0, raster.getWidth(), raster.getHeight(), 0, (int[]) null);
        }
        return samples;
    }

    /** A smooth 2-frame ramp, 8 or 16 bits allocated (12 stored). */
    static int[][] ramp(int bits) {
        int[][] frames = new int[2][W * H];
        for (int f = 0; f < 2; f++) {
            for (int i = 0; i < W * H; i++) {
                frames[f][i] = bits == 8 ? (i % W) * 12 + (i / W) * 4 + f * 30 : i * 29 + f * 300;
            }
        }
        return frames;
    }

    private File writeWithDcmtk(int bits, int[][] frames) throws Exception {
        byte[] raw = new byte[2 * W * H * (bits / 8)];
        for (int f = 0; f < 2; f++) {
            for (int i = 0; i < W * H; i++) {
                int p = (f * W * H + i) * (bits / 8);
                raw[p] = (byte) frames[f][i];
                if (bits == 16) {
                    raw[p + 1] = (byte) (frames[f][i] >> 8);
                }
            }
        }
        Path rawFile = Files.write(dir.resolve("raw" + bits), raw);
        String dump = "(0002,0010) UI =LittleEndianExplicit\n(0008,0016) UI =SecondaryCaptureImageStorage\n"
                + "(0008,0018) UI [1.2.3." + bits + "]\n(0028,0002) US 1\n(0028,0004) CS [MONOCHROME2]\n"
                + "(0028,0008) IS [2]\n(0028,0010) US " + H + "\n(0028,0011) US " + W + "\n(0028,0100) US " + bits
                + "\n(0028,0101) US " + (bits == 8 ? 8 : 12) + "\n(0028,0102) US " + (bits == 8 ? 7 : 11)
                + "\n(0028,0103) US 0\n(7fe0,0010) " + (bits == 8 ? "OB" : "OW") + " =" + rawFile + "\n";
        Path dumpFile = Files.writeString(dir.resolve("img" + bits + ".dump"), dump);
        File dicom = dir.resolve("img" + bits + ".dcm").toFile();
        run("dump2dcm", dumpFile.toString(), dicom.toString());
        return dicom;
    }

    private File convert(File source, String tool, String... options) throws Exception {
        File target = new File(source.getParent(), source.getName() + "." + tool + String.join("", options));
        String[] command = new String[options.length + 3];
        command[0] = tool;
        System.arraycopy(options, 0, command, 1, options.length);
        command[options.length + 1] = source.toString();
        command[options.length + 2] = target.toString();
        run(command);
        return target;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertThat(process.waitFor()).as(String.join(" ", command) + ": " + output).isZero();
    }

    private static DicomObject readFile(File file) throws Exception {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return new DicomReader().read(in);
        }
    }

    private static boolean dcmtkPresent() {
        return List.of(System.getenv("PATH").split(File.pathSeparator)).stream()
                .anyMatch(p -> new File(p, "dcmcjpeg").canExecute() && new File(p, "dcmcrle").canExecute());
    }

    @Test
    void rleAndLosslessJpegFramesDecodeToTheStoredSamples() throws Exception {
        Assumptions.assumeTrue(dcmtkPresent(), "dcmtk not installed");
        for (int bits : new int[] { 8, 16 }) {
            int[][] frames = ramp(bits);
            File source = writeWithDcmtk(bits, frames);
            for (File encoded : new File[] { convert(source, "dcmcrle"), convert(source, "dcmcjpeg", "+e1"),
                    convert(source, "dcmcjpeg", "+el", "+sv", "6") }) {
                assertThat(readFrames(readFile(encoded), 2)).as(encoded.getName()).isEqualTo(frames);
            }
        }
    }

    @Test
    void baselineJpegFramesDecodeThroughImageIo() throws Exception {
        Assumptions.assumeTrue(dcmtkPresent(), "dcmtk not installed");
        int[][] frames = ramp(8);
        int[][] decoded = readFrames(readFile(convert(writeWithDcmtk(8, frames), "dcmcjpeg", "+eb", "+q", "100")), 2);
        for (int f = 0; f < 2; f++) {
            for (int i = 0; i < W * H; i++) {
                assertThat(decoded[f][i]).as("frame %d sample %d", f, i).isCloseTo(frames[f][i],
                        org.assertj.core.data.Offset.offset(3));
            }
        }
    }

    /** A 16-bit frame compressed in memory with the toolkit's own lossless JPEG encoder. */
    static DicomImage losslessImage(int[] samples) throws Exception {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        DicomImage image = new DicomImage();
        image.imagePixelData(2, samples.length / 2, 16, 16, 15, bytes);
        DicomObject fileMetaInformation = new DicomObject();
        fileMetaInformation.set(0x00020010, "1.2.840.10008.1.2.1");
        image.setFileMetaInformation(fileMetaInformation);
        new Compression(image).compress(8197);
        return image;
    }

    @Test
    void truncatedLosslessFrameFails() throws Exception {
        int[] samples = new int[64];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = i * 997 % 65536;
        }
        samples[1] = 65535;
        DicomImage image = losslessImage(samples);
        assertThat(readFrames(image, 1)[0]).containsExactly(samples);

        byte[] frame = image.getBytes(0x7FE00010, 1);
        image.set(0x7FE00010, Arrays.copyOf(frame, frame.length * 7 / 10), 1);
        assertThatThrownBy(() -> readFrames(image, 1)).isInstanceOf(IOException.class)
                .hasMessageContaining("truncated");
    }

    @Test
    void jpegLsFrameSaysItCannotBeDecoded() throws Exception {
        DicomImage image = losslessImage(new int[] { 1, 2 });
        image.getFileMetaInformation().set(0x00020010, "1.2.840.10008.1.2.4.80");
        assertThatThrownBy(() -> readFrames(image, 1)).isInstanceOf(IOException.class)
                .hasMessageContaining("JPEG-LS");
    }
}
