/*
 * Holds one decoded DICOM frame with the identifiers, pixel metadata, images, sample range and
 * checksum needed to serve it, and is filled in only through the nested Builder. The builder's
 * plain setters copy metadata, then one of two decoding paths fills the images:
 * withJdtImplementation renders through a CustomImageReader and the plugin's buffered image
 * factory, while withDcm4cheImplementation decompresses the frame bytes with a dcm4che-based
 * reader. Both paths ask shouldCreateThumbnail, so creation options, modality, SOP class and
 * instance number must be set before them; the dcm4che path also needs withDicomMetaData and
 * bitsStored first. The static helpers derive minimum, maximum and CRC32 values from a Raster
 * according to its buffer type.
 */
package com.ellerel.toolkit.jdt.model;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.data.VoiLUT;
import com.garberex.dicom.iioplugin.DicomBufferedImage;
import com.garberex.dicom.iioplugin.DicomBufferedImageFactory;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.DicomImageReadParam;
import com.garberex.dicom.iioplugin.image.DicomImageObject;
import com.garberex.dicom.iioplugin.image.DicomImageObjectBuilder;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.transform.impl.VoiLutLookupTransformation;
import com.ellerel.toolkit.dcm4che.CustomDicomImageReader;
import com.ellerel.toolkit.dcm4che.Dcm4cheHelper;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.decoder.CustomPixelDecoder;
import com.ellerel.toolkit.jdt.decoder.OpenCvDispatchingPixelDecoder;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.reader.CustomDicomImageBuilder;
import com.ellerel.toolkit.jdt.reader.CustomImageReader;
import com.ellerel.toolkit.jdt.tag.TagUtils;
import com.ellerel.toolkit.jdt.utils.FrameUtils;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.function.IntConsumer;
import java.util.zip.CRC32;

import javax.imageio.stream.MemoryCacheImageInputStream;

import lombok.Getter;

import org.dcm4che3.image.BufferedImageUtils;
import org.dcm4che3.image.ICCProfile;
import org.dcm4che3.image.PhotometricInterpretation;
import org.dcm4che3.imageio.codec.ImageDescriptor;
import org.dcm4che3.imageio.plugins.dcm.DicomImageReaderSpi;
import org.dcm4che3.imageio.plugins.dcm.DicomMetaData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates a getter for each field, naming primitive boolean getters with an "is" prefix,
 * which is why getOverlaysRendered is written out below.
 */
@Getter
public final class CustomDicomImage {
    private static final Logger LOG = LoggerFactory.getLogger(CustomDicomImage.class);

    private String transferSyntax;
    private String studyUid;
    private String seriesUid;
    private String instanceUid;
    private Integer samplesPerPixel;
    private String photometricInterpretation;
    /**
     * Compared with TWOS_COMPLEMENT in isSignedData, which selects the signed or unsigned branch
     * of the min/max and CRC helpers.
     */
    private PixelRepresentation pixelRepresentation;
    private Integer bitsAllocated;
    private Integer bitsStored;
    /**
     * On the JDT path an OpenCvDispatchingPixelDecoder's own range overwrites the one read from
     * the rendered image; on the dcm4che path the range comes from getMinMaxValues.
     */
    private Integer minPixelValue;
    private Integer maxPixelValue;
    /**
     * Stays null when JdtConfig.CRC_CALCULATION is off, when the raster buffer is not byte, short
     * or unsigned short, and in the thumbnail-only and HTJ2K branches.
     */
    private Integer crcValue;
    /**
     * On the JDT path this is a DicomBufferedImage, which the builder casts to read its range; on
     * the dcm4che path it is a plain BufferedImage.
     */
    private BufferedImage rawImage;
    private BufferedImage thumbnail;
    private int frameId;
    private Integer rows;
    private Integer columns;
    /**
     * Set only by the JDT path: the class a CustomPixelDecoder reports, otherwise the pixel
     * reader's own class.
     */
    private Class<?> pixelReaderClass;
    /**
     * Defaults keep these non-null: shouldCreateThumbnail looks modality up in a set and compares
     * instanceNumber with 1, so an unset number of 0 never passes that test.
     */
    private String modality = "";
    private Integer instanceNumber = 0;
    private DicomMetaData dicomMetaData;
    private String sopClassUid;
    /**
     * Read by shouldCreateThumbnail and by both decoding paths, which return right after the
     * thumbnail when it is ONLY_THUMBNAIL.
     */
    private CreationOptions creationOptions = CreationOptions.DEFAULT;
    private boolean overlaysRendered = false;
    /**
     * Starts true and is set to false only when withDcm4cheImplementation reaches its last
     * statement.
     */
    private boolean jdtImplementation = true;
    /**
     * Filled only by the dcm4che HTJ2K branch, with the same frame bytes the other branches hand
     * to the decompressor; that branch sets no raw image, range or CRC.
     */
    private byte[] htj2kPixels;

