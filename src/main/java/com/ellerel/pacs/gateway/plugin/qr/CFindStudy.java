/*
 * Looks up one study by its Study Instance UID through DICOM C-FIND queries issued with the
 * inherited makeDcm4CheQR, and builds a Study with its series and images. getStudy picks one of
 * three paths. The counter-only path runs a single study-level query for the related-series and
 * related-instance counts. The hierarchical path runs a study query, then a series query, then one
 * instance query per series. The flat path runs one image-level query and groups the replies into
 * series and images. Patient restrictions are checked on the reply that supplies study values and
 * fail with QRPluginException. Duplicate series and images follow the configured
 * AllowDuplicateMode, and each found study has blacklisted SOP classes removed before it goes to
 * the session cache.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.SearchAPI.Query;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.PluginConfiguration.AllowDuplicateMode;
import com.ellerel.pacs.gateway.plugin.qr.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.qr.attribute.Level;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagAttribute;
import com.ellerel.pacs.gateway.plugin.qr.cache.Cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;
import org.dcm4che2.tool.dcmqr.DcmQR.QueryRetrieveLevel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on the inherited cfg, isBadUid, setReportResult and makeDcm4CheQR. Each query method
 * builds its own matching-key and return-key collections, so calls share no per-request state
 * apart from the Study being filled.
 */
public class CFindStudy extends CBasic {
    private static final Logger LOG = LoggerFactory.getLogger(CFindStudy.class);

    public CFindStudy(PluginConfiguration cfg) {
        super(cfg);
        LOG.trace("Config:{}", cfg);
    }

    /**
     * Mutates the study in place through iterators, so no copy is made. An image with no SOP Class
     * UID is always kept. Any series left without images is removed, and this includes a series
     * that had none to begin with. Example: blacklist {X}; series A has images [X, Y] and series B
     * has [X]; A keeps Y, B is removed, and the log reports 2 objects and 1 series. An empty
     * blacklist returns at once, so in that case empty series are kept.
     */
    static void removeSopClasses(Study study, Set<String> sopClassBlacklist) {
        if (sopClassBlacklist.isEmpty()) {
            return;
        }

        int numImagesRemoved = 0;
        int numSeriesRemoved = 0;

        // removing objects
        Iterator<Series> seriesIterator = study.getSeries().iterator();
        while (seriesIterator.hasNext()) {
            Series series = seriesIterator.next();

            Iterator<Image> imageIterator = series.getImages().iterator();
            while (imageIterator.hasNext()) {
                Image image = imageIterator.next();

                // The attribute is cast to String, so a value stored under another type would
                // throw ClassCastException here.
                String sopClass = (String) image.getAttribute(Tags.SOP_CLASS_UID);
                if (sopClass != null) {
                    if (sopClassBlacklist.contains(sopClass)) {
                        imageIterator.remove();
                        numImagesRemoved++;
                    }
                }
            }

            // if no images left, remove series as well
            if (series.getImages().isEmpty()) {
                seriesIterator.remove();
                numSeriesRemoved++;
            }
        }

        // Logging depends only on removed images, so a series dropped only because it started
        // empty is removed without a log line.
        if (numImagesRemoved > 0) {
            LOG.debug("Removed {} blacklisted object(s) and {} series from study {}, {} series remaining", numImagesRemoved, numSeriesRemoved, study.getUid(), study.getSeries().size());
        }
    }

    /**
     * Collects the distinct non-empty series modalities in first-seen order and joins them with ",
     * ". Example: series modalities CT, CT, PR give "CT, PR". When no series has a modality, the
     * study's existing MODALITY value is left unchanged.
     */
    private static void updateStudyWithModality(Study study) {
        Collection<Series> seriesItems = study.getSeries();
        List<String> modalities = new ArrayList<>();
        // Get the modalities from all series and add them to a list
        // exclude duplicates
        for (Series series : seriesItems) {
            String modality = CommonUtil.getString(series.getAttribute(Tags.MODALITY));
            if (!modality.isEmpty() && !modalities.contains(modality)) {
                modalities.add(modality);
            }
        }
        // If the modalities are not empty, set the study attribute with the modalities
        // joined with a comma
        if (!modalities.isEmpty()) {
            study.setAttribute(Tags.MODALITY, String.join(", ", modalities));
        }
    }

