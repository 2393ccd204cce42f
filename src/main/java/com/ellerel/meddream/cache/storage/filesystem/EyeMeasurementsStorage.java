/*
 * Turns a map of DICOM tags into a JSON cache file of eye measurements and decides whether such a
 * file is still current. storeToCache builds a CacheFile from the InstanceId and writes to a temp
 * file through doSave. doSave serializes the resource that
 * EyeMeasurementsStorageUtils.collectStorageData builds from the map. The file is then renamed
 * into the cache, and deleted on any failure. The utility class reads the map by 8-digit uppercase
 * hex tag keys and unwraps single-item sequences into flat tag lists. Its reader methods search
 * those lists and fill builder or model objects, sharing no state beyond the static ObjectMapper.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.AxialLengthMeasurement;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.AxialLengthQualityMetric;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.CorneaMeasurement;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.CornealAxis;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.EyeKeratometry;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.IntraOcularLens;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.IolAxialLength;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.IolPower;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.LensConstant;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.MeasurementUnitsCodeSequence;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.MeasurementValueWithUnit;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.OphthalmicAxialMeasurements;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.SelectedAxialLengthMeasurement;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.StatusCodeSequence;
import com.ellerel.meddream.model.resource.eye.EyeMeasurementsStorageResource.SurgicallyInducedAstigmatism;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;
import com.ellerel.toolkit.jdt.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.dcm4che3.data.Tag;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * DependsOn makes Spring create the named bean before this one, so anything that bean does at
 * startup has already run when the constructor reads the system property.
 */
@Service
@DependsOn("systemPropertiesConfiguration")
public class EyeMeasurementsStorage extends BaseFileStorage<Map<String, DicomTag>, InstanceId> {
    /**
     * Exact SOP Class UID strings accepted by isEyeMeasurementsDocument; matching is a plain
     * List.contains, so a UID with trailing spaces or padding does not match.
     */
    public static final List<String> OPHTHALMIC_SOP_CLASSES = List.of(
            "1.2.840.10008.5.1.4.1.1.78.3",
            "1.2.840.10008.5.1.4.1.1.78.7",
            "1.2.840.10008.5.1.4.1.1.78.8");
    /**
     * One shared Jackson mapper for every save; ObjectMapper is safe to share across threads once
     * configured, and this one is never reconfigured here.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * All arguments go straight to BaseFileStorage; the tracker may be null, and the replicate
     * executor is chosen by bean name.
     */
    public EyeMeasurementsStorage(final CachePreparationProperties cachePreparationProperties,
                                  final CacheStorage cacheStorage,
                                  @Nullable final DicomFileModificationTracker dicomFileModificationTracker,
                                  @Qualifier("replicate-file-executor") final ThreadPoolTaskExecutor replicateFileExecutor) {
        // System.getProperty returns null when the property is not set, so the base class receives
        // null in that case.
        super(cachePreparationProperties, cacheStorage, dicomFileModificationTracker, System.getProperty("APPLICATION-STARTUP-TIME"), replicateFileExecutor);
    }

    /**
     * Reads the SOP Class UID as the first value of that attribute and defers to the string
     * overload; a DicomException from the read is passed on to the caller.
     */
    public static boolean isEyeMeasurementsDocument(final DicomObject dicomObject) throws DicomException {
        String sopClassUid = dicomObject.getString(Tag.SOPClassUID, 0);
        return isEyeMeasurementsDocument(sopClassUid);
    }

    /**
     * A null UID returns false, because List.of lists never contain null and contains(null) on
     * them is defined to return false.
     */
    public static boolean isEyeMeasurementsDocument(String sopClassUid) {
        return OPHTHALMIC_SOP_CLASSES.contains(sopClassUid);
    }