    /**
     * DEFAULT leaves the thumbnail decision to the frame number and JdtConfig; the other two
     * always make a thumbnail, and ONLY_THUMBNAIL then skips the raw image.
     */
    public enum CreationOptions {
        DEFAULT,
        ONLY_THUMBNAIL,
        THUMBNAIL_AND_PIXELS
    }

    /**
     * Private so instances come only from Builder, which writes the fields directly.
     */
    private CustomDicomImage() {
    }

    /**
     * Drops the pixel buffers so they can be garbage-collected, while identifiers, range, CRC and
     * metadata stay readable.
     */
    public void releaseImageData() {
        releaseRawImage();
        releaseThumbnail();

        htj2kPixels = null;
    }

    public void releaseRawImage() {
        rawImage = null;
    }

    public void releaseThumbnail() {
        thumbnail = null;
    }

    /**
     * A null representation counts as unsigned.
     */
    public boolean isSignedData() {
        return PixelRepresentation.TWOS_COMPLEMENT == pixelRepresentation;
    }

    public boolean getOverlaysRendered() {
        return overlaysRendered;
    }

    /**
     * Every with-method writes into the single instance made here and build returns that same
     * object, so calls made after build still change it.
     */
    public static class Builder {
        private final CustomDicomImage customDicomImage;
        /**
         * Makes the dcm4che metadata in withDicomMetaData and adjusts the photometric
         * interpretation on the dcm4che path.
         */
        private final Dcm4cheHelper dcm4cheHelper = new Dcm4cheHelper();

        public Builder() {
            customDicomImage = new CustomDicomImage();
        }

        public Builder withTransferSyntax(String transferSyntax) {
            customDicomImage.transferSyntax = transferSyntax;
            return this;
        }

        public Builder withStudyUid(String studyUid) {
            // trim means a null UID throws NullPointerException here; the same holds for the
            // series and instance UIDs.
            customDicomImage.studyUid = studyUid.trim();
            return this;
        }

        public Builder withSeriesUid(String seriesUid) {
            customDicomImage.seriesUid = seriesUid.trim();
            return this;
        }

        public Builder withInstanceUid(String instanceUid) {
            customDicomImage.instanceUid = instanceUid.trim();
            return this;
        }

        public Builder withSamplesPerPixel(Integer samplesPerPixel) {
            customDicomImage.samplesPerPixel = samplesPerPixel;
            return this;
        }

        public Builder withPhotometricInterpretation(String photometricInterpretation) {
            customDicomImage.photometricInterpretation = photometricInterpretation;
            return this;
        }

        public Builder withPixelRepresentation(PixelRepresentation pixelRepresentation) {
            customDicomImage.pixelRepresentation = pixelRepresentation;
            return this;
        }

        public Builder withBitsAllocated(Integer bitsAllocated) {
            customDicomImage.bitsAllocated = bitsAllocated;
            return this;
        }

        public Builder withBitsStored(Integer bitsStored) {
            customDicomImage.bitsStored = bitsStored;
            return this;
        }

        public Builder withMinPixelValue(Integer minPixelValue) {
            customDicomImage.minPixelValue = minPixelValue;
            return this;
        }

        public Builder withMaxPixelValue(Integer maxPixelValue) {
            customDicomImage.maxPixelValue = maxPixelValue;
            return this;
        }

        public Builder withFrameId(Integer frameId) {
            customDicomImage.frameId = frameId;
            return this;
        }

        public Builder withThumbnail(BufferedImage thumbnail) {
            customDicomImage.thumbnail = thumbnail;
            return this;
        }

        public Builder withModality(String modality) {
            customDicomImage.modality = modality;
            return this;
        }

