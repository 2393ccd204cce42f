/*
 * Builds a `CustomDicomImage` for one frame of a `DicomObject`. First it repairs tags on that
 * object in place and collects the image metadata. Then it picks one of two decoding paths based
 * on the transfer syntax. For the JDT path, it works out the window center/width and rescale
 * slope/intercept by checking the functional group sequences first and the root dataset second,
 * and it creates a `CustomImageReader` configured for built-in overlay rendering. The builder
 * keeps the `DicomObject` it was given and changes it across calls, so repeated calls see the tags
 * that earlier calls adjusted.
 */
package com.ellerel.toolkit.jdt.reader;

import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.data.PixelRepresentation;
import com.garberex.dicom.iioplugin.DicomImageReadParam;
import com.garberex.dicom.iioplugin.DicomImageReaderSpi;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.image.ImageUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.tag.TagUtils;
import com.ellerel.toolkit.jdt.utils.OverlayUtils;
import com.ellerel.toolkit.jdt.utils.TagAdjustmentUtils;

import java.util.HashSet;
import java.util.Set;

import javax.imageio.spi.ImageReaderSpi;

import org.dcm4che3.data.Tag;

public class CustomDicomImageBuilder {

    private static final Set<String> JPEG_TRANSFER_SYNTAX = new HashSet<>();

    static {
        JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.50");
        JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.51");
        JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.57");
        JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.70");
        JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.80");
        JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.81");
        JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.90");
        JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.91");
        JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.92");
        JPEG_TRANSFER_SYNTAX.add("1.2.840.10008.1.2.4.93");
        // Runs once, when the class is first initialized, after the set above is filled.
        JdtConfig.setup();
    }

    /**
     * Returns a new, separately modifiable parameter object on each call, with palette, YBR and
     * sample-model conversion to RGB and overlay drawing on the buffered image all switched on.
     */
    public static DicomImageReadParam getDicomImageReadParam() {
        final var param = new DicomImageReadParam();

        param.setPaletteColorAsRGB(true);
        param.setConvertRGBtoColorByPixel(true);
        param.setConvertSampleModelToRGB(true);
        param.setYBRAsRGB(true);
        param.setOverlaysOnDicomBufferedImage(true);
        return param;
    }

    /**
     * One provider per builder instance, shared by every `CustomImageReader` that this builder
     * creates.
     */
    final ImageReaderSpi imageReaderSpi = new DicomImageReaderSpi();

    final DicomObject dicom;
    /**
     * Combined with the per-call `applyOverlays` flag in `shouldRenderBuildInOverlay`; both must
     * be true before built-in overlays can be rendered.
     */
    final boolean renderBuildInOverlayEnabled;

    /**
     * Built-in overlay rendering is enabled by default.
     */
    public CustomDicomImageBuilder(DicomObject dicom) {
        this(dicom, true);
    }

    public CustomDicomImageBuilder(DicomObject dicom, boolean renderBuildInOverlayEnabled) {
        this.dicom = dicom;
        this.renderBuildInOverlayEnabled = renderBuildInOverlayEnabled;
    }

    public CustomDicomImage getCustomDicomImage(int imageIndex) throws Exception {
        return getCustomDicomImage(imageIndex, CustomDicomImage.CreationOptions.DEFAULT);
    }

    public CustomDicomImage getCustomDicomImage(int imageIndex, CustomDicomImage.CreationOptions creationOptions) throws Exception {
        return getCustomDicomImage(imageIndex, creationOptions, null);
    }

