package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.InstanceSimplify;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.InstanceStructureIn;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.PatientMainDicomTags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.RequestedTags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.SeriesStructureIn;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StructureSeriesData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StructureStudyData;
import com.ellerel.pacs.gateway.plugin.orthancplugin.elements.StudyMainDicomTags;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns the server's answers into gateway elements. A tag is set only when it is among the
 * requested fields; dates become yyyy-MM-dd and times HH:mm:ss.
 */
final class ResultBuilder {

    private ResultBuilder() {
    }

    private static void set(Element element, Tags tag, Object value, Collection<Tags> fields) {
        if (fields.contains(tag)) {
            element.setAttribute(tag, value);
        }
    }

    /**
     * One study of a search. The series list, when fetched, gives the study's modalities.
     */
    static Study buildStudySearchResult(StructureStudyData studyData, List<StructureSeriesData> seriesDataList,
                                        Collection<Tags> fields) {
        Study study = formatStudy(studyData.getMainDicomTags(), fields);
        updatePatientStudy(study, studyData.getPatientMainDicomTags(), fields);
        if (seriesDataList != null) {
            List<String> modalities = new ArrayList<>();
            for (StructureSeriesData seriesData : seriesDataList) {
                String modality = seriesData.getModality();
                if (!modality.isEmpty() && !modalities.contains(modality)) {
                    modalities.add(modality);
                }
            }
            if (!modalities.isEmpty()) {
                study.setAttribute(Tags.MODALITY, String.join(", ", modalities));
            }
        }
        RequestedTags requestedTags = studyData.getRequestedTags();
        if (requestedTags != null) {
            set(study, Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, toInteger(requestedTags.getNumberOfStudyRelatedInstances()), fields);
            set(study, Tags.NUMBER_OF_STUDY_RELATED_SERIES, toInteger(requestedTags.getNumberOfStudyRelatedSeries()), fields);
        }
        return study;
    }

    static Study formatStudy(StudyMainDicomTags tags, Collection<Tags> fields) {
        Study study = new Study(tags.getStudyInstanceUID());
        set(study, Tags.STUDY_DATE, CommonUtils.reFormatDate(tags.getStudyDate()), fields);
        set(study, Tags.STUDY_TIME, CommonUtils.reFormatTime(tags.getStudyTime()), fields);
        set(study, Tags.STUDY_DESCRIPTION, tags.getStudyDescription(), fields);
        set(study, Tags.ACCESSION_NUMBER, tags.getAccessionNumber(), fields);
        set(study, Tags.STUDY_ID, tags.getStudyID(), fields);
        set(study, Tags.REFERRING_PHYSICIAN_NAME, tags.getReferringPhysicianName(), fields);
        return study;
    }

    static void updatePatientStudy(Study study, PatientMainDicomTags tags, Collection<Tags> fields) {
        updatePatientStudy(study, tags.getPatientID(), tags.getPatientName(), tags.getPatientBirthDate(), tags.getPatientSex(), fields);
    }

    static void updatePatientStudy(Study study, InstanceSimplify instance, Collection<Tags> fields) {
        updatePatientStudy(study, instance.getPatientID(), instance.getPatientName(), instance.getPatientBirthDate(),
                instance.getPatientSex(), fields);
    }

    private static void updatePatientStudy(Study study, String id, String name, String birthDate, String sex,
                                           Collection<Tags> fields) {
        set(study, Tags.PATIENT_ID, id, fields);
        set(study, Tags.PATIENT_NAME, name, fields);
        set(study, Tags.PATIENT_BIRTH_DATE, CommonUtils.reFormatDate(birthDate), fields);
        set(study, Tags.PATIENT_SEX, sex, fields);
    }

    /**
     * Either modality field gives the series its modality, which the study's modality list is
     * built from.
     */
    static Series formatSeries(SeriesStructureIn tags, Collection<Tags> fields) {
        Series series = new Series(tags.getSeriesInstanceUID());
        if (fields.contains(Tags.MODALITY) || fields.contains(Tags.MODALITIES_IN_STUDY)) {
            series.setAttribute(Tags.MODALITY, tags.getModality());
        }
        set(series, Tags.SERIES_NUMBER, CommonUtils.getInt(tags.getSeriesNumber()), fields);
        set(series, Tags.SERIES_DESCRIPTION, tags.getSeriesDescription(), fields);
        set(series, Tags.SERIES_DATE, CommonUtils.reFormatDate(tags.getSeriesDate()), fields);
        set(series, Tags.SERIES_TIME, CommonUtils.reFormatTime(tags.getSeriesTime()), fields);
        return series;
    }

    static Image formatImage(InstanceStructureIn tags, Collection<Tags> fields) {
        Image image = new Image(tags.getSopInstanceUID());
        set(image, Tags.SOP_CLASS_UID, tags.getSopClassUID(), fields);
        set(image, Tags.INSTANCE_NUMBER, CommonUtils.getInt(tags.getInstanceNumber()), fields);
        // A single-frame object has no NumberOfFrames and counts as one frame.
        String frames = tags.getNumberOfFrames();
        set(image, Tags.NUMBER_OF_FRAMES, frames.isEmpty() ? 1 : CommonUtils.getInt(frames), fields);
        return image;
    }

    private static Integer toInteger(String value) {
        return CommonUtils.isEmpty(value) || "null".equals(value) ? null : CommonUtils.getInt(value);
    }
}