        public Builder withSopClassUid(String sopClassUid) {
            customDicomImage.sopClassUid = sopClassUid;
            return this;
        }

        public Builder withInstanceNumber(Integer instanceNumber) {
            customDicomImage.instanceNumber = instanceNumber;
            return this;
        }

        public Builder withCreationOptions(CreationOptions creationOptions) {
            customDicomImage.creationOptions = creationOptions;
            return this;
        }

        public Builder withOverlaysRendered(boolean wasRendered) {
            customDicomImage.overlaysRendered = wasRendered;
            return this;
        }

        /**
         * Overload with no VOI LUT selection and overlays applied.
         */
        public Builder withJdtImplementation(CustomImageReader customImageReader, int frameId, Double windowCenter,
                                             Double windowWidth, Double rescaleSlope, Double rescaleIntercept)
                throws DicomImageException, DicomException {
            return withJdtImplementation(customImageReader, frameId, windowCenter, windowWidth,
                    rescaleSlope, rescaleIntercept, null, true);
        }

        public Builder withJdtImplementation(CustomImageReader customImageReader, int frameId, Double windowCenter,
                                             Double windowWidth, Double rescaleSlope, Double rescaleIntercept,
                                             Integer voiLutIndex, boolean applyOverlays)
                throws DicomImageException, DicomException {
            try {
                LOG.debug("Use JDT implementation with frameId: {}, windowCenter: {}, windowWidth: {}, rescaleSlope: {}, " +
                                "rescaleIntercept: {}, voiLutIndex: {}",
                        frameId, windowCenter, windowWidth, rescaleSlope, rescaleIntercept, voiLutIndex);
                // One parameter object serves both the thumbnail and the raw rendering, so each
                // pass sets all three flags itself before reading.
                DicomImageReadParam param = CustomDicomImageBuilder.getDicomImageReadParam();
                if (shouldCreateThumbnail(frameId)) {
                    param.setAutoWindowLevel(true);
                    param.setCreateDicomBufferedImage(false);
                    param.setOverlaysOnDicomBufferedImage(applyOverlays);

                    RenderableImage thumbnailRenderableImage = customImageReader.getThumbnailRenderableImage(frameId,
                            windowCenter, windowWidth, rescaleSlope, rescaleIntercept, param);

                    // Replaces the thumbnail's VOI transformation with the chosen VOI LUT sequence
                    // item when voiLutIndex names an existing one; a DicomException is only logged
                    // and the thumbnail keeps the transformation it had.
                    DicomImageObject dicomImageObject = customImageReader.getDicomImageObject();
                    selectVoiLUTIndex(dicomImageObject.getImage(), voiLutIndex,
                            index -> {
                                try {
                                    thumbnailRenderableImage.setVoiLutTransformation(new VoiLutLookupTransformation(
                                            new VoiLUT(dicomImageObject.getImage().getSequenceItem(0x00283010, index),
                                            dicomImageObject.getPixelRepresentation())));
                                } catch (DicomException e) {
                                    LOG.error("Failed to set Voi Lut Transformation", e);
                                }
                            });

                    customDicomImage.thumbnail = DicomBufferedImageFactory.createDicomBufferedImage(thumbnailRenderableImage, param);

                    // The early return still runs the finally block, so the reader is disposed
                    // here too.
                    if (customDicomImage.creationOptions == CreationOptions.ONLY_THUMBNAIL) {
                        return this;
                    }
                }

                // Raw pass: no automatic windowing, and a DicomBufferedImage is requested so the
                // cast below holds.
                param.setAutoWindowLevel(false);
                param.setCreateDicomBufferedImage(true);
                param.setOverlaysOnDicomBufferedImage(applyOverlays);

                RenderableImage rawRenderableImage =
                        customImageReader.getRenderableImage(frameId, windowCenter, rescaleSlope, rescaleIntercept,
                                windowWidth, param);

                // True only when at least one overlay transformation is attached; a null or empty
                // array leaves it false.
                customDicomImage.overlaysRendered = rawRenderableImage.getOverlayTransformations() != null
                        && rawRenderableImage.getOverlayTransformations().length != 0;

                // Removing the modality LUT transformation keeps it out of the raw image built
                // from this rendering.
                rawRenderableImage.setModalityLutTransformation(null);
                customDicomImage.rawImage = DicomBufferedImageFactory.createDicomBufferedImage(rawRenderableImage, param);

                if (customImageReader.getPixelReader() instanceof CustomPixelDecoder customPixelDecoder) {
                    customDicomImage.pixelReaderClass = customPixelDecoder.getPixelReaderClass();
                } else {
                    customDicomImage.pixelReaderClass = customImageReader.getPixelReader().getClass();
                }

                DicomBufferedImage rawImage = (DicomBufferedImage) customDicomImage.rawImage;
                customDicomImage.minPixelValue = rawImage.getMinimumPixelValue();
                customDicomImage.maxPixelValue = rawImage.getMaximumPixelValue();

                // This decoder supplies its own range and CRC; any other reader gets a CRC
                // computed from the rendered raster.
                if (customImageReader.getPixelReader() instanceof OpenCvDispatchingPixelDecoder openCvDispatchingPixelDecoder) {
                    customDicomImage.minPixelValue = openCvDispatchingPixelDecoder.getMinValue();
                    customDicomImage.maxPixelValue = openCvDispatchingPixelDecoder.getMaxValue();
                    customDicomImage.crcValue = openCvDispatchingPixelDecoder.getCrcValue();
                } else {
                    customDicomImage.crcValue = getCrcValue(rawImage.getData(), customDicomImage.isSignedData());
                }

                // Only logs; a missing CRC does not stop the build.
                if (JdtConfig.CRC_CALCULATION) {
                    if (customDicomImage.crcValue == null && LOG.isErrorEnabled()) {
                        LOG.error("CRC not calculated for {}",
                                TagUtils.getUidsForLog(customImageReader.getDicomImageObject().getImage()));
                    }
                }

                return this;
            } finally {
                // Runs on every exit, including the ONLY_THUMBNAIL return and exceptions, so the
                // reader cannot be used again after this call.
                customImageReader.dispose();
            }
        }

