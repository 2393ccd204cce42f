/*
 * Builds a serializable metadata record for one DICOM instance, or for one frame of a multi-frame
 * instance, from a map of tags keyed by eight-hex-digit tag codes. The nested Builder's
 * buildFromJdtMap fills most fields in one pass. Plain tags are read directly, while spacing,
 * windowing, rescale, thickness, position and orientation fall back from top-level tags to the
 * shared and per-frame functional group sequences. For frames after the first, the image position
 * is then shifted along the slice normal. The order matters: the transfer syntax is set before
 * byte-valued decimals are decoded, and orientation and position are set before that shift.
 * build() rejects the record if any of the four identifying UIDs is empty.
 */
package com.ellerel.meddream.model.resource.instance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.api.Anonymizable;
import com.ellerel.meddream.exception.MissingDicomTagException;
import com.ellerel.meddream.util.DicomTagUtils;
import com.ellerel.meddream.util.PrivateTagUtils;
import com.ellerel.toolkit.jdt.image.ImageUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.ellerel.meddream.util.DicomTagUtils.getIndexedOrFirstSequenceItem;
import static com.ellerel.meddream.util.DicomTagUtils.getSequenceItemByIndex;
import static com.ellerel.meddream.util.DicomTagUtils.getTagByCode;
import static com.ellerel.toolkit.jdt.tag.TagUtils.getAsDoubles;
import static com.ellerel.toolkit.jdt.tag.TagUtils.getDouble;
import static com.ellerel.toolkit.jdt.tag.TagUtils.getDoubles;
import static com.ellerel.toolkit.jdt.tag.TagUtils.getInteger;
import static com.ellerel.toolkit.jdt.tag.TagUtils.getIntegers;
import static com.ellerel.toolkit.jdt.tag.TagUtils.getString;
import static com.ellerel.toolkit.jdt.tag.TagUtils.getStrings;
import static com.ellerel.toolkit.jdt.tag.TagUtils.sequenceToString;
import static org.apache.commons.lang3.StringUtils.isEmpty;