    /**
     * Steps run in a fixed order: tag adjustment, then metadata, then decoding. The adjustments
     * change the stored `DicomObject` before any tag is read. The study, series and SOP UIDs,
     * samples per pixel, photometric interpretation, bit depths, rows and columns are read with no
     * null check, so they must be present.
     */
    public CustomDicomImage getCustomDicomImage(int imageIndex, CustomDicomImage.CreationOptions creationOptions, ReadParams readParams) throws Exception {
        final var param = getDicomImageReadParam();
        param.setCreateDicomBufferedImage(true);

        // adjust tags based on the pixel data
        TagAdjustmentUtils.adjustFromPixels(dicom);

        // adjust invalid tag combinations
        TagAdjustmentUtils.adjustInvalidTagCombinations(dicom);

        // collect image metadata
        final var builder = new CustomDicomImage.Builder()
                .withTransferSyntax(TagUtils.getTransferSyntax(dicom))
                .withStudyUid(dicom.getDataElement(Tag.StudyInstanceUID).getString(0))
                .withSeriesUid(dicom.getDataElement(Tag.SeriesInstanceUID).getString(0))
                .withInstanceUid(dicom.getDataElement(Tag.SOPInstanceUID).getString(0))
                .withSamplesPerPixel(dicom.getDataElement(Tag.SamplesPerPixel).getInteger(0))
                .withPhotometricInterpretation(dicom.getDataElement(Tag.PhotometricInterpretation).getString(0))
                .withPixelRepresentation(getPixelRepresentation(dicom))
                .withBitsAllocated(dicom.getDataElement(Tag.BitsAllocated).getInteger(0))
                .withBitsStored(dicom.getDataElement(Tag.BitsStored).getInteger(0))
                .withFrameId(imageIndex)
                .withRows(dicom.getDataElement(Tag.Rows).getInteger(0))
                .withColumns(dicom.getDataElement(Tag.Columns).getInteger(0))
                .withSopClassUid(TagUtils.getSopClassUid(dicom))
                .withCreationOptions(creationOptions);

        // Modality is optional and is set only when the element exists and has a non-zero value
        // length.
        if (dicom.getDataElement(Tag.Modality) != null && dicom.getDataElement(Tag.Modality).getValueLength() > 0) {
            builder.withModality(dicom.getDataElement(Tag.Modality).getString(0));
        }

        Integer instanceNumber = TagUtils.getInstanceNumber(dicom);
        if (instanceNumber != null) {
            builder.withInstanceNumber(instanceNumber);
        }

        // `wl` receives the caller's window width. A null here means no caller override.
        Double wc = null, wl = null;
        Integer voiLutIndex = null;
        boolean applyOverlays = true;
        // With no `ReadParams`, the image gets no explicit window and no VOI LUT index, and
        // overlays stay enabled.
        if (readParams != null) {
            wc = readParams.windowCenter;
            wl = readParams.windowWidth;
            voiLutIndex = readParams.voiLutIndex;
            applyOverlays = readParams.applyOverlays;
        }

        if (ImageUtils.isUseDcm4cheImageReader(TagUtils.getTransferSyntax(dicom))) {
            builder
                    .withDicomMetaData(dicom)
                    .withDcm4cheImplementation(dicom, imageIndex, wc, wl, voiLutIndex, applyOverlays);
        } else {
            // The sequence lookup returns null whenever the tag also exists at the root, so the
            // root value then wins. Example: with no root `WindowCenter`, a shared group value of
            // 50 and a value of 60 for this frame in the per-frame group, the center is 60. If the
            // root holds 40, the center is 40.
            Double windowCenterFromSequences = getWindowParamFromSequences(dicom, imageIndex, Tag.FrameVOILUTSequence, Tag.WindowCenter);
            Double windowWidthFromSequences = getWindowParamFromSequences(dicom, imageIndex, Tag.FrameVOILUTSequence, Tag.WindowWidth);
            Double rescaleSlopeFromSequences = getWindowParamFromSequences(dicom, imageIndex, Tag.PixelValueTransformationSequence, Tag.RescaleSlope);
            Double rescaleInterceptFromSequences = getWindowParamFromSequences(dicom, imageIndex, Tag.PixelValueTransformationSequence, Tag.RescaleIntercept);

            Double windowCenterFromRoot = getWindowParamFromRoot(dicom, Tag.WindowCenter);
            Double windowWidthFromRoot = getWindowParamFromRoot(dicom, Tag.WindowWidth);
            Double rescaleSlopeFromRoot = getWindowParamFromRoot(dicom, Tag.RescaleSlope);
            Double rescaleInterceptFromRoot = getWindowParamFromRoot(dicom, Tag.RescaleIntercept);

            Double windowCenter = windowCenterFromSequences != null ? windowCenterFromSequences : windowCenterFromRoot;
            Double windowWidth = windowWidthFromSequences != null ? windowWidthFromSequences : windowWidthFromRoot;

            // A caller-supplied window replaces the one taken from the file, but slope and
            // intercept always come from the file, with sequence values first and root values
            // second.
            builder
                    .withJdtImplementation(getCustomImageReader(dicom,
                                    shouldRenderBuildInOverlay(dicom, applyOverlays)),
                            imageIndex,
                            wc != null ? wc : windowCenter,
                            wl != null ? wl : windowWidth,
                            rescaleSlopeFromSequences != null ? rescaleSlopeFromSequences : rescaleSlopeFromRoot,
                            rescaleInterceptFromSequences != null ? rescaleInterceptFromSequences : rescaleInterceptFromRoot,
                            voiLutIndex,
                            applyOverlays);
        }

        return builder.build();
    }

    /**
     * A missing `PixelRepresentation` is written into the `DicomObject` as 0, so later readers of
     * the same object see it too.
     */
    private PixelRepresentation getPixelRepresentation(DicomObject dicom) throws DicomException {
        if (dicom.getDataElement(Tag.PixelRepresentation) == null) {
            dicom.addInteger(Tag.PixelRepresentation, 0);
        }
        return PixelRepresentation.get(dicom.getDataElement(Tag.PixelRepresentation).getInteger(0));
    }