        /**
         * 0x00283010 is the DICOM VOI LUT Sequence; the consumer runs only for a non-null,
         * non-negative index below the item count. With two items, index 1 is passed on while 2 or
         * -1 is ignored and the default windowing stays.
         */
        public void selectVoiLUTIndex(DicomObject obj, Integer voiLutIndex, IntConsumer consumer) {
            if (voiLutIndex != null && voiLutIndex > -1 && obj.get(0x00283010) != null) {
                int count = obj.getSize(0x00283010);
                if (count > 0 && count >= voiLutIndex + 1) {
                    consumer.accept(voiLutIndex);
                }
            }
        }

        public Builder withDcm4cheImplementation(DicomObject dicomObject, int frameId,
                                                 Double windowCenter, Double windowWidth)
                throws IOException, DicomImageException, DicomException {
            // Overload with no VOI LUT selection and overlays applied.
            return withDcm4cheImplementation(dicomObject, frameId, windowCenter, windowWidth, null, true);
        }

        /**
         * Preconditions: withDicomMetaData and withBitsStored must have been called, as their
         * values are read below; creation options, transfer syntax and SOP class steer the
         * branches.
         */
        public Builder withDcm4cheImplementation(DicomObject dicomObject, int frameId,
                                                 Double windowCenter, Double windowWidth, Integer voiLutIndex,
                                                 boolean applyOverlays)
                throws IOException, DicomImageException, DicomException {
            LOG.debug("Use Dcm4che implementation with frameId: {}, windowCenter: {}, windowWidth: {}, voiLutIndex: {}",
                    frameId, windowCenter, windowWidth, voiLutIndex);

            ICCProfile.Option iccProfile = ICCProfile.Option.none;

            DicomImageObjectBuilder dicomImageObjectBuilder = new DicomImageObjectBuilder();
            DicomImageObject dicomImageObject = dicomImageObjectBuilder.buildDicomImageObject(dicomObject);

            // The bytes of this frame feed each decompression below and are kept as they are in
            // the HTJ2K branch.
            PixelData pixelData = dicomImageObject.getPixels(false, false, false, frameId);

            // Reads dicomMetaData, as do setupDecompression and the ImageDescriptor below; without
            // withDicomMetaData these receive null.
            dcm4cheHelper.adjustPhotometricInterp(customDicomImage.dicomMetaData, pixelData);

            try (CustomDicomImageReader reader = new CustomDicomImageReader(new DicomImageReaderSpi())) {
                org.dcm4che3.imageio.plugins.dcm.DicomImageReadParam readParam = ((org.dcm4che3.imageio.plugins.dcm.DicomImageReadParam) reader.getDefaultReadParam());

                if (windowCenter != null) {
                    readParam.setWindowCenter(windowCenter.floatValue());
                }
                if (windowWidth != null) {
                    readParam.setWindowWidth(windowWidth.floatValue());
                }
                // Overlays are drawn at the highest stored value: bitsStored 12 gives 2^12 - 1 =
                // 4095; a null bitsStored throws NullPointerException on unboxing.
                readParam.setOverlayGrayscaleValue((int) Math.pow(2, customDicomImage.bitsStored) - 1);

                // Choosing a VOI LUT item turns off the window preference so the reader uses that
                // item instead of window center and width.
                selectVoiLUTIndex(dicomObject, voiLutIndex, index -> {
                    readParam.setPreferWindow(false);
                    readParam.setVOILUTIndex(index);
                });

                reader.setupDecompression(customDicomImage.dicomMetaData);
                ImageDescriptor imageDescriptor = new ImageDescriptor((customDicomImage.dicomMetaData).getAttributes());

                // Each decompression opens a new stream over the same bytes, because
                // try-with-resources closes the stream after one read.
                if (shouldCreateThumbnail(frameId)) {
                    BufferedImage bufferedImage;
                    try (MemoryCacheImageInputStream imageInputStream =
                                 new BytesWithImageImageDescriptorImpl(pixelData.getPixelBytes(), imageDescriptor)) {
                        bufferedImage = reader.decompress(readParam, imageInputStream);
                    }
                    customDicomImage.thumbnail = iccProfile.adjust(reader.applyTransformations(frameId, readParam, bufferedImage, false,
                            applyOverlays));

                    if (customDicomImage.creationOptions == CreationOptions.ONLY_THUMBNAIL) {
                        return this;
                    }
                }

                // Every raw branch below decodes without automatic windowing.
                readParam.setAutoWindowing(false);

                // JPEG branch: the CRC covers the decompressed samples before transformations, and
                // no range is stored.
                if (RawPixelsUtils.shouldReturnJpeg(customDicomImage)) {
                    BufferedImage bufferedImage;
                    try (MemoryCacheImageInputStream imageInputStream =
                                 new BytesWithImageImageDescriptorImpl(pixelData.getPixelBytes(), imageDescriptor)) {
                        bufferedImage = reader.decompress(readParam, imageInputStream);
                        customDicomImage.crcValue = getCrcValue(bufferedImage.getData(), customDicomImage.isSignedData());
                    }
                    customDicomImage.rawImage = iccProfile.adjust(reader.applyTransformations(frameId, readParam,
                            bufferedImage, true, applyOverlays));
                } else if (RawPixelsUtils.shouldReturnHtj2kPixels(customDicomImage.transferSyntax, customDicomImage.sopClassUid)) {
                    customDicomImage.htj2kPixels = pixelData.getPixelBytes();
                } else {
                    BufferedImage bufferedImage;
                    try (MemoryCacheImageInputStream imageInputStream =
                                 new BytesWithImageImageDescriptorImpl(pixelData.getPixelBytes(), imageDescriptor)) {
                        bufferedImage = reader.decompress(readParam, imageInputStream);
                    }

                    // The swap helper casts both buffers to DataBufferByte, so this relies on RGB
                    // output being byte data.
                    if (reader.pmiAfterDecompression == PhotometricInterpretation.RGB) {
                        bufferedImage = convertBGRtoRGBifNeed(bufferedImage);
                    }

                    // Overlays are never drawn into this raw image: false stands where the other
                    // calls pass applyOverlays.
                    bufferedImage = reader.applyTransformations(frameId, readParam, bufferedImage, true, false);

                    customDicomImage.rawImage = iccProfile.adjust(bufferedImage);
                    // Range and CRC come from this local image; the LUT step below may swap
                    // rawImage but not this variable, and only when the range is unchanged.
                    int[] minMaxValues = getMinMaxValues(bufferedImage.getData(), customDicomImage.isSignedData());

                    applyDcm4cheeLutMagicOnRaw(reader, iccProfile, readParam, bufferedImage, minMaxValues);

                    customDicomImage.minPixelValue = minMaxValues[0];
                    customDicomImage.maxPixelValue = minMaxValues[1];
                    customDicomImage.crcValue = getCrcValue(bufferedImage.getData(), customDicomImage.isSignedData());

                    if (JdtConfig.CRC_CALCULATION) {
                        if (customDicomImage.crcValue == null && LOG.isErrorEnabled()) {
                            LOG.error("CRC not calculated for {}", TagUtils.getUidsForLog(dicomImageObject.getImage()));
                        }
                    }
                }
            }

            customDicomImage.jdtImplementation = false;
            return this;
        }

