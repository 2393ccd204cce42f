/*
 * Builds a map of instance-level DICOM metadata tags from a parsed object, normalizes it so
 * consumers find consistent values, and reads such maps back from JSON. The DicomObject overload
 * is the core. It flattens the object to a tag list and picks out a dozen tags in one pass. It
 * then runs fix-up steps that add defaults, turn raw arrays into unsigned integers and fill
 * fallbacks, before keying the list into a map. The other overloads call it and then put synthetic
 * tags holding derived values such as pixel statistics, CRCs, sizes, offsets or video codec
 * parameters.
 */
package com.ellerel.toolkit.jdt.tag;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.fasterxml.jackson.core.StreamReadConstraints;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.toolkit.jdt.detector.Mp4Stream;
import com.ellerel.toolkit.jdt.detector.RangeInputStream;
import com.ellerel.toolkit.jdt.image.ImageUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.model.DicomImages;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dcm4che3.data.Tag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InstanceMetadataTags {

    private static final Logger LOG = LoggerFactory.getLogger(InstanceMetadataTags.class);

    /**
     * Tag code used both to find an existing pixel spacing tag and to key the synthesized one, so
     * both paths agree.
     */
    private static final String PIXEL_SPACING = "00280030";

    private InstanceMetadataTags() {
        //utility class
    }

    /**
     * Returns the base metadata plus a calculated tag with the scale factor, per-frame min/max
     * pixel values, an optional compressed size and per-frame CRCs. It calls the DicomObject
     * overload, not the CustomDicomObject one, so this map gets no pixel data length or offset
     * entries, and the calculated tag put here replaces any under the same code.
     */
    public static Map<String, DicomTag> getInstanceMetadataTags(CustomDicomObject customDicomObject, DicomImages dicomImages) throws DicomException {
        Map<String, DicomTag> map = getInstanceMetadataTags(customDicomObject.getDicomObject());

        // Holds one entry per frame in list order, each a two-element list [min, max]; three
        // frames give three pairs. This tag is added to the item even when there are no frames.
        DicomTag dicomTag = new DicomTag(DicomTag.TAG_CODE_MIN_MAX_VALUES);
        for (int i = 0; i < dicomImages.getCustomDicomImages().size(); ++i) {
            CustomDicomImage dicomImage = dicomImages.getCustomDicomImages().get(i);

            List<Integer> values = new ArrayList<>(2);
            values.add(ImageUtils.getMinPixelValue(dicomImages, dicomImage.getFrameId()));
            values.add(ImageUtils.getMaxPixelValue(dicomImages, dicomImage.getFrameId()));
            dicomTag.getValues().add(values);
        }

        DicomTag dicomTagCrc = new DicomTag(DicomTag.TAG_CODE_CRC);
        for (int i = 0; i < dicomImages.getCustomDicomImages().size(); ++i) {
            CustomDicomImage dicomImage = dicomImages.getCustomDicomImages().get(i);
            dicomTagCrc.getValues().add(ImageUtils.getCrcValue(dicomImages, dicomImage.getFrameId()));
        }

        // The calculated tag holds exactly one ListItem, whose values are the derived tags in the
        // order they are added below.
        ListItem listItem = new ListItem();
        DicomTag tag = new DicomTag(DicomTag.TAG_CODE_CALCULATED);
        tag.getValues().add(listItem);

        // The scale factor is computed from the already normalized map, so it sees trimmed and
        // converted values; it may be 0.0 or null.
        listItem.getValues().add(new DicomTag(DicomTag.TAG_CODE_SUV_BW_SCALE_FACTOR,
                Collections.singletonList(SuvBwScaleFactor.getSuvBwScaleFactor(map))));
        listItem.getValues().add(dicomTag);

        // A compressed size of -1 means none is known, so the entry is left out rather than
        // written as -1.
        if (customDicomObject.getCompressedSize() != -1) {
            listItem.getValues().add(new DicomTag(DicomTag.TAG_CODE_COMPRESSED_SIZE,
                    Arrays.asList(customDicomObject.getCompressedSize())));
        }

        // Unlike the min/max tag, the CRC tag is added only when at least one frame exists.
        if (!dicomTagCrc.getValues().isEmpty()) {
            listItem.getValues().add(dicomTagCrc);
        }
        map.put(DicomTag.TAG_CODE_CALCULATED, tag);

        return map;
    }

    /**
     * The single loop remembers the tags the fix-ups need; if a code occurs twice, the later
     * occurrence wins. Fix-ups that append tags (transfer syntax, pixel spacing, number of frames,
     * name copies, SOP UIDs) change dicomTags, so they must run after that loop has finished
     * iterating it.
     */
    public static Map<String, DicomTag> getInstanceMetadataTags(DicomObject dcm) throws DicomException {
        DicomTag pixelSpacing = null;
        DicomTag imagerPixelSpacing = null;
        DicomTag nominalScannedPixelSpacing = null;
        DicomTag transferSyntax = null;
        DicomTag voiLutFunction = null;
        DicomTag voiLutSequence = null;
        DicomTag colorLookupTableDescriptor = null;
        DicomTag numberOfFrames = null;
        DicomTag colorLutRedData = null;
        DicomTag colorLutGreenData = null;
        DicomTag colorLutBlueData = null;
        DicomTag estimatedRadiographicMagnificationFactor = null;

        DicomTags2JsonConverter converter = new DicomTags2JsonConverter();
        List<DicomTag> dicomTags = converter.getTagsAsList(dcm);
        for (DicomTag dicomTag : dicomTags) {
            if (PIXEL_SPACING.equals(dicomTag.getTagCode())) {
                pixelSpacing = dicomTag;
            } else if ("00181164".equals(dicomTag.getTagCode())) {
                imagerPixelSpacing = dicomTag;
            } else if ("00182010".equals(dicomTag.getTagCode())) {
                nominalScannedPixelSpacing = dicomTag;
            } else if ("00020010".equals(dicomTag.getTagCode())) {
                transferSyntax = dicomTag;
            } else if ("00281056".equals(dicomTag.getTagCode())) {
                voiLutFunction = dicomTag;
            } else if ("00283010".equals(dicomTag.getTagCode())) {
                voiLutSequence = dicomTag;
            } else if ("00281101".equals(dicomTag.getTagCode())) {
                colorLookupTableDescriptor = dicomTag;
            } else if ("00280008".equals(dicomTag.getTagCode())) {
                numberOfFrames = dicomTag;
            } else if ("00281201".equals(dicomTag.getTagCode())) {
                colorLutRedData = dicomTag;
            } else if ("00281202".equals(dicomTag.getTagCode())) {
                colorLutGreenData = dicomTag;
            } else if ("00281203".equals(dicomTag.getTagCode())) {
                colorLutBlueData = dicomTag;
            } else if ("00181114".equals(dicomTag.getTagCode())) {
                estimatedRadiographicMagnificationFactor = dicomTag;
            }
        }

        fixTransferSyntax(dicomTags, transferSyntax);
        fixPixelSpacing(dicomTags, pixelSpacing, imagerPixelSpacing, nominalScannedPixelSpacing, estimatedRadiographicMagnificationFactor);
        fixVoiLutFunction(voiLutFunction);
        fixVoiLutSequence(voiLutSequence);
        fixColorLookupTableDescriptor(colorLookupTableDescriptor);
        fixNumberOfFrames(dicomTags, numberOfFrames);
        fixColorLutData(colorLutRedData);
        fixColorLutData(colorLutGreenData);
        fixColorLutData(colorLutBlueData);
        fixPnValues(dicomTags);
        fixSopClassUid(dicomTags);
        fixSopInstanceUid(dicomTags);

        // Every fix-up works on the list, not the map, so all of them must run before this
        // conversion.
        return TagUtils.toMap(dicomTags);
    }

    /**
     * Adds a calculated tag with just the pixel data length and offset, replacing any calculated
     * tag under that code.
     */
    public static Map<String, DicomTag> getInstanceMetadataTags(CustomDicomObject dcm) throws DicomException {
        Map<String, DicomTag> map = getInstanceMetadataTags(dcm.getDicomObject());
        DicomTag dicomTag = new DicomTag(DicomTag.TAG_CODE_CALCULATED);
        ListItem listItem = new ListItem();

        dicomTag.getValues().add(listItem);
        listItem.getValues().add(new DicomTag(DicomTag.TAG_CODE_PIXEL_DATA_LENGTH, Collections.singletonList(dcm.getPixelDataLength())));
        listItem.getValues().add(new DicomTag(DicomTag.TAG_CODE_PIXEL_DATA_OFFSET, Collections.singletonList(dcm.getPixelDataOffset())));
        map.put(DicomTag.TAG_CODE_CALCULATED, dicomTag);

        return map;
    }

    /**
     * Adds codec parameters on top of the length/offset map. The MP4 probe reads the temporary
     * file when one exists, otherwise the pixel data range of dicomStream; dicomFile is used only
     * in a log message. Any failure while probing is logged at debug level and treated as a
     * non-MP4 container.
     */
    public static Map<String, DicomTag> getInstanceMetadataTagsForVideo(CustomDicomObject dcm,
                                                                        InputStream dicomStream, File dicomFile)
            throws DicomException {

        Map<String, DicomTag> map = getInstanceMetadataTags(dcm);

        // Stays null unless an AVC codec is found, so the codec tag is still put but carries null
        // values when the container is not MP4 or probing fails.
        List<Integer> videoParams = null;
        if (dcm.getTempFile() == null && dicomStream == null) {
            LOG.warn("Neither temporary file nor DICOM file contents are given for video, assuming non-MP4 container");
        } else {
            // The probe stream is closed when the block ends, also when probing throws.
            try (InputStream stream = getVideoStream(dcm, dicomStream, dicomFile) ) {
                Mp4Stream mp4Stream = new Mp4Stream(stream, Integer.MAX_VALUE, true);
                if (mp4Stream.avcCodecIsPresent()) {
                    // Consumers read these positionally: profile, then level, then compatibility.
                    videoParams = new ArrayList<>();
                    videoParams.add(mp4Stream.getProfile());
                    videoParams.add(mp4Stream.getLevel());
                    videoParams.add(mp4Stream.getCompatibility());
                }
            } catch (Exception e) {
                LOG.debug("Failed to detect an MP4 format", e);
            }
        }
        map.put(DicomTag.TAG_CODE_VIDEO_CODEC_PARAMS, new DicomTag(DicomTag.TAG_CODE_VIDEO_CODEC_PARAMS, videoParams));

        return map;
    }

    /**
     * Reads a map written as JSON; the file stream is closed even if parsing throws.
     */
    public static Map<String, DicomTag> getFromFile(File file) throws IOException  {
        Map<String, DicomTag> map = null;

        try ( InputStream inputStream = new FileInputStream(file) ) {
            map = getFromStream(inputStream);
        }

        return map;
    }

    /**
     * Parses a JSON object of tag code to DicomTag, keeping document order through LinkedHashMap.
     */
    public static Map<String, DicomTag> getFromStream(InputStream inputStream) throws IOException {
        Map<String, DicomTag> map = null;

        ObjectMapper objectMapper = new ObjectMapper();

        // raise the max string value length
        objectMapper.getFactory().setStreamReadConstraints(
                StreamReadConstraints.builder().
                        maxStringLength(25000000).
                        build());

        TypeReference<LinkedHashMap<String, DicomTag>> typeReference = new TypeReference<LinkedHashMap<String, DicomTag>>() {
        };
        map = objectMapper.readValue(inputStream, typeReference);

        // Jackson turns sequence items inside a tag's List<Object> values into plain maps, so
        // these codes, whose values are sequences, are rebuilt into ListItem/DicomTag trees. A
        // sequence tag not listed here keeps its raw maps.
        fixTagAfterDeserialization(map, "00283010");
        fixTagAfterDeserialization(map, "00186011");
        fixTagAfterDeserialization(map, "0040A730");
        fixTagAfterDeserialization(map, "0040A043");
        fixTagAfterDeserialization(map, "52009229");
        fixTagAfterDeserialization(map, DicomTag.TAG_CODE_CALCULATED);
        fixTagAfterDeserialization(map, "00540220");
        fixTagAfterDeserialization(map, "00082218");
        fixTagAfterDeserialization(map, "00082228");
        fixTagAfterDeserialization(map, "52009230");

        return map;
    }

    /**
     * Turns a VOI LUT function read as raw bytes into one trimmed string, decoded with the
     * platform default charset. A null tag, an empty tag or one already holding strings is left
     * alone.
     */
    static void fixVoiLutFunction(DicomTag voiLutFunction) {
        if (voiLutFunction != null && !voiLutFunction.getValues().isEmpty() &&
                voiLutFunction.getValues().get(0) instanceof byte[]) {
            String s = new String(voiLutFunction.getBytes(), Charset.defaultCharset()).trim();

            voiLutFunction.getValues().clear();
            voiLutFunction.getValues().add(s);
        }
    }

    /**
     * Chooses the bytes the MP4 probe sees: the whole temporary file when there is one, otherwise
     * only the part of dicomStream starting at the pixel data offset and spanning the pixel data
     * length. The caller closes the returned stream.
     */
    private static InputStream getVideoStream(CustomDicomObject dcm,
                                              InputStream dicomStream, File dicomFile) throws IOException {
        if (dcm.getTempFile() != null) {
            LOG.debug("About to analyze MP4 format in entire file {}", dcm.getTempFile());
            return new FileInputStream(dcm.getTempFile().toFile());
        } else {
            LOG.debug("About to analyze MP4 format in {} [{} byte(s) at {}]",
                    dicomFile, dcm.getPixelDataLength(), dcm.getPixelDataOffset());
            return new RangeInputStream(dicomStream,
                    dcm.getPixelDataOffset(),
                    (int) dcm.getPixelDataLength());
        }
    }

    /**
     * For each sequence item, parses 00283002 strings to integers, makes 00283006 values unsigned,
     * and names the item "#index" when its 00283003 tag is missing or empty. For example, item 2
     * with no name gets "#2". Every value must be a ListItem or the cast throws.
     */
    private static void fixVoiLutSequence(DicomTag voiLutSequence) {
        if (voiLutSequence == null) {
            return;
        }

        for (int i = 0; i < voiLutSequence.getValues().size(); ++i) {
            ListItem listItem = (ListItem) voiLutSequence.getValues().get(i);
            List<DicomTag> tags = listItem.getValues();

            boolean nameTagPresent = false;
            for (DicomTag dicomTag : tags) {
                List<Object> values = dicomTag.getValues();

                if ("00283002".equals(dicomTag.getTagCode())) {
                    convertValuesToInteger(values);
                } else if ("00283003".equals(dicomTag.getTagCode())) {
                    nameTagPresent = true;

                    if (values.isEmpty()) {
                        values.add("#" + i);
                    }
                }
                // LUT data given as a short array is converted to unsigned values
                else if ("00283006".equals(dicomTag.getTagCode())) {
                    convertShortValuesToUInt(values);
                }
            }

            // add a default name when the item has none
            if (!nameTagPresent) {
                // Appended after the inner loop ends, since adding to tags while iterating it
                // would throw ConcurrentModificationException.
                tags.add(new DicomTag("00283003", Collections.singletonList("#" + i)));
            }
        }
    }

    /**
     * Replaces string entries in place with their parsed integers and leaves other types alone; a
     * non-numeric string makes Integer.valueOf throw NumberFormatException.
     */
    private static void convertValuesToInteger(List<Object> values) {
        for (int j = 0; j < values.size(); ++j) {
            Object value = values.get(j);
            if (value instanceof String string) {
                values.set(j, Integer.valueOf(string));
            }
        }
    }

    /**
     * Acts only when the first value is a short[]. It removes that array and appends each element
     * as an unsigned int, so -1 becomes 65535 and -32768 becomes 32768.
     */
    private static void convertShortValuesToUInt(List<Object> values) {
        if (!values.isEmpty() && (values.get(0) instanceof short[])) {
            short[] shorts = (short[])values.remove(0);
            for (short shortValue : shorts) {
                values.add(Short.toUnsignedInt(shortValue));
            }
        }
    }

    /**
     * Converts string entries in place, e.g. ["256", "0", "16"] becomes [256, 0, 16]; non-string
     * entries stay as they are.
     */
    private static void fixColorLookupTableDescriptor(DicomTag colorLookupTableDescriptor) {
        if (colorLookupTableDescriptor != null) {
            for (int i = 0; i < colorLookupTableDescriptor.getValues().size(); ++i) {
                Object value = colorLookupTableDescriptor.getValues().get(i);
                if (value instanceof String string) {
                    colorLookupTableDescriptor.getValues().set(i, Integer.valueOf(string));
                }
            }
        }
    }

    /**
     * An existing pixel spacing tag loses its third value when it has more than two. Without one,
     * a new tag is built from the first available source in this order: imager spacing divided by
     * the magnification factor, nominal scanned spacing unchanged, then [0.0, 0.0].
     */
    private static void fixPixelSpacing(List<DicomTag> dicomTags, DicomTag pixelSpacing, DicomTag imagerPixelSpacing,
                                        DicomTag nominalScannedPixelSpacing, DicomTag estimatedRadiographicMagnificationFactor) {
        if (pixelSpacing != null) {
            if (pixelSpacing.getValues().size() > 2) {
                pixelSpacing.getValues().remove(2);
            }
        } else {
            DicomTag dicomTag;

            if (imagerPixelSpacing != null) {
                dicomTag = new DicomTag(PIXEL_SPACING,
                        recalcPixelSpacing(imagerPixelSpacing.getValues(), estimatedRadiographicMagnificationFactor));
                dicomTags.add(dicomTag);
            } else if (nominalScannedPixelSpacing != null) {
                dicomTag = new DicomTag(PIXEL_SPACING, nominalScannedPixelSpacing.getValues());
                dicomTags.add(dicomTag);
            } else {
                dicomTag = new DicomTag(PIXEL_SPACING, Arrays.asList(0.0, 0.0));
                dicomTags.add(dicomTag);
            }
        }
    }

    /**
     * Divides each value by the magnification factor, e.g. [0.2, 0.2] with factor 1.25 gives
     * [0.16, 0.16]. Values come back unchanged when there are none, when there is no factor tag,
     * or when the factor is null, zero, negative or NaN. Each value must be a Double or the cast
     * throws ClassCastException.
     */
    private static List<?> recalcPixelSpacing(List<?> values, DicomTag estimatedRadiographicMagnificationFactor) {
        if (values == null || values.isEmpty() || estimatedRadiographicMagnificationFactor == null) {
            return values;
        }

        Double factor = estimatedRadiographicMagnificationFactor.getDouble();
        if (factor == null || factor <= 0.0 || Double.isNaN(factor)) {
            return values;
        }

        return values.stream().map(value -> ((Double) value) / factor).collect(Collectors.toList());
    }

    /**
     * Adds a default transfer syntax value only when the tag is absent; an existing value is
     * neither checked nor changed.
     */
    private static void fixTransferSyntax(List<DicomTag> dicomTags, DicomTag transferSyntax) {
        if (transferSyntax == null) {
            dicomTags.add(new DicomTag("00020010", Arrays.asList("1.2.840.10008.1.2")));
        }
    }

    /**
     * A missing frame count is recorded as 1, named from the dictionary description, so
     * single-frame objects still carry a frame count.
     */
    private static void fixNumberOfFrames(List<DicomTag> dicomTags, DicomTag numberOfFrames) {
        if (numberOfFrames == null) {
            dicomTags.add(new DicomTag("00280008", DDictBase.getDescription(Tag.NumberOfFrames), Collections.singletonList(1)));
        }
    }

    /**
     * Skips conversion when the first value is already an Integer, so a second call changes
     * nothing. Otherwise the raw shorts are replaced by their unsigned ints, e.g. -32768 becomes
     * 32768.
     */
    private static void fixColorLutData(DicomTag colorLutData) {
        if (colorLutData != null && !colorLutData.getValues().isEmpty()) {
            boolean isInt = colorLutData.getValues().get(0) instanceof Integer;

            if (!isInt) {
                short[] data = colorLutData.getShorts();

                colorLutData.getValues().clear();
                for (short i : data) {
                    colorLutData.getValues().add(Short.toUnsignedInt(i));
                }
            }
        }
    }

    /**
     * Codes absent from the map are ignored.
     */
    private static void fixTagAfterDeserialization(Map<String, DicomTag> map, String tagCode) {
        DicomTag tag = map.get(tagCode);

        if (tag != null) {
            fixTag(tag);
        }
    }

    /**
     * Each value must be a map whose "values" entry lists tag maps with tagCode, tagName and
     * values. Each such value becomes a ListItem of DicomTags. Tag codes are upper-cased so hex
     * letters match the upper-case codes used elsewhere. A child whose first value is itself a map
     * is rebuilt the same way.
     */
    private static void fixTag(DicomTag tag) {
        List<ListItem> listItems = new ArrayList<>();

        if (tag != null) {
            for (Object o : tag.getValues()) {
                listItems.add(new ListItem());

                @SuppressWarnings("unchecked")
                List<Map<String, Object>> values = (List<Map<String, Object>>) ((Map<String, Object>) o).get("values");
                for (Map<String, Object> value : values) {
                    DicomTag valueTag = new DicomTag();

                    valueTag.setTagCode(((String) value.get("tagCode")).toUpperCase());
                    valueTag.setTagName((String) value.get("tagName"));
                    valueTag.setValues((List<Object>) value.get("values"));

                    if (!valueTag.getValues().isEmpty() && valueTag.getValues().get(0) instanceof Map) {
                        fixTag(valueTag);
                    }

                    // Appends to the ListItem created for the current value, which is the last one
                    // in listItems.
                    listItems.get(listItems.size() - 1).getValues().add(valueTag);
                }
            }

            // The values list is swapped for the ListItems only after every item is built.
            tag.setValues(listItems);
        }
    }

    /**
     * For each PN tag, adds a copy under the code from TagUtils.makeOrigTagCode and rewrites the
     * values to trimmed text with '^' replaced by spaces, e.g. "DOE^JOHN " becomes "DOE JOHN".
     * Copies are collected separately and added after the loop, because adding while iterating
     * would throw ConcurrentModificationException. Every PN value must be a String.
     */
    private static void fixPnValues(List<DicomTag> dicomTags) {
        List<DicomTag> origDicomTags = new ArrayList<>();

        for (DicomTag dicomTag : dicomTags) {
            // PN value representation
            if (dicomTag.getVr() == 14) {
                DicomTag origDicomTag = dicomTag.copy();

                // add original orig value tag
                origDicomTag.setTagCode(TagUtils.makeOrigTagCode(dicomTag.getTagCode()));
                origDicomTags.add(origDicomTag);

                // tweak PN value
                for (int i = 0; i < dicomTag.getValues().size(); ++i) {
                    dicomTag.getValues().set(i, ((String) dicomTag.getValues().get(i)).trim().replace("^", " "));
                }
            }
        }

        // add all orig value tags
        dicomTags.addAll(origDicomTags);
    }

    /**
     * When the SOP class UID tag is absent or empty, adds one carrying the values of the media
     * storage SOP class UID tag; if neither exists, nothing is added.
     */
    private static void fixSopClassUid(List<DicomTag> dicomTags) {
        String sopClassUidValue = null;
        DicomTag mediaStorageSopClassUid = null;

        for (DicomTag dicomTag : dicomTags) {
            if ("00080016".equals(dicomTag.getTagCode())) {
                sopClassUidValue =  dicomTag.getString();
            } else if ("00020002".equals(dicomTag.getTagCode())) {
                mediaStorageSopClassUid =  dicomTag;
            }
        }

        if (StringUtils.isEmpty(sopClassUidValue) && mediaStorageSopClassUid != null) {
            dicomTags.add(new DicomTag("00080016", mediaStorageSopClassUid.getValues()));
        }
    }

    /**
     * Same fallback as fixSopClassUid, taking the SOP instance UID from the media storage SOP
     * instance UID tag.
     */
    private static void fixSopInstanceUid(List<DicomTag> dicomTags) {
        String sopInstanceUidValue = null;
        DicomTag mediaStorageSopInstanceUid = null;

        for (DicomTag dicomTag : dicomTags) {
            if ("00080018".equals(dicomTag.getTagCode())) {
                sopInstanceUidValue =  dicomTag.getString();
            } else if ("00020003".equals(dicomTag.getTagCode())) {
                mediaStorageSopInstanceUid =  dicomTag;
            }
        }

        if (StringUtils.isEmpty(sopInstanceUidValue) && mediaStorageSopInstanceUid != null) {
            dicomTags.add(new DicomTag("00080018", mediaStorageSopInstanceUid.getValues()));
        }
    }
}
