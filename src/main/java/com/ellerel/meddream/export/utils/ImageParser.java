package com.ellerel.meddream.export.utils;

import com.garberex.dicom.CustomDicomReader;
import com.ellerel.meddream.model.archive.Format;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.reader.CustomDicomImageBuilder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Methods are instance methods, so callers need an instance even though the class holds no state.
 */
public final class ImageParser {

    private static final Logger LOG = LoggerFactory.getLogger(ImageParser.class);

    /**
     * Parse dicom image and save it in given format.
     *
     * @param format            target format for the saved image
     * @param dicomInputStream  dicom image to convert
     * @param tempDirPath       target temp directory for the saved image; if blank,
     *                          default temporary system files folder will be used
     * @return image file
     * @throws Exception if something goes wrong during image parsing or saving
     */
    public Path saveDicomImage(
            final Format format,
            final InputStream dicomInputStream,
            final Path tempDirPath
    ) throws Exception {
        // Only frame 0 is converted; use saveDicomFrames for multi-frame files.
        CustomDicomImage customDicomImage = getCustomDicomImage(dicomInputStream);
        // A null max dimension means the image is written at its original size.
        return createImageFromDicom(format.getString(), customDicomImage, tempDirPath, null);
    }

    /**
     * Parse dicom image and save it in given format.
     *
     * @param format            target format for the saved image
     * @param dicomInputStream  dicom image to convert
     * @param tempDirPath       target temp directory for the saved image; if blank,
     *                          default temporary system files folder will be used
     * @param maxImageDimension maximum target image dimension; when null value is used, image will not be resized
     * @return image file
     * @throws Exception if something goes wrong during image parsing or saving
     */
    public Path saveDicomImage(
            final Format format,
            final InputStream dicomInputStream,
            final Path tempDirPath,
            final Integer maxImageDimension
    ) throws Exception {
        CustomDicomImage customDicomImage = getCustomDicomImage(dicomInputStream);
        return createImageFromDicom(format.getString(), customDicomImage, tempDirPath, maxImageDimension);
    }

    /**
     * Parse dicom files with many frames and save each frame as an individual image file.
     *
     * @param format            target format for the saved image
     * @param dicomInputStream  dicom image to convert
     * @param tempDirPath       target temp directory for the saved image; if blank,
     *                          default temporary system files folder will be used
     * @param maxImageDimension maximum target image dimension; when null value is used, image will not be resized
     * @param frameCount        @{@link Integer} number of frames
     * @return list of image files
     * @throws Exception if something goes wrong during image parsing or saving
     */
    public List<Path> saveDicomFrames(
            final Format format,
            final InputStream dicomInputStream,
            final Path tempDirPath,
            final Integer maxImageDimension,
            final Integer frameCount
    ) throws Exception {
        CustomDicomReader customDicomReader = new CustomDicomReader();
        // The stream is parsed once, and every frame is built from this single object.
        CustomDicomObject customDicomObject = customDicomReader.customRead(dicomInputStream, true);
        CustomDicomImageBuilder customDicomImageBuilder = new CustomDicomImageBuilder(customDicomObject.getDicomObject());
        List<Path> frames = new ArrayList<>();
        // frameCount is unboxed, so it must not be null. Frames 0 to frameCount-1 are each written
        // to their own temp file, and the count is not checked against the frames the file
        // actually has.
        for (int i = 0; i < frameCount; i++) {
            frames.add(
                createImageFromDicom(
                    format.getString(),
                    customDicomImageBuilder.getCustomDicomImage(i, CustomDicomImage.CreationOptions.ONLY_THUMBNAIL),
                    tempDirPath,
                    maxImageDimension
                )
            );
        }
        return frames;
    }

    /**
     * Create {@link CustomDicomImage} objects from dicom image stream.
     *
     * @param dicomInputStream  input stream of dicom image
     * @return {@link CustomDicomImage}
     * @throws Exception if something goes wrong during parsing
     */
    private CustomDicomImage getCustomDicomImage(
            final InputStream dicomInputStream
    ) throws Exception {
        CustomDicomReader customDicomReader = new CustomDicomReader();
        CustomDicomObject customDicomObject = customDicomReader.customRead(dicomInputStream, true);
        CustomDicomImageBuilder customDicomImageBuilder = new CustomDicomImageBuilder(customDicomObject.getDicomObject());
        // Only the thumbnail of the first frame is built, and only that thumbnail is written
        // later.
        return customDicomImageBuilder.getCustomDicomImage(0, CustomDicomImage.CreationOptions.ONLY_THUMBNAIL);
    }