        /*
         * Applies the reader's LUT on the raw pixels when the reader asks for it and the minimum
         * value is 0; the result replaces the raw image only if its min/max range stays the same.
         */
        private void applyDcm4cheeLutMagicOnRaw(CustomDicomImageReader reader, ICCProfile.Option iccProfile,
                                                org.dcm4che3.imageio.plugins.dcm.DicomImageReadParam readParam,
                                                BufferedImage bufferedImage, int[] minMaxValues) {
            // The LUT output is scanned as signed data whatever isSignedData says; with a raw
            // range of 0 to 4095 it replaces the raw image only if its range is also 0 to 4095.
            if (JdtConfig.APPLY_DCM4HE_LUT_MAGIC_ON_RAW && reader.shouldApplyLutOnRaw() && minMaxValues[0] == 0) {
                WritableRaster writableRaster = reader.applyMagicLUT(bufferedImage.getData(), 0, readParam,
                        bufferedImage.getSampleModel(), customDicomImage.bitsStored);

                if (writableRaster != null) {
                    int[] minMaxValuesWithLut = getMinMaxValues(writableRaster, true);

                    if (minMaxValues[0] == minMaxValuesWithLut[0] && minMaxValues[1] == minMaxValuesWithLut[1]) {
                        // The new image keeps the source color model around the LUT raster;
                        // reassigning the parameter does not reach the caller's variable.
                        bufferedImage =
                                new BufferedImage(bufferedImage.getColorModel(), writableRaster, false, null);
                        customDicomImage.rawImage = iccProfile.adjust(bufferedImage);
                    }
                }
            }
        }

