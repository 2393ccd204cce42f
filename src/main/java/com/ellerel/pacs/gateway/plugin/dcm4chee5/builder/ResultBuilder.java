/*
 * Converts query result tuples into the SDK Study, Series and Image models, locating each column
 * through a Map<Tags, Index> such as QueryBuilder.getFieldIndex returns. String values can be
 * re-encoded from the configured source encoding to the target encoding and trimmed, and person
 * names are assembled from their component columns in a layout that depends on the configured PACS
 * version. getStudyData builds a study from its first row, and combineStudyData folds the modality
 * and source AE of later rows into the last study in a result list. A separate static routine
 * parses a stored DICOM attribute blob and returns the latest attribute modification time found in
 * it.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.builder;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PersonName523Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PersonNameEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import jakarta.persistence.Tuple;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.ellerel.gateway.sdk.common.model.Tags.*;

public class ResultBuilder {
    private final static Logger LOG = LoggerFactory.getLogger(ResultBuilder.class);
    /**
     * Supplies the encodings, the PACS version and the person-name format.
     */
    private final PluginConfiguration cfg;

    public ResultBuilder(PluginConfiguration cfg) {
        this.cfg = cfg;
    }

    private String getUnicode(String data){
        return CommonUtil.getEncoded(data, cfg.getEncoding(), cfg.getEncodingTo());
    }

    /**
     * Stores the raw value, with no re-encoding or trimming.
     */
    private void addAttribute(Tags tag, Element item, String value){
        addAttribute(tag, item, value, false, false);
    }

    /**
     * A null value leaves the attribute unset rather than storing null.
     */
    private void addAttribute(Tags tag, Element item, String value, boolean decodeValue, boolean trimValue){
        if(value != null) {
            item.setAttribute(tag, updateValue(value, decodeValue, trimValue));
        }
    }

    /**
     * Returns null when the tag was not selected, so the addAttribute call for it is skipped.
     */
    private static String getIndexValue(Tags tag, Map<Tags, Index> indexs, Tuple dataMap){
        Index index = indexs.get(tag);
        if(index != null) {
            return CommonUtil.getData(dataMap, index.getIndex());
        }
        return null;
    }

    /**
     * Returns "" instead of null for a missing tuple or index, so the builders' isEmpty check
     * rejects the row either way.
     */
    private static String getUIDValue(Tuple dataMap, Map<Tags, Index> indexs, Tags tag){
        if(dataMap == null || indexs.isEmpty() || !indexs.containsKey(tag)){
            return "";
        }
        return CommonUtil.getData(dataMap, indexs.get(tag).getIndex());
    }

    /**
     * Decoding runs before trimming, so whitespace is trimmed from the converted text.
     */
    private String updateValue(String value, boolean decodeValue, boolean trimValue){
        if(decodeValue) {
            value = getUnicode(value);
        }
        if(trimValue) {
            value = value.trim();
        }
        return value;
    }

    /**
     * Returns null for a row without a study UID. Dates and times are formatted before trimming.
     * Names use the per-component person index rather than a single column.
     */
    public Study getStudyData(Tuple dataMap, Map<Tags, Index> indexs) {
        String uid = getUIDValue(dataMap, indexs, STUDY_INSTANCE_UID);
        if(CommonUtil.isEmpty(uid)){
            return null;
        }
        Study study = new Study(uid);
        addAttribute(STUDY_DATE, study, CommonUtil.formatDate(getIndexValue(STUDY_DATE, indexs,dataMap)), false, true);
        addAttribute(STUDY_TIME, study, CommonUtil.formatTime(getIndexValue(STUDY_TIME, indexs,dataMap)), false, true);
        addAttribute(ACCESSION_NUMBER, study, getIndexValue(ACCESSION_NUMBER, indexs,dataMap), true, false);
        addAttribute(STUDY_DESCRIPTION, study, getIndexValue(STUDY_DESCRIPTION, indexs,dataMap), true, true);
        if(indexs.containsKey(PATIENT_NAME)) {
            study.setAttribute(PATIENT_NAME, getUnicode(getPersonData(dataMap, indexs.get(PATIENT_NAME).getPersonIndex())).trim());
        }
        addAttribute(PATIENT_ID, study, getIndexValue(PATIENT_ID, indexs,dataMap), true, false);
        addAttribute(PATIENT_BIRTH_DATE, study, CommonUtil.formatDate(getIndexValue(PATIENT_BIRTH_DATE, indexs,dataMap)), false, false);
        addAttribute(PATIENT_SEX, study, getIndexValue(PATIENT_SEX, indexs,dataMap), false, false);
        addAttribute(STUDY_ID, study, getIndexValue(STUDY_ID, indexs,dataMap), true, false);
        if(indexs.containsKey(STUDY_RECEIVED_DATE)) {
            study.setAttribute(STUDY_RECEIVED_DATE, CommonUtil.formatDateTime(CommonUtil.getData(dataMap, indexs.get(STUDY_RECEIVED_DATE).getIndex()).trim()));
        }
        if(indexs.containsKey(REFERRING_PHYSICIAN_NAME)) {
            study.setAttribute(REFERRING_PHYSICIAN_NAME, getUnicode(getPersonData(dataMap, indexs.get(REFERRING_PHYSICIAN_NAME).getPersonIndex())).trim());
        }
        addSeriesAttributes(study, dataMap, indexs);

        // This step must follow addSeriesAttributes, because it copies the MODALITY value that
        // step just set.
        if(indexs.containsKey(MODALITIES_IN_STUDY)) {
            study.setAttribute(MODALITIES_IN_STUDY, study.getAttribute(MODALITY));
        }
        return study;
    }

    /**
     * Merges a further row into the last study, so result must be non-empty or get(size - 1)
     * throws. MODALITIES_IN_STUDY is rewritten with the same combined modality value, keeping the
     * two attributes equal.
     */
    public static void combineStudyData(Tuple dataMap, Map<Tags, Index> indexs, List<Study> result) {
        Study item = result.get(result.size() - 1);
        boolean modInStudy = indexs.containsKey(MODALITIES_IN_STUDY);

        Index modalityIndex = indexs.get(MODALITY);
        if(modalityIndex != null) {
            String modality = CommonUtil.getStringVal(item.getAttribute(MODALITY));
            modality = CommonUtil.combineItems(modality, CommonUtil.getData(dataMap, modalityIndex.getIndex()));
            item.setAttribute(MODALITY, modality);
            if(modInStudy) {
                item.setAttribute(MODALITIES_IN_STUDY, modality);
            }
        }
        Index sourceAETIndex = indexs.get(SOURCE_AE_TITLE);
        if(sourceAETIndex != null) {
            // An absent attribute is read through getStringVal before the row's value is combined
            // into it.
            String source = CommonUtil.getStringVal(item.getAttribute(SOURCE_AE_TITLE));
            source = CommonUtil.combineItems(source, CommonUtil.getData(dataMap, sourceAETIndex.getIndex()));
            item.setAttribute(SOURCE_AE_TITLE, source);
        }
    }

    /**
     * Returns null for a row without a series UID. The series number is stored as an int via
     * getIntVal.
     */
    public Series getSeriesData(Tuple dataMap, Map<Tags, Index> indexs) {
        String uid = getUIDValue(dataMap, indexs, SERIES_INSTANCE_UID);
        if(CommonUtil.isEmpty(uid)){
            return null;
        }
        Series series = new Series(uid);
        addAttribute(SERIES_DESCRIPTION, series, getIndexValue(SERIES_DESCRIPTION, indexs,dataMap), true, true);
        Index index = indexs.get(SERIES_NUMBER);
        if(index != null) {
            series.setAttribute(SERIES_NUMBER, CommonUtil.getIntVal(CommonUtil.getData(dataMap, index.getIndex())));
        }
        addSeriesAttributes(series, dataMap, indexs);
        return series;
    }

    /**
     * Shared by study and series rows. The modality is trimmed, while the source AE is stored as
     * read.
     */
    private void addSeriesAttributes(Element item, Tuple dataMap, Map<Tags, Index> indexs) {
        addAttribute(MODALITY, item, getIndexValue(MODALITY, indexs,dataMap), false, true);
        addAttribute(SOURCE_AE_TITLE, item, getIndexValue(SOURCE_AE_TITLE, indexs,dataMap));
    }

    /**
     * Returns null for a row without a SOP instance UID. The frame count is trimmed before int
     * conversion.
     */
    public Image getInstanceData(Tuple dataMap, Map<Tags, Index> indexs) {
        String uid = getUIDValue(dataMap, indexs, SOP_INSTANCE_UID);
        if(CommonUtil.isEmpty(uid)){
            return null;
        }
        Image instance = new Image(uid);
        addAttribute(TRANSFER_SYNTAX_UID, instance, getIndexValue(TRANSFER_SYNTAX_UID, indexs,dataMap));
        addAttribute(SOP_CLASS_UID, instance, getIndexValue(SOP_CLASS_UID, indexs,dataMap));

        Index index = indexs.get(NUMBER_OF_FRAMES);
        if(index != null) {
            instance.setAttribute(NUMBER_OF_FRAMES, CommonUtil.getIntVal(CommonUtil.getData(dataMap, index.getIndex()).trim()));
        }
        return instance;
    }

    private String getPersonData(Tuple dataMap, Map<String, Integer> fieldIndex){
        if(CommonUtil.v2HigherEqualThenV1("5.23", cfg.getPacsVersion())) {
            PersonName523Entity personNameTmp = new PersonName523Entity();
            personNameTmp.setAlphabeticName(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("alphabeticName", -1)));
            personNameTmp.setIdeographicName(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("ideographicName", -1)));
            personNameTmp.setPhoneticName(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("phoneticName", -1)));
            return personNameTmp.getName(cfg.getDicomPersonName());
        }
        PersonNameEntity personNameTmp = new PersonNameEntity();
        personNameTmp.setFamilyName(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("familyName", -1)));
        personNameTmp.setGivenName(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("givenName", -1)));
        personNameTmp.setMiddleName(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("middleName", -1)));
        personNameTmp.setNamePrefix(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("namePrefix", -1)));
        personNameTmp.setNameSuffix(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("nameSuffix", -1)));

        personNameTmp.setFamilyNameI(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("familyNameI", -1)));
        personNameTmp.setGivenNameI(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("givenNameI", -1)));
        personNameTmp.setMiddleNameI(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("middleNameI", -1)));
        personNameTmp.setNamePrefixI(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("namePrefixI", -1)));
        personNameTmp.setNameSuffixI(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("nameSuffixI", -1)));

        personNameTmp.setFamilyNameP(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("familyNameP", -1)));
        personNameTmp.setGivenNameP(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("givenNameP", -1)));
        personNameTmp.setMiddleNameP(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("middleNameP", -1)));
        personNameTmp.setNamePrefixP(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("namePrefixP", -1)));
        personNameTmp.setNameSuffixP(CommonUtil.getData(dataMap, fieldIndex.getOrDefault("nameSuffixP", -1)));

        return personNameTmp.getName(cfg.getDicomPersonName());
    }

    /**
     * Returns 0 for null or empty input, for a blob with no attributes, or when no item carries a
     * modification date-time. Parsing errors are logged and not rethrown, so the maximum gathered
     * before the failure is returned.
     */
    public static long getAttributeModificationTime(byte[] data) {
        long result = 0;
        if(data == null || data.length == 0){
            return result;
        }

        try (InputStream in = new ByteArrayInputStream(data)) {
            DicomReader dicomReader = new DicomReader();
            // The listener is registered before read so it applies to every tag encountered during
            // parsing.
            dicomReader.addTagReadListener(e1 -> e1.setDataReadStatus(0));

            DicomObject identifier = dicomReader.read(in, 8194, false);
            if(identifier.isEmpty()) {
                LOG.debug("Patient timestamp: no DICOM attributes in a stream of {} byte(s)", data.length);
                return result;
            }

            // (0400,0561) Original Attributes Sequence
            int size = identifier.getSize(67110241);
            LOG.trace("Patient timestamp: Original Attributes Sequence has {} item(s)",size);
            for (int i = 0; i < size; ++i) {
                DicomObject item = identifier.getSequenceItem(67110241, i);
                // (0400,0550) Modified Attributes Sequence
                if(isEmptySqItems(item, 67110224)){
                    LOG.debug("Patient timestamp: Original Attributes Sequence item #{} has no Modified Attributes Sequence", i);
                    continue;
                }
                // (0400,0562) Attribute Modification DateTime
                Object dateTimeValue = item.get(67110242);
                if(dateTimeValue != null) {
                    // Math.max starting from 0 keeps the latest time across all items. The current
                    // time is passed as dateTimeToMillis's second argument.
                    result = Math.max(result, CommonUtil.dateTimeToMillis(dateTimeValue.toString(), System.currentTimeMillis()));
                }else{
                    LOG.debug("Patient timestamp: Original Attributes Sequence item #{} has no Attribute Modification DateTime", i);
                }
            }
            // The parsed object is cleared once the scan is finished. try-with-resources closes
            // the stream, including on early return.
            identifier.clear();
        }catch (Exception e){
            LOG.error("Failed to parse DICOM attribute data",e);
        }
        return result;
    }

    /**
     * Returns true when data is null, the sequence has no items, or every item is empty. A
     * DicomException from reading the sequence reaches the caller's catch block.
     */
    private static boolean isEmptySqItems(DicomObject data, int tag) throws DicomException {
        boolean empty = true;
        if(data != null){
            int size =  data.getSize(tag);
            for(int i=0; i<size; i++){
                DicomObject itemTags = data.getSequenceItem(tag, i);
                if(!itemTags.isEmpty()){
                    empty = false;
                }
            }
        }
        return empty;
    }
}