    /**
     * Create image from {@link CustomDicomImage}.
     * When Exception occurs during conversion to required format, the image will be created to temporary jpg and
     * then converted to required format.
     *
     * @param format              target format for the saved image
     * @param customDicomImage    {@link CustomDicomImage} object
     * @param tempDirPath         target temp directory for the saved image; if blank,
     *                            default temporary system files folder will be used
     * @param maxImageDimension   maximum target image height/width; when null, image will not be resized
     * @return image file
     * @throws IOException if something goes wrong during parsing or file saving
     */
    private Path createImageFromDicom(
        final String format,
        final CustomDicomImage customDicomImage,
        final Path tempDirPath,
        final Integer maxImageDimension
    ) throws IOException {
        Path pathToFileDir;
        // tempDirPath itself must not be null. A blank path creates a fresh system temp directory
        // with prefix "image" on every call.
        if (!StringUtils.isBlank(tempDirPath.toString())) {
            // This is a no-op when the directory already exists.
            Files.createDirectories(tempDirPath);
            pathToFileDir = tempDirPath;
        } else {
            pathToFileDir = Files.createTempDirectory("image");
        }
        // The file always gets a .tmp suffix whatever the format, so callers must not rely on the
        // extension.
        File parsedImage = Files.createTempFile(pathToFileDir, "parsedImage", ".tmp").toFile();
        try {
            ImageWriter imageWriter = null;
            try (FileImageOutputStream outputStream = new FileImageOutputStream(parsedImage)){
                // The format string is looked up as a file suffix. With no matching writer, next()
                // throws and control goes to the jpg fallback below.
                imageWriter = ImageIO.getImageWritersBySuffix(format).next();
                ImageWriteParam imageWriteParam = imageWriter.getDefaultWriteParam();
                // Explicit mode must be set before a compression type or quality is accepted.
                // Writers without compression support throw here, which also leads to the
                // fallback.
                imageWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                if (Format.TIFF.getString().equals(format)) {
                    // TIFF needs a compression type in explicit mode; LZW is lossless.
                    imageWriteParam.setCompressionType("LZW");
                }
                if (Format.JPEG.getString().equals(format) || Format.TIFF.getString().equals(format)) {
                    // 1.0 asks for the highest quality the writer offers.
                    imageWriteParam.setCompressionQuality(1.0f);
                }
                imageWriter.setOutput(outputStream);
                imageWriter.write(
                    null,
                    new IIOImage(
                        resizeImage(customDicomImage.getThumbnail(), customDicomImage, maxImageDimension),
                        null,
                        null
                    ),
                    imageWriteParam
                );
            } finally {
                // The writer is released even when writing fails.
                if (imageWriter != null) {
                    imageWriter.dispose();
                }
            }
        } catch (Exception e) {
            // The fallback writes into the same parsedImage file, so the returned path is the same
            // as on success.
            LOG.error("Could not create {} format image. Retrying using intermediary jpg.", format, e);
            File jpeg = Files.createTempFile(pathToFileDir,"parsedJpeg", ".tmp").toFile();
            try (FileOutputStream outputStream = new FileOutputStream(jpeg)) {
                // The fallback writes the thumbnail unresized, so maxImageDimension is not applied
                // on this path.
                ImageIO.write(customDicomImage.getThumbnail(), "JPG", outputStream);
            }
            // The failure is not caught here, so an error in the fallback propagates to the
            // caller.
            createImageUsingJpeg(jpeg, parsedImage, format);
            try {
                // A failed delete is only logged and leaves the intermediate jpg in pathToFileDir.
                Files.delete(jpeg.toPath());
            } catch (IOException ex) {
                LOG.error("Could not delete temporary image file {}", jpeg, ex);
            }
        } finally {
            // Image data and thumbnail are released on every path, so customDicomImage cannot be
            // rendered again after this call.
            customDicomImage.releaseImageData();
            customDicomImage.releaseThumbnail();
        }
        return parsedImage.toPath();
    }

    /**
     * Create image in given format from jpeg.
     *
     * @param jpegFile  source jpeg file
     * @param result    file where created image will be placed
     * @param format    image format
     * @throws IOException     If an input or output exception occurred
     */
    private void createImageUsingJpeg(File jpegFile, File result, String format) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(jpegFile)) {
            // Here the writer is looked up by format name rather than suffix. With no writer,
            // next() throws NoSuchElementException out of the fallback.
            ImageWriter imageWriter = ImageIO.getImageWritersByFormatName(format).next();
            BufferedImage bufferedImage = ImageIO.read(fileInputStream);
            try (ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream(result)) {
                imageWriter.setOutput(imageOutputStream);
                imageWriter.write(new IIOImage(bufferedImage, null, null));
                imageOutputStream.flush();
            } finally {
                imageWriter.dispose();
            }
        }
    }

    /**
     * Resize (deform) image preserving the original aspect ratio.
     *
     * @param image               image to be resized
     * @param customDicomImage    custom dicom image object
     * @param maxImageDimension   Maximum target dimension for either width or height. When null, image is returned
     *                            back unchanged.
     * @return resized image
     */
    private BufferedImage resizeImage(
        final BufferedImage image,
        final CustomDicomImage customDicomImage,
        final Integer maxImageDimension
    ) {
        // Null means no resizing at all, and the same image object is returned.
        if (maxImageDimension == null) {
            return image;
        }
        int width, height;
        Image resizedImage;

        // Orientation is decided from the DICOM columns and rows, not from the thumbnail size. The
        // longer side is scaled to the max and -1 keeps the aspect ratio. For example, 512x256
        // with a max of 128 gives 128x64. Smaller images are enlarged the same way.
        if (customDicomImage.getColumns() > customDicomImage.getRows()) {
            resizedImage = image.getScaledInstance(maxImageDimension, -1, Image.SCALE_SMOOTH);
            width = maxImageDimension;
            height = resizedImage.getHeight(null);
        } else if (customDicomImage.getColumns() < customDicomImage.getRows()) {
            resizedImage = image.getScaledInstance(-1, maxImageDimension, Image.SCALE_SMOOTH);
            width = resizedImage.getWidth(null);
            height = maxImageDimension;
        } else {
            // Square input is scaled to exactly max by max.
            resizedImage = image.getScaledInstance(maxImageDimension, maxImageDimension, Image.SCALE_SMOOTH);
            width = maxImageDimension;
            height = maxImageDimension;
        }
        // The target keeps the source image type, so pixel layout matches the unresized case.
        BufferedImage scaledImage = new BufferedImage(width, height, image.getType());
        Graphics2D g2d = scaledImage.createGraphics();
        try {
            g2d.drawImage(resizedImage, 0, 0, width, height, null);
            return scaledImage;
        } finally {
            // The graphics context is released after drawing, including when drawImage throws.
            g2d.dispose();
        }
    }
}
