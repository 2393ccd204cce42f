/*
 * Finds studies on the remote archive over a garberex MultiCFindSCU association and maps each
 * C-FIND result into Study objects. findStudies checks the filters with hasNotImplemented and
 * resolves filter and field tags into TagAttribute maps. It then opens one association, and
 * findStudiesByLevel builds the identifier, queries at SERIES or STUDY level, drops rows of
 * patients outside the allowed list and merges rows that share a study UID. Modalities are
 * gathered across series rows, or at study level read from Modalities in Study or fetched by an
 * extra series query on the same association. The supported filter tag lists are static and shared
 * by every instance.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.CFindItemResult;
import com.garberex.dicom.scu.CFindSCUFactory;
import com.garberex.dicom.scu.MultiCFindResult;
import com.garberex.dicom.scu.MultiCFindSCU;
import com.garberex.dicom.scu.SCUException;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.qr.attribute.Level;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagAttribute;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagType;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Getter;

import org.dcm4che2.data.Tag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CFindStudies extends CBasic {
    private static final Logger LOG = LoggerFactory.getLogger(CFindStudies.class);
    /**
     * Splits the comma-and-space separated lists that getModality and the other joins in this
     * class produce.
     */
    private static final Pattern REGEX = Pattern.compile(", ");
    /**
     * Filters on these tags are skipped rather than rejected, but hasNotImplemented refuses a
     * query in which they would be the only effective filters.
     */
    private static final List<Integer> ignoredFilterTags = Collections.singletonList(Tags.NON_DICOM_FOLDER_STUDY_UID.getTag());

    /**
     * Strict tags are accepted as filters but never count as an effective filter in
     * hasNotImplemented.
     */
    @Getter
    private static List<Integer> supportedStrictFilterTags = Arrays.asList(Tags.STRICT_ACCESSION_NUMBER.getTag(), Tags.STRICT_PATIENT_ID.getTag(), Tags.STRICT_PATIENT_NAME.getTag());

    /**
     * Tags accepted as regular filters. A non-empty value on one of them counts toward the filters
     * needed to avoid fetching the whole database.
     */
    @Getter
    private static List<Integer> supportedFilterTags = Arrays.asList(Tags.STUDY_INSTANCE_UID.getTag(), Tags.MODALITY.getTag(), Tags.MODALITIES_IN_STUDY.getTag(), Tags.STUDY_DATE.getTag(),
            Tags.STUDY_TIME.getTag(), Tags.PATIENT_NAME.getTag(), Tags.PATIENT_ID.getTag(), Tags.ACCESSION_NUMBER.getTag(),
            Tags.STUDY_DESCRIPTION.getTag(), Tags.SOURCE_AE_TITLE.getTag());

    /**
     * Replaces the list for every instance, because the field is static.
     */
    public static void setSupportedStrictFilterTags(List<Integer> supportedStrictFilterTags) {
        CFindStudies.supportedStrictFilterTags = supportedStrictFilterTags;
    }

    public static void setSupportedFilterTags(List<Integer> supportedFilterTags) {
        CFindStudies.supportedFilterTags = supportedFilterTags;
    }

    public CFindStudies(PluginConfiguration cfg) {
        super(cfg);
        setLogger();
        LOG.trace("Config:{}", cfg);
    }

    /**
     * Release errors are only logged, so the finally block in findStudies cannot replace the
     * exception being propagated.
     */
    private static void scuRelease(MultiCFindSCU scu) {
        try {
            scu.release();
        } catch (Exception e) {
            LOG.error("MultiCFindSCU release failed with error", e);
        }
    }

    /**
     * Checks whether the filters are implemented.
     *
     * @return false if all are implemented.
     */
    public static boolean hasNotImplemented(Map<Integer, Object> filters) {
        // Returns true at the first tag that is neither regular, strict nor ignorable. Ignorable
        // tags are collected, and if any appeared while no regular filter had a non-empty value,
        // the result is also true. For example, {NON_DICOM_FOLDER_STUDY_UID: x} alone gives true,
        // and adding PATIENT_ID "123" gives false. An empty map gives false.
        List<String> foundIgnorable = new ArrayList<>();
        int foundSupported = 0;
        for (Map.Entry<Integer, Object> item : filters.entrySet()) {
            int tag = (Integer) item.getKey();
            boolean strict = supportedStrictFilterTags.contains(tag);
            if (!supportedFilterTags.contains(tag) && !strict) {
                if (ignoredFilterTags.contains(tag)) {
                    foundIgnorable.add(Tags.getTagHexString(tag));
                    continue;
                }
                if (LOG.isErrorEnabled()) {
                    LOG.error("Search filter field to tag: {} is not implemented.", Tags.getTagHexString(tag));
                }
                return true;
            }
            // Strict tags never count, even when they have a value.
            foundSupported += (!strict && !AttributeResolver.isEmptyValue(item.getValue())) ? 1 : 0;
        }
        if (!foundIgnorable.isEmpty() && foundSupported == 0) {
            LOG.error("After ignoring known unsupported filter(s) {}, no filters remain. Will not fetch the entire database.", foundIgnorable);
            return true;
        }
        return false;
    }

    private static Study getExistingStudy(String uid, Collection<Study> studies) {
        // Looks up an already mapped study by its study UID.
        if (!CommonUtil.isEmpty(uid)) {
            // Returns the first study with an equal UID. An empty UID returns null, so such rows
            // always create a new Study.
            return studies.stream().filter(study -> study.getUid().equals(uid)).findFirst().orElse(null);
        }
        return null;
    }

    /**
     * Returns the union of both lists with empty items removed. HashSet ordering decides the
     * output order, e.g. "CT, MR" plus "MR" yields CT and MR once each in set order.
     */
    private static String getModality(String oldModalities, String newModality) {
        Set<String> modalities = new HashSet<>(Arrays.asList(REGEX.split(oldModalities)));
        modalities.addAll(Arrays.asList(REGEX.split(newModality)));
        modalities.removeIf(CommonUtil::isEmpty);
        return String.join(", ", modalities);
    }

    /**
     * Joins every value of a multi-valued element, e.g. CT and MR become "CT, MR". A null dataset
     * or an element with zero values gives "".
     */
    private static String getMultipartAttributes(DicomObject data, int key) throws DicomException {
        if (data == null) {
            return "";
        }
        int size = data.getSize(key);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(data.getString(key, i));
        }
        return String.join(", ", items);
    }

    /**
     * Runs a second, series-level query on the association that is already open, asking only for
     * the Modality of this study. The distinct values are joined. A failing sub-query is logged
     * and gives "" rather than aborting the search.
     */
    private static String findStudyModality(MultiCFindSCU scu, String studyUid, Level level) throws DicomException {
        if (level == Level.SERIES) {
            // Otherwise, we try to use it at the series request.
            return "";
        }
        DicomObject identifier = new DicomObject();
        // (0008,0052) Query/Retrieve Level
        identifier.setString(Tag.QueryRetrieveLevel, Level.SERIES.toString(), 0);
        identifier.set(AttributeResolver.DEFINED_TAGS.get(Tags.STUDY_INSTANCE_UID).getValueTag(), studyUid);
        // this happens only if the studyLevelRequest is ON; (0008,0060) Modality
        identifier.set(Tags.MODALITY.getTag(), null);
        try {
            MultiCFindResult result = scu.executeFind(identifier);
            CFindItemResult[] results = result.getResults();
            // Collected into a set, so a modality repeated across series appears once.
            return String.join(", ", Arrays.stream(results).map(CFindItemResult::getDataset).map(data -> CommonUtil.getString(data.get(Tags.MODALITY.getTag()))).collect(Collectors.toSet()));
        } catch (Exception e) {
            LOG.error("Failed to find modalities in study:{}", studyUid, e);
            return "";
        }
    }

    /**
     * Orders by study date, and by study time only when the dates tie. A value that CommonUtil
     * returns as null sorts before any non-null one.
     */
    private static int compareDateTime(Study a, Study b) {
        LocalDate date1 = CommonUtil.toLocalDate(CommonUtil.getString(a.getAttribute(Tags.STUDY_DATE)), "yyyy-MM-dd");
        LocalDate date2 = CommonUtil.toLocalDate(CommonUtil.getString(b.getAttribute(Tags.STUDY_DATE)), "yyyy-MM-dd");
        int result = compareDateTime(date1, date2);
        if (result == 0) {
            LocalTime time1 = CommonUtil.toLocalTime(CommonUtil.getString(a.getAttribute(Tags.STUDY_TIME)), "HH:mm:ss");
            LocalTime time2 = CommonUtil.toLocalTime(CommonUtil.getString(b.getAttribute(Tags.STUDY_TIME)), "HH:mm:ss");
            result = compareDateTime(time1, time2);
        }
        return result;
    }

    /**
     * Nulls sort first: null against a value gives -1, a value against null gives 1, and two nulls
     * give 0.
     */
    private static <T> int compareDateTime(Comparable<T> a, Comparable<T> b) {
        int result = 0;
        if (a == null && b != null) { //date is null
            result = -1;
        }
        if (a != null && b == null) { //date is null
            result = 1;
        }
        if (a != null && b != null) { // if both values are not null
            result = a.compareTo((T) b); // define result
        }
        return result;
    }


    /**
     * Finds studies matching the query, applying the patient restrictions from the extra parameters.
     */
    public Collection<Study> findStudies(SearchAPI.Query query, ExtraParameters extraParameters) {
        // Public entry point that wraps the SDK parameters so the allowed patient ids can be read.
        return findStudies(query, new PluginExtraParameters(extraParameters));
    }

    private Collection<Study> findStudies(SearchAPI.Query query, PluginExtraParameters extraParameters) {
        // The per-call id is the key of the leased AE title that the finally block returns.
        String id = "C-FIND" + System.nanoTime();
        String localAet = getCFindAeTitle(id, cfg);
        Map<Tags, Object> filters = query.getTagsFilters();
        Set<Tags> fields = query.getTagsFields();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Find studies in storageID:{}, local AET:{} by filters:{}, fields:{}, RESTRICTIONS_PATIENTS:{}",
                    cfg.getId(), localAet, filters, fields, extraParameters.getPatientIds());
        }
        // Rejection happens before any association is opened, so unsupported filters cause no
        // network traffic.
        if (hasNotImplemented(query.getFilters())) {
            throw new QRPluginException("Failed to find studies");
        }
        Map<Tags, TagAttribute> filterTags = AttributeResolver.filterTagsToAttributes(filters, cfg);
        Map<Tags, TagAttribute> fieldsTags = AttributeResolver.fieldTagsToAttributes(fields, cfg);
        // Study UID is always requested, because mapStudy keys and merges rows by it.
        fieldsTags.computeIfAbsent(Tags.STUDY_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(Tags.STUDY_INSTANCE_UID));
        MultiCFindSCU scu = CFindSCUFactory.createMultiCFindSCU(cfg.getRemoteHost(), cfg.getRemotePort(), cfg.getRemoteAET(), localAet);
        try {
            scu.createAssociationRequest();
            AssociationResult associationResult = scu.associate();
            if (!associationResult.isAccepted()) {
                LOG.error("Association not accepted for storageID:{}, local AET:{} by filters:{}, fields:{}, config:{}", cfg.getId(), localAet, filterTags, AttributeResolver.printMap(fieldsTags), cfg);
                throw new QRPluginException("Association not accepted");
            }
            return findStudiesByLevel(scu, filterTags, fieldsTags, extraParameters.getPatientIds());
        } catch (UserFriendlyException e) {
            throw e;
        } catch (Exception e) {
            LOG.error("Failed to find studies for storageID:{}, local AET:{} by filters:{}, fields:{}, config:{}", cfg.getId(), localAet, filterTags, AttributeResolver.printMap(fieldsTags), cfg);
            throw new QRPluginException("Failed to find studies", e);
        } finally {
            // Both steps run even when the query failed: the AE title is released first, then the
            // association.
            removeCFindAeTitle(id, cfg);
            scuRelease(scu);
        }
    }

    private Collection<Study> findStudiesByLevel(MultiCFindSCU scu, Map<Tags, TagAttribute> filterTags, Map<Tags, TagAttribute> fieldsTags, List<String> patientIds) throws DicomException, IOException, SCUException {
        Level level;
        // SERIES is the default, and only an explicit TRUE switches to STUDY, so a null setting
        // acts like false. At series level one study returns several rows that mapStudy merges.
        level = Level.SERIES;
        if (Boolean.TRUE.equals(this.cfg.getStudyLevelRequest())) {
            level = Level.STUDY;
        }
        MultiCFindResult result = scu.executeFind(getDicomObjectWithFiltersAndFields(filterTags, fieldsTags, patientIds, level));
        CFindItemResult[] results = result.getResults();
        LOG.debug("Find studiesCount: {} in level: {}", results.length, level);
        // A value tag of 0 marks "no patient restriction", and then every row is mapped.
        TagAttribute patIdTag = getPatientIdTag(filterTags, fieldsTags, patientIds);

        Collection<Study> studies = new ArrayList<>();
        for (CFindItemResult item : results) {
            DicomObject obj = item.getDataset();
            if (patIdTag.getValueTag() == 0 || allowStudy(patientIds, CommonUtil.getString(AttributeResolver.getTagValue(patIdTag, obj)))) {
                mapStudy(studies, obj, fieldsTags, scu, level);
            }
        }
        LOG.debug("Find studiesCount: {} in level: {} after restrictions apply and map", studies.size(), level);
        List<Study> list = new ArrayList<>(studies);
        // Sorting happens only when both date and time fields were requested with DATE and TIME
        // types. The reverse puts the newest study first and studies without a date last.
        if (!list.isEmpty() && hasTagWithType(fieldsTags, Tags.STUDY_DATE, TagType.DATE) && hasTagWithType(fieldsTags, Tags.STUDY_TIME, TagType.TIME)) {
            list.sort(CFindStudies::compareDateTime);
            Collections.reverse(list);
        }
        return list;
    }

    private boolean hasTagWithType(Map<Tags, TagAttribute> fieldsTags, Tags tag, TagType tagType) {
        return fieldsTags.containsKey(tag) && fieldsTags.get(tag).getValueType() == tagType;
    }

    /**
     * With a restriction it prefers the filter's patient id attribute, then the field's, then the
     * default definition, so the id can be read back from each row. Without a restriction it
     * returns a placeholder whose value tag is 0.
     */
    private TagAttribute getPatientIdTag(Map<Tags, TagAttribute> filterTags, Map<Tags, TagAttribute> fieldsTags, List<String> patientIds) {
        if (!CommonUtil.isEmpty(patientIds)) {
            TagAttribute filterPatIdTag = filterTags.get(Tags.PATIENT_ID);
            if (filterPatIdTag != null && filterPatIdTag.isValid()) {
                return filterPatIdTag;
            }
            TagAttribute fieldPatIdTag = fieldsTags.get(Tags.PATIENT_ID);
            if (fieldPatIdTag != null && fieldPatIdTag.isValid()) {
                return fieldPatIdTag;
            }
            return AttributeResolver.DEFINED_TAGS.get(Tags.PATIENT_ID);
        }
        return new TagAttribute(Tags.PATIENT_ID, 0);
    }

    /**
     * Builds the C-FIND identifier from the filter and field attributes.
     *
     * @param filterTags DICOM attributes filters
     * @param fieldsTags requested result fields
     * @return dicomObject With required attributes.
     */
    DicomObject getDicomObjectWithFiltersAndFields(Map<Tags, TagAttribute> filterTags, Map<Tags, TagAttribute> fieldsTags, List<String> patientIds, Level level) throws DicomException {
        StudiesSearchParametersBuilder requestBuilder = new StudiesSearchParametersBuilder(level, cfg);
        requestBuilder.setFilters(filterTags);
        Map<Integer, Object> params = requestBuilder.addStudyUid()
                .addStudyId()
                .addModality()
                .addDate()
                .addTime()
                .addPatientName()
                .addPatientID()
                .addAccessionNumber()
                .addDescription()
                .addSourceAET()
                .addPatientDateOfBirth()
                .addPatientSex()
                .getParams();

        // The change below alters the attribute object held in fieldsTags. updateModality later
        // reads that same object to choose between merging series modalities and using Modalities
        // in Study.
        TagAttribute modalityField = fieldsTags.get(Tags.MODALITY);
        if (level == Level.STUDY && modalityField != null) {
            // at study level the modality is read from (0008,0061) Modalities in Study
            modalityField.setValueTag(Tags.MODALITIES_IN_STUDY.getTag());
        }
        DicomObject identifier = new DicomObject();
        // (0008,0052) Query/Retrieve Level
        identifier.setString(Tag.QueryRetrieveLevel, level.toString(), 0);
        // (0008,0005) Specific Character Set
        identifier.set(Tag.SpecificCharacterSet, cfg.getSearchCharset());
        // Fields become return keys with null values. Tags already present from filters keep their
        // matching values.
        fieldsTags.forEach((tag, attribute) -> {
            if (attribute.isValid() && !params.containsKey(attribute.getValueTag()) && !skipModalitiesInStudy(level, attribute.getValueTag())) {
                //unless the same tag was added earlier from filters or it is Modalities In Study with a SERIES request
                params.put(attribute.getValueTag(), null);
            }
        });

        // patientIds restriction needs PATIENT_ID even if it isn't specified within filter tags or fields tags
        int patIdTag = getPatientIdTag(filterTags, fieldsTags, patientIds).getValueTag();
        // A tag of 0 means no restriction, so nothing is added.
        if (patIdTag != 0 && !params.containsKey(patIdTag)) {
            // add to fields
            params.put(patIdTag, null);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Collected tags for query:{}", CommonUtil.filtersToHex(params));
        }
        // Tags unknown to DDictBase are split into group and element and set through set_ge.
        // Dictionary tags are set directly.
        for (Map.Entry<Integer, Object> entry : params.entrySet()) {
            if (DDictBase.getEntry(entry.getKey()) == null) {
                // Might be a tag or Data element (when adding null value)
                int[] tagParts = CommonUtil.getSplitTag(entry.getKey());
                identifier.set_ge(tagParts[0], tagParts[1], entry.getValue());
            } else {
                identifier.set(entry.getKey(), entry.getValue());
            }
        }
        // Setting it again after the loop makes the configured charset the final value, even if
        // params held that tag.
        identifier.set(Tag.SpecificCharacterSet, cfg.getSearchCharset());
        // null as value will add only key to dataset.
        return identifier;
    }

    /**
     * Modalities in Study is a study-level attribute, so it is left out of SERIES requests.
     */
    private boolean skipModalitiesInStudy(Level level, int tag) {
        return level == Level.SERIES && tag == Tags.MODALITIES_IN_STUDY.getTag();
    }

    /**
     * The first row for a UID resolves every requested attribute and the report. Later rows with
     * the same UID only add their modality. Any failure aborts the whole search with
     * QRPluginException.
     */
    private void mapStudy(Collection<Study> studies, DicomObject dataset, Map<Tags, TagAttribute> fields, MultiCFindSCU scu, Level level) {
        try {
            String uid = dataset.getString(fields.get(Tags.STUDY_INSTANCE_UID).getValueTag(), 0);
            Study study = getExistingStudy(uid, studies);
            if (study == null) {
                study = new Study(uid);
                AttributeResolver.resolveValues(study, dataset, fields, this.cfg);
                setReportResult(study);
                studies.add(study);
            }
            updateModality(dataset, scu, level, study, fields);
        } catch (Exception e) {
            LOG.error("Failed to map result ");
            throw new QRPluginException("Failed to map result", e);
        }
    }

    /**
     * Copies the modality into Modalities in Study when both fields were requested and each still
     * points at its own tag. This holds only at series level, because at study level the modality
     * field was redirected to (0008,0061).
     */
    private void updateModality(DicomObject data, MultiCFindSCU scu, Level level, Study study, Map<Tags, TagAttribute> fields) throws DicomException {
        TagAttribute modalityField = fields.get(Tags.MODALITY);
        updateModality(data, scu, level, study, modalityField);
        TagAttribute modalitiesField = fields.get(Tags.MODALITIES_IN_STUDY);
        if (modalitiesField != null && modalityField != null && modalitiesField.getValueTag() == Tags.MODALITIES_IN_STUDY.getTag() && modalityField.getValueTag() == Tags.MODALITY.getTag()) {
            study.setAttribute(Tags.MODALITIES_IN_STUDY, AttributeResolver.resolveValueByType(modalitiesField, CommonUtil.getString(study.getAttribute(Tags.MODALITY.getTag())), cfg));
        }
    }

    /**
     * At SERIES level, each row's non-empty modality is merged into the study's list. At STUDY
     * level the value comes from Modalities in Study. If the row lacks that element entirely,
     * findStudyModality's extra query supplies it. A present but empty value leaves the attribute
     * unchanged.
     */
    private void updateModality(DicomObject data, MultiCFindSCU scu, Level level, Study study, TagAttribute tagModality) throws DicomException {
        if (tagModality == null) {
            return;
        }
        if (level == Level.SERIES) {
            if (tagModality.getValueTag() == Tags.MODALITY.getTag()) {
                String newModality = CommonUtil.getString(data.get(Tags.MODALITY.getTag()));
                if (!newModality.isEmpty()) {
                    String modalities = CommonUtil.getString(study.getAttribute(tagModality.getResultTag()));
                    study.setAttribute(tagModality.getResultTag(), getModality(modalities, newModality));
                }
            }
            return;
        }
        if (tagModality.getValueTag() == Tags.MODALITIES_IN_STUDY.getTag()) {
            Object modalities = data.get(Tags.MODALITIES_IN_STUDY.getTag());
            if (modalities == null) {
                study.setAttribute(tagModality.getResultTag(), findStudyModality(scu, study.getUid(), level));
            } else if (!modalities.toString().isEmpty()) {
                study.setAttribute(tagModality.getResultTag(), getMultipartAttributes(data, Tags.MODALITIES_IN_STUDY.getTag()));
            }
        }
    }
}