        /**
         * Converts only 3-component byte images whose photometric interpretation starts with YBR_;
         * a null photometricInterpretation throws NullPointerException.
         */
        private BufferedImage convertYBRtoRGBifNeed(BufferedImage bufferedImage) {
            BufferedImage ret = bufferedImage;

            if (bufferedImage.getColorModel().getTransferType() == DataBuffer.TYPE_BYTE &&
                    bufferedImage.getColorModel().getNumComponents() == 3 &&
                    customDicomImage.photometricInterpretation.toUpperCase().startsWith("YBR_")) {
                ret = BufferedImageUtils.convertYBRtoRGB(bufferedImage, null);
            }

            return ret;
        }

        // Swaps the first and third byte of every 3-byte pixel (BGR to RGB)
        private static BufferedImage convertBGRtoRGBifNeed(BufferedImage srcBufferedImage) {
            // The destination has the source's size and type; both buffers must be DataBufferByte
            // or the casts throw. getData returns a copy, so the source raster is never changed.
            BufferedImage dstBufferedImage = new BufferedImage(srcBufferedImage.getWidth(),
                    srcBufferedImage.getHeight(), srcBufferedImage.getType());

            byte[] dstData = ((DataBufferByte) dstBufferedImage.getRaster().getDataBuffer()).getData();
            byte[] srcData = ((DataBufferByte) srcBufferedImage.getData().getDataBuffer()).getData();

            // The bound stops at the last full triple: [10,20,30] becomes [30,20,10], and with 7
            // bytes the seventh stays zero in the destination.
            for (int i = 0; i <= srcData.length - 3; i = i + 3) {
                byte tempByte = srcData[i];
                dstData[i] = srcData[i + 2];
                dstData[i + 1] = srcData[i + 1];
                dstData[i + 2] = tempByte;
            }

            return dstBufferedImage;
        }