    /**
     * Key extractor for sorting series replies. A missing or unparsable series number gives 0, so
     * such replies sort ahead of numbered ones.
     */
    private static Integer getSeriesNumber(DicomObject image) {
        return getInt(image, Tag.SeriesNumber);
    }

    /**
     * Key extractor for sorting instance replies, with the same rule that a missing or bad number
     * gives 0 and sorts first.
     */
    private static Integer getImageNumber(DicomObject image) {
        return getInt(image, Tag.InstanceNumber);
    }

    /**
     * Trims the value before parsing, so " 12 " gives 12. An absent tag or a blank value returns 0
     * silently. A non-integer such as "12.0" logs an error and also returns 0, so a sort never
     * fails on bad numbers.
     */
    private static int getInt(DicomObject image, int tag) {
        if (image.contains(tag)) {
            String value = image.getString(tag, "")
                    .trim();
            if (!value.isEmpty()) {
                try {
                    return Integer.parseInt(value);
                } catch (Exception e) {
                    LOG.error("Failed to get number from {}={}", Tags.getTagHexString(tag), value);
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Returns an empty Optional when the study is not found. An invalid UID or a failed patient
     * restriction is not turned into an empty result: getStudy throws QRPluginException for both.
     */
    public Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extraParameters) {
        return Optional.ofNullable(getStudy(uid, fields, new PluginExtraParameters(extraParameters)));
    }

    public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
        // When the query has no Study Instance UID filter, the UID becomes an empty string, which
        // is then passed to the UID check in getStudy.
        final String uid = query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "")
                .toString();
        return Optional.ofNullable(getStudy(uid, query.getFields(), new PluginExtraParameters(extraParameters)));
    }

    private Study getStudy(final String studyUid, Collection<Integer> fields, final PluginExtraParameters extraParameters) {
        // Converts the requested numeric field codes into Tags. Only the result is used from here
        // on.
        final Set<Tags> fieldT = Query.mapTagsFields(fields);
        if (isBadUid(studyUid)) {
            LOG.error("Invalid study UID for storage ID:{}, fields:{}, RESTRICTIONS_PATIENTS:{}", cfg.getId(),
                    fieldT, extraParameters.getPatientIds());
            throw new QRPluginException("Invalid study UID");
        }

        // Requested tags are mapped to their configured attributes first, so the computeIfAbsent
        // calls below fill in defaults only for keys the request lacks and never override a
        // configured mapping.
        Map<Tags, TagAttribute> fieldsTags = AttributeResolver.fieldTagsToAttributes(fieldT, cfg);

        // Every query below calls getValueTag for the study, series and SOP instance UIDs and for
        // the study date, so these four keys are guaranteed even when the caller did not ask for
        // them.
        fieldsTags.computeIfAbsent(Tags.STUDY_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(Tags.STUDY_INSTANCE_UID));
        fieldsTags.computeIfAbsent(Tags.SERIES_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(Tags.SERIES_INSTANCE_UID));
        fieldsTags.computeIfAbsent(Tags.SOP_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(Tags.SOP_INSTANCE_UID));
        fieldsTags.computeIfAbsent(Tags.STUDY_DATE, k -> AttributeResolver.DEFINED_TAGS.get(Tags.STUDY_DATE));
        // Must run before the counter decision, because dropping the counter tags makes
        // shouldSetCounter false and turns off every counter query.
        updateStudyRelatedFields(fieldsTags);

        // The counter-only path requires the just-counter flag, counters enabled and both counter
        // tags requested. It returns a study with no series, so blacklist filtering and caching
        // are skipped.
        if (extraParameters.isJustCounter() && shouldSetCounter(fieldsTags)) {
            return getStudyLevelTagsNumberOfRelated(studyUid, fieldsTags, extraParameters);
        }
        Study studyData;
        // Path choice by configuration: every-level on with threshold 0 goes straight to the
        // hierarchical study query. Every-level on with threshold 5 runs the image query and
        // switches to the hierarchical path only on exactly 5 replies. Every-level off always uses
        // the image query.
        if (cfg.isRequestStructureInEveryLevel() && cfg.getRequestStructureInEveryLevelEqualInst() == 0) {
            studyData = getStudyLevelRequest(studyUid, fieldsTags, extraParameters);
        } else {
            studyData = getStudyInstanceLevelRequest(studyUid, fieldsTags, extraParameters);
        }
        // Blacklisted objects are removed before the study reaches the cache, so the cache for
        // this session only receives the filtered structure.
        if (studyData != null) {
            removeSopClasses(studyData, cfg.getBlacklistedSopClasses());
            Cache.getInstance(cfg).moveStudyInstances(studyData, extraParameters.getSessionId());
        } else if (LOG.isWarnEnabled()) {
            LOG.warn("Study not found in storageID: {} by study UID: {}, fields:{}, RESTRICTIONS_PATIENTS:{}",
                    cfg.getId(),
                    studyUid, AttributeResolver.printMap(fieldsTags), extraParameters.getPatientIds());
        }
        return studyData;
    }

    /**
     * Removes the two counter tags when counters are disabled, so they are neither requested nor
     * resolved by any later step.
     */
    private void updateStudyRelatedFields(Map<Tags, TagAttribute> fieldsTags) {
        if (!cfg.isStudyStructureCountersEnabled()) {
            fieldsTags.remove(Tags.NUMBER_OF_STUDY_RELATED_SERIES);
            fieldsTags.remove(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES);
        }
    }

    /**
     * Study-level query with the study UID as the only matching key. The character set and patient
     * ID are always requested because getUpdatedStudyLevelResult needs them for decoding and for
     * the restriction check. Only the first reply is used, and null means no match.
     */
    private Study getStudyLevelRequest(String studyUid, Map<Tags, TagAttribute> fieldsTags, PluginExtraParameters extraParameters) {
        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_INSTANCE_UID), studyUid);
        Set<Integer> returnKeys = new HashSet<>();
        returnKeys.add(Tag.SpecificCharacterSet);
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.PATIENT_ID));
        Map<Tags, TagAttribute> fields = AttributeResolver.getTagsByLevel(Level.STUDY, fieldsTags);
        setFields(returnKeys, fields);
        List<DicomObject> items = makeDcm4CheQR(QueryRetrieveLevel.STUDY, matchingKeys, returnKeys);

        if (!items.isEmpty()) {
            return getUpdatedStudyLevelResult(items.get(0), studyUid, fields, fieldsTags, extraParameters);
        }
        return null;
    }

    /**
     * Order matters here. The charset fallback is written into the reply before anything is read.
     * The patient check runs before a Study is created, so a rejected study is never built.
     * Counters and the report flag are set before the series query starts.
     */
    private Study getUpdatedStudyLevelResult(DicomObject item, String studyUid, Map<Tags, TagAttribute> fields, Map<Tags, TagAttribute> fieldsTags, PluginExtraParameters extraParameters) {
        setCharacterSet(item, cfg.getStructureResultCharset());
        checkPatientRestriction(item, extraParameters.getPatientIds(), studyUid, fields);
        Study study = new Study(studyUid);
        AttributeResolver.resolveValues(study, item, fields, cfg);
        updateStudyLevelTagsNumberOfRelated(item, study, fieldsTags);
        setReportResult(study);
        // After setCharacterSet this holds either the returned character set or the configured
        // fallback. Series and image replies inherit it when they carry none.
        updateSeriesLevelRequest(study, fieldsTags, item.getString(Tag.SpecificCharacterSet, ""));
        return study;
    }

    /**
     * Adds the value tag of each valid attribute to the return keys in place. Invalid attributes
     * are not requested and so cannot appear in replies.
     */
    private void setFields(Set<Integer> returnKeys, Map<Tags, TagAttribute> fields) {
        fields.forEach((tag, tagAttribute) -> {
                    if (tagAttribute.isValid()) {
                        returnKeys.add(tagAttribute.getValueTag());
                    }
                }
        );
    }

    /**
     * Series-level query by study UID. Replies are sorted by series number and turned into Series
     * objects. Each series accepted by addSeriesToStudy triggers its own instance query, so a
     * study with N series costs N + 1 queries here. The study modality is rebuilt from the series
     * afterwards when modality was requested.
     */
    private void updateSeriesLevelRequest(final Study study, final Map<Tags, TagAttribute> fieldsTags, String characterSet) {
        final String studyUid = study.getUid();
        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_INSTANCE_UID), studyUid);
        Set<Integer> returnKeys = new HashSet<>();
        returnKeys.add(Tag.SpecificCharacterSet);
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.SERIES_NUMBER));
        Map<Tags, TagAttribute> fields = AttributeResolver.getTagsByLevel(Level.SERIES, fieldsTags);
        setFields(returnKeys, fields);
        List<DicomObject> items = makeDcm4CheQR(QueryRetrieveLevel.SERIES, matchingKeys, returnKeys);

        // Stream.sorted is stable on this ordered stream, so series with equal or missing numbers
        // keep the order in which they were returned. toList gives an unmodifiable list, which is
        // fine because the list is only read after this.
        items = items.stream()
                .sorted(Comparator.comparing(CFindStudy::getSeriesNumber)).toList();

        items.forEach(item -> {
            setCharacterSet(item, characterSet);
            // The series UID is read through the series-level field map. A reply without it
            // produces a series with an empty UID.
            Series series = new Series(item.getString(AttributeResolver.getValueTag(fields, Tags.SERIES_INSTANCE_UID), ""));
            AttributeResolver.resolveValues(series, item, fields, cfg);
            // skip the instance query when a duplicate series was ignored
            if (addSeriesToStudy(study, series)) {
                updateInstanceLevelRequest(studyUid, series, fieldsTags, characterSet);
            }
        });
        if (fields.containsKey(Tags.MODALITIES_IN_STUDY) || fields.containsKey(Tags.MODALITY)) {
            updateStudyWithModality(study);
        }
    }

    /**
     * Returns false only in KEEP mode when a series with the same UID already exists, which stops
     * the caller from querying its instances again. In REPLACE mode the existing series object
     * stays in the study, only its attributes are swapped, and true is still returned. In any
     * other mode the series is added without a check.
     */
    private boolean addSeriesToStudy(Study study, Series series) {
        if (cfg.getAllowDuplicateObject() == AllowDuplicateMode.KEEP) {
            if (study.hasSeries(series.getUid())) {
                LOG.debug("Duplicate series {} found in study {}. Keeping previous, new one ignored.",
                        series.getUid(), study.getUid());
                return false;
            }
            study.addSeries(series);
        } else if (cfg.getAllowDuplicateObject() == AllowDuplicateMode.REPLACE) {
            // replace existing with new series except UID
            if (study.hasSeries(series.getUid())) {
                Series existingSeries = study.getSeries(series.getUid());
                existingSeries.getAttributes().clear();
                series.getAttributes().forEach(existingSeries::setAttribute);
                LOG.debug("Duplicate series {} found in study {}. Replacing previous with new one.",
                        series.getUid(), study.getUid());
            } else {
                study.addSeries(series);
            }
        } else {
            study.addSeries(series);
        }
        return true;
    }

    /**
     * Image-level query for one series, matched on both study and series UID. When the reply count
     * equals the configured positive result limit, the server is treated as having truncated the
     * list. Each instance number missing below the highest one is then queried, and numbers above
     * it are probed one by one until a probe returns nothing. Example: limit 4, replies 1, 2, 4,
     * 5; instance 3 is fetched, then 6, 7 and so on.
     */
    private void updateInstanceLevelRequest(final String studyUid, final Series series, final Map<Tags, TagAttribute> fieldsTags, String characterSet) {
        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_INSTANCE_UID), studyUid);
        matchingKeys.put(AttributeResolver.getValueTag(fieldsTags, Tags.SERIES_INSTANCE_UID), series.getUid());
        Set<Integer> returnKeys = new HashSet<>();
        returnKeys.add(Tag.SpecificCharacterSet);
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.INSTANCE_NUMBER));
        Map<Tags, TagAttribute> fields = AttributeResolver.getTagsByLevel(Level.IMAGE, fieldsTags);
        setFields(returnKeys, fields);
        List<DicomObject> items = makeDcm4CheQR(QueryRetrieveLevel.IMAGE, matchingKeys, returnKeys);

        // Collected into a mutable list on purpose, because the truncation handling below appends
        // to it with addAll.
        items = items.stream()
                .sorted(Comparator.comparing(CFindStudy::getImageNumber))
                .collect(Collectors.toList());

        int count = items.size();
        if (cfg.getRequestStructureInstanceLevelResultLimit() > 0 && count == cfg.getRequestStructureInstanceLevelResultLimit()) {
            var missingInstanceNumbers = getMissingInstances(items, fields);
            for (Integer instanceNumber : missingInstanceNumbers) {
                items.addAll(findSeriesInstanceNumber(matchingKeys, returnKeys, instanceNumber, fields));
            }

            List<DicomObject> foundItems;
            // Index count - 1 is still the last reply of the original sorted batch, because the
            // gap results were appended after it. This value is therefore the highest number in
            // that first batch.
            int lastInstanceNumber = getInstanceNumber(items.get(count - 1), fields);
            // Each pass costs one query. The first number with no reply ends the walk, so any
            // instances beyond a gap above the last number are not found.
            do {
                lastInstanceNumber += 1;
                foundItems = findSeriesInstanceNumber(matchingKeys, returnKeys, lastInstanceNumber, fields);
                items.addAll(foundItems);
            } while (!foundItems.isEmpty());

            // The upward probes arrive in ascending order after an already sorted batch, so only
            // gap results, which have lower numbers, make a re-sort necessary.
            if (!missingInstanceNumbers.isEmpty()) {
                items = items.stream().sorted(Comparator.comparing(CFindStudy::getImageNumber)).collect(Collectors.toList());
            }
        }

        items.forEach(item -> {
            setCharacterSet(item, characterSet);
            // The image UID is read straight from the SOP Instance UID tag rather than through the
            // field map.
            Image image = new Image(item.getString(Tag.SOPInstanceUID, ""));
            AttributeResolver.resolveValues(image, item, fields, cfg);
            addImageToSeries(series, image);
        });
    }

    /**
     * Builds the set 1 to N, where N is the number of the last sorted reply, and removes every
     * number that was returned. Example: 1, 2, 4, 5 gives N = 5 and the result {3}. LinkedHashSet
     * keeps the numbers ascending for the follow-up queries. N of 1 or less returns an empty set.
     */
    private Set<Integer> getMissingInstances(List<DicomObject> items, Map<Tags, TagAttribute> fields) {
        int lastInstanceNumber = getInstanceNumber(items.get(items.size() - 1), fields);
        Set<Integer> missingNumbers = new LinkedHashSet<>();
        if (lastInstanceNumber <= 1) {
            return missingNumbers;
        }
        // Add all possible instance numbers
        for (int i = 1; i <= lastInstanceNumber; i++) {
            missingNumbers.add(i);
        }
        // Remove found instance numbers
        for (DicomObject item : items) {
            // The int result is autoboxed, so remove(Object) matches the Integer entries. A reply
            // whose number could not be read removes 0, which is never in the set.
            missingNumbers.remove(getInstanceNumber(item, fields));

        }
        return missingNumbers;
    }

    /**
     * Unlike getInt, the value is not trimmed, so only a bare integer string parses. An absent tag
     * gives "0". Any parse failure is logged together with the whole reply and returns 0.
     */
    private int getInstanceNumber(DicomObject item, Map<Tags, TagAttribute> fields) {
        try {
            return Integer.parseInt(item.getString(AttributeResolver.getValueTag(fields, Tags.INSTANCE_NUMBER), "0"));
        } catch (Exception e) {
            LOG.error("Failed to get instance number from storage ID:{}, item:{}", cfg.getId(), item, e);
        }
        return 0;
    }

    /**
     * Writes the instance number into the caller's matching-key map, replacing the previous
     * probe's value, so later probes reuse the same map. A non-positive number returns an empty
     * mutable list without querying, and that also ends the upward walk.
     */
    private List<DicomObject> findSeriesInstanceNumber(Map<Integer, Object> matchingKeys, Set<Integer> returnKeys, int lastInstanceNumber, Map<Tags, TagAttribute> fields) {
        if (lastInstanceNumber > 0) {
            matchingKeys.put(AttributeResolver.getValueTag(fields, Tags.INSTANCE_NUMBER), String.valueOf(lastInstanceNumber));
            return makeDcm4CheQR(QueryRetrieveLevel.IMAGE, matchingKeys, returnKeys);

        }
        return new ArrayList<>();
    }

    /**
     * Only fills a missing character set and never overrides one the server returned. When the
     * default is empty as well, the reply is left unchanged.
     */
    private void setCharacterSet(DicomObject item, String defaultCharacterSet) {
        String value = item.getString(Tag.SpecificCharacterSet, "");
        if (value.isEmpty() && (!CommonUtil.isEmpty(defaultCharacterSet))) {
            item.putString(Tag.SpecificCharacterSet, VR.CS, defaultCharacterSet);
        }
    }

    /**
     * An empty restriction list means no restriction. Otherwise the reply's patient ID must be
     * present and listed. Example: restrictions [A, B] and reply patient C throws "Study not
     * found", the same message a caller would get for an absent study.
     */
    private void checkPatientRestriction(DicomObject item, List<String> patientIds, String studyUid, Map<Tags, TagAttribute> fields) {
        if (!patientIds.isEmpty()) {
            String patientId = CommonUtil.getString(item.getString(AttributeResolver.getValueTag(fields, Tags.PATIENT_ID), ""));
            if (patientId.isEmpty() || (!patientIds.contains(patientId))) {
                LOG.error("Do not have permission to access study UID: {}, patient ID: {}, with RESTRICTIONS_PATIENTS:{} in storageId: {}", studyUid, patientId, patientIds, cfg.getId());
                throw new QRPluginException("Study not found");
            }
        }
    }

    /**
     * One image-level query returns the structure tags plus every valid requested field at all
     * levels. With every-level mode and a positive threshold, exactly that many replies discard
     * this result and rebuild the study through the hierarchical path from the first reply.
     * Example: threshold 100 with 100 replies goes hierarchical, while 99 replies are grouped
     * here.
     */
    private Study getStudyInstanceLevelRequest(String studyUid, Map<Tags, TagAttribute> fieldsTags, PluginExtraParameters extraParameters) {
        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_INSTANCE_UID), studyUid);
        Set<Integer> returnKeys = new HashSet<>();
        returnKeys.add(Tag.SpecificCharacterSet);
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_DATE));
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.PATIENT_ID));
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.SERIES_NUMBER));
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.INSTANCE_NUMBER));
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.SERIES_INSTANCE_UID));
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.SOP_INSTANCE_UID));
        setFields(returnKeys, fieldsTags);
        List<DicomObject> items = makeDcm4CheQR(QueryRetrieveLevel.IMAGE, matchingKeys, returnKeys);

        int limit = cfg.getRequestStructureInEveryLevelEqualInst();
        if (cfg.isRequestStructureInEveryLevel() && limit > 0 && limit == items.size()) {
            return getUpdatedStudyLevelResult(items.get(0), studyUid, AttributeResolver.getTagsByLevel(Level.STUDY, fieldsTags), fieldsTags, extraParameters);
        }
        // Sorted by series number and then instance number, with a stable sort, so ties keep reply
        // order and series are created in series-number order.
        List<DicomObject> sortedItems = items.stream()
                .sorted(Comparator.comparing(CFindStudy::getSeriesNumber)
                        .thenComparing(CFindStudy::getImageNumber))
                .toList();

        if (!sortedItems.isEmpty()) {
            // The first unsorted reply supplies the study-level values and the patient check,
            // while the sorted list drives the grouping. The counters are filled afterwards from
            // the same first reply.
            Study study = collectStudyInstanceResults(items.get(0), sortedItems, fieldsTags, extraParameters.getPatientIds());
            updateStudyLevelTagsNumberOfRelated(items.get(0), study, fieldsTags);
            return study;
        }
        return null;
    }

    /**
     * Groups image replies by series UID. The first reply seen for a series resolves that series'
     * attributes, and later replies for it only add images. The study UID comes from the first
     * reply, not from the caller's request. The patient check runs before any Study is created.
     */
    Study collectStudyInstanceResults(DicomObject firstItem, List<DicomObject> results, Map<Tags, TagAttribute> fieldsTags, List<String> patientIds) {
        setCharacterSet(firstItem, cfg.getStructureResultCharset());
        String studyUid = firstItem.getString(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_INSTANCE_UID), "");
        checkPatientRestriction(firstItem, patientIds, studyUid, fieldsTags);
        Study study = new Study(studyUid);
        AttributeResolver.resolveValues(study, firstItem, AttributeResolver.getTagsByLevel(Level.STUDY, fieldsTags), cfg);
        setReportResult(study);
        Map<Tags, TagAttribute> fieldsSeries = AttributeResolver.getTagsByLevel(Level.SERIES, fieldsTags);
        Map<Tags, TagAttribute> fieldsImage = AttributeResolver.getTagsByLevel(Level.IMAGE, fieldsTags);
        for (DicomObject dicom : results) {
            // Each reply gets the configured fallback charset, not the charset of the first reply
            // as in the hierarchical path.
            setCharacterSet(dicom, cfg.getStructureResultCharset());
            String seriesUid = dicom.getString(AttributeResolver.getValueTag(fieldsTags, Tags.SERIES_INSTANCE_UID));
            String imageUid = dicom.getString(AttributeResolver.getValueTag(fieldsTags, Tags.SOP_INSTANCE_UID));
            Series series;
            if (study.hasSeries(seriesUid)) {
                series = study.getSeries(seriesUid);
            } else {
                series = new Series(seriesUid);
                AttributeResolver.resolveValues(series, dicom, fieldsSeries, cfg);
                study.addSeries(series);
            }
            Image image = new Image(imageUid);
            AttributeResolver.resolveValues(image, dicom, fieldsImage, cfg);

            addImageToSeries(series, image);

        }

        if (fieldsTags.containsKey(Tags.MODALITIES_IN_STUDY) || fieldsTags.containsKey(Tags.MODALITY)) {
            updateStudyWithModality(study);
        }
        return study;
    }

    /**
     * KEEP keeps the first image with a given UID and drops later ones. REPLACE keeps the existing
     * image object and its position but swaps in the new attributes. Any other mode adds every
     * image, duplicates included.
     */
    private void addImageToSeries(Series series, Image image) {
        if (cfg.getAllowDuplicateObject() == AllowDuplicateMode.KEEP) {
            if (!series.hasImage(image.getUid())) {
                series.addImage(image);
            } else {
                LOG.debug("Duplicate image {} found in series {}. Keeping previous, new one ignored.",
                        image.getUid(), series.getUid());
            }
        } else if (cfg.getAllowDuplicateObject() == AllowDuplicateMode.REPLACE) {
            // replace existing with new image except UID
            if (series.hasImage(image.getUid())) {
                Image existingImage = series.getImage(image.getUid());
                existingImage.getAttributes().clear();
                image.getAttributes().forEach(existingImage::setAttribute);
                LOG.debug("Duplicate image {} found in series {}. Replacing previous with new one.",
                        image.getUid(), series.getUid());
            } else {
                series.addImage(image);
            }
        } else {
            series.addImage(image);
        }
    }

    /**
     * True only when counters are enabled and both counter tags are among the requested fields.
     */
    private boolean shouldSetCounter(Map<Tags, TagAttribute> fieldsTags) {
        return cfg.isStudyStructureCountersEnabled() && fieldsTags.containsKey(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES) && fieldsTags.containsKey(Tags.NUMBER_OF_STUDY_RELATED_SERIES);
    }

    /**
     * Issues an extra study-level query only when the reply lacks both counters or has both at
     * zero or below. Example: a reply with 3 related series and 0 related instances triggers no
     * query, because one counter is positive.
     */
    private void updateStudyLevelTagsNumberOfRelated(DicomObject item, Study study, final Map<Tags, TagAttribute> fieldsTags) {
        if (shouldSetCounter(fieldsTags)
                && (!item.contains(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES.getTag()) || item.getInt(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES.getTag()) <= 0)
                && (!item.contains(Tags.NUMBER_OF_STUDY_RELATED_SERIES.getTag()) || item.getInt(Tags.NUMBER_OF_STUDY_RELATED_SERIES.getTag()) <= 0)
        ) {
            Map<Integer, Object> matchingKeys = new HashMap<>(1);
            matchingKeys.put(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_INSTANCE_UID), study.getUid());
            Set<Integer> returnKeys = new HashSet<>();
            returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.NUMBER_OF_STUDY_RELATED_SERIES));
            returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.NUMBER_OF_STUDY_RELATED_INSTANCES));
            // Map.of rejects null keys and values. shouldSetCounter guarantees that both counter
            // keys are present, and getStudy added the UID key.
            Map<Tags, TagAttribute> fields = Map.of(
                    Tags.STUDY_INSTANCE_UID,
                    fieldsTags.get(Tags.STUDY_INSTANCE_UID),
                    Tags.NUMBER_OF_STUDY_RELATED_SERIES,
                    fieldsTags.get(Tags.NUMBER_OF_STUDY_RELATED_SERIES),
                    Tags.NUMBER_OF_STUDY_RELATED_INSTANCES,
                    fieldsTags.get(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES)
            );
            LOG.debug("Update Number of study related tags for: {}", study.getUid());
            // Only the first reply is used, and it is resolved onto the existing study through
            // just these three attributes.
            List<DicomObject> items = makeDcm4CheQR(QueryRetrieveLevel.STUDY, matchingKeys, returnKeys);

            if (!items.isEmpty()) {
                AttributeResolver.resolveValues(study, items.get(0), fields, cfg);
            }
        }
    }

    /**
     * Counter-only path: a single study-level query whose study holds the UID, the patient ID and
     * the two counters, with no series or images. The patient ID falls back to its default
     * attribute so the restriction check can read it even when it was not requested.
     */
    private Study getStudyLevelTagsNumberOfRelated(String studyUid, final Map<Tags, TagAttribute> fieldsTags, PluginExtraParameters extraParameters) {
        Map<Integer, Object> matchingKeys = new HashMap<>(1);
        matchingKeys.put(AttributeResolver.getValueTag(fieldsTags, Tags.STUDY_INSTANCE_UID), studyUid);
        Set<Integer> returnKeys = new HashSet<>();
        returnKeys.add(Tag.SpecificCharacterSet);
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.PATIENT_ID));
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.NUMBER_OF_STUDY_RELATED_SERIES));
        returnKeys.add(AttributeResolver.getValueTag(fieldsTags, Tags.NUMBER_OF_STUDY_RELATED_INSTANCES));
        Map<Tags, TagAttribute> fields = Map.of(
                Tags.STUDY_INSTANCE_UID,
                fieldsTags.get(Tags.STUDY_INSTANCE_UID),
                Tags.PATIENT_ID,
                fieldsTags.getOrDefault(Tags.PATIENT_ID, AttributeResolver.DEFINED_TAGS.get(Tags.PATIENT_ID)),
                Tags.NUMBER_OF_STUDY_RELATED_SERIES,
                fieldsTags.get(Tags.NUMBER_OF_STUDY_RELATED_SERIES),
                Tags.NUMBER_OF_STUDY_RELATED_INSTANCES,
                fieldsTags.get(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES)
        );
        LOG.debug("Get Number of study related tags for: {}", studyUid);
        List<DicomObject> items = makeDcm4CheQR(QueryRetrieveLevel.STUDY, matchingKeys, returnKeys);

        if (!items.isEmpty()) {
            // The charset fallback is applied before the patient check reads the reply, in the
            // same order as the other paths.
            setCharacterSet(items.get(0), cfg.getStructureResultCharset());
            checkPatientRestriction(items.get(0), extraParameters.getPatientIds(), studyUid, fields);
            // Created without a UID. The UID is filled only from the reply, through the study UID
            // entry of the field map.
            Study study = new Study();
            AttributeResolver.resolveValues(study, items.get(0), fields, cfg);
            return study;
        }
        return null;
    }
}