    /**
     * A new reader is made per call. Setting its input right away builds its `DicomImageObject`
     * and pixel reader before it is used.
     */
    private CustomImageReader getCustomImageReader(DicomObject dcm, boolean renderBuildInOverlay) {
        final var imageReader = new CustomImageReader(imageReaderSpi, renderBuildInOverlay);
        imageReader.setInput(dcm);
        return imageReader;
    }

    /**
     * Returns null at once if the parameter exists at the root. Otherwise it takes item 0 of the
     * container sequence inside the shared functional group, then replaces that value with the one
     * from this frame's per-frame item when such an item exists.
     */
    public static Double getWindowParamFromSequences(DicomObject dicom, int imageIndex, int containerTag, int paramTag) throws DicomException {
        Double result = null;

        DataElement rootParam = dicom.getDataElement(paramTag);
        if (rootParam != null) {
            return result;
        }

        // get shared functional group value
        DicomObject sharedFunctionalGroupSequence = null;
        // Only the first shared functional group item is consulted.
        if (dicom.getSize(Tag.SharedFunctionalGroupsSequence) > 0) {
            sharedFunctionalGroupSequence = dicom.getSequenceItem(Tag.SharedFunctionalGroupsSequence, 0);
        }

        if (sharedFunctionalGroupSequence != null) {
            DicomObject containerSeq = sharedFunctionalGroupSequence.getSequenceItem(containerTag, 0);
            if (containerSeq != null) {
                result = parseWithVariousDecimalSeparators(containerSeq.getDataElement(paramTag).getString(0));
            }
        }

        // if we have per frame functional group sequence value, take that one instead (otherwise remains unchanged as shared value).
        int perFrameSeqSize = dicom.getSize(Tag.PerFrameFunctionalGroupsSequence);
        DicomObject perFrameFunctionalGroupSeq = null;

        // A frame index beyond the per-frame items leaves the shared value in place. Example:
        // `imageIndex` 3 with 2 items skips this lookup.
        if (perFrameSeqSize > 0 && perFrameSeqSize > imageIndex) {
            perFrameFunctionalGroupSeq = dicom.getSequenceItem(Tag.PerFrameFunctionalGroupsSequence, imageIndex);
        }
        if (perFrameFunctionalGroupSeq != null) {
            DicomObject containerSeq = perFrameFunctionalGroupSeq.getSequenceItem(containerTag, 0);
            if (containerSeq != null) {
                result = parseWithVariousDecimalSeparators(containerSeq.getDataElement(paramTag).getString(0));
            }
        }

        return result;
    }

    /**
     * Returns false when this builder disables built-in overlays, when the call disables overlays,
     * or when the overlay bits allocated equal 1 and the bit position equals 0.
     */
    private boolean shouldRenderBuildInOverlay(DicomObject dicom, boolean applyOverlays) throws DicomException {
        final var overlayBits = OverlayUtils.getOverlayBits(dicom);
        return renderBuildInOverlayEnabled
                && applyOverlays
                && !(overlayBits.overlayBitsAllocated() == 1 && overlayBits.overlayBitPosition() == 0);
    }

    /**
     * Returns null for an absent or empty element. Otherwise it parses only the value at index 0,
     * after trimming. Example: "12,5" gives 12.5.
     */
    public static Double getWindowParamFromRoot(DicomObject dicom, int tag) throws DicomException {
        DataElement dataElement = dicom.getDataElement(tag);
        if (dataElement == null || dataElement.size() == 0) {
            return null;
        }
        return parseWithVariousDecimalSeparators(dataElement.getString(0).trim());
    }

    public DicomObject getDicomObject() {
        return dicom;
    }

    /**
     * Caller overrides for the window, the VOI LUT index and overlay drawing. Null window values
     * mean the file's values are used.
     */
    public record ReadParams(Double windowCenter, Double windowWidth, Integer voiLutIndex, boolean applyOverlays) {

        /**
         * Defaults `applyOverlays` to true.
         */
        public ReadParams(Double windowCenter, Double windowWidth, Integer voiLutIndex) {
            this(windowCenter, windowWidth, voiLutIndex, true);
        }

    }

    /**
     * Treats a comma as the decimal separator, so "0,5" parses as 0.5. An empty string gives null,
     * and non-numeric text makes `Double.valueOf` throw `NumberFormatException`.
     */
    private static Double parseWithVariousDecimalSeparators(String dblStr) {
        if (!dblStr.isEmpty()) {
            return Double.valueOf(dblStr.replace(',', '.'));
        }
        return null;
    }

}