        /**
         * Buffer types other than byte, short and unsigned short return the untouched seeds,
         * MAX_VALUE and MIN_VALUE, so the minimum exceeds the maximum.
         */
        public static int[] getMinMaxValues(Raster raster, boolean signedData) {
            int minValue = Integer.MAX_VALUE;
            int maxValue = Integer.MIN_VALUE;

            int dataType = raster.getDataBuffer().getDataType();

            if (dataType == DataBuffer.TYPE_BYTE) {
                return getMinMaxValuesFromBytes(raster, minValue, maxValue, signedData);
            } else if (dataType == DataBuffer.TYPE_USHORT || dataType == DataBuffer.TYPE_SHORT) {
                int[] minMax = getMinMaxValuesFromShort(dataType, raster, minValue, maxValue);
                // Unsigned shorts are read as Java shorts, so 40000 shows up as -25536; a negative
                // minimum on unsigned data triggers a rescan through getElem, which yields 0 to
                // 65535.
                if (!signedData && minMax[0] < 0) {
                    return getMinMaxValuesUnsigned(raster, Integer.MAX_VALUE, Integer.MIN_VALUE);
                } else {
                    return minMax;
                }
            }

            return new int[]{minValue, maxValue};
        }

        /**
         * The signed branch reads bytes as -128 to 127, so 0xFF counts as -1; the unsigned branch
         * goes through getElem and sees 0 to 255.
         */
        public static int[] getMinMaxValuesFromBytes(Raster raster, int minValue, int maxValue, boolean signed) {
            if (signed) {
                byte[] bytes = ((DataBufferByte) raster.getDataBuffer()).getData();

                for (byte aByte : bytes) {
                    if (aByte < minValue) {
                        minValue = aByte;
                    }
                    if (aByte > maxValue) {
                        maxValue = aByte;
                    }
                }

                return new int[]{minValue, maxValue};
            } else {
                return getMinMaxValuesUnsigned(raster, minValue, maxValue);
            }
        }

        /**
         * Scans the first bank element by element, starting from the given seeds, which an empty
         * buffer returns unchanged.
         */
        public static int[] getMinMaxValuesUnsigned(Raster raster, int minValue, int maxValue) {
            DataBuffer buff = raster.getDataBuffer();

            for (int d = 0; d < buff.getSize(); d++) {
                int e = buff.getElem(d);
                if (e < minValue) {
                    minValue = e;
                }
                if (e > maxValue) {
                    maxValue = e;
                }
            }

            return new int[]{minValue, maxValue};
        }

        /**
         * Both buffer types are read as Java shorts, so unsigned values above 32767 come out
         * negative; getMinMaxValues handles that.
         */
        public static int[] getMinMaxValuesFromShort(int dataType, Raster raster,
                                                     int minValue, int maxValue) {
            short[] shorts = dataType == DataBuffer.TYPE_USHORT ?
                    ((DataBufferUShort) raster.getDataBuffer()).getData() :
                    ((DataBufferShort) raster.getDataBuffer()).getData();

            for (short aShort : shorts) {
                if (aShort < minValue) {
                    minValue = aShort;
                }
                if (aShort > maxValue) {
                    maxValue = aShort;
                }
            }

            return new int[]{minValue, maxValue};
        }

        /**
         * Returns null when CRC calculation is off or the buffer type is not byte, short or
         * unsigned short; for short data the signed flag picks between the array scan and the
         * getElem scan.
         */
        public static Integer getCrcValue(Raster raster, boolean signedData) {
            if (JdtConfig.CRC_CALCULATION) {
                int dataType = raster.getDataBuffer().getDataType();

                if (dataType == DataBuffer.TYPE_BYTE) {
                    return getCrcValueFromBytes(raster, signedData);
                } else if (dataType == DataBuffer.TYPE_USHORT || dataType == DataBuffer.TYPE_SHORT) {
                    int crc = getCrcValueFromShort(dataType, raster);
                    if (!signedData) {
                        return getCrcValueFromUnsignedShort(raster);
                    } else {
                        return crc;
                    }
                }
            }

            return null;
        }

