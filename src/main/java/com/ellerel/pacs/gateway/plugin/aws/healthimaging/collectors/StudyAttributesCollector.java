/*
 * Builds a Study model from a parsed image-set metadata map. Patient and study DICOM attributes go
 * onto the Study, and each series entry becomes a Series whose instances become Images; series are
 * ordered by series number and images by instance number. Every attribute key is resolved to an
 * integer tag through TagsDictionary or as a raw 8-digit hex key, and each value is converted by
 * the AttributeConvertor. Lists whose tag has VR "SQ" are turned, recursively, into lists of
 * tag-keyed maps. Each instance gets its own ConversionInfo holding private tag VRs and waveform
 * bit counts, while patient, study and series levels use an empty one. Image frames add per-frame
 * min/max pixel values and the checksum that matches the instance's Rows and Columns.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.collectors;

import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.collectors.helpers.AttributeConvertor;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.collectors.helpers.AttributeConvertor.ConversionInfo;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.CheckSumReadException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.TagsDictionary;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class StudyAttributesCollector {

    private static final String DICOM_KEY = "DICOM";

    private static final String PATIENT_KEY = "Patient";

    private static final String STUDY_KEY = "Study";

    private static final String SERIES_KEY = "Series";

    private static final String INSTANCES_KEY = "Instances";

    private static final String IMAGE_FRAMES_KEY = "ImageFrames";

    private static final String DICOM_VR_KEY = "DICOMVRs";

    private static final String IMAGE_SET_ID_KEY = "ImageSetID";

    private final Map<String, Object> imageSetMetadata;

    private final String imageSetId;

    private final AttributeConvertor convertor;

    /**
     * The image set ID is read with a cast to String, so a non-String value throws
     * ClassCastException. The ID is passed to the convertor and also appears in the unknown-key
     * warnings logged by getTagIntValue.
     */
    public StudyAttributesCollector(final Map<String, Object> imageSetMetadata) {
        this.imageSetMetadata = imageSetMetadata;
        this.imageSetId = (String) imageSetMetadata.get(IMAGE_SET_ID_KEY);
        this.convertor = new AttributeConvertor(imageSetId);
    }

    /**
     * Patient and study attributes are written onto the same Study, patient ones first. The
     * elapsed time is logged at debug level.
     */
    public Study collect() {
        var start = Instant.now();
        var study = new Study();

        collectPatientTags(study);
        collectStudyTags(study);

        log.debug("Collect study attributes. Duration: {} ms.", Duration.between(start, Instant.now()).toMillis());

        return study;
    }

    @SuppressWarnings("unchecked")
    private void collectPatientTags(final Study study) {
        var patientObject = getObjectData(imageSetMetadata, PATIENT_KEY);
        var patientDicom = getObjectData(patientObject, DICOM_KEY);

        // At patient level no private tag VRs or waveform bit counts are available, so the
        // convertor only sees dictionary VRs.
        var conversionInfo = new ConversionInfo(Map.of(), List.of());

        patientDicom.forEach((field, value) -> setAttributeIfValid(study, field, value, conversionInfo));
    }

    @SuppressWarnings("unchecked")
    private void collectStudyTags(final Study study) {
        var studyObject = getObjectData(imageSetMetadata, STUDY_KEY);
        var seriesObject = getObjectData(studyObject, SERIES_KEY);

        // Series are built from their raw entries, then sorted by zero-padded series number before
        // being added. Stream.sorted is stable, so series with equal numbers keep the map's
        // iteration order. The study's own DICOM attributes are set only after all series are
        // added.
        seriesObject.values().stream()
                .map(value -> collectSeriesTags(convertor.convertToMap(value)))
                .toList().stream()
                .sorted((i1, i2) -> {
                    var number1 = getSeriesNumber(i1);
                    var number2 = getSeriesNumber(i2);
                    return number1.compareTo(number2);
                })
                .toList()
                .forEach(study::addSeries);

        var studyDicom = getObjectData(studyObject, DICOM_KEY);
        var conversionInfo = new ConversionInfo(Map.of(), List.of());

        studyDicom.forEach((field, value) -> setAttributeIfValid(study, field, value, conversionInfo));
    }

    /**
     * Returns a sort key built from the string form of the SeriesNumber attribute. For example, a
     * string form of "7" pads to nineteen zeros followed by 7, which sorts before the padded form
     * of "12". The %20s format pads but never truncates longer strings.
     */
    private String getSeriesNumber(final Series series) {
        var number = String.valueOf((Object) series.getAttribute(getTagIntValue("SeriesNumber")));

        // String.valueOf on a null Object yields "null". The unpadded "0" is a prefix of every
        // padded key, so series without a number sort first.
        if (number.equals("null")) {
            return "0";
        }

        // Trimming keeps surrounding whitespace from using up the padding width and breaking the
        // ordering.
        number = number.trim();

        // Zero-pad so that string comparison follows numeric order
        return String.format("%20s", number).replace(' ', '0');
    }

    /**
     * Instances are converted, sorted by padded instance number and added to the series before the
     * series-level DICOM attributes are set.
     */
    private Series collectSeriesTags(final Map<String, Object> seriesItem) {
        var series = new Series();

        var instancesObject = getObjectData(seriesItem, INSTANCES_KEY);
        instancesObject.values().stream()
                .map(value -> collectInstanceTags(convertor.convertToMap(value)))
                .toList().stream()
                .sorted((i1, i2) -> {
                    var number1 = getInstanceNumber(i1);
                    var number2 = getInstanceNumber(i2);
                    return number1.compareTo(number2);
                })
                .toList()
                .forEach(series::addImage);

        var seriesDicom = getObjectData(seriesItem, DICOM_KEY);
        var conversionInfo = new ConversionInfo(Map.of(), List.of());

        seriesDicom.forEach((field, value) -> setAttributeIfValid(series, field, value, conversionInfo));

        return series;
    }

    /**
     * Uses the same scheme as getSeriesNumber: images without an InstanceNumber get "0" and sort
     * ahead of every numbered image.
     */
    private String getInstanceNumber(final Image image) {
        var instanceNumber = String.valueOf((Object) image.getAttribute(getTagIntValue("InstanceNumber")));

        if (instanceNumber.equals("null")) {
            return "0";
        }

        instanceNumber = instanceNumber.trim();

        // Zero-pad so that string comparison follows numeric order
        return String.format("%20s", instanceNumber).replace(' ', '0');
    }

    /**
     * The per-instance ConversionInfo is shared by all attributes of this image, including the
     * transfer syntax. Frame data is collected last. A CheckSumReadException from
     * collectCheckSumValues propagates and aborts the whole collect() call.
     */
    private Image collectInstanceTags(final Map<String, Object> instanceItem) {
        var image = new Image();
        var instanceDicom = getObjectData(instanceItem, DICOM_KEY);
        var conversionInfo = createConversionInfo(instanceItem, instanceDicom);

        instanceDicom.forEach((field, value) -> setAttributeIfValid(image, field, value, conversionInfo));
        setAttributeIfValid(image, "SOPInstanceUID", instanceDicom.get("SOPInstanceUID"), conversionInfo);

        collectStoredTransferSyntax(instanceItem, image, conversionInfo);

        List<?> imageFrames = getImageFrames(instanceItem);
        collectMinPixValues(imageFrames, image);
        collectMaxPixValues(imageFrames, image);
        collectCheckSumValues(imageFrames, image, instanceDicom);

        return image;
    }

    @SuppressWarnings("unchecked")
    private ConversionInfo createConversionInfo(final Map<String, Object> instanceItem, final Map<String, Object> instanceDicom) {
        // The result keeps one entry per WaveformSequence item, in order. Items that are not maps
        // yield null, so positions still line up with the sequence. The result is empty when the
        // sequence is absent, not a list or empty.
        var waveformSequence = instanceDicom.get("WaveformSequence");
        List<Integer> waveformAllocatedBits = List.of();

        if (waveformSequence instanceof List<?> list && !list.isEmpty()) {
            waveformAllocatedBits = list.stream()
                    .map(item -> {
                        if (item instanceof Map<?, ?> map) {
                            return convertor.convertToInteger("WaveformBitsAllocated", map.get("WaveformBitsAllocated"));
                        }

                        return null;
                    })
                    .toList();
        }

        // When the instance has no DICOMVRs entry, getObjectData logs an error and supplies an
        // empty map.
        var privateTagVRs = getObjectData(instanceItem, DICOM_VR_KEY);
        return new ConversionInfo(privateTagVRs, waveformAllocatedBits);
    }

    /**
     * A missing or unconvertible entry becomes an immutable empty map, so callers simply iterate
     * nothing instead of handling null.
     */
    private Map<String, Object> getObjectData(final Map<String, Object> object, final String key) {
        var objectData = convertor.convertToMap(object.get(key));

        if (objectData == null) {
            log.error("No {} object found in image set.", key);
            return Map.of();
        }

        return objectData;
    }

    /**
     * Returns null when the key is absent; the frame collectors check for that. A non-List value
     * throws ClassCastException here.
     */
    @SuppressWarnings("unchecked")
    private List<?> getImageFrames(final Map<String, Object> instanceItem) {
        return (List<Map<String, Object>>) instanceItem.get(IMAGE_FRAMES_KEY);
    }

    /**
     * Keys that resolve to tag 0 (unknown) and null values are skipped. Non-sequence values are
     * stored only when the converted result is a non-empty list or a non-empty byte, short or int
     * array; anything else, including a null result, is not set.
     */
    private void setAttributeIfValid(final Element element, final String field, final Object value, final ConversionInfo conversionInfo) {
        var tagIntValue = getTagIntValue(field);
        if (tagIntValue == 0 || value == null) {
            return;
        }

        if (isSequence(field, value, conversionInfo)) {
            element.setAttribute(tagIntValue, collectSequence(convertor.convertToListOfMaps(value), conversionInfo));
        } else {
            var convertedValue = convertor.convert(field, value, conversionInfo);
            if (isValueValidToCollect(convertedValue)) {
                element.setAttribute(tagIntValue, convertedValue);
            }
        }
    }

    private boolean isValueValidToCollect(final Object value) {
        return (value instanceof List<?> list && !list.isEmpty()) ||
                (value instanceof byte[] bytesArray && bytesArray.length > 0) ||
                (value instanceof short[] shortsArray && shortsArray.length > 0) ||
                (value instanceof int[] intsArray && intsArray.length > 0);
    }

    /**
     * Both conditions are needed: the VR from the convertor, which also consults the private VRs,
     * must be "SQ", and the raw value must be a List. An SQ tag holding a non-list value goes
     * through convert() instead.
     */
    private boolean isSequence(final String field, final Object value, final ConversionInfo conversionInfo) {
        var tagVR = convertor.getTagVR(field, conversionInfo.privateTagVRs());
        return tagVR != null && value instanceof List && tagVR.equals("SQ");
    }

    @SuppressWarnings("unchecked")
    private List<Map<Integer, Object>> collectSequence(final List<Map<String, Object>> sequence, final ConversionInfo conversionInfo) {
        // Each sequence item becomes a map keyed by integer tag, and nested SQ values recurse.
        // Values that fail validation are replaced by List.of() because Collectors.toMap throws on
        // null values. The second filter then removes those placeholders, along with empty nested
        // sequences. Two keys in one item that resolve to the same tag make toMap throw
        // IllegalStateException.
        return sequence.stream()
                .map(sequenceItem -> sequenceItem.entrySet().stream()
                        .filter(entry -> getTagIntValue(entry.getKey()) != 0 && entry.getValue() != null)
                        .collect(Collectors.toMap(
                                entry -> getTagIntValue(entry.getKey()),
                                entry -> {
                                    if (isSequence(entry.getKey(), entry.getValue(), conversionInfo)) {
                                        return collectSequence(convertor.convertToListOfMaps(entry.getValue()), conversionInfo);
                                    } else {
                                        var convertedValue = convertor.convert(entry.getKey(), entry.getValue(), conversionInfo);
                                        if (isValueValidToCollect(convertedValue)) {
                                            return convertedValue;
                                        } else {
                                            return List.of();
                                        }
                                    }
                                }
                        ))
                        .entrySet().stream()
                        .filter(entry -> isValueValidToCollect(entry.getValue()))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))
                ).toList();
    }

    /**
     * Unknown names that are not hex return 0, which every caller treats as "skip this attribute".
     */
    private int getTagIntValue(final String field) {
        var tag = TagsDictionary.getDicomTag(field);

        if (tag != null) {
            // Tags with "xx" placeholders in their hex form are resolved to the first element of the range
            if (tag.tagInt() == 0 && tag.tagHex().contains("xx")) {
                var valueString = tag.tagHex().replace("xx", "00");
                // Parsing through Long lets values above 0x7FFFFFFF wrap into a negative int
                // instead of failing. For example, "FFFEE000" becomes -73728.
                return Long.valueOf(valueString, 16).intValue();
            }

            return tag.tagInt();
        } else {
            // Accepts raw hex keys such as "0009ABCD", for example private tags that are not in
            // the dictionary.
            if (field.matches("^([0-9A-Fa-f]{8})+$")) {
                return Long.valueOf(field, 16).intValue();
            }

            log.warn("Unknown attribute key in image set: {}. Image Set Id: {}.", field, imageSetId);
            return 0;
        }
    }

    /**
     * The value comes from the instance item itself, not from its DICOM map, and is stored under
     * the dictionary name StoredInstanceTransferSyntaxUID.
     */
    private void collectStoredTransferSyntax(final Map<String, Object> instanceItem, final Image image, final ConversionInfo conversionInfo) {
        var value = instanceItem.get("StoredTransferSyntaxUID");
        setAttributeIfValid(image, "StoredInstanceTransferSyntaxUID", value, conversionInfo);
    }

    @SuppressWarnings("unchecked")
    private void collectMinPixValues(final List<?> imageFrames, final Image image) {
        if (imageFrames == null || imageFrames.isEmpty()) {
            return;
        }

        // The list holds one entry per frame, in frame order, and is null where a frame lacks
        // MinPixelValue. It is stored without the validity check that setAttributeIfValid applies.
        var values = imageFrames.stream()
                .map(convertor::convertToMap)
                .map(imageFrame -> imageFrame.get("MinPixelValue"))
                .toList();
        image.setAttribute(getTagIntValue("MinPixelValues"), values);
    }

    @SuppressWarnings("unchecked")
    private void collectMaxPixValues(final List<?> imageFrames, final Image image) {
        if (imageFrames == null || imageFrames.isEmpty()) {
            return;
        }

        // Mirrors collectMinPixValues: one MaxPixelValue per frame, nulls included.
        var values = imageFrames.stream()
                .map(convertor::convertToMap)
                .map(imageFrame -> imageFrame.get("MaxPixelValue"))
                .toList();
        image.setAttribute(getTagIntValue("MaxPixelValues"), values);
    }

    private void collectCheckSumValues(final List<?> imageFrames, final Image image, final Map<String, Object> instanceDicom) {
        if (imageFrames == null || imageFrames.isEmpty()) {
            return;
        }

        // Rows and Columns are read raw from the instance DICOM map and compared with
        // Objects.equals. A checksum whose Width or Height is a different numeric type therefore
        // never matches.
        var rows = (Integer) instanceDicom.get("Rows");
        var columns = (Integer) instanceDicom.get("Columns");

        // Frames without a checksum list are skipped, so the result can be shorter than the frame
        // list. For example, with Rows 512 and Columns 256, the entry with Width 256 and Height
        // 512 is chosen over one with Width 128 and Height 256. No match throws, and several
        // matches keep the first.
        var values = imageFrames.stream()
                .map(convertor::convertToMap)
                .map(frame -> convertor.convertToListOfMaps(frame.get("PixelDataChecksumFromBaseToFullResolution")))
                .filter(checkSums -> !(checkSums == null || checkSums.isEmpty()))
                .map(checkSums -> {
                    var results = checkSums.stream()
                            .filter(checkSum -> !(Objects.isNull(checkSum.get("Width")) || Objects.isNull(checkSum.get("Height")))
                                        && Objects.equals(checkSum.get("Width"), columns)
                                        && Objects.equals(checkSum.get("Height"), rows))
                            .toList();

                    if (results.isEmpty()) {
                        log.error("Not found checksum value for height and width. Checksum collection: {}. Rows: {}. Columns: {}.", checkSums.stream().toList(), rows, columns);
                        throw new CheckSumReadException("Not found checksum value for height and width.");
                    }

                    if (results.size() > 1) {
                        log.warn("Found multiple checksums value for height and width. The first will be selected: {}. Checksum collection: {}. Rows: {}. Columns: {}.", results.get(0).get("Checksum"), checkSums.stream().toList(), rows, columns);
                    }

                    return results.get(0).get("Checksum");
                })
                .toList();
        image.setAttribute(getTagIntValue("CheckSumValues"), values);
    }
}
