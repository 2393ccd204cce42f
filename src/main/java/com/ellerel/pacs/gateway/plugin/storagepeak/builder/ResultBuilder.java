/*
 * Turns database result rows (JPA Tuples) into gateway SDK Study, Series and Image elements, and
 * records deletion and reassignment values into a DbStudyChanges tree. Every read locates its
 * column through the Map<Tags, Integer> passed in, and values come through CommonUtil, optionally
 * re-encoded with the configured encodings and trimmed. combineStudyData merges one more row's
 * modality and source AE title into the last Study already collected. For a given series,
 * setSeriesDbChange must run before setInstanceDbChange, because instances attach only to a series
 * entry that already exists. Instance file paths are built from a root and a file name, rewritten
 * by prefix mappings and normalized.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.builder;

import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.storagepeak.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.storagepeak.changes.DbChanges;
import com.ellerel.pacs.gateway.plugin.storagepeak.changes.DbInstanceChanges;
import com.ellerel.pacs.gateway.plugin.storagepeak.changes.DbSeriesChanges;
import com.ellerel.pacs.gateway.plugin.storagepeak.changes.DbStudyChanges;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.CommonUtil;

import jakarta.persistence.Tuple;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(ResultBuilder.class);

    /**
     * Study columns read as longs; setStudyDbChange looks up the two deletion flags and the two
     * id/current-id pairs by their API names in the map built from this list.
     */
    public static final List<Tags> STUDY_CHANGE_PARAMETRS = Collections
            .unmodifiableList(Arrays.asList(FieldBuilder.STUDY_DB_ID, FieldBuilder.PATIENT_DELETED, FieldBuilder.STUDY_DELETED,
                    FieldBuilder.STUDY_PATIENT_DB_ID, FieldBuilder.STUDY_PATIENT_DB_ID_CURRENT, FieldBuilder.STUDY_PHYSICIAN_DB_ID,
                    FieldBuilder.STUDY_PHYSICIAN_DB_ID_CURRENT));

    public static final List<Tags> SERIES_CHANGE_PARAMETRS = Collections
            .unmodifiableList(Arrays.asList(FieldBuilder.SERIES_DB_ID, FieldBuilder.SERIES_DELETED,
                    FieldBuilder.SERIES_STUDY_DB_ID, FieldBuilder.SERIES_STUDY_DB_ID_CURRENT));

    /**
     * Patterns passed to CommonUtil.getDataDateTime for the date and time columns.
     */
    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    private static final String HH_MM_SS = "HH:mm:ss";

    private final PluginConfiguration cfg;

    public ResultBuilder(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    private String getUnicode(String data) {
        return CommonUtil.getEncoded(data, cfg.getEncoding(), cfg.getEncodingTo());
    }

    private void addAttribute(Tags tag, Element item, String value) {
        addAttribute(tag, item, value, false, false);
    }

    /**
     * A null value leaves the attribute unset. When both flags are on, the value is re-encoded
     * first and then trimmed.
     */
    private void addAttribute(Tags tag, Element item, String value, boolean decodeValue, boolean trimValue) {
        if (value != null) {
            item.setAttribute(tag, updateValue(value, decodeValue, trimValue));
        }
    }

    public String getIndexValue(Tuple dataMap, Map<Tags, Integer> indexs, Tags tag) {
        return CommonUtil.getData(dataMap, indexs.get(tag));
    }

    public String getIndexValue(Tuple dataMap, Map<Tags, Integer> indexs, Tags tag, String format) {
        return CommonUtil.getDataDateTime(dataMap, indexs.get(tag), format);
    }

    public String getUIDValue(Tuple dataMap, Map<Tags, Integer> indexs, Tags tag, Tags tagDbId) {

        if (dataMap == null || !indexs.containsKey(tag)) {
            return "";
        }

        if (cfg.isCombineUidWithId()) {
            return CommonUtil.getData(dataMap, indexs.get(tag)) + "." + CommonUtil.getData(dataMap, indexs.get(tagDbId));
        }

        return CommonUtil.getData(dataMap, indexs.get(tag));
    }

    public String getUIDValue(Tuple dataMap, Map<Tags, Integer> indexs, Tags tag) {

        if (dataMap == null || !indexs.containsKey(tag)) {
            return "";
        }

        return CommonUtil.getData(dataMap, indexs.get(tag));
    }

    private String updateValue(String value, boolean decodeValue, boolean trimValue) {

        if (decodeValue) {
            value = getUnicode(value);
        }

        if (trimValue) {
            value = value.trim();
        }

        return value;
    }

    public Study getStudyData(Tuple dataMap, Map<Tags, Integer> indexs) {
        return getStudyData(getUIDValue(dataMap, indexs, Tags.STUDY_INSTANCE_UID, FieldBuilder.STUDY_DB_ID), dataMap, indexs);
    }

    /**
     * An empty UID yields null, so a row without a study UID produces no Study. Dates and times
     * are trimmed only, while text fields such as accession number and description are re-encoded.
     */
    public Study getStudyData(String uid, Tuple dataMap, Map<Tags, Integer> index) {

        if (CommonUtil.isEmpty(uid)) {
            return null;
        }

        Study study = new Study(uid);

        addAttribute(Tags.STUDY_DATE, study, getIndexValue(dataMap, index, Tags.STUDY_DATE, YYYY_MM_DD), false, true);
        addAttribute(Tags.STUDY_TIME, study, getIndexValue(dataMap, index, Tags.STUDY_TIME, HH_MM_SS), false, true);
        addAttribute(Tags.ACCESSION_NUMBER, study, getIndexValue(dataMap, index, Tags.ACCESSION_NUMBER), true, false);
        addAttribute(Tags.STUDY_DESCRIPTION, study, getIndexValue(dataMap, index, Tags.STUDY_DESCRIPTION), true, true);
        addAttribute(Tags.STUDY_ID, study, getIndexValue(dataMap, index, Tags.STUDY_ID), true, false);

        // Unlike addAttribute, these branches set the attribute whenever the column is indexed,
        // without a null check on the value.
        if (index.containsKey(Tags.STUDY_RECEIVED_DATE)) {
            study.setAttribute(Tags.STUDY_RECEIVED_DATE, getIndexValue(dataMap, index, Tags.STUDY_RECEIVED_DATE, YYYY_MM_DD));
        }

        if (index.containsKey(Tags.PATIENT_NAME)) {
            study.setAttribute(Tags.PATIENT_NAME,
                    getUnicode(getPersonData(dataMap, index, Tags.PATIENT_NAME)));
        }

        addAttribute(Tags.PATIENT_ID, study, getIndexValue(dataMap, index, Tags.PATIENT_ID), true, false);
        addAttribute(Tags.PATIENT_BIRTH_DATE, study, getIndexValue(dataMap, index, Tags.PATIENT_BIRTH_DATE, YYYY_MM_DD), false, false);
        addAttribute(Tags.PATIENT_SEX, study, getIndexValue(dataMap, index, Tags.PATIENT_SEX), false, false);

        if (index.containsKey(Tags.REFERRING_PHYSICIAN_NAME)) {
            study.setAttribute(Tags.REFERRING_PHYSICIAN_NAME, getUnicode(
                    getPersonData(dataMap, index, Tags.REFERRING_PHYSICIAN_NAME)));
        }

        // Modality comes from this first row only; MODALITIES_IN_STUDY starts as a copy of it and
        // is widened later by combineStudyData.
        addSeriesAttributes(study, dataMap, index);

        if (index.containsKey(Tags.MODALITIES_IN_STUDY)) {
            study.setAttribute(Tags.MODALITIES_IN_STUDY, study.getAttribute(Tags.MODALITY));
        }

        return study;
    }

    /**
     * The result list must not be empty, since get(size - 1) would throw. Each merge passes the
     * stored value and the new row's value to CommonUtil.combineItems, and MODALITIES_IN_STUDY is
     * kept equal to the merged MODALITY when that column is indexed.
     */
    public void combineStudyData(Tuple dataMap, Map<Tags, Integer> index, List<Study> result) {

        Study item = result.get(result.size() - 1);

        boolean modInStudy = index.containsKey(Tags.MODALITIES_IN_STUDY);

        Integer modalityIndex = index.get(Tags.MODALITY);
        if (modalityIndex != null) {

            String modality = CommonUtil.getStringVal(item.getAttribute(Tags.MODALITY));
            modality = CommonUtil.combineItems(modality, CommonUtil.getData(dataMap, modalityIndex));

            item.setAttribute(Tags.MODALITY, modality);

            if (modInStudy) {
                item.setAttribute(Tags.MODALITIES_IN_STUDY, modality);
            }
        }

        Integer sourceAETIndex = index.get(Tags.SOURCE_AE_TITLE);
        if (sourceAETIndex != null) {

            String source = CommonUtil.getStringVal(item.getAttribute(Tags.SOURCE_AE_TITLE));
            source = CommonUtil.combineItems(source, CommonUtil.getData(dataMap, sourceAETIndex));

            item.setAttribute(Tags.SOURCE_AE_TITLE, source);
        }
    }

    /**
     * Returns null when the series UID is empty or not indexed. The series UID is never combined
     * with a database id.
     */
    public Series getSeriesData(Tuple dataMap, Map<Tags, Integer> index) {

        String uid = getUIDValue(dataMap, index, Tags.SERIES_INSTANCE_UID);

        if (!CommonUtil.isEmpty(uid)) {
            Series series = new Series(uid);

            addAttribute(Tags.SERIES_DESCRIPTION, series, getIndexValue(dataMap, index, Tags.SERIES_DESCRIPTION), true, true);
            addAttribute(Tags.SERIES_DATE, series, getIndexValue(dataMap, index, Tags.SERIES_DATE, YYYY_MM_DD), false, true);
            addAttribute(Tags.SERIES_TIME, series, getIndexValue(dataMap, index, Tags.SERIES_TIME, HH_MM_SS), false, true);

            addSeriesAttributes(series, dataMap, index);

            setIntAttribute(series, dataMap, index, Tags.SERIES_NUMBER);

            return series;
        }

        return null;
    }

    private void addSeriesAttributes(Element item, Tuple dataMap, Map<Tags, Integer> indexs) {
        addAttribute(Tags.MODALITY, item, getIndexValue(dataMap, indexs, Tags.MODALITY), false, true);
        addAttribute(Tags.SOURCE_AE_TITLE, item, getIndexValue(dataMap, indexs, Tags.SOURCE_AE_TITLE));
    }

    /**
     * Returns null when the SOP instance UID is empty; otherwise fills transfer syntax, SOP class,
     * frame count and instance number where indexed.
     */
    public Image getInstanceData(Tuple dataMap, Map<Tags, Integer> index) {

        String uid = getUIDValue(dataMap, index, Tags.SOP_INSTANCE_UID);

        if (!CommonUtil.isEmpty(uid)) {
            Image instance = new Image(uid);

            addAttribute(Tags.TRANSFER_SYNTAX_UID, instance, getIndexValue(dataMap, index, Tags.TRANSFER_SYNTAX_UID));
            addAttribute(Tags.SOP_CLASS_UID, instance, getIndexValue(dataMap, index, Tags.SOP_CLASS_UID));

            setIntAttribute(instance, dataMap, index, Tags.NUMBER_OF_FRAMES);
            setIntAttribute(instance, dataMap, index, Tags.INSTANCE_NUMBER);

            return instance;
        }

        return null;
    }

    /**
     * Sets the attribute only when the column is indexed, converting the text through
     * CommonUtil.getIntVal.
     */
    private void setIntAttribute(Element item, Tuple dataMap, Map<Tags, Integer> indexs, Tags tag) {
        Integer index = indexs.get(tag);

        if (index != null) {
            item.setAttribute(tag, CommonUtil.getIntVal(CommonUtil.getData(dataMap, index)));
        }
    }

    /**
     * The tag must be indexed; both callers check containsKey first. When DICOM person-name format
     * is off, '^' and '=' become spaces, e.g. "DOE^JOHN" gives "DOE JOHN".
     */
    private String getPersonData(Tuple dataMap, Map<Tags, Integer> indexs, Tags tag) {

        Integer index = indexs.get(tag);

        String result = CommonUtil.getData(dataMap, index).trim();

        if (!cfg.isDicomPersonName()) {
            return result.replaceAll("[\\^=]", " ");
        }

        return result;
    }

    /**
     * Each tag's value is parsed as a long with -1 as the fallback, then stored both in the
     * returned map, keyed by API name, and as a parameter on changes.
     */
    private Map<String, Long> setDbChange(List<Tags> collectTags, Tuple dataMap, Map<Tags, Integer> index, DbChanges<?> changes) {

        Map<String, Long> result = new HashMap<>(collectTags.size());

        for (Tags tag : collectTags) {
            long value = CommonUtil.getLongVal(getIndexValue(dataMap, index, tag), -1L);
            String name = tag.getApiName();
            result.put(name, value);
            changes.addParameter(name, value);
        }

        return result;
    }

    /**
     * Does nothing when disabled. The change UID is the raw study UID column, never combined with
     * the database id as getStudyData may do.
     */
    public void setStudyDbChange(boolean enabled, Tuple dataMap, Map<Tags, Integer> index, DbStudyChanges changes) {

        if (!enabled) {
            return;
        }

        changes.setUid(getIndexValue(dataMap, index, Tags.STUDY_INSTANCE_UID));

        Map<String, Long> result = setDbChange(STUDY_CHANGE_PARAMETRS, dataMap, index, changes);

        // Archived state is derived from the patient and study deletion flags; setIsChanged runs
        // once for the patient id pair and once for the physician id pair.
        changes.setIsArchived(result.get(FieldBuilder.PATIENT_DELETED.getApiName()), result.get(FieldBuilder.STUDY_DELETED.getApiName()));
        changes.setIsChanged(result.get(FieldBuilder.STUDY_PATIENT_DB_ID.getApiName()),
                result.get(FieldBuilder.STUDY_PATIENT_DB_ID_CURRENT.getApiName()));
        changes.setIsChanged(result.get(FieldBuilder.STUDY_PHYSICIAN_DB_ID.getApiName()),
                result.get(FieldBuilder.STUDY_PHYSICIAN_DB_ID_CURRENT.getApiName()));
    }

    /**
     * Looks up an existing series entry by case-insensitive UID and creates one only if absent, so
     * several rows for one series update a single entry.
     */
    public void setSeriesDbChange(boolean enabled, Tuple dataMap, Map<Tags, Integer> index, DbStudyChanges changes) {

        if (!enabled) {
            return;
        }

        String uid = getIndexValue(dataMap, index, Tags.SERIES_INSTANCE_UID);

        DbSeriesChanges seriesChanges = changes.getChanges().stream().filter(item -> item.getUid().equalsIgnoreCase(uid))
                .findFirst().orElse(null);

        if (seriesChanges == null) {
            seriesChanges = new DbSeriesChanges(uid);
            changes.addChanges(seriesChanges);
        }

        Map<String, Long> result = setDbChange(SERIES_CHANGE_PARAMETRS, dataMap, index, seriesChanges);

        seriesChanges.setIsArchived(result.get(FieldBuilder.SERIES_DELETED.getApiName()));
        seriesChanges.setIsChanged(result.get(FieldBuilder.SERIES_STUDY_DB_ID.getApiName()),
                result.get(FieldBuilder.SERIES_STUDY_DB_ID_CURRENT.getApiName()));
    }

    /**
     * Returns without recording anything when no series entry matches seriesUid. Instance entries
     * are found or created the same way as series entries.
     */
    public void setInstanceDbChange(boolean enabled, Tuple dataMap, Map<Tags, Integer> index, String seriesUid, DbStudyChanges changes) {

        if (!enabled) {
            return;
        }

        DbSeriesChanges seriesChanges = changes.getChanges().stream().filter(item -> item.getUid().equalsIgnoreCase(seriesUid))
                .findFirst().orElse(null);

        if (seriesChanges == null) {
            return;
        }

        String uid = getIndexValue(dataMap, index, Tags.SOP_INSTANCE_UID);

        DbInstanceChanges instanceChanges = seriesChanges.getChanges().stream().filter(item -> item.getUid().equalsIgnoreCase(uid))
                .findFirst().orElse(null);

        if (instanceChanges == null) {
            instanceChanges = new DbInstanceChanges(uid);
            seriesChanges.addChanges(instanceChanges);
        }

        // Unlike setDbChange, this parse passes no -1 fallback.
        long value = CommonUtil.getLongVal(getIndexValue(dataMap, index, FieldBuilder.INSTANCE_DELETED));

        instanceChanges.addParameter(FieldBuilder.INSTANCE_DELETED.getApiName(), value);
        instanceChanges.setIsArchived(value);
    }

    /**
     * Returns "" when the file name is blank, so an instance with no stored file gets no location.
     */
    public String getInstanceLocationPath(String studyUidId, String seriesUid, String instanceUid, Tuple dataMap, Map<Tags, Integer> index,
            Map<String, String> mappedPaths) {

        String fileName = CommonUtil.getStringVal(getIndexValue(dataMap, index, FieldBuilder.FILE_NAME));

        if (fileName.isBlank()) {
            return "";
        }

        String rootPath = CommonUtil.getStringVal(getIndexValue(dataMap, index, FieldBuilder.PATH_PATH));

        String path = getUpdatedInstanceLocationPath(rootPath, fileName, mappedPaths);

        LOG.trace("DB SOP instances storage:{}, study:{}, series:{}, instance:{}, path:{}, name:{}, final path:{}", cfg.getId(), studyUidId,
                seriesUid, instanceUid, rootPath, fileName, path);

        return path;
    }

    /**
     * Root and file name are joined with no separator, so the root must end with one. Each mapping
     * key found anywhere in the path has all its occurrences replaced, in map iteration order, so
     * later mappings see earlier results; e.g. "/old/data/a.dcm" with "/old" to "/mnt" gives
     * "/mnt/data/a.dcm". Normalizing then removes "." and ".." segments.
     */
    private String getUpdatedInstanceLocationPath(String rootPath, String fileName, Map<String, String> mappedPaths) {

        String path = rootPath + fileName;

        if (!mappedPaths.isEmpty()) {
            for (Map.Entry<String, String> loc : mappedPaths.entrySet()) {
                if (path.contains(loc.getKey())) {
                    path = path.replace(loc.getKey(), loc.getValue());
                }
            }
        }

        return Paths.get(path).normalize().toString();
    }
}