        /**
         * The signed branch hashes the byte array at once; the unsigned branch feeds each
         * element's low eight bits, the same byte sequence.
         */
        public static int getCrcValueFromBytes(Raster raster, boolean signed) {
            CRC32 crc = new CRC32();
            if (signed) {
                crc.update(((DataBufferByte) raster.getDataBuffer()).getData());
            } else {
                DataBuffer buff = raster.getDataBuffer();
                for (int d = 0; d < buff.getSize(); d++) {
                    int e = buff.getElem(d);
                    crc.update(e);
                }
            }

            // The cast keeps the low 32 bits of the CRC value, so the result can be negative.
            return (int) crc.getValue();
        }

        /**
         * CRC32.update(int) uses only the low eight bits, so each sample feeds its low byte then
         * its high byte: 0x1234 gives 0x34, then 0x12.
         */
        public static int getCrcValueFromShort(int dataType, Raster raster) {
            CRC32 crc = new CRC32();
            short[] shorts = dataType == DataBuffer.TYPE_USHORT ?
                    ((DataBufferUShort) raster.getDataBuffer()).getData() :
                    ((DataBufferShort) raster.getDataBuffer()).getData();

            for (short aShort : shorts) {
                crc.update(aShort);
                crc.update(aShort >> 8);
            }

            return (int) crc.getValue();
        }

        /**
         * Signed -1 here and unsigned 65535 both feed 0xFF twice, so identical bit patterns give
         * the same CRC as getCrcValueFromShort.
         */
        public static int getCrcValueFromUnsignedShort(Raster raster) {
            CRC32 crc = new CRC32();

            DataBuffer buff = raster.getDataBuffer();

            for (int d = 0; d < buff.getSize(); d++) {
                int e = buff.getElem(d);
                crc.update(e);
                crc.update(e >> 8);
            }

            return (int) crc.getValue();
        }

        /**
         * Traced: DEFAULT options with frame 3 and no frame extraction give false; frame 0 with
         * FIRST mode and a listed modality gives true only for instance number 1.
         */
        boolean shouldCreateThumbnail(int frameId) {
            boolean createThumbnail = false;

            // Lets frames other than 0 get a thumbnail when frames are extracted, creation mode is
            // ALL and expanded-frame thumbnails are not skipped.
            boolean ignoreFrameId = FrameUtils.shouldExtractFrames(customDicomImage.sopClassUid, customDicomImage.modality,
                    2) &&
                    JdtConfig.THUMBNAIL_CREATION == JdtConfig.ThumbnailCreation.ALL &&
                    !JdtConfig.SKIP_EXPANDED_FRAME_THUMBNAIL_PREPARATION;

            if (customDicomImage.creationOptions == CreationOptions.ONLY_THUMBNAIL) {
                createThumbnail = true;
            } else if (customDicomImage.creationOptions == CreationOptions.THUMBNAIL_AND_PIXELS) {
                createThumbnail = true;
            } else if (frameId == 0 || ignoreFrameId) {
                // This skip flag applies only under DEFAULT options; the two explicit options
                // bypass it.
                if (JdtConfig.SKIP_THUMBNAIL_PREPARATION) {
                    createThumbnail = false;
                } else if (JdtConfig.THUMBNAIL_CREATION == JdtConfig.ThumbnailCreation.FIRST) {
                    if (!JdtConfig.THUMBNAIL_CREATION_MODALITIES.contains(customDicomImage.getModality()) &&
                            !JdtConfig.THUMBNAIL_CREATION_SOP_CLASSES.contains(customDicomImage.getSopClassUid())) {
                        createThumbnail = true;
                    } else {
                        createThumbnail = Integer.valueOf(1).equals(customDicomImage.getInstanceNumber());
                    }
                } else {
                    createThumbnail = true;
                }
            }
            return createThumbnail;
        }

        public Builder withRows(Integer rows) {
            customDicomImage.rows = rows;
            return this;
        }

        public Builder withColumns(Integer columns) {
            customDicomImage.columns = columns;
            return this;
        }

        /**
         * Call before withDcm4cheImplementation, which reads the metadata made here.
         */
        public Builder withDicomMetaData(DicomObject dicomObject) throws DicomException {
            customDicomImage.dicomMetaData = dcm4cheHelper.makeDicomMetaData(dicomObject);
            return this;
        }

        /**
         * Performs no checks; fields never set stay null or at their defaults.
         */
        public CustomDicomImage build() {
            return customDicomImage;
        }
    }
}