    /**
     * The cache file location always uses the RAWMEAS suffix, so the file written by storeToCache
     * and the one checked by isCached share a name.
     */
    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.RAWMEAS);
    }

    /**
     * Defaults to the strict check, which also compares the cache file against the DICOM
     * timestamp.
     */
    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return isCached(cacheFile, true);
    }

    /**
     * The cache entry counts as valid only if the RAWMEAS file exists. With
     * compareWithTimestampOfDicom false, that is all that is checked. With true, the entry must
     * also not be obsolete, so an existing but obsolete file yields false.
     */
    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        // Short-circuit order matters: isObsolete is only evaluated when the file exists and the
        // caller asked for the timestamp comparison.
        return super.isCached(cacheFile, CachedFileSuffix.RAWMEAS)
                && (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
    }

    /**
     * The map must be keyed by 8-digit uppercase hex tag strings such as "0020000D". Only that
     * form matches the lookups in collectStorageData and toHexString.
     */
    @Override
    public void storeToCache(Map<String, DicomTag> tagsMap, InstanceId instanceId, String sessionId) throws Exception {
        // The cache file identity is the session plus the study, series, instance and storage ids
        // taken from instanceId, not from the tags in the map.
        final CacheFile cacheFile = new CacheFile(sessionId, instanceId.getStudyUid(), instanceId.getSeriesUid(),
                instanceId.getInstanceUid(), instanceId.getStorageId());
        // Writing goes to a temporary file first, so a partly written JSON document never sits
        // under the final cache name.
        File file = createTempFile(cacheFile, CachedFileSuffix.RAWMEAS.getString());

        try {
            // Serialization happens fully before the rename; if doSave throws, the rename is
            // skipped.
            doSave(tagsMap, file, instanceId);
            // Only reached after doSave has closed the stream, so the renamed file holds complete
            // JSON.
            renameTempFileAndStoreInCache(file);
        }
        catch(Exception ex) {
            // Removes the half-written temp file on any failure, including a failing rename, then
            // rethrows the same exception unchanged.
            PathUtils.deletePath(file.toPath());
            throw ex;
        }
    }

    /**
     * Same RAWMEAS suffix as getCacheFile and isCached, so base-class code that asks for the
     * suffix finds these files.
     */
    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.RAWMEAS;
    }

    /**
     * Package-private and separate from storeToCache so the raw write can be called directly; the
     * stream is closed by try-with-resources even when Jackson throws.
     */
    void doSave(Map<String, DicomTag> tagsMap, File file, InstanceId instanceId) throws IOException {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // The whole resource tree is built in memory by collectStorageData before the first
            // byte is written.
            OBJECT_MAPPER.writeValue(outputStream, EyeMeasurementsStorageUtils.collectStorageData(tagsMap, instanceId));
        }
    }

    /**
     * Stateless static helpers that walk the nested DICOM sequences. Each reader takes either the
     * top-level tag map or a flat list of DicomTag objects from one sequence item, and returns or
     * fills a model object.
     */
    static class EyeMeasurementsStorageUtils {

        /**
         * Private constructor keeps this static-only holder from being instantiated.
         */
        private EyeMeasurementsStorageUtils() {
        }

        /**
         * The three UIDs default to an empty string when absent, while every other attribute stays
         * null when missing. The resource builder therefore always gets non-null identifiers.
         * Right-eye and left-eye data are read with the same readers, differing only in the
         * top-level tag passed in.
         */
        static EyeMeasurementsStorageResource collectStorageData(Map<String, DicomTag> tagsMap, InstanceId instanceId) {
            // The literal key "0020000D" is the same string toHexString produces for that tag, so
            // this lookup agrees with the getString helper used below.
            String studyInstanceUid = Optional.ofNullable(TagUtils.getString(tagsMap.get("0020000D")))
                    .orElse("");
            String seriesInstanceUid = Optional.ofNullable(TagUtils.getString(tagsMap.get("0020000E")))
                    .orElse("");
            String sopInstanceUid = Optional.ofNullable(TagUtils.getString(tagsMap.get("00080018")))
                    .orElse("");
            // getString converts the int tag to its hex key; for example Tag.PatientName,
            // 0x00100010, becomes the key "00100010".
            String performedProcedureStepDescription = getString(tagsMap, Tag.PerformedProcedureStepDescription);
            String stationName = getString(tagsMap, Tag.StationName);
            String contentDate = getString(tagsMap, Tag.ContentDate);
            String contentTime = getString(tagsMap, Tag.ContentTime);
            String patientName = getString(tagsMap, Tag.PatientName);
            String patientId = getString(tagsMap, Tag.PatientID);
            String patientBirthDate = getString(tagsMap, Tag.PatientBirthDate);
            String patientSex = getString(tagsMap, Tag.PatientSex);
            String studyDate = getString(tagsMap, Tag.StudyDate);
            String studyTime = getString(tagsMap, Tag.StudyTime);
            String studyID = getString(tagsMap, Tag.StudyID);
            String accessionNumber = getString(tagsMap, Tag.AccessionNumber);
            String referringPhysicianName = getString(tagsMap, Tag.ReferringPhysicianName);
            String laterality = getString(tagsMap, Tag.MeasurementLaterality);
            String imageComments = getString(tagsMap, Tag.ImageComments);
            // A raw tag number is used because no dcm4che Tag constant is referenced for it;
            // getString accepts any int.
            String deviceType = getString(tagsMap, 0x00221009);

            // An empty or missing device type, and "OPTICAL" in any letter case such as "Optical",
            // pass silently. Any other value is logged as an error, but it is still stored and
            // parsing continues.
            if (!StringUtils.isEmpty(deviceType) && !"OPTICAL".equalsIgnoreCase(deviceType)) {
                LOGGER.error("Ophthalmic Axial Measurements Device Type is {}, rendering of some data is not " +
                                "implemented, in study={}, series={}, image={}",
                        deviceType, instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid()
                );
            }

            // Null when the top-level sequence is absent or does not hold exactly one item.
            StatusCodeSequence anteriorChamber = readAnteriorChamber(tagsMap);

            // Keratometry and axial-measurement readers return null when their sequence is
            // missing, while the lens reader returns an empty list, so a missing eye shows up as
            // null or [] depending on the field.
            EyeKeratometry kerRightEye = readKeratometrySequence(tagsMap, 0x00460070);
            OphthalmicAxialMeasurements oamRightEye = readOamSequence(tagsMap, 0x00221007, instanceId);
            List<IntraOcularLens> iolRightEye = readIntraOcularLensSequence(tagsMap, 0x00221300, instanceId);

            // Same three readers as the first eye, differing only in the top-level tag numbers.
            EyeKeratometry kerLeftEye = readKeratometrySequence(tagsMap, 0x00460071);
            OphthalmicAxialMeasurements oamLeftEye = readOamSequence(tagsMap, 0x00221008, instanceId);
            List<IntraOcularLens> iolLeftEye = readIntraOcularLensSequence(tagsMap, 0x00221310, instanceId);

            // Every value, null or not, is passed to the builder; how nulls are serialized depends
            // on the resource class and the ObjectMapper's defaults.
            return new EyeMeasurementsStorageResource.Builder(studyInstanceUid, seriesInstanceUid, sopInstanceUid)
                    .setPerformedProcedureStepDescription(performedProcedureStepDescription)
                    .setStationName(stationName)
                    .setContentDate(contentDate)
                    .setContentTime(contentTime)
                    .setPatientName(patientName)
                    .setPatientID(patientId)
                    .setPatientBirthDate(patientBirthDate)
                    .setPatientSex(patientSex)
                    .setStudyDate(studyDate)
                    .setStudyTime(studyTime)
                    .setStudyID(studyID)
                    .setAccessionNumber(accessionNumber)
                    .setReferringPhysicianName(referringPhysicianName)
                    .setMeasurementLaterality(laterality)
                    .setImageComments(imageComments)
                    .setDeviceType(deviceType)
                    .setAnteriorChamber(anteriorChamber)
                    .setLeftEyeKeratometry(kerLeftEye)
                    .setRightEyeKeratometry(kerRightEye)
                    .setLeftEyeOam(oamLeftEye)
                    .setRightEyeOam(oamRightEye)
                    .setLeftEyeIOL(iolLeftEye)
                    .setRightEyeIOL(iolRightEye)
                    .build();
        }

        /**
         * Returns whatever TagUtils.getString gives for the looked-up tag, which is null when the
         * key is absent from the map.
         */
        static String getString(Map<String, DicomTag> tagsMap, int hexTag) {
            return TagUtils.getString(tagsMap.get(org.dcm4che3.util.TagUtils.toHexString(hexTag)));
        }

        /**
         * Unwraps a top-level sequence that must contain exactly one item and returns that item's
         * child tags. A missing tag yields an empty list. A sequence with zero or two or more
         * items also yields an empty list, after an error log. Callers treat the empty list as
         * "absent".
         */
        static List<Object> getSequenceItems(Map<String, DicomTag> tagsMap, int hexTag) {
            String hexStr = org.dcm4che3.util.TagUtils.toHexString(hexTag);
            DicomTag sequence = tagsMap.get(hexStr);
            if (sequence != null) {
                List<?> sequenceItems = sequence.getValues();
                // The cast assumes every sequence value is a ListItem; any other element type
                // throws ClassCastException.
                if (sequenceItems.size() == 1) {
                    final var firstItem = (ListItem) sequenceItems.get(0);
                    return firstItem.getValues();
                } else {
                    LOGGER.error("Too many items in sequence! hex {}", hexStr);
                    return Collections.emptyList();
                }
            }
            return Collections.emptyList();
        }

        /**
         * Same single-item rule as getSequenceItems, but for a tag already in hand. Null gives an
         * empty list, one item gives its children, and any other count logs and gives an empty
         * list. Readers built on it therefore return objects with unset fields rather than failing
         * on malformed sequences.
         */
        static List<Object> getValuesOfFirstItem(DicomTag tag) {
            if (tag == null) {
                return Collections.emptyList();
            }

            List<?> sequenceItems = tag.getValues();
            if (sequenceItems.size() == 1) {
                final var firstItem = (ListItem) sequenceItems.get(0);
                return firstItem.getValues();
            } else {
                LOGGER.error("Too many items in sequence! hex {}", tag.getTagCode());
                return Collections.emptyList();
            }
        }

        /**
         * Linear search of one sequence item's tag list by hex code. When a code appears twice,
         * the first occurrence wins. Every element is cast to DicomTag, so a list holding anything
         * else throws ClassCastException.
         */
        static Optional<DicomTag> extractTag(List<?> tagList, int hexTag) {
            final var hex = org.dcm4che3.util.TagUtils.toHexString(hexTag);
            return tagList.stream()
                    .map(DicomTag.class::cast)
                    .filter(tag -> tag.getTagCode().equals(hex))
                    .findFirst();
        }

        /**
         * Null passes through as null. Otherwise the float is widened exactly, so 0.1f becomes
         * 0.10000000149011612 and the float's rounding is kept.
         */
        static Double floatToDouble(Float value) {
            if (value == null) {
                return null;
            }
            return value.doubleValue();
        }

        /**
         * Null when the sequence is absent or not single-item. Otherwise an EyeKeratometry is
         * always returned, even if neither the steep nor the flat sub-sequence is present.
         */
        static EyeKeratometry readKeratometrySequence(final Map<String, DicomTag> tagsMap, final int hexTag) {
            final List<Object> sequences = getSequenceItems(tagsMap, hexTag);
            if (sequences.isEmpty()) {
                return null;
            }
            // Tag numbers for the steep and flat sub-sequences are the same ones
            // readIntraOcularLensItem passes to readKeratometricAxis.
            final Optional<DicomTag> steep = extractTag(sequences, 0x00460074);
            final Optional<DicomTag> flat = extractTag(sequences, 0x00460080);
            return readKeratometricAxis(steep, flat);
        }

        /**
         * Always returns a new object, even for an empty list; each of the four code fields is set
         * only when its tag is found, otherwise left at the class default.
         */
        static StatusCodeSequence readStatusCodeSequence(List<Object> valuesList) {
            final Optional<DicomTag> codeMeaning = extractTag(valuesList, Tag.CodeMeaning);
            final Optional<DicomTag> codeSchemeDesignator = extractTag(valuesList, Tag.CodingSchemeDesignator);
            final Optional<DicomTag> codeSchemeVersion = extractTag(valuesList, Tag.CodingSchemeVersion);
            final Optional<DicomTag> codeValue = extractTag(valuesList, Tag.CodeValue);
            StatusCodeSequence result = new StatusCodeSequence();
            codeMeaning.ifPresent(dicomTag -> result.setCodeMeaning(dicomTag.getString()));
            codeSchemeDesignator.ifPresent(dicomTag -> result.setCodingSchemeDesignator(dicomTag.getString()));
            codeSchemeVersion.ifPresent(dicomTag -> result.setCodeSchemeVersion(dicomTag.getString()));
            codeValue.ifPresent(dicomTag -> result.setCodeValue(dicomTag.getString()));
            return result;
        }

        /**
         * Same pattern as readStatusCodeSequence but without a coding scheme version, and it fills
         * a MeasurementUnitsCodeSequence object.
         */
        static MeasurementUnitsCodeSequence readMeasurementUnitsCodeSequence(List<Object> valuesList) {
            final Optional<DicomTag> codeMeaning = extractTag(valuesList, Tag.CodeMeaning);
            final Optional<DicomTag> codeSchemeDesignator = extractTag(valuesList, Tag.CodingSchemeDesignator);
            final Optional<DicomTag> codeValue = extractTag(valuesList, Tag.CodeValue);
            MeasurementUnitsCodeSequence result = new MeasurementUnitsCodeSequence();
            codeMeaning.ifPresent(dicomTag -> result.setCodeMeaning(dicomTag.getString()));
            codeSchemeDesignator.ifPresent(dicomTag -> result.setCodingSchemeDesignator(dicomTag.getString()));
            codeValue.ifPresent(dicomTag -> result.setCodeValue(dicomTag.getString()));
            return result;
        }

        /**
         * Fills an existing measurement object in place. The axial length value is read as a float
         * and the modification flag as a string. The nested measurements sequence contributes a
         * description and a status code from its single item. Fields whose tags are absent are
         * left untouched.
         */
        static void parseAxialLengthComponents(final List<Object> tagList,
                                               final AxialLengthMeasurement lengthMeasurement) {
            final var axialLength = extractTag(tagList, 0x00221019);
            final var isModified = extractTag(tagList, 0x00221140);
            final var axialLengthMeasurementsSeq = extractTag(tagList, 0x00221225);

            axialLength.ifPresent(dicomTag -> lengthMeasurement.setAxialLength(dicomTag.getFloat()));
            isModified.ifPresent(dicomTag -> lengthMeasurement.setIsModified(dicomTag.getString()));

            // The nested code sequence sits two levels down, each level unwrapped by
            // getValuesOfFirstItem, so a multi-item level at either step leaves the code and
            // description unset.
            axialLengthMeasurementsSeq.ifPresent(axialLengthTag -> {
                var almsValuesList = getValuesOfFirstItem(axialLengthTag);
                final var codeSequence = extractTag(almsValuesList, 0x00221150);
                final var sequenceDescription = extractTag(almsValuesList, 0x00221159);
                sequenceDescription.ifPresent(dicomTag -> lengthMeasurement.setCodeDescription(dicomTag.getString()));
                codeSequence.ifPresent(dicomTag -> {
                            final var valuesList = getValuesOfFirstItem(dicomTag);
                            StatusCodeSequence almsStatusCode = readStatusCodeSequence(valuesList);
                            lengthMeasurement.setCode(almsStatusCode);
                        }
                );
            });
        }

        /**
         * Unlike most readers here, this one iterates every item of the sequence. Each item
         * becomes one AxialLengthMeasurement, so a three-item sequence gives a three-element list
         * in sequence order. The list from Stream.toList is unmodifiable.
         */
        static void parseTotalLengthSequence(final DicomTag totalLengthSequence,
                                             final OphthalmicAxialMeasurements result) {
            List<?> valuesList = totalLengthSequence.getValues();
            List<AxialLengthMeasurement> totalLengthMeasurements = valuesList.stream()
                    .map(childItem -> {
                        final var tagList = ((ListItem) childItem).getValues();
                        AxialLengthMeasurement lengthMeasurement = new AxialLengthMeasurement();
                        parseAxialLengthComponents(tagList, lengthMeasurement);
                        return lengthMeasurement;
                    })
                    .toList();
            result.setTotalLengthMeasurements(totalLengthMeasurements);
        }

        /**
         * Same per-item mapping as parseTotalLengthSequence, plus an optional segment name code
         * read from that item's single-item code sequence.
         */
        static void parseSegmentalLengthSequence(final DicomTag segmentalLengthSequence,
                                                 final OphthalmicAxialMeasurements result) {
            List<?> valuesList = segmentalLengthSequence.getValues();
            List<AxialLengthMeasurement> segmentalLengthMeasurements = valuesList.stream()
                    .map(childItem -> {
                        final var tagList = ((ListItem) childItem).getValues();
                        AxialLengthMeasurement lengthMeasurement = new AxialLengthMeasurement();
                        parseAxialLengthComponents(tagList, lengthMeasurement);
                        // The segment name is looked up in the same item's tag list after the
                        // common components are parsed, so both land on the same measurement
                        // object.
                        final Optional<DicomTag> segmentName = extractTag(tagList, 0x00221101);
                        segmentName.ifPresent(dicomTag -> {
                            final List<Object> segmentNameCodeSequence = getValuesOfFirstItem(dicomTag);
                            StatusCodeSequence segmentNameStatusCode = readStatusCodeSequence(segmentNameCodeSequence);
                            lengthMeasurement.setSegmentNameCode(segmentNameStatusCode);
                        });
                        return lengthMeasurement;
                    })
                    .toList();
            result.setSegmentalLengthMeasurements(segmentalLengthMeasurements);
        }

        /**
         * Walks every item of the axial length measurements sequence. An item without the
         * measurement type tag is skipped entirely, even if it holds total or segmental sequences.
         * Only the presence of that tag is checked; its value is never read.
         */
        static void readOphthalmicAxialLengthMeasurementsSequence(final List<Object> valuesList,
                                                                  final OphthalmicAxialMeasurements result) {
            valuesList.forEach(listItem -> {
                var item = ((ListItem) listItem);
                final var measurementType = extractTag(item.getValues(), 0x00221010);
                final var totalLengthSequence = extractTag(item.getValues(), 0x00221210);
                final var segmentalLengthSequence = extractTag(item.getValues(), 0x00221211);

                // The return leaves only this lambda call, so processing continues with the next
                // item.
                if (measurementType.isEmpty()) {
                    return;
                }

                totalLengthSequence.ifPresent(dicomTag -> parseTotalLengthSequence(dicomTag, result));
                segmentalLengthSequence.ifPresent(dicomTag -> parseSegmentalLengthSequence(dicomTag, result));
            });
        }

        /**
         * Maps every item to one quality metric with optional units code, concept name code and
         * numeric value. The numeric value is kept as a string, so its text is passed on unparsed.
         */
        static void parseAxialLengthQualityMetricSequence(final DicomTag axialLengthQualityMetricSeq,
                                                          final SelectedAxialLengthMeasurement lengthMeasurement) {
            List<AxialLengthQualityMetric> qualityMetricsList = axialLengthQualityMetricSeq.getValues().stream()
                    .map(item -> {
                        final ListItem listItem = (ListItem) item;
                        final var qualityMetrics = new AxialLengthQualityMetric();
                        final Optional<DicomTag> measurementUnits = extractTag(listItem.getValues(), Tag.MeasurementUnitsCodeSequence);
                        final Optional<DicomTag> conceptName = extractTag(listItem.getValues(), Tag.ConceptNameCodeSequence);
                        final Optional<DicomTag> numericValue = extractTag(listItem.getValues(), Tag.NumericValue);
                        measurementUnits.ifPresent(dicomTag -> {
                            final List<Object> measurementUnitItems = getValuesOfFirstItem(dicomTag);
                            final MeasurementUnitsCodeSequence muStatusCode = readMeasurementUnitsCodeSequence(measurementUnitItems);
                            qualityMetrics.setMeasurementUnitsCode(muStatusCode);
                        });
                        conceptName.ifPresent(dicomTag -> {
                            final List<Object> conceptNameItems = getValuesOfFirstItem(dicomTag);
                            final StatusCodeSequence cnStatusCode = readStatusCodeSequence(conceptNameItems);
                            qualityMetrics.setConceptNameCode(cnStatusCode);
                        });
                        numericValue.ifPresent(dicomTag -> qualityMetrics.setNumericValue(dicomTag.getString()));
                        return qualityMetrics;
                    })
                    .toList();
            lengthMeasurement.setQualityMetrics(qualityMetricsList);
        }

        /**
         * Each item of the selected total sequence yields one SelectedAxialLengthMeasurement with
         * an optional float axial length and quality metrics. The result holds one entry per item,
         * in order.
         */
        static void parseSelectedTotalAxialLengthSequence(final DicomTag selectedTotalAxialLengthSequence,
                                                          final OphthalmicAxialMeasurements result) {
            List<?> valuesList = selectedTotalAxialLengthSequence.getValues();
            List<SelectedAxialLengthMeasurement> totalLengthMeasurements = valuesList.stream()
                    .map(childItem -> {
                        final var tagList = ((ListItem) childItem).getValues();
                        SelectedAxialLengthMeasurement lengthMeasurement = new SelectedAxialLengthMeasurement();
                        final Optional<DicomTag> axialLength = extractTag(tagList, 0x00221019);
                        final Optional<DicomTag> axialLengthQualityMetricSeq = extractTag(tagList, 0x00221262);
                        axialLength.ifPresent(dicomTag -> lengthMeasurement.setAxialLength(dicomTag.getFloat()));
                        axialLengthQualityMetricSeq.ifPresent(dicomTag -> parseAxialLengthQualityMetricSequence(dicomTag, lengthMeasurement));
                        return lengthMeasurement;
                    })
                    .toList();
            result.setSelectedTotalLengthMeasurements(totalLengthMeasurements);
        }

        /**
         * Same as the selected total reader, plus a segment name code taken from each item's
         * single-item code sequence.
         */
        static void parseSelectedSegmentalAxialLengthSequence(final DicomTag selectedSegmentalAxialLengthSequence,
                                                              final OphthalmicAxialMeasurements result) {
            List<?> valuesList = selectedSegmentalAxialLengthSequence.getValues();
            List<SelectedAxialLengthMeasurement> segmentalList = valuesList.stream()
                    .map(childItem -> {
                        final var tagList = ((ListItem) childItem).getValues();
                        SelectedAxialLengthMeasurement lengthMeasurement = new SelectedAxialLengthMeasurement();
                        final Optional<DicomTag> axialLength = extractTag(tagList, 0x00221019);
                        final Optional<DicomTag> axialLengthQualityMetricSeq = extractTag(tagList, 0x00221262);
                        final Optional<DicomTag> segmentName = extractTag(tagList, 0x00221101);
                        axialLength.ifPresent(dicomTag -> lengthMeasurement.setAxialLength(dicomTag.getFloat()));
                        axialLengthQualityMetricSeq.ifPresent(dicomTag -> parseAxialLengthQualityMetricSequence(dicomTag, lengthMeasurement));
                        segmentName.ifPresent(dicomTag -> {
                            final List<Object> segmentNameCodeSequence = getValuesOfFirstItem(dicomTag);
                            StatusCodeSequence segmentNameStatusCode = readStatusCodeSequence(segmentNameCodeSequence);
                            lengthMeasurement.setSegmentNameCode(segmentNameStatusCode);
                        });
                        return lengthMeasurement;
                    })
                    .toList();
            result.setSelectedSegmentalLengthMeasurements(segmentalList);

        }

        /**
         * Mirrors readOphthalmicAxialLengthMeasurementsSequence for the selected-length sequence.
         * Items lacking the measurement type tag are skipped, and both selected sub-sequences are
         * optional per item.
         */
        static void readOpticalSelectedOphthalmicAxialLengthSequence(final List<Object> valuesList,
                                                                     final OphthalmicAxialMeasurements result) {
            valuesList.forEach(listItem -> {
                var item = ((ListItem) listItem);
                final var measurementType = extractTag(item.getValues(), 0x00221010);
                if (measurementType.isEmpty()) {
                    return;
                }
                final var selectedTotalAxialLengthSequence = extractTag(item.getValues(), 0x00221260);
                final var selectedSegmentalAxialLengthSequence = extractTag(item.getValues(), 0x00221257);
                selectedTotalAxialLengthSequence.ifPresent(dicomTag -> parseSelectedTotalAxialLengthSequence(dicomTag, result));
                selectedSegmentalAxialLengthSequence.ifPresent(dicomTag -> parseSelectedSegmentalAxialLengthSequence(dicomTag, result));
            });
        }

        /**
         * Reads one eye's axial measurement block. It returns null when the top-level sequence is
         * missing or not single-item, and otherwise always returns a new object. Status codes are
         * unwrapped as single-item sequences, while the two measurement sequences are passed whole
         * because they may hold several items.
         */
        static OphthalmicAxialMeasurements readOamSequence(final Map<String, DicomTag> tagsMap,
                                                           final int hexTag, final InstanceId instanceId) {
            final List<Object> sequences = getSequenceItems(tagsMap, hexTag);
            if (sequences.isEmpty()) {
                return null;
            }
            OphthalmicAxialMeasurements oamSequence = new OphthalmicAxialMeasurements();
            final Optional<DicomTag> lensStatus = extractTag(sequences, 0x00221024);
            final Optional<DicomTag> vitreousStatus = extractTag(sequences, 0x00221025);
            final Optional<DicomTag> pupilDilated = extractTag(sequences, 0x0022000D);
            final Optional<DicomTag> axialLength = extractTag(sequences, 0x00221050);
            final Optional<DicomTag> opticalSelectedAxialLength = extractTag(sequences, 0x00221255);
            final Optional<DicomTag> mydriaticAgent = extractTag(sequences, 0x00220058);

            // The mydriatic agent sequence is only logged as an error and never copied into the
            // result.
            mydriaticAgent.ifPresent(dicomTag -> LOGGER.error("Rendering of Mydriatic Agent Sequence not implemented, in study={}, series={}, image={}",
                    instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid()));
            pupilDilated.ifPresent(dicomTag -> oamSequence.setPupilDilated(dicomTag.getString()));

            lensStatus.ifPresent(dicomTag -> {
                final var statusValuesList = getValuesOfFirstItem(dicomTag);
                final var statusCode = readStatusCodeSequence(statusValuesList);
                oamSequence.setLensStatus(statusCode);
            });
            vitreousStatus.ifPresent(dicomTag -> {
                final var statusValuesList = getValuesOfFirstItem(dicomTag);
                final var statusCode = readStatusCodeSequence(statusValuesList);
                oamSequence.setVitreousStatus(statusCode);
            });
            // getValues rather than getValuesOfFirstItem: every item is handed on, and each one is
            // checked for a measurement type in the called reader.
            axialLength.ifPresent(dicomTag -> {
                final var statusValuesList = dicomTag.getValues();
                readOphthalmicAxialLengthMeasurementsSequence(statusValuesList, oamSequence);
            });
            opticalSelectedAxialLength.ifPresent(dicomTag -> {
                final var statusValuesList = dicomTag.getValues();
                readOpticalSelectedOphthalmicAxialLengthSequence(statusValuesList, oamSequence);
            });
            return oamSequence;
        }

        /**
         * Null when the top-level sequence is absent or not single-item; otherwise the single
         * item's code fields.
         */
        static StatusCodeSequence readAnteriorChamber(final Map<String, DicomTag> tagsMap) {
            final List<Object> valuesList = getSequenceItems(tagsMap, 0x00221125);
            if (valuesList.isEmpty()) {
                return null;
            }
            return readStatusCodeSequence(valuesList);
        }

        /**
         * Builds a value-with-unit from a single-item sequence. The float value is widened to
         * double, and the unit code comes from a nested single-item sequence. The result is always
         * set on the lens, even if both parts are missing.
         */
        static void readLensThickness(final DicomTag lensThickness,
                                      final IntraOcularLens lens) {
            final var tagList = getValuesOfFirstItem(lensThickness);
            final var thickness = extractTag(tagList, 0x00221130);
            final var thicknessDataCode = extractTag(tagList, 0x00221132);
            MeasurementValueWithUnit result = new MeasurementValueWithUnit();
            thickness.ifPresent(dicomTag -> result.setValue(floatToDouble(dicomTag.getFloat())));
            thicknessDataCode.ifPresent(dicomTag -> {
                MeasurementUnitsCodeSequence dataCode = readMeasurementUnitsCodeSequence(getValuesOfFirstItem(dicomTag));
                result.setDataCode(dataCode);
            });
            lens.setLensThickness(result);
        }

        /**
         * Same value-plus-unit shape as readLensThickness, with different tag numbers for value
         * and code, and stored as the lens's anterior chamber value.
         */
        static void readAnteriorChamberDepth(DicomTag input, IntraOcularLens lens) {
            final var tagList = getValuesOfFirstItem(input);
            final var anteriorChamberDepth = extractTag(tagList, 0x00221131);
            final var dataCodeSequence = extractTag(tagList, 0x00221133);
            MeasurementValueWithUnit result = new MeasurementValueWithUnit();
            anteriorChamberDepth.ifPresent(dicomTag -> result.setValue(floatToDouble(dicomTag.getFloat())));
            dataCodeSequence.ifPresent(dicomTag -> {
                MeasurementUnitsCodeSequence dataCode = readMeasurementUnitsCodeSequence(getValuesOfFirstItem(dicomTag));
                result.setDataCode(dataCode);
            });
            lens.setAnteriorChamber(result);
        }

        /**
         * Same value-plus-unit shape, but the value is read directly with getDouble instead of
         * widening a float.
         */
        static void readCornealSize(DicomTag input, IntraOcularLens lens) {
            final var tagList = getValuesOfFirstItem(input);
            final var valueTag = extractTag(tagList, 0x00460046);
            final var dataCodeSequence = extractTag(tagList, 0x00221036);
            MeasurementValueWithUnit result = new MeasurementValueWithUnit();
            valueTag.ifPresent(dicomTag -> result.setValue(dicomTag.getDouble()));
            dataCodeSequence.ifPresent(dicomTag -> {
                MeasurementUnitsCodeSequence dataCode = readMeasurementUnitsCodeSequence(getValuesOfFirstItem(dicomTag));
                result.setDataCode(dataCode);
            });
            lens.setCornealSize(result);
        }

        /**
         * The whole single item is read as a code triple and stored as the keratometry measurement
         * type.
         */
        static void readKeratometryMeasurementType(DicomTag input, IntraOcularLens lens) {
            final var tagList = getValuesOfFirstItem(input);
            MeasurementUnitsCodeSequence dataCode = readMeasurementUnitsCodeSequence(tagList);
            lens.setKeratometryMeasurementType(dataCode);
        }

        /**
         * Shared by the top-level keratometry reader and the lens reader. Flat and steep
         * sub-sequences use the same child tag numbers and differ only in which setters receive
         * the values. Absent sides leave their fields unset, and the object is returned even when
         * both are empty.
         */
        static EyeKeratometry readKeratometricAxis(final Optional<DicomTag> steep,
                                                   final Optional<DicomTag> flat) {
            EyeKeratometry eye = new EyeKeratometry();

            flat.ifPresent(flatTag -> {
                final var flatValuesListItem = getValuesOfFirstItem(flatTag);
                final var radiusOfCurvature = extractTag(flatValuesListItem, 0x00460075);
                final var kerPower = extractTag(flatValuesListItem, 0x00460076);
                final var kerAxis = extractTag(flatValuesListItem, 0x00460077);
                radiusOfCurvature.ifPresent(dicomTag -> eye.setFlatRadiusOfCurvature(dicomTag.getDouble()));
                kerPower.ifPresent(dicomTag -> eye.setFlatKeratometricPower(dicomTag.getDouble()));
                kerAxis.ifPresent(dicomTag -> eye.setFlatKeratometricAxis(dicomTag.getDouble()));
            });

            steep.ifPresent(steepTag -> {
                final var steepValuesList = getValuesOfFirstItem(steepTag);
                final var radiusOfCurvature = extractTag(steepValuesList, 0x00460075);
                final var kerPower = extractTag(steepValuesList, 0x00460076);
                final var kerAxis = extractTag(steepValuesList, 0x00460077);
                radiusOfCurvature.ifPresent(dicomTag -> eye.setSteepRadiusOfCurvature(dicomTag.getDouble()));
                kerPower.ifPresent(dicomTag -> eye.setSteepKeratometricPower(dicomTag.getDouble()));
                kerAxis.ifPresent(dicomTag -> eye.setSteepKeratometricAxis(dicomTag.getDouble()));
            });
            return eye;
        }

        /**
         * Maps every item of the power sequence to one IolPower. Power and predicted refractive
         * error are read as floats; the preselection flag and part number are read as strings.
         */
        private static void readIolPower(DicomTag input, IntraOcularLens lens) {
            var powerList = input.getValues().stream().map(item -> {
                var tagList = ((ListItem) item).getValues();
                final var preSelectedForImplantation
                        = extractTag(tagList, 0x00221049);
                final var iolPower = extractTag(tagList, 0x00221053);
                final var predictedRefractiveError
                        = extractTag(tagList, 0x00221054);
                final var implantPartNumber
                        = extractTag(tagList, 0x00221097);
                IolPower result = new IolPower();
                preSelectedForImplantation.ifPresent(dicomTag -> result.setPreSelectedForImplantation(dicomTag.getString()));
                iolPower.ifPresent(dicomTag -> result.setIolPowerValue(dicomTag.getFloat()));
                predictedRefractiveError.ifPresent(dicomTag -> result.setPredictiveRefractiveError(dicomTag.getFloat()));
                implantPartNumber.ifPresent(dicomTag -> result.setImplantPartNumber(dicomTag.getString()));
                return result;
            }).toList();
            lens.setIolPowerSequence(powerList);
        }

        /**
         * Every item becomes one LensConstant with an optional concept name code and a numeric
         * value kept as a string.
         */
        private static void readLensConstants(DicomTag input, IntraOcularLens lens) {
            var constantList = input.getValues().stream().map(item -> {
                var tagList = ((ListItem) item).getValues();
                LensConstant result = new LensConstant();
                final Optional<DicomTag> conceptName = extractTag(tagList, Tag.ConceptNameCodeSequence);
                final Optional<DicomTag> numericValue = extractTag(tagList, Tag.NumericValue);
                conceptName.ifPresent(dicomTag -> {
                    final List<Object> conceptNameItems = getValuesOfFirstItem(dicomTag);
                    final StatusCodeSequence cnStatusCode = readStatusCodeSequence(conceptNameItems);
                    result.setConceptNameCode(cnStatusCode);
                });
                numericValue.ifPresent(dicomTag -> result.setNumericValue(dicomTag.getString()));
                return result;
            }).toList();
            lens.setLensConstants(constantList);
        }

        /**
         * The formula is stored as a code triple read from the single item of the sequence.
         */
        private static void readIOLFormula(DicomTag input, IntraOcularLens lens) {
            MeasurementUnitsCodeSequence dataCode = readMeasurementUnitsCodeSequence(getValuesOfFirstItem(input));
            lens.setIolFormulaCode(dataCode);
        }

        /**
         * The cylinder axis is read with getFloat while the cylinder power uses getDouble; the
         * setters receive those types unchanged.
         */
        private static void readSurgicallyInducedAstigmatism(DicomTag input, IntraOcularLens lens) {
            var tagList = getValuesOfFirstItem(input);
            final Optional<DicomTag> cylinderAxis = extractTag(tagList, 0x00220009);
            final Optional<DicomTag> cylinderPower = extractTag(tagList, 0x00460147);
            SurgicallyInducedAstigmatism result = new SurgicallyInducedAstigmatism();
            cylinderAxis.ifPresent(dicomTag -> result.setCylinderAxis(dicomTag.getFloat()));
            cylinderPower.ifPresent(dicomTag -> result.setCylinderPower(dicomTag.getDouble()));
            lens.setSurgicallyInducedAstigmatism(result);
        }

        /**
         * Unwraps a single-item sequence into an IolAxialLength with a float length and two
         * optional code triples, each from its own nested single-item sequence.
         */
        private static void readOphthalmicAxialLengthSequence(DicomTag input,
                                                              IntraOcularLens lens) {
            IolAxialLength result = new IolAxialLength();
            var tagList = getValuesOfFirstItem(input);
            final Optional<DicomTag> axialLength = extractTag(tagList, 0x00221019);
            final Optional<DicomTag> axialLengthCode = extractTag(tagList, 0x00221035);
            final Optional<DicomTag> axialLengthSelectionMethodCode = extractTag(tagList, 0x00221250);
            axialLength.ifPresent(dicomTag -> result.setAxialLength(dicomTag.getFloat()));
            axialLengthCode.ifPresent(dicomTag -> {
                MeasurementUnitsCodeSequence dataCode = readMeasurementUnitsCodeSequence(getValuesOfFirstItem(dicomTag));
                result.setAxialLengthCode(dataCode);
            });
            axialLengthSelectionMethodCode.ifPresent(dicomTag -> {
                MeasurementUnitsCodeSequence dataCode = readMeasurementUnitsCodeSequence(getValuesOfFirstItem(dicomTag));
                result.setAxialLengthSelectionMethodCode(dataCode);
            });
            lens.setOphthalmicAxialLength(result);

        }

        /**
         * Collects keratometer index, data code, steep and flat corneal axes and measurement
         * method from one single-item sequence. Both axis sub-sequences use readCornealAxisSeq, so
         * they share child tag numbers.
         */
        private static void readCorneaMeasurements(DicomTag input, IntraOcularLens lens) {
            CorneaMeasurement result = new CorneaMeasurement();
            final var tagList = getValuesOfFirstItem(input);
            final var keratometerIndex = extractTag(tagList, 0x00221033);
            final var dataCodeSeq= extractTag(tagList, 0x00460111);
            final var steepCornealAxisSeq = extractTag(tagList, 0x00460112);
            final var flatCornealAxisSeq = extractTag(tagList, 0x00460113);
            final var measurementMethodSeq = extractTag(tagList, 0x00460116);
            keratometerIndex.ifPresent(dicomTag -> result.setKeratometerIndex(dicomTag.getFloat()));
            dataCodeSeq.ifPresent(dicomTag -> {
                // dataCodeSeq.get() is the same tag the lambda receives, and it is safe to call
                // because ifPresent only runs when a value is present.
                MeasurementUnitsCodeSequence dataCode = readMeasurementUnitsCodeSequence(getValuesOfFirstItem(dataCodeSeq.get()));
                result.setDataCode(dataCode);
            });
            steepCornealAxisSeq.ifPresent(dicomTag -> {
                CornealAxis steepAxis = readCornealAxisSeq(dicomTag);
                result.setSteepAxis(steepAxis);
            });
            flatCornealAxisSeq.ifPresent(dicomTag -> {
                CornealAxis flatAxis = readCornealAxisSeq(dicomTag);
                result.setFlatAxis(flatAxis);
            });
            measurementMethodSeq.ifPresent(dicomTag -> {
                MeasurementUnitsCodeSequence measurementMethods = readMeasurementUnitsCodeSequence(getValuesOfFirstItem(dicomTag));
                result.setMeasurementMethodCode(measurementMethods);
            });
            lens.setCorneaMeasurements(result);
        }

        /**
         * Returns an axis object with radius, power and axis read as doubles, each set only if its
         * tag is in the single item.
         */
        private static CornealAxis readCornealAxisSeq(DicomTag axisSeq) {
            CornealAxis result = new CornealAxis();
            var tagList = getValuesOfFirstItem(axisSeq);
            final var radiusOfCurvature = extractTag(tagList, 0x00460075);
            final var power = extractTag(tagList, 0x00460114);
            final var axis = extractTag(tagList, 0x00460115);
            radiusOfCurvature.ifPresent(dicomTag -> result.setRadiusOfCurvature(dicomTag.getDouble()));
            power.ifPresent(dicomTag -> result.setPower(dicomTag.getDouble()));
            axis.ifPresent(dicomTag -> result.setAxis(dicomTag.getDouble()));
            return result;
        }

        /**
         * Reads the single item of the given sequence as a status code triple.
         */
        private static void readRefractiveSurgeryType(DicomTag input, IntraOcularLens lens) {
            var tagList = getValuesOfFirstItem(input);
            StatusCodeSequence codeSequence = readStatusCodeSequence(tagList);
            lens.setRefractiveSurgeryType(codeSequence);
        }

        /**
         * Same single-item status code read as readRefractiveSurgeryType, stored in a different
         * field.
         */
        private static void readRefractiveErrBeforeRefractiveSurgery(DicomTag input, IntraOcularLens lens) {
            var tagList = getValuesOfFirstItem(input);
            StatusCodeSequence codeSequence = readStatusCodeSequence(tagList);
            lens.setRefractiveErrBeforeRefractiveSurgery(codeSequence);
        }

        /**
         * Builds one lens entry from one sequence item's tag list. Each optional tag is looked up
         * and handed to a specific reader or setter, and absent tags leave fields unset. Two
         * things are always set: the eye keratometry object and the returned lens.
         */
        private static IntraOcularLens readIntraOcularLensItem(final List<?> tagList,
                                                               final InstanceId instanceId) {
            IntraOcularLens lens = new IntraOcularLens();

            final var targetRefraction = extractTag(tagList, 0x00221037);
            targetRefraction.ifPresent(dicomTag -> lens.setTargetRefraction(dicomTag.getFloat()));

            final var refractiveProcedure = extractTag(tagList, 0x00221039);
            refractiveProcedure.ifPresent(dicomTag -> lens.setRefractiveProcedure(dicomTag.getString()));

            final var refractiveSurgeryType = extractTag(tagList, 0x00221040);
            refractiveSurgeryType.ifPresent(dicomTag -> readRefractiveSurgeryType(dicomTag, lens));

            final var refractiveErrBeforeRefractiveSurgery = extractTag(tagList, 0x00221103);
            refractiveErrBeforeRefractiveSurgery.ifPresent(dicomTag -> readRefractiveErrBeforeRefractiveSurgery(dicomTag, lens));

            final var lensThickness = extractTag(tagList, 0x00221127);
            lensThickness.ifPresent(dicomTag -> readLensThickness(dicomTag, lens));

            final var anteriorChamberDepth = extractTag(tagList, 0x00221128);
            anteriorChamberDepth.ifPresent(dicomTag -> readAnteriorChamberDepth(dicomTag, lens));

            final var cornealSize = extractTag(tagList, 0x00460047);
            cornealSize.ifPresent(dicomTag -> readCornealSize(dicomTag, lens));

            final var keratometryMeasurementType = extractTag(tagList, 0x00221096);
            keratometryMeasurementType.ifPresent(dicomTag -> readKeratometryMeasurementType(dicomTag, lens));

            final var keratometerIndex = extractTag(tagList, 0x00221033);
            keratometerIndex.ifPresent(dicomTag -> lens.setKeratometerIndex(dicomTag.getFloat()));

            // Unlike the top-level keratometry reader, this path never yields null; with neither
            // axis tag present the lens gets an EyeKeratometry with no fields set.
            final var steepKeratometricAxis = extractTag(tagList, 0x00460074);
            final var flatKeratometricAxis = extractTag(tagList, 0x00460080);
            var eyeKeratometry = readKeratometricAxis(steepKeratometricAxis, flatKeratometricAxis);
            lens.setEyeKeratometry(eyeKeratometry);

            final var corneaMeasurements = extractTag(tagList, 0x00460110);
            corneaMeasurements.ifPresent(dicomTag -> readCorneaMeasurements(dicomTag, lens));

            final var axialLengthSequence = extractTag(tagList, 0x00221012);
            axialLengthSequence.ifPresent(dicomTag -> readOphthalmicAxialLengthSequence(dicomTag, lens));

            final var surgicallyInducedAstigmatism = extractTag(tagList, 0x00221045);
            surgicallyInducedAstigmatism.ifPresent(dicomTag -> readSurgicallyInducedAstigmatism(dicomTag, lens));

            final var typeOfOpticalCorrection = extractTag(tagList, 0x00221046);
            // Any value other than "SPHERICAL", ignoring case, is logged as an error, and the
            // value is stored on the lens either way.
            typeOfOpticalCorrection.ifPresent(dicomTag -> {
                if (!"SPHERICAL".equalsIgnoreCase(dicomTag.getString())) {
                    LOGGER.error("No support for optical correction type {}, related parameters are likely not " +
                                    "visualized, in study={}, series={}, image={}", dicomTag.getString(),
                            instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid());
                }
                lens.setTypeOfOpticalCorrection(dicomTag.getString());
            });

            final var iolFormula = extractTag(tagList, 0x00221028);
            iolFormula.ifPresent(dicomTag -> readIOLFormula(dicomTag, lens));

            final var iolManufacturer = extractTag(tagList, 0x00221093);
            iolManufacturer.ifPresent(dicomTag -> lens.setIolManufacturer(dicomTag.getString()));

            final var implantName = extractTag(tagList, 0x00221095);
            implantName.ifPresent(dicomTag -> lens.setImplantName(dicomTag.getString()));

            final var lensConstants = extractTag(tagList, 0x00221092);
            lensConstants.ifPresent(dicomTag -> readLensConstants(dicomTag, lens));

            final var iolPowerForExactEmmetropia = extractTag(tagList, 0x00221121);
            iolPowerForExactEmmetropia.ifPresent(dicomTag -> lens.setIolPowerForExactEmmetropia(dicomTag.getFloat()));

            final var iolPowerForExactRefraction = extractTag(tagList, 0x00221122);
            iolPowerForExactRefraction.ifPresent(dicomTag -> lens.setIolPowerForExactTargetRefraction(dicomTag.getFloat()));

            final var iolPower = extractTag(tagList, 0x00221090);
            iolPower.ifPresent(dicomTag -> readIolPower(dicomTag, lens));

            return lens;
        }

        /**
         * Each item of the top-level lens sequence becomes one lens, so two items give a
         * two-element list in sequence order.
         */
        static List<IntraOcularLens> readIntraOcularLensSequence(final Map<String, DicomTag> tagsMap, final int hexTag,
                                                                 final InstanceId instanceId) {
            var sequence = tagsMap.get(org.dcm4che3.util.TagUtils.toHexString(hexTag));
            // A missing sequence gives an empty list instead of null, unlike the keratometry and
            // axial readers.
            if (sequence == null)
                return Collections.emptyList();

            return sequence.getValues().stream()
                    .map(item -> {
                        final var tagList = ((ListItem) item).getValues();
                        return readIntraOcularLensItem(tagList, instanceId);
                    })
                    .toList();
        }
    }

}