/**
 * Lombok generates a getter and a setter for every field. Because of NON_EMPTY, Jackson leaves out
 * nulls, empty strings and empty collections or maps, so the "" defaults of frameLaterality and
 * sourceImageUidWithSameGeometry, and an emptied accession number, never appear in the JSON.
 * ignoreUnknown lets deserialization skip properties that have no matching field.
 */
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceMetaDataResource implements Anonymizable, Serializable {


    private static final Logger LOGGER = LoggerFactory.getLogger(InstanceMetaDataResource.class);

    /**
     * Tag codes are written as group plus element in uppercase hex, the same form as the keys of
     * the tag map. The two functional group sequences are the fallback sources searched by most
     * with* lookups: the shared one always at item 0, the per-frame one at the zero-based frame
     * index.
     */
    public static final String SHARED_FUNCTIONAL_GROUPS_SEQ_TAG = "52009229";

    public static final String PER_FRAME_FUNCTIONAL_GROUPS_SEQ_TAG = "52009230";

    public static final String PIXEL_VALUE_TRANSFORMATION_SEQ_TAG = "00289145";

    public static final String FRAME_VOI_LUT_SEQ_TAG = "00289132";

    /**
     * Used as the index source when a detector information item is chosen in the position and
     * orientation fallbacks; makeMultiFramePhaseId also labels it "Detector".
     */
    public static final String DETECTOR_VECTOR_TAG = "00540020";

    /**
     * Mapping to replace abbreviations in additional attribute values with the full name:
     * Map["Modality", Map["tag code contained in the tag tree", Map["value to be replaced", "value replace with"]]].
     */
    private final static Map<String, Map<String, Map<String, String>>> additionalAttributeMapping = new HashMap<>();

    static {
        // Only MG gets entries. Inside any additional attribute whose tag tree contains 00540220,
        // a bare code such as R-10242 becomes "R-10242 (CC)". The initial capacities match the
        // single tag and the nine codes put here. The mapping is applied only by withAttributes,
        // never to viewCode.
        final var mgMapings = new HashMap<String, Map<String, String>>(1);
        final var mgViewCodes = new HashMap<String, String>(9);
        mgViewCodes.put("R-10224", "R-10224 (ML)");
        mgViewCodes.put("R-10226", "R-10226 (MLO)");
        mgViewCodes.put("R-10228", "R-10228 (LM)");
        mgViewCodes.put("R-10230", "R-10230 (LMO)");
        mgViewCodes.put("R-10242", "R-10242 (CC)");
        mgViewCodes.put("R-10244", "R-10244 (FB)");
        mgViewCodes.put("R-102D0", "R-102D0 (SIO)");
        mgViewCodes.put("R-1024A", "R-1024A (XCCL)");
        mgViewCodes.put("R-1024B", "R-1024B (XCCM)");
        mgMapings.put("00540220", mgViewCodes);
        additionalAttributeMapping.put("MG", mgMapings);
    }

    /**
     * Only the patient ID and the accession number change. The UIDs, dates and the attribute and
     * extended-tag maps keep their values. Because of NON_EMPTY, the emptied accession number is
     * then left out of the JSON.
     */
    @Override
    public void anonymize() {
        patientID = Constants.ANONYMIZE_PATIENT_ID;
        accessionNumber = "";
    }

    /**
     * Keys are unique, so a second value for the same tag name replaces the first.
     */
    public void addExtendedTag(String tagName, Object tagValue) {
        this.extendedTags.put(tagName, tagValue);
    }

    /**
     * withAttributes fills this map. A later value for the same key replaces an earlier one.
     */
    public void addAttribute(String tagName, Object tagValue) {
        this.attributes.put(tagName, tagValue);
    }

    /**
     * Overlays that are not built in are always kept; built-in ones survive only when
     * builtInEnabled is true. The result comes from Stream.toList and is unmodifiable, so code
     * that later adds to overlays must assign a new list rather than mutate this one.
     */
    public void filterOverlays(boolean builtInEnabled) {

        overlays = overlays
                .stream()
                .filter(i -> {
                    if (i.isBuiltIn()) {
                        return builtInEnabled;
                    } else {
                        return true;
                    }
                })
                .toList();
    }

    /**
     * Identity rests only on the SOP instance, study and series UIDs. Resources built for
     * different frames of the same instance are therefore equal, and so are resources whose other
     * fields differ. The getClass comparison keeps subclass instances from ever being equal to
     * this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            InstanceMetaDataResource that = (InstanceMetaDataResource) o;
            return Objects.equals(sopInstanceUID, that.sopInstanceUID)
                    && Objects.equals(studyInstanceUID, that.studyInstanceUID)
                    && Objects.equals(seriesInstanceUID, that.seriesInstanceUID);
        }
        return false;
    }

    /**
     * Hashes the same three UIDs that equals compares, so equal resources share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(sopInstanceUID, studyInstanceUID, seriesInstanceUID);
    }

    /**
     * The builder fills this with "avc1" plus a six-hex-digit parameter string, or with two empty
     * strings when the parameter tag has no integer values.
     */
    public record VideoCodec(String codec, String parameters) implements Serializable {

    }

    /**
     * Besides being reported, this value decides the byte order used by getDoubleFromVariousVRs
     * when a decimal arrives as raw bytes.
     */
    private String transferSyntaxUID;
    private String imageType;
    private String bodyPartExamined;
    private String sopClassUID;
    private String sopInstanceUID;
    private String studyDate;
    private String studyTime;
    private Double sliceThickness;
    private String modality;
    private Double frameTime;
    private Double gantryDetectorTilt;
    private String rotationDirection;
    private Integer seriesNumber;
    private Integer instanceNumber;
    private String studyInstanceUID;
    private String seriesInstanceUID;
    private List<Double> imagePositionPatient;
    private List<Double> imageOrientationPatient;
    private String frameOfReferenceUID;
    private Integer samplesPerPixel;
    private String photometricInterpretation;
    private Integer numberOfFrames;
    private Integer rows;
    private Integer columns;
    private Integer bitsAllocated;
    private Integer bitsStored;
    private Integer pixelRepresentation;
    private List<Double> pixelSpacing;
    private List<Double> imagerPixelSpacing;
    private List<Double> nominalScannedPixelSpacing;
    private List<Double> windowCenter;
    private List<Double> windowWidth;
    private Double rescaleIntercept;
    private Double rescaleSlope;
    private String rescaleType;
    @JsonProperty("voiLUTFunction")
    private String voiLutFunction;
    private String windowCenterWidthExplanation;
    private String units;
    private String accessionNumber;
    private String patientID;
    private String viewPosition;
    private String patientOrientation;
    private String imageLaterality;
    private Integer echoNumber;
    private Double diffusionBValue;
    private Integer acquisitionNumber;
    /**
     * These four stay null unless the tag map carries the calculated pseudo-tag; buildFromJdtMap
     * sets only the first two. With NON_EMPTY they are then simply absent from the output.
     */
    private Integer minPixelValue;
    private Integer maxPixelValue;
    private Integer wlMinPixelValue;
    private Integer wlMaxPixelValue;
    /**
     * Held as a Long so that an unsigned 32-bit checksum fits without going negative.
     */
    private Long checkSumValue;
    private ViewPortLabels viewPortLabels;
    private Double suvBwScaleFactor;
    private VideoCodec videoCodec;
    private Boolean videoNeedsConversion;
    /**
     * Holds whatever ColorLut.Builder builds, or null when the palette tags are absent or fail to
     * build.
     */
    private Serializable colorLut;
    private List<UltrasoundRegion> sequenceOfUltrasoundRegions;
    /**
     * Holds an ArrayList of VoiLut built by setSequenceOfVoiLuts; it is typed Serializable, so
     * readers must cast it.
     */
    private Serializable voiLut;
    private String protocolName;
    private String viewCode;
    private String anatomicRegion;
    private String primaryAnatomicStructure;
    private String temporalPositionIdentifier;
    private String numberOfTemporalPositions;
    private OphthalmicFrameLocation ophthalmicFrameLocation;
    private Boolean videoAlternative;
    private MaskSubtraction maskSubtraction;
    private String multiFramePhaseId;
    private String recommendedViewingMode;

    /**
     * Both maps are final and created with the object, so they are never null. Callers add to them
     * through addExtendedTag, addAttribute or the builder and never replace them.
     */
    private final Map<String, Object> extendedTags = new HashMap<>();
    private final Map<String, Object> attributes = new HashMap<>();
    /**
     * buildFromJdtMap replaces this default instance with one built from the tags.
     */
    private PixelAspectRatio pixelAspectRatio = new PixelAspectRatio();
    /**
     * Starts as an empty string rather than null because withFrameLaterality calls isBlank on it
     * before it looks anything up.
     */
    private String frameLaterality = "";
    private Double compressionRatio;
    private String lossyCompressionMethod;

    /**
     * Stays empty unless the first source image item marks a reference with the same geometry; see
     * withSourceImageUidWithSameGeometry.
     */
    private String sourceImageUidWithSameGeometry = "";

    /**
     * The mutable default is replaced by the list from collectOverlays and later, possibly, by
     * filterOverlays.
     */
    private List<Overlay> overlays = new ArrayList<>();

    /**
     * Private, so outside code creates instances only through Builder.
     */
    private InstanceMetaDataResource() {
    }

    /**
     * Each Builder owns exactly one result object that every with* method mutates in place.
     * build() returns that same object, so calling a with* method after build changes the resource
     * that was already handed out.
     */
    public static final class Builder {

        private static final String SOP_INSTANCE_UID_TAG = "00080018";
        private static final String STUDY_INSTANCE_UID_TAG = "0020000D";
        private static final String SERIES_INSTANCE_UID_TAG = "0020000E";
        private final InstanceMetaDataResource result;

        public Builder() {
            this.result = new InstanceMetaDataResource();
        }

        /**
         * frameId is one-based and null means the first frame; every per-frame lookup receives the
         * zero-based index. This method sets values directly and does not validate them, so
         * build() must still be called. withAttributes depends on modality, so it must be called
         * after this method.
         */
        public Builder buildFromJdtMap(Map<String, DicomTag> map, Integer frameId) {
            // For example, frameId null or 1 gives 0, and frameId 3 gives 2, which selects the
            // third item of the per-frame functional group sequence.
            final var zeroBasedFrameId = frameId == null ? 0 : frameId - 1;
            result.sopClassUID = getString(map.get("00080016"));
            result.sopInstanceUID = getString(map.get(SOP_INSTANCE_UID_TAG));
            result.studyInstanceUID = getString(map.get(STUDY_INSTANCE_UID_TAG));
            result.seriesInstanceUID = getString(map.get(SERIES_INSTANCE_UID_TAG));
            // This is set before withSliceThickness and the other getDoubleFromVariousVRs calls
            // below, because those calls decode byte-array values in the byte order this UID
            // implies.
            result.transferSyntaxUID = getString(map.get("00020010"));
            result.imageType = getStrings(map.get("00080008"));
            result.bodyPartExamined = getString(map.get("00180015"));
            result.studyDate = getString(map.get("00080020"));
            result.studyTime = getString(map.get("00080030"));
            withSliceThickness(map, zeroBasedFrameId);
            result.modality = getString(map.get("00080060"));
            withFrameTime(map);
            // The tilt may arrive either as a Double or as raw bytes; any other value type throws
            // UnsupportedOperationException out of this method.
            result.gantryDetectorTilt = getDoubleFromVariousVRs(map.get("00181120"));
            result.rotationDirection = getString(map.get("00181140"));
            // Handled by getSeriesNumber, which retries as text when the value is stored as a
            // string. An unparsable string gives null there, whereas getIntegerFromVariousVRs
            // below gives 0.
            result.seriesNumber = getSeriesNumber(map);
            result.instanceNumber = getIntegerFromVariousVRs(map.get("00200013"));
            // Both of these results are read again later by adjustImagePositionForSlice, so
            // neither call may be moved after it.
            withImagePositionPatient(map, zeroBasedFrameId);
            withImageOrientationPatient(map, zeroBasedFrameId);
            result.frameOfReferenceUID = getString(map.get("00200052"));
            result.samplesPerPixel = getInteger(map.get("00280002"));
            result.photometricInterpretation = getString(map.get("00280004"));
            result.numberOfFrames = getInteger(map.get("00280008"));
            result.rows = getInteger(map.get("00280010"));
            result.columns = getInteger(map.get("00280011"));
            result.bitsAllocated = getInteger(map.get("00280100"));
            result.bitsStored = getInteger(map.get("00280101"));
            result.pixelRepresentation = getInteger(map.get("00280103"));
            // pixelSpacing is left null unless some level holds exactly two nonzero values; the
            // imager and nominal spacings below are copied as found, with no check.
            withPixelSpacing(map, zeroBasedFrameId);
            result.imagerPixelSpacing = getDoubles(map.get("00181164"));
            result.nominalScannedPixelSpacing = getDoubles(map.get("00182010"));
            withWindowCenter(map, zeroBasedFrameId);
            withWindowWidth(map, zeroBasedFrameId);
            withRescaleIntercept(map, zeroBasedFrameId);
            withRescaleSlope(map, zeroBasedFrameId);
            withRescaleType(map, zeroBasedFrameId);
            result.voiLutFunction = getString(map.get("00281056"));
            result.windowCenterWidthExplanation = getStrings(map.get("00281055"));
            result.units = getString(map.get("00541001"));
            result.accessionNumber = getString(map.get("00080050"));
            result.patientID = getString(map.get("00100020"));
            result.viewPosition = getString(map.get("00185101"));
            result.patientOrientation = getStrings(map.get("00200020"));
            result.imageLaterality = getString(map.get("00200062"));
            result.echoNumber = getInteger(map.get("00180086"));
            result.diffusionBValue = getDoubleFromVariousVRs(map.get("00189087"));
            // b-values above 10000 are reset to 0
            if (result.diffusionBValue != null && result.diffusionBValue > 10000) {
                result.diffusionBValue = 0D;
            }
            result.acquisitionNumber = getInteger(map.get("00200012"));
            // This may overwrite the standard temporal position identifier with a private tag
            // value; see readTemporalPosition.
            readTemporalPosition(map);
            // The default labels can be replaced later through withViewPortLabels.
            result.viewPortLabels = new ViewPortLabels.Builder().build();
            setUSRegion(map);
            setSequenceOfVoiLuts(map);

            // A palette that fails to build is logged and colorLut stays null, so a bad palette
            // does not stop the rest of the metadata from being built.
            if (TagUtils.hasColorLutTags(map)) {
                try {
                    this.result.colorLut = new ColorLut.Builder().buildFromDicomTag(map).build();
                } catch (final Exception e) {
                    LOGGER.error("Incorrect colorLut tags", e);
                }
            }

            // TAG-CODE-CALCULATED is a pseudo-tag whose first value is a ListItem of computed
            // values. The SUV factor is read from its converted map. The pixel range and CRC are
            // read with index 0 from the full tag map, whatever the requested frame.
            if (map.containsKey("TAG-CODE-CALCULATED")) {
                final var calculatedTags = TagUtils.toMap(((ListItem) map.get("TAG-CODE-CALCULATED")
                        .getValues().get(0)).getValues());
                result.suvBwScaleFactor = getDouble(calculatedTags.get("TAG-CODE-SUV-BW-SCALE-FACTOR"));
                result.minPixelValue = ImageUtils.getMinPixelValue(map, 0);
                result.maxPixelValue = ImageUtils.getMaxPixelValue(map, 0);
                // The ratio is computed only inside this branch, so a file without calculated tags
                // never reports a compression ratio, even if it is lossy.
                result.compressionRatio = calculateCompressionRateIfNeed(map);
                // crcValue is signed in ImageUtils, but unsigned in the API
                var crcAsInt = ImageUtils.getCrcValue(map, 0);
                result.checkSumValue = crcAsInt == null ? null : ImageUtils.intToLongUnsigned(crcAsInt);
            }

            // The hex string takes the parameter values in the order 0, 2, 1, two uppercase digits
            // each. For example, [100, 0, 40] gives "64" + "28" + "00" = "642800". The list needs
            // at least three entries.
            if (map.containsKey("TAG-CODE-VIDEO-CODEC-PARAMS")) {
                final var params = getIntegers(map.get("TAG-CODE-VIDEO-CODEC-PARAMS"));
                if (params == null) {
                    this.result.videoCodec = new VideoCodec("", "");
                } else {
                    this.result.videoCodec = new VideoCodec(
                            "avc1", String.format("%02X%02X%02X", params.get(0), params.get(2), params.get(1))
                    );
                }
            }
            result.protocolName = getString(map.get("00181030"));
            // The view code is flattened directly from its sequence. The MG abbreviation mapping
            // is not applied here.
            result.viewCode = sequenceToString(map.get("00540220"));
            result.anatomicRegion = sequenceToString(map.get("00082218"));
            result.primaryAnatomicStructure = sequenceToString(map.get("00082228"));
            // The frame location, the mask subtraction and the phase id below are all
            // frame-dependent, so each one receives the zero-based index.
            result.ophthalmicFrameLocation = new OphthalmicFrameLocation.Builder()
                    .buildFromDicomTag(map, zeroBasedFrameId)
                    .build();

            result.maskSubtraction = new MaskSubtraction.Builder().build(map, zeroBasedFrameId);
            result.multiFramePhaseId = makeMultiFramePhaseId(map, zeroBasedFrameId);
            result.recommendedViewingMode = getString(map.get("00281090"));

            result.pixelAspectRatio = new PixelAspectRatio.Builder().buildFromDicomTag(map).build();
            // The factory may return null, and the field then stays null instead of holding a
            // string.
            var compressionMethod = CompressionMethodFactory.getInstance(map);
            result.lossyCompressionMethod = compressionMethod == null ? null : compressionMethod.toString();
            // This must come after withImagePositionPatient and withImageOrientationPatient,
            // because projectAlongZAxis reads both fields from result and offsets the position
            // already stored there.
            adjustImagePositionForSlice(map, zeroBasedFrameId);
            PrivateTagUtils.addPropertiesFromPrivateTags(this, map);

            // Unlike the other fallbacks, frame laterality checks the per-frame group before the
            // shared one.
            withFrameLaterality(map, zeroBasedFrameId);
            withSourceImageUidWithSameGeometry(map);

            // The overlay list is built from the whole tag map; filterOverlays can narrow it
            // later.
            result.overlays = collectOverlays(map);

            return this;
        }

        /**
         * The list is assigned before the loop. If an item fails to cast or build, the exception
         * is logged and voiLut keeps the items built before the failure. When 00283010 is absent,
         * voiLut is left untouched.
         */
        void setSequenceOfVoiLuts(Map<String, DicomTag> map) {
            final var sequenceOfVoiLuts = map.get("00283010");
            if (sequenceOfVoiLuts != null) {
                try {
                    final List<ListItem> listItems = sequenceOfVoiLuts.getValues();
                    this.result.voiLut = new ArrayList<VoiLut>();
                    for (final var listItem : listItems) {
                        ((List) this.result.voiLut).add(new VoiLut.Builder().buildFromDicomTag(listItem).build());
                    }
                } catch (final Exception e) {
                    LOGGER.error("Incorrect voiLut tags", e);
                }
            }
        }

        /**
         * There are three outcomes. For a lossy transfer syntax with a known compressed size, the
         * result is the raw size divided by the compressed size. When 00282110 is "01", the result
         * is the last recorded ratio, or 0. In every other case the result is null, as it is when
         * the compressed size is unknown.
         */
        Double calculateCompressionRateIfNeed(Map<String, DicomTag> tags) {
            Double ret = null;
            String transferSyntaxUID = getString(tags.get("00020010"));
            if (Constants.LOSSY_COMPRESSION_TRANSFER_SYNTAX.stream().anyMatch(transferSyntaxUID::equals)) {
                Integer compressedSize = ImageUtils.getCompressedSize(tags);
                if (compressedSize == null) {
                    return null;
                }
                // A missing frame count defaults to 1, but missing rows, columns, bits or samples
                // default to 0. Any of those zeros makes the raw size 0, and the ratio then comes
                // out as 0.
                Long numberOfFrames = nvl(getInteger(tags.get("00280008")), 1).longValue();
                Integer rows = nvl(getInteger(tags.get("00280010")), 0);
                Integer columns = nvl(getInteger(tags.get("00280011")), 0);
                Integer bitsStored = nvl(getInteger(tags.get("00280101")), 0);
                // This rounds bits up to whole bytes: 8 gives 1, 12 gives 2 and 16 gives 2.
                int bytesStored = (bitsStored + 7) / 8;
                Integer samplesPerPixel = nvl(getInteger(tags.get("00280002")), 0);
                // The cast to double comes before the multiplication, so large multi-frame
                // products cannot overflow. For example, 512 × 512 × 1 frame × 1 sample × 2 bytes
                // = 524288; with a compressed size of 52428 the ratio is about 10.0.
                double rawSize = (double) columns * rows * numberOfFrames * samplesPerPixel * bytesStored;
                ret = rawSize / compressedSize;
            } else if ("01".equals(getString(tags.get("00282110"))))//01h for images that have been compressed with some loss.
            {
                // The result starts at 0, so a flagged lossy image with no usable ratio reports 0
                // rather than null.
                ret = 0d;
                try {
                    List<Double> lossyImageCompressionRatioValues = getAsDoubles(tags.get("00282112"));
                    if (!lossyImageCompressionRatioValues.isEmpty()) {
                        // When several ratios are recorded, for example 5\10, the last one wins,
                        // giving 10.
                        ret = lossyImageCompressionRatioValues.get(lossyImageCompressionRatioValues.size() - 1);
                    } else if (LOGGER.isDebugEnabled())
                        LOGGER.debug("Tag 00282112 is required (1C) in this file but is missing or empty, in study={}, series={}, image={}",
                                getString(tags.get(STUDY_INSTANCE_UID_TAG)),
                                getString(tags.get(SERIES_INSTANCE_UID_TAG)),
                                getString(tags.get(SOP_INSTANCE_UID_TAG)));
                } catch (Exception e) {
                    LOGGER.debug("StudyUid [{}], seriesUid [{}], instanceUid [{}]", getString(tags.get(STUDY_INSTANCE_UID_TAG)), getString(tags.get(SERIES_INSTANCE_UID_TAG)), getString(tags.get(SOP_INSTANCE_UID_TAG)), e);
                }
            }
            return ret;
        }

        /**
         * Returns the value when present and the default otherwise. It is used above so that a
         * missing dimension tag does not cause an unboxing failure.
         */
        public static Integer nvl(Integer value, Integer defaultValue) {
            return value == null ? defaultValue : value;
        }

        /**
         * Values that are not ListItem instances are skipped, and regions the builder returns as
         * null are dropped. If nothing usable remains, the field stays null rather than becoming
         * an empty list.
         */
        private void setUSRegion(Map<String, DicomTag> map) {
            final var sequenceOfUltrasoundRegions = map.get("00186011");
            if (sequenceOfUltrasoundRegions != null) {
                final var items = new ArrayList<UltrasoundRegion>();
                sequenceOfUltrasoundRegions.getValues().forEach(item -> {
                    if (item instanceof ListItem) {
                        var region = new UltrasoundRegion.Builder().buildFromDicomTag((ListItem) item).build();
                        if (region != null) {
                            items.add(region);
                        }
                    }
                });
                if (!items.isEmpty()) {
                    result.sequenceOfUltrasoundRegions = items;
                }
            }
        }

        /**
         * If the private tag 001910D7 is present, its value replaces the standard temporal
         * position identifier, even when that identifier is set. The number of temporal positions
         * always comes from the standard tag.
         */
        private void readTemporalPosition(Map<String, DicomTag> map) {
            result.temporalPositionIdentifier = getString(map.get("00200100"));
            result.numberOfTemporalPositions = getString(map.get("00200105"));
            var cardiacPhases = map.get("001910D7");
            if (cardiacPhases != null) {
                result.temporalPositionIdentifier = cardiacPhases.getString();
            }
        }

        /**
         * The lookup falls back from the top-level tag, to the first Frame VOI LUT item of the
         * shared group, to the one in the per-frame item at frameId. Only a null or empty list
         * counts as missing, so zero values at a higher level win. All values are kept as a list.
         */
        public Builder withWindowCenter(Map<String, DicomTag> imageTags, int frameId) {
            var windowCenterTag = "00281050";
            result.windowCenter = getAsDoubles(imageTags.get(windowCenterTag));
            if (isInvalidWindowParameter(result.windowCenter)) {
                var sharedFunctionalGroupsSequence = getSequenceItemByIndex(imageTags.get(SHARED_FUNCTIONAL_GROUPS_SEQ_TAG), 0);
                var frameVoiLutSequence = getTagByCode(sharedFunctionalGroupsSequence, FRAME_VOI_LUT_SEQ_TAG);
                var frameVoiLutSequenceItems = getSequenceItemByIndex(frameVoiLutSequence, 0);
                result.windowCenter = getAsDoubles(getTagByCode(frameVoiLutSequenceItems, windowCenterTag));
            }
            if (isInvalidWindowParameter(result.windowCenter)) {
                var perFrameFunctionalGroupsSeqItem = getSequenceItemByIndex(imageTags.get(PER_FRAME_FUNCTIONAL_GROUPS_SEQ_TAG), frameId);
                var frameVoiLutSequence = getTagByCode(perFrameFunctionalGroupsSeqItem, FRAME_VOI_LUT_SEQ_TAG);
                var frameVoiLutSequenceItem = getSequenceItemByIndex(frameVoiLutSequence, 0);
                result.windowCenter = getAsDoubles(getTagByCode(frameVoiLutSequenceItem, windowCenterTag));
            }
            return this;
        }

        /**
         * This uses the same three levels as withWindowCenter. Center and width are resolved
         * independently, so one can come from the top level while the other comes from a
         * functional group.
         */
        public Builder withWindowWidth(Map<String, DicomTag> imageTags, int frameId) {
            var windowWidthTag = "00281051";
            result.windowWidth = getAsDoubles(imageTags.get(windowWidthTag));
            if (isInvalidWindowParameter(result.windowWidth)) {
                var sharedFunctionalGroupsSequence = getSequenceItemByIndex(imageTags.get(SHARED_FUNCTIONAL_GROUPS_SEQ_TAG), 0);
                var frameVoiLutSequence = getTagByCode(sharedFunctionalGroupsSequence, FRAME_VOI_LUT_SEQ_TAG);
                var frameVoiLutSequenceItems = getSequenceItemByIndex(frameVoiLutSequence, 0);
                result.windowWidth = getAsDoubles(getTagByCode(frameVoiLutSequenceItems, windowWidthTag));
            }
            if (isInvalidWindowParameter(result.windowWidth)) {
                var perFrameFunctionalGroupsSeqItem = getSequenceItemByIndex(imageTags.get(PER_FRAME_FUNCTIONAL_GROUPS_SEQ_TAG), frameId);
                var frameVoiLutSequence = getTagByCode(perFrameFunctionalGroupsSeqItem, FRAME_VOI_LUT_SEQ_TAG);
                var frameVoiLutSequenceItem = getSequenceItemByIndex(frameVoiLutSequence, 0);
                result.windowWidth = getAsDoubles(getTagByCode(frameVoiLutSequenceItem, windowWidthTag));
            }
            return this;
        }

        /**
         * All frame-time logic lives in DicomTagUtils.getFrameTime; this method only stores its
         * result.
         */
        public Builder withFrameTime(Map<String, DicomTag> tags) {
            result.frameTime = DicomTagUtils.getFrameTime(tags);

            return this;
        }

        /**
         * The order is top-level, then the shared Pixel Value Transformation item, then the
         * per-frame one. Only null moves on to the next level, so an explicit intercept of 0 at
         * the top level is kept.
         */
        public Builder withRescaleIntercept(Map<String, DicomTag> imageTags, int frameId) {
            var rescaleInterceptTagCode = "00281052";
            Double rescaleIntercept = getDoubleFromVariousVRs(imageTags.get(rescaleInterceptTagCode));
            if (rescaleIntercept == null) {
                var sharedFunctionalGroupsSequence = getSequenceItemByIndex(imageTags.get(SHARED_FUNCTIONAL_GROUPS_SEQ_TAG), 0);
                var pixelValueTransformationSequence = getTagByCode(sharedFunctionalGroupsSequence, PIXEL_VALUE_TRANSFORMATION_SEQ_TAG);
                var pixelValueTransformationItems = getSequenceItemByIndex(pixelValueTransformationSequence, 0);
                rescaleIntercept = getDoubleFromVariousVRs(getTagByCode(pixelValueTransformationItems, rescaleInterceptTagCode));
            }
            if (rescaleIntercept == null) {
                var perFrameFunctionalGroupsSeqItem = getSequenceItemByIndex(imageTags.get(PER_FRAME_FUNCTIONAL_GROUPS_SEQ_TAG), frameId);
                var pixelValueTransformationSequence = getTagByCode(perFrameFunctionalGroupsSeqItem, PIXEL_VALUE_TRANSFORMATION_SEQ_TAG);
                var pixelValueTransformationItems = getSequenceItemByIndex(pixelValueTransformationSequence, 0);
                rescaleIntercept = getDoubleFromVariousVRs(getTagByCode(pixelValueTransformationItems, rescaleInterceptTagCode));
            }
            result.rescaleIntercept = rescaleIntercept;
            return this;
        }

        /**
         * isEmpty treats an empty string the same as a missing tag, so a blank top-level type
         * falls through to the functional groups.
         */
        public Builder withRescaleType(Map<String, DicomTag> imageTags, int frameId) {
            var rescaleTypeTagCode = "00281054";

            String rescaleType = getString(imageTags.get(rescaleTypeTagCode));
            if (isEmpty(rescaleType)) {
                var sharedFunctionalGroupsSequence = getSequenceItemByIndex(imageTags.get(SHARED_FUNCTIONAL_GROUPS_SEQ_TAG), 0);
                var pixelValueTransformationSequence = getTagByCode(sharedFunctionalGroupsSequence, PIXEL_VALUE_TRANSFORMATION_SEQ_TAG);
                var pixelValueTransformationItems = getSequenceItemByIndex(pixelValueTransformationSequence, 0);
                rescaleType = getString(getTagByCode(pixelValueTransformationItems, rescaleTypeTagCode));
            }
            if (isEmpty(rescaleType)) {
                var perFrameFunctionalGroupsSeqItem = getSequenceItemByIndex(imageTags.get(PER_FRAME_FUNCTIONAL_GROUPS_SEQ_TAG), frameId);
                var pixelValueTransformationSequence = getTagByCode(perFrameFunctionalGroupsSeqItem, PIXEL_VALUE_TRANSFORMATION_SEQ_TAG);
                var pixelValueTransformationItems = getSequenceItemByIndex(pixelValueTransformationSequence, 0);
                rescaleType = getString(getTagByCode(pixelValueTransformationItems, rescaleTypeTagCode));
            }
            result.rescaleType = rescaleType;
            return this;
        }

        /**
         * This follows the same levels and the same null-only rule as withRescaleIntercept, so a
         * top-level slope of 0 is kept rather than replaced.
         */
        public Builder withRescaleSlope(Map<String, DicomTag> imageTags, int frameId) {
            var rescaleSlopeTagCode = "00281053";

            Double rescaleSlope = getDoubleFromVariousVRs(imageTags.get(rescaleSlopeTagCode));
            if (rescaleSlope == null) {
                var sharedFunctionalGroupsSequence = getSequenceItemByIndex(imageTags.get(SHARED_FUNCTIONAL_GROUPS_SEQ_TAG), 0);
                var pixelValueTransformationSequence = getTagByCode(sharedFunctionalGroupsSequence, PIXEL_VALUE_TRANSFORMATION_SEQ_TAG);
                var pixelValueTransformationItems = getSequenceItemByIndex(pixelValueTransformationSequence, 0);
                rescaleSlope = getDoubleFromVariousVRs(getTagByCode(pixelValueTransformationItems, rescaleSlopeTagCode));
            }
            if (rescaleSlope == null) {
                var perFrameFunctionalGroupsSeqItem = getSequenceItemByIndex(imageTags.get(PER_FRAME_FUNCTIONAL_GROUPS_SEQ_TAG), frameId);
                var pixelValueTransformationSequence = getTagByCode(perFrameFunctionalGroupsSeqItem, PIXEL_VALUE_TRANSFORMATION_SEQ_TAG);
                var pixelValueTransformationItems = getSequenceItemByIndex(pixelValueTransformationSequence, 0);
                rescaleSlope = getDoubleFromVariousVRs(getTagByCode(pixelValueTransformationItems, rescaleSlopeTagCode));
            }
            result.rescaleSlope = rescaleSlope;
            return this;
        }

        /**
         * Here the shared group is searched before the per-frame item. A candidate counts only if
         * it has exactly two nonzero values; for example, [0.5, 0] is rejected. If no level
         * qualifies, the field keeps its earlier value instead of receiving the invalid list.
         */
        public Builder withPixelSpacing(Map<String, DicomTag> imageTags, int frameId) {
            var pixelSpacingTagCode = "00280030";
            var pixelMeasuresSequenceTagCode = "00289110";

            List<Double> pixelSpacing = getDoubles(imageTags.get(pixelSpacingTagCode));
            if (isInvalidPixelSpacing(pixelSpacing)) {
                var sharedFunctionalGroupsSequence = getSequenceItemByIndex(imageTags.get(SHARED_FUNCTIONAL_GROUPS_SEQ_TAG), 0);
                var pixelMeasuresSequence = getTagByCode(sharedFunctionalGroupsSequence, pixelMeasuresSequenceTagCode);
                var pixelMeasuresSequenceItems = getSequenceItemByIndex(pixelMeasuresSequence, 0);
                pixelSpacing = getDoubles(getTagByCode(pixelMeasuresSequenceItems, pixelSpacingTagCode));
            }

            if (isInvalidPixelSpacing(pixelSpacing)) {
                var perFrameFunctionalGroupsSeqItem = getSequenceItemByIndex(imageTags.get(PER_FRAME_FUNCTIONAL_GROUPS_SEQ_TAG), frameId);
                var pixelMeasuresSequence = getTagByCode(perFrameFunctionalGroupsSeqItem, pixelMeasuresSequenceTagCode);
                var pixelMeasuresSequenceItems = getSequenceItemByIndex(pixelMeasuresSequence, 0);

                pixelSpacing = getDoubles(getTagByCode(pixelMeasuresSequenceItems, pixelSpacingTagCode));
            }

            if (!isInvalidPixelSpacing(pixelSpacing)) {
                result.pixelSpacing = pixelSpacing;
            }
            return this;
        }


        /**
         * The order is top-level, then shared, then per-frame, all looked up in the Pixel Measures
         * sequence. Only null triggers a fallback, so a thickness of 0 is accepted.
         */
        public Builder withSliceThickness(Map<String, DicomTag> imageTags, int frameId) {
            var sliceThicknessTagCode = "00180050";
            var pixelMeasuresSequenceTagCode = "00289110";
            result.sliceThickness = getDoubleFromVariousVRs(imageTags.get(sliceThicknessTagCode));
            if (result.sliceThickness == null) {
                var sharedFunctionalGroupsSequence = getSequenceItemByIndex(imageTags.get(SHARED_FUNCTIONAL_GROUPS_SEQ_TAG), 0);
                var pixelMeasuresSequence = getTagByCode(sharedFunctionalGroupsSequence, pixelMeasuresSequenceTagCode);
                var pixelMeasuresSequenceItems = getSequenceItemByIndex(pixelMeasuresSequence, 0);
                result.sliceThickness = getDoubleFromVariousVRs(getTagByCode(pixelMeasuresSequenceItems, sliceThicknessTagCode));
            }
            if (result.sliceThickness == null) {
                var perFrameFunctionalGroupsSeqItem = getSequenceItemByIndex(imageTags.get(PER_FRAME_FUNCTIONAL_GROUPS_SEQ_TAG), frameId);
                var pixelMeasuresSequence = getTagByCode(perFrameFunctionalGroupsSeqItem, pixelMeasuresSequenceTagCode);
                var pixelMeasuresSequenceItems = getSequenceItemByIndex(pixelMeasuresSequence, 0);
                result.sliceThickness = getDoubleFromVariousVRs(getTagByCode(pixelMeasuresSequenceItems, sliceThicknessTagCode));
            }

            return this;
        }

        /**
         * An all-zero list counts as empty. A top-level position of [0, 0, 0] therefore still
         * triggers the functional group and detector fallbacks.
         */
        private static boolean isDoublesTagIsEmpty(List<Double> doubles) {
            return (doubles == null
                    || doubles.isEmpty()
                    || doubles.stream().allMatch(x -> x.doubleValue() == 0.0));
        }

        /**
         * This is stricter than isDoublesTagIsEmpty: a single zero, or any count other than two,
         * makes the spacing invalid.
         */
        static boolean isInvalidPixelSpacing(List<Double> doubles) {
            return doubles == null
                    || doubles.size() != 2
                    || doubles.stream().anyMatch(x -> x.doubleValue() == 0.0);
        }

        /**
         * Unlike the position check, zero values are allowed here; only a null or empty list is
         * invalid.
         */
        private static boolean isInvalidWindowParameter(List<Double> doubles) {
            return doubles == null || doubles.isEmpty();
        }

        /**
         * A ClassCastException from getInteger leads to a second attempt that parses the value as
         * text. A parse failure there, or any other failure, is logged and returns null. An empty
         * string also gives null.
         */
        private Integer getSeriesNumber(Map<String, DicomTag> jdtMap) {
            Integer ret = null;
            try {
                ret = getInteger(jdtMap.get("00200011"));
            } catch (ClassCastException e) {
                try {
                    String value = getString(jdtMap.get("00200011"));
                    if (!StringUtils.isEmpty(value))
                        ret = Integer.valueOf(value);
                } catch (Exception e1) {
                    LOGGER.warn(e1.getMessage(), e1);
                }
            } catch (Exception e) {
                LOGGER.warn(e.getMessage(), e);
            }
            return ret;
        }

        public Builder withViewPortLabels(ViewPortLabels viewPortLabels) {
            result.viewPortLabels = viewPortLabels;
            return this;
        }

        /**
         * When called after buildFromJdtMap, each of these UID setters overwrites the value read
         * from the tags; build() still rejects empty values.
         */
        public Builder withSopClassUID(String value) {
            result.sopClassUID = value;
            return this;
        }

        public Builder withSopInstanceUID(String value) {
            result.sopInstanceUID = value;
            return this;
        }

        public Builder withStudyInstanceUID(String value) {
            result.studyInstanceUID = value;
            return this;
        }

        public Builder withSeriesInstanceUID(String value) {
            result.seriesInstanceUID = value;
            return this;
        }

        public Builder withTransferSyntaxUID(String value) {
            result.transferSyntaxUID = value;
            return this;
        }

        /**
         * Each fallback runs only while the current value is null, empty or all zeros. When the
         * method finishes, imagePositionPatient is never null or empty, but its length is not
         * checked here; projectAlongZAxis checks it before using it.
         */
        @SuppressWarnings("squid:S1192")
        public Builder withImagePositionPatient(Map<String, DicomTag> imageTags, int frameId) {
            /*
             * Order:
             * Image Position (Patient) is looked up at several places:
             *    0:  imageTags/00200032
             *    1:  Per-frame FG/PlanePositionSequence/00200032
             *    2:  Per-frame FG/0020930E/00209301
             *    3:  Shared FG/PlanePositionSequence/00200032
             *    4:  detectors
             *    5:  default: use X,Y,Z = 0,0,0
             */

            var imagePositionPatientTagCode = "00200032";

            var planePositionSequenceTagCode = "00209113";
            var planePositionVolumeSequenceTagCode = "0020930E";

            var imagePositionVolumeTagCode = "00209301";

            // This read also replaces any value set by an earlier call, so calling the method
            // twice repeats the whole search.
            result.imagePositionPatient = getDoubles(imageTags.get(imagePositionPatientTagCode));

            if (isDoublesTagIsEmpty(result.imagePositionPatient)) //(0)
            {
                var perFrameFunctionalGroupsSeqItem = getSequenceItemByIndex(
                        imageTags.get(PER_FRAME_FUNCTIONAL_GROUPS_SEQ_TAG), frameId);

                var planePositionSequence = getTagByCode(perFrameFunctionalGroupsSeqItem, planePositionSequenceTagCode);
                var planePositionSequenceItems = getSequenceItemByIndex(planePositionSequence, 0);
                var imagePositionPatient = getTagByCode(planePositionSequenceItems, imagePositionPatientTagCode);
                result.imagePositionPatient = getDoubles(imagePositionPatient);

                if (isDoublesTagIsEmpty(result.imagePositionPatient)) //(2)
                {
                    planePositionSequence = getTagByCode(perFrameFunctionalGroupsSeqItem, planePositionVolumeSequenceTagCode);
                    planePositionSequenceItems = getSequenceItemByIndex(planePositionSequence, 0);
                    var imagePositionVolume = getTagByCode(planePositionSequenceItems, imagePositionVolumeTagCode);
                    result.imagePositionPatient = getDoubles(imagePositionVolume);
                }
            }

            if (isDoublesTagIsEmpty(result.imagePositionPatient)) //(3)
            {
                var sharedFunctionalGroupsSequence = getSequenceItemByIndex(imageTags.get(SHARED_FUNCTIONAL_GROUPS_SEQ_TAG), 0);
                var planePositionSequence = getTagByCode(sharedFunctionalGroupsSequence, planePositionSequenceTagCode);
                var planePositionSequenceItems = getSequenceItemByIndex(planePositionSequence, 0);
                var imagePositionPatient = getTagByCode(planePositionSequenceItems, imagePositionPatientTagCode);
                result.imagePositionPatient = getDoubles(imagePositionPatient);
            }

            if (isDoublesTagIsEmpty(result.imagePositionPatient)) {
                //(4)
                var detectorInformationSequence = getIndexedOrFirstSequenceItem(
                        imageTags.get("00540022"), imageTags.get(DETECTOR_VECTOR_TAG), frameId, imageTags);

                result.imagePositionPatient = getDoubles(getTagByCode(detectorInformationSequence, imagePositionPatientTagCode));
            }

            // The all-zero default still counts as empty to later checks, but nothing after this
            // point re-reads it.
            if (isDoublesTagIsEmpty(result.imagePositionPatient)) //(5)
                result.imagePositionPatient = Arrays.asList(0D, 0D, 0D);

            return this;
        }

        /**
         * The order differs from the position lookup: per-frame first, then shared, with the
         * volume-based orientation tried only inside the shared branch. The six-zero default has a
         * zero cross product, so projectAlongZAxis then leaves the position unchanged.
         */
        @SuppressWarnings("squid:S1192")
        public Builder withImageOrientationPatient(Map<String, DicomTag> imageTags, int frameId) {
            /*
             * Order:
             * Image Orientation (Patient) is looked up at several places:
             *    0:  imageTags/00200037
             *    1:  Per-frame FG/PlaneOrientationSequence(00209116)/00200037
             *    2:  Shared FG/PlaneOrientationSequence(00209116)/00200037
             *    3:  Shared FG/0020930F/00209302
             *    4:  detectors
             *    5:  default values 0.0 etc.
             */

            var imageOrientationPatientTagCode = "00200037";

            var planeOrientationSequenceTagCode = "00209116";
            var planeOrientationVolumeSequenceTagCode = "0020930F";

            var imageOrientationVolumeTagCode = "00209302";

            // A top-level orientation that is all zeros is treated like a missing one and triggers
            // the functional group search.
            result.imageOrientationPatient = getDoubles(imageTags.get(imageOrientationPatientTagCode));

            if (isDoublesTagIsEmpty(result.imageOrientationPatient)) //(0)
            {
                var perFrameFunctionalGroupsSeqItem = getSequenceItemByIndex(
                        imageTags.get(PER_FRAME_FUNCTIONAL_GROUPS_SEQ_TAG), frameId);

                var planeOrientationSequence = getTagByCode(perFrameFunctionalGroupsSeqItem, planeOrientationSequenceTagCode);
                var planeOrientationSequenceItems = getSequenceItemByIndex(planeOrientationSequence, 0);
                result.imageOrientationPatient = getDoubles(
                        getTagByCode(planeOrientationSequenceItems, imageOrientationPatientTagCode));
            }

            if (isDoublesTagIsEmpty(result.imageOrientationPatient)) //(2)
            {
                var sharedFunctionalGroupsSequence = getSequenceItemByIndex(imageTags.get(SHARED_FUNCTIONAL_GROUPS_SEQ_TAG), 0);
                var planeOrientationSequence = getTagByCode(sharedFunctionalGroupsSequence, planeOrientationSequenceTagCode);
                var planeOrientationSequenceItems = getSequenceItemByIndex(planeOrientationSequence, 0);
                result.imageOrientationPatient = getDoubles(getTagByCode(planeOrientationSequenceItems, imageOrientationPatientTagCode));

                if (isDoublesTagIsEmpty(result.imageOrientationPatient)) //(3)
                {
                    planeOrientationSequence = getTagByCode(sharedFunctionalGroupsSequence, planeOrientationVolumeSequenceTagCode);
                    planeOrientationSequenceItems = getSequenceItemByIndex(planeOrientationSequence, 0);
                    result.imageOrientationPatient = getDoubles(getTagByCode(planeOrientationSequenceItems, imageOrientationVolumeTagCode));
                }
            }

            if (isDoublesTagIsEmpty(result.imageOrientationPatient)) //(4)
            {
                var detectorInformationSequence = getIndexedOrFirstSequenceItem(
                        imageTags.get("00540022"), imageTags.get(DETECTOR_VECTOR_TAG), frameId, imageTags);
                result.imageOrientationPatient = getDoubles(getTagByCode(detectorInformationSequence, imageOrientationPatientTagCode));
            }

            if (isDoublesTagIsEmpty(result.imageOrientationPatient)) //(5)
                result.imageOrientationPatient = Arrays.asList(0D, 0D, 0D, 0D, 0D, 0D);   //default

            return this;
        }

        /**
         * This does the same as addExtendedTag but returns the builder for chaining; a repeated
         * name overwrites the earlier value.
         */
        public Builder withExtendedTag(String tagName, Object tagValue) {
            result.extendedTags.put(tagName, tagValue);
            return this;
        }

        /**
         * This overwrites both the standard and the private-tag identifier set by
         * readTemporalPosition when it is called afterwards.
         */
        public Builder withTemporalPositionIdentifier(String temporalPositionIdentifier) {
            result.temporalPositionIdentifier = temporalPositionIdentifier;
            return this;
        }

        // Slice 0 keeps the ImagePositionPatient read from the tags; for all other slices it is recalculated
        // along the Z axis.
        void adjustImagePositionForSlice(Map<String, DicomTag> tags, int zeroBasedFrameId) {
            // Frame index 0, and any negative index, keeps the position as read.
            if (zeroBasedFrameId < 1)
                return;

            // A true result here also covers the case where the slice-vector path gave up because
            // the spacing was missing, so the grid offset path is then skipped.
            if (tryAdjustingFromSliceVector(tags, zeroBasedFrameId))
                return;

            tryAdjustingFromGridOffsetVector(tags, zeroBasedFrameId);
        }

        /**
         * Returns false when the frame increment pointers do not name the slice vector, or when
         * the reindexed position is below 1; the grid offset path is tried next in both cases.
         * Otherwise the result is true. For example, a spacing of 2.5 and an index of 4 move the
         * position 10 along the slice normal.
         */
        boolean tryAdjustingFromSliceVector(Map<String, DicomTag> tags, int zeroBasedFrameId) {
            // (0054,0080) is "Slice Vector" in DICOM JSON export
            if (!imageUsesIndexedFrameCoordinates(tags, "(0054,0080)"))
                return false;

            Double spacingBetweenSlices = getDoubleFromVariousVRs(tags.get("00180088"));
            if (spacingBetweenSlices == null) {
                if (LOGGER.isWarnEnabled())
                    LOGGER.warn("Slice position not recalculated: Spacing Between Slices is missing, in {}",
                            DicomTagUtils.getObjectUidsForLog(tags));

                return true;
            }

            // The reindexed value, not the raw frame index, multiplies the spacing.
            var idx = DicomTagUtils.reindexBySliceVector(zeroBasedFrameId, tags);

            if (idx < 1)
                return false;

            // An empty result means the sizes were wrong, and the position read from the tags is
            // kept.
            var newPosition = projectAlongZAxis(spacingBetweenSlices * idx, tags);
            if (!newPosition.isEmpty())
                result.imagePositionPatient = newPosition;

            return true;
        }

        /**
         * The offsets must contain the frame index and must start at 0, so each entry is a
         * distance from the stored position. For example, [0, -3, -6] for frame 2 moves the
         * position -6 along the slice normal. The pointer is matched in the lowercase form shown,
         * while the map key is uppercase.
         */
        void tryAdjustingFromGridOffsetVector(Map<String, DicomTag> tags, int zeroBasedFrameId) {
            // (3004,000c) is “Grid Offset Vector” in DICOM JSON export
            if (imageUsesIndexedFrameCoordinates(tags, "(3004,000c)")) {
                var positions = getDoubles(tags.get("3004000C"));
                if (zeroBasedFrameId >= positions.size()) {
                    LOGGER.warn("Slice position not recalculated: Grid Offset Vector has size {} for frame {}, in {}",
                            positions.size(), zeroBasedFrameId, DicomTagUtils.getObjectUidsForLog(tags));
                } else if (positions.get(0) != 0) {
                    LOGGER.error("Grid Offset Vector has nonzero first entry in {}", DicomTagUtils.getObjectUidsForLog(tags));
                } else {
                    var newPosition = projectAlongZAxis(positions.get(zeroBasedFrameId), tags);
                    if (!newPosition.isEmpty())
                        result.imagePositionPatient = newPosition;
                }
            }
        }

        /**
         * This requires six orientation values and three position values; otherwise it logs and
         * returns an empty list, and callers keep the old position. For example, orientation
         * [1,0,0, 0,1,0] gives the normal [0,0,1], so position [10,20,30] moved 10 becomes
         * [10,20,40].
         */
        List<Double> projectAlongZAxis(double position, Map<String, DicomTag> tags) {
            if (result.imageOrientationPatient.size() == 6 && result.imagePositionPatient.size() == 3) {
                var translationVector = calculateUnitVectorOfZAxis(result.imageOrientationPatient);

                // scale vector
                translationVector[0] *= position;
                translationVector[1] *= position;
                translationVector[2] *= position;

                var newPosition = new ArrayList<Double>();
                newPosition.add(result.imagePositionPatient.get(0) + translationVector[0]);
                newPosition.add(result.imagePositionPatient.get(1) + translationVector[1]);
                newPosition.add(result.imagePositionPatient.get(2) + translationVector[2]);

                return newPosition;
            }

            if (LOGGER.isErrorEnabled()) {
                LOGGER.warn("Slice position not recalculated: invalid sizes: Image Orientation (Patient) = {}, Image Position (Patient) = {}, in {}",
                        result.imageOrientationPatient.size(), result.imagePositionPatient.size(), DicomTagUtils.getObjectUidsForLog(tags));
            }

            return Collections.emptyList();
        }

        /**
         * The pointer values are compared as whole strings in the form "(gggg,eeee)", so the
         * expected tag must match their spelling and case exactly.
         */
        static boolean imageUsesIndexedFrameCoordinates(Map<String, DicomTag> tags, String expectedSingleTag) {
            // DICOM JSON format
            var frameIncrementPointers = TagUtils.getObjects(tags.get("00280009"));
            return (frameIncrementPointers != null) && frameIncrementPointers.contains(expectedSingleTag);
        }

        /**
         * The cross product is not normalized; it has unit length only when the two input
         * directions are orthogonal unit vectors. For example, X=[1,0,0] and Y=[0,1,0] give
         * [0,0,1]. The list must have at least six entries.
         */
        static double[] calculateUnitVectorOfZAxis(List<Double> unitVectorsOfXAndY) {
            // vectorX = unitVectorsOfXAndY[indices 0,1,2]; vectorY = unitVectorsOfXAndY[indices 3,4,5]
            double[] uX = new double[3];
            uX[0] = unitVectorsOfXAndY.get(0);
            uX[1] = unitVectorsOfXAndY.get(1);
            uX[2] = unitVectorsOfXAndY.get(2);

            double[] uY = new double[3];
            uY[0] = unitVectorsOfXAndY.get(3);
            uY[1] = unitVectorsOfXAndY.get(4);
            uY[2] = unitVectorsOfXAndY.get(5);

            // compute vectorZ = crossProduct(vectorX, vectorY) and return as double[3]
            double[] result = new double[3];
            result[0] = uX[1] * uY[2] - uX[2] * uY[1];  // x component
            result[1] = uX[2] * uY[0] - uX[0] * uY[2];  // y component
            result[2] = uX[0] * uY[1] - uX[1] * uY[0];  // z component
            return result;
        }

        /**
         * Builds a label such as "Energy Wnd #2, Time Slot #1" from the vectors named by the frame
         * increment pointers, using each vector's value for this frame. Returns null when no
         * pointers exist or no remaining vector varies. An unknown vector, for example 00181234,
         * is labelled "00181234: #5".
         */
        static String makeMultiFramePhaseId(Map<String, DicomTag> tags, int zeroBasedFrameId) {
            var knownVectorLabels = new HashMap<String, String>();
            knownVectorLabels.put("00540010", "Energy Wnd");  // Energy Window Vector
            knownVectorLabels.put("00540020", "Detector");    // Detector Vector
            knownVectorLabels.put("00540060", "R-R Int.");    // R-R Interval Vector
            knownVectorLabels.put("00540070", "Time Slot");   // Time Slot Vector

            var frameIncrementPointers = TagUtils.getObjects(tags.get("00280009"));

            if (frameIncrementPointers == null)
                return null;

            var tagPointerToDecode = new ArrayList<String>();
            for (var pointer : frameIncrementPointers) {
                var pointerTagCode = (String) pointer; // e.g. (0008,0000)
                // This normalizes pointer spellings so they match map keys: "(3004,000c)" becomes
                // "3004000C".
                pointerTagCode = pointerTagCode.replace("(", "").replace(")", "").replace(",", "").toUpperCase(Locale.ROOT);
                tagPointerToDecode.add(pointerTagCode);  // 00080000
            }

            // Vectors not used for the phase id:
            tagPointerToDecode.remove("00540080"); // Slice Vector
            tagPointerToDecode.remove("3004000C"); // Grid Offset Vector
            tagPointerToDecode.remove("00181063"); // Frame Time Vector
            tagPointerToDecode.remove("00181065"); // Frame Delay Vector
            tagPointerToDecode.remove("00540100"); // Time Slice Vector
            tagPointerToDecode.remove("00540090"); // Angular View Vector

            var unsupportedVectors = new ArrayList<String>();
            var ids = new ArrayList<String>();  // strings for results

            // For each referenced vector whose values vary, append its label with the value for this frame.
            for (var tagCode : tagPointerToDecode) {
                var label = knownVectorLabels.get(tagCode);
                // Only vectors whose values differ between frames yield a label; a constant vector
                // adds nothing to the id.
                var idx = labelFromVaryingVector(tags, zeroBasedFrameId, tagCode);
                if (idx != null) {
                    // we have a usable label, but maybe we need to log it
                    if (label == null) {
                        label = tagCode + ":";  // in absence of translation for readble name, report the vector's tag
                        unsupportedVectors.add(tagCode);
                    }
                    var fullLabel = label + " #" + idx;
                    ids.add(fullLabel);
                }
            }

            // Logged only while building frame 0, so a multi-frame instance reports each
            // unsupported pointer once rather than for every frame requested.
            if ((!unsupportedVectors.isEmpty()) && (zeroBasedFrameId == 0) && LOGGER.isErrorEnabled()) {
                LOGGER.error("Frame Increment Pointer references unsupported tag(s) {}, in {}",
                        unsupportedVectors, DicomTagUtils.getObjectUidsForLog(tags));
            }

            // The labels are joined with ", " in the order of the frame increment pointers, after
            // the excluded vectors are removed.
            return ids.isEmpty() ? null : String.join(", ", ids);
        }

        // Returns vector value for the given frame.
        // Returns null for constant vector,
        // or for vector not existing or not integer.
        static Integer labelFromVaryingVector(Map<String, DicomTag> tags, int zeroBasedFrameId, String tagCode) {
            var vector =  tags.get(tagCode);
            if (vector != null && vector.getVr() == 3) {
                var values = (List<Integer>) vector.getValues();
                if (values.size() > zeroBasedFrameId) {
                    // detect: do all values equal the first?
                    var it = values.iterator();
                    var first = it.next();
                    while (it.hasNext()) {
                        if (!Objects.equals(it.next(), first)) {
                            return values.get(zeroBasedFrameId);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * The four UIDs are checked in a fixed order, and the exception names the first empty one.
         * On success the builder's own result object is returned, not a copy.
         */
        public InstanceMetaDataResource build() throws MissingDicomTagException {
            // Check mandatory attributes
            if (StringUtils.isEmpty(result.sopClassUID)) {
                throw new MissingDicomTagException(MissingDicomTagException.MISSING_TAG, "InstanceMetaDataResource: tag '00080016' is missing.");
            }
            if (StringUtils.isEmpty(result.sopInstanceUID)) {
                throw new MissingDicomTagException(MissingDicomTagException.MISSING_TAG, "InstanceMetaDataResource: tag '00080018' is missing.");
            }
            if (StringUtils.isEmpty(result.studyInstanceUID)) {
                throw new MissingDicomTagException(MissingDicomTagException.MISSING_TAG, "InstanceMetaDataResource: tag '0020000D' is missing.");
            }
            if (StringUtils.isEmpty(result.seriesInstanceUID)) {
                throw new MissingDicomTagException(MissingDicomTagException.MISSING_TAG, "InstanceMetaDataResource: tag '0020000E' is missing.");
            }
            return result;
        }


        /**
         * Only the first path segment of each tag tree is looked up; for example,
         * "00540220/00080100" looks up 00540220, and getTagTreeValue collects values under keys.
         * Multiple values are joined with a backslash and then passed through the modality
         * mapping. The mapping reads result.modality, so this must run after buildFromJdtMap.
         */
        public Builder withAttributes(final List<String> additionalMetadataTags, final Map<String, DicomTag> tags) {
            additionalMetadataTags.forEach(tagTree -> {
                        final var tag = tagTree.split("/", 2)[0];
                        final var data = new HashMap<String, List<Object>>();
                        DicomTagUtils.getTagTreeValue(tagTree, tag, tags.get(tag), data);
                        data.forEach((key, value) ->
                                result.addAttribute(key, updateAdditionalAttributeValueWithMappings(key, String.join("\\",
                                        value.stream().map(Object::toString).toList()))));
                    }
            );
            return this;
        }

        /**
         * Blank values and modalities without an entry are returned unchanged; a null modality
         * simply finds no entry. Replacement is by substring, so every listed code inside
         * "R-10242\R-10226" is expanded. The AtomicReference lets the nested lambdas update one
         * shared value.
         */
        private String updateAdditionalAttributeValueWithMappings(final String tagTree, final String value) {
            if (!StringUtils.isBlank(value) && additionalAttributeMapping.containsKey(this.result.modality)) {
                final AtomicReference<String> resultValue = new AtomicReference<>(value);
                additionalAttributeMapping.get(this.result.modality).forEach((tagFind, maps) -> {
                    if (tagTree.contains(tagFind)) {
                        maps.forEach((findValue, replaceWithValue) -> {
                            if (resultValue.get().contains(findValue)) {
                                final var newValue = resultValue.get().replace(findValue, replaceWithValue);
                                LOGGER.debug("Update additional attributes:{} {}->{}", tagTree, resultValue.get(), newValue);
                                resultValue.set(newValue);
                            }
                        });
                    }
                });
                return resultValue.get();
            }
            return value;
        }

        /**
         * Integer values are returned as they are, and strings are trimmed and parsed, so " 12 "
         * gives 12. An unparsable string is logged and gives 0. Any other value type throws
         * UnsupportedOperationException, which propagates out of buildFromJdtMap.
         */
        private Integer getIntegerFromVariousVRs(final DicomTag dicomTag) {
            if (dicomTag != null) {
                final var values = dicomTag.getValues();
                if (values != null && !values.isEmpty()) {
                    if (values.get(0) instanceof Integer) {
                        return (Integer) values.get(0);
                    }
                    if (values.get(0) instanceof String) {
                        try {
                            return Integer.parseInt(((String) values.get(0)).trim());
                        } catch (final Exception e) {
                            LOGGER.error("Failed to parse integers from value:{},  type:{}",
                                    values.get(0), values.get(0).getClass().getCanonicalName(), e);
                            return 0;
                        }
                    }
                    throw new UnsupportedOperationException("Unsupported type [" + values.get(0).getClass().getCanonicalName() + "]");
                }
            }
            return null;
        }

        /**
         * A Double value is returned directly. A byte array is decoded as a double using the
         * transfer syntax already stored in result. Any other type, strings included, throws
         * UnsupportedOperationException. A null tag or an empty value list gives null.
         */
        private Double getDoubleFromVariousVRs(final DicomTag dicomTag) {
            if (dicomTag != null) {
                final var values = dicomTag.getValues();
                if (values != null && !values.isEmpty()) {
                    if (values.get(0) instanceof Double) {
                        return (Double) values.get(0);
                    }
                    if (values.get(0) instanceof byte[]) {
                        // 1.2.840.10008.1.2.2 is Explicit VR Big Endian
                        return mapByteBufferToDouble((byte[]) values.get(0),
                                "1.2.840.10008.1.2.2".equals(result.transferSyntaxUID));
                    } else {
                        throw new UnsupportedOperationException("Unsupported type [" + values.get(0).getClass().getCanonicalName() + "]");
                    }
                }
            }
            return null;
        }

        /**
         * ByteBuffer reads big-endian by default, so only the little-endian case sets an order.
         * Only the first eight bytes are read; a shorter array throws inside getDouble, which is
         * logged and gives null.
         */
        private Double mapByteBufferToDouble(final byte[] source, final boolean isBigEndian) {
            final ByteBuffer buf = ByteBuffer.wrap(source);
            if (!isBigEndian) {
                buf.order(ByteOrder.LITTLE_ENDIAN);
            }
            try {
                return buf.getDouble();
            } catch (final Exception e) {
                LOGGER.error("Unable to read byte[] into Double", e);
                return null;
            }
        }

        /**
         * The lookup runs only while frameLaterality is blank, first in the per-frame item at
         * frameId and then in the shared group. On a fresh builder the field starts empty, so both
         * levels can be searched.
         */
        private Builder withFrameLaterality(final Map<String, DicomTag> tags, int frameId) {
            final var frameAnatomySequenceTag = "00209071";
            final var frameLateralityTag  = "00209072";

            if (result.frameLaterality.isBlank()){
                final var perFramefunctionalGroupsSequence = getSequenceItemByIndex(tags.get(PER_FRAME_FUNCTIONAL_GROUPS_SEQ_TAG), frameId);
                final var frameAnatomySequence = getTagByCode(perFramefunctionalGroupsSequence, frameAnatomySequenceTag);
                final var frameAnatomySequenceItems = getSequenceItemByIndex(frameAnatomySequence, 0);
                result.frameLaterality = getStrings(getTagByCode(frameAnatomySequenceItems, frameLateralityTag));
            }

            if (result.frameLaterality.isBlank()){
                final var sharedfunctionalGroupsSequence = getSequenceItemByIndex(tags.get(SHARED_FUNCTIONAL_GROUPS_SEQ_TAG), 0);
                final var frameAnatomySequence = getTagByCode(sharedfunctionalGroupsSequence, frameAnatomySequenceTag);
                final var frameAnatomySequenceItems = getSequenceItemByIndex(frameAnatomySequence, 0);
                result.frameLaterality = getStrings(getTagByCode(frameAnatomySequenceItems, frameLateralityTag));
            }

            return this;
        }

        /**
         * The field is reset to empty before the search, so a repeat call never keeps a stale UID.
         * A missing spatial-locations flag counts as preserved; only "NO", in any case, stops the
         * search. The referenced UID is copied only when the first purpose code is DCM 121322.
         */
        private Builder withSourceImageUidWithSameGeometry(final Map<String, DicomTag> tags){
            result.sourceImageUidWithSameGeometry = "";

            // top-level sequence
            final var srcImgSequenceItem = DicomTagUtils.getSequenceItemByIndex(tags.get("00082112"), 0);

            // nested items
            final var srcImgSequenceItemTags = TagUtils.toMap(srcImgSequenceItem.getValues());

            final var spatialLocationsPreserved = Optional.ofNullable(
                    getString(srcImgSequenceItemTags.get("0028135A"))
            ).orElse("");

            if (!spatialLocationsPreserved.equalsIgnoreCase("NO")) {
                final var purposeOfRefCodeSequenceItem = DicomTagUtils.getSequenceItemByIndex(srcImgSequenceItemTags.get("0040A170"), 0);
                final var purposeOfRefCodeSequenceItemTags = TagUtils.toMap(purposeOfRefCodeSequenceItem.getValues());

                final var purposeCodeValue = Optional.ofNullable(
                        getString(purposeOfRefCodeSequenceItemTags.get("00080100"))
                ).orElse("");

                final var purposeCodeScheme = Optional.ofNullable(
                        getString(purposeOfRefCodeSequenceItemTags.get("00080102"))
                ).orElse("");

                if (purposeCodeScheme.equalsIgnoreCase("DCM") && purposeCodeValue.equals("121322")) {
                    result.sourceImageUidWithSameGeometry = Optional.ofNullable(
                            getString(srcImgSequenceItemTags.get("00081155"))
                    ).orElse("");
                }
            }

            return this;
        }

        /**
         * Keys are reduced to their four-character group, kept only for even groups from 6000 to
         * 601E, then de-duplicated and sorted. For example, the keys 60003000, 60000010, 60010010
         * and 60020010 give the groups 6000 and 6002. Each group becomes one Overlay, and null
         * builds are dropped.
         */
        private List<Overlay> collectOverlays(final Map<String, DicomTag> tags) {
            return tags
                    .keySet()
                    .stream()
                    .filter(i -> i.startsWith("60") && i.length() >= 4)
                    .map(i -> i.substring(0, 4))
                    .distinct()
                    .filter(i -> i.matches("60[0-1][0-9A-Fa-f]"))
                    .filter(i -> (Integer.parseInt(i, 16) & 0x01) == 0)
                    .sorted(String::compareTo)
                    .toList()
                    .stream()
                    .map(i -> new Overlay.Builder().buildFromDicomTag(i, tags).build())
                    .filter(Objects::nonNull)
                    .toList();
        }
    }
}
