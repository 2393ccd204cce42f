/*
 * Turns a JSON study-structure response into gateway model objects. Each public method first
 * parses the string through mapResponse, and collectStructure and collectList also run
 * ValidationUtil.validate before reading any fields. collectStructure builds a full Study, Series
 * and Image tree from a flat list of SOP entries, grouping them by series UID, and registers each
 * image's DICOM URL in the static ImageInfoMapper as a side effect. collectList builds only a
 * study-level summary with no series. getImagesUrls lists one URL per SOP.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.study.collectors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.type.DefaultStructureResponse;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.ImageInfoMapper;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.ValidationUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCollector implements Collector {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultCollector.class);
    /**
     * Unknown JSON properties are ignored, so extra fields in a response do not make parsing fail.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Override
    public Study collectStructure(String response) {
        DefaultStructureResponse structure = mapResponse(response);

        // Validate response
        ValidationUtil.validate(structure);

        // Validation runs before collectStudy, so the collector reads only a structure that has
        // passed ValidationUtil.
        return collectStudy(structure);
    }

    @Override
    public List<Study> collectList(String response) {
        List<Study> studiesList = new ArrayList<>();
        DefaultStructureResponse structure = mapResponse(response);

        // Validate response
        ValidationUtil.validate(structure);

        // The summary study has no series attached. Unlike collectStudy, it also sets
        // MODALITIES_IN_STUDY and SOURCE_AE_TITLE, and it gives MODALITIES_IN_STUDY and MODALITY
        // the same value.
        Study study = new Study(structure.getStudyInstanceUid());
        // Only the two date fields go through DataUtil.convertDate; the time and received date are
        // copied as given.
        study.setAttribute(Tags.STUDY_DATE, DataUtil.convertDate(structure.getStudyDate()));
        study.setAttribute(Tags.STUDY_TIME, structure.getStudyTime());
        study.setAttribute(Tags.STUDY_DESCRIPTION, structure.getStudyDescription());
        study.setAttribute(Tags.ACCESSION_NUMBER, structure.getAccessionNumber());
        study.setAttribute(Tags.STUDY_RECEIVED_DATE, structure.getStudyReceivedDate());
        study.setAttribute(Tags.MODALITIES_IN_STUDY, structure.getModalitiesInStudy());
        study.setAttribute(Tags.MODALITY, structure.getModalitiesInStudy());
        study.setAttribute(Tags.STUDY_ID, structure.getStudyId());
        study.setAttribute(Tags.PATIENT_ID, structure.getPatientId());
        study.setAttribute(Tags.PATIENT_NAME, structure.getPatientName());
        study.setAttribute(Tags.PATIENT_BIRTH_DATE, DataUtil.convertDate(structure.getPatientBirthDate()));
        study.setAttribute(Tags.SOURCE_AE_TITLE, structure.getSourceAETitle());

        // The result always holds exactly one study, because one response describes one study.
        studiesList.add(study);
        return studiesList;
    }

    @Override
    public List<ImageUrl> getImagesUrls(String response) {
        DefaultStructureResponse structure = mapResponse(response);

        // Each SOP becomes one ImageUrl in response order, with no sorting or grouping.
        // needBearerToken is fixed to true, matching the flag collectInstances stores.
        return structure.getSops().stream()
                .map(sop -> new ImageUrl(
                        structure.getStudyInstanceUid(),
                        sop.getSeriesInstanceUid(),
                        sop.getSopInstanceUid(),
                        sop.getDicomUrl(),
                        true))
                .toList();
    }

    /**
     * Maps the raw response to a {@link DefaultStructureResponse} object.
     *
     * @param response The raw response as a JSON string.
     * @return The mapped {@link DefaultStructureResponse} object.
     * @throws AmazonS3PluginException If the mapping fails.
     */
    private DefaultStructureResponse mapResponse(String response) {
        try {
            return MAPPER.readValue(response, DefaultStructureResponse.class);
        } catch (JsonProcessingException e) {
            // The full raw response is logged before the parse error is wrapped in the plugin
            // exception.
            LOG.error("Invalid response from study structure service: {}.", response);
            throw new AmazonS3PluginException("Failed to parse response from study structure service.", e);
        }
    }

    /**
     * Collects study data from the parsed structure.
     *
     * @param studyStructure The parsed study structure.
     * @return The collected {@link Study} object.
     */
    private Study collectStudy(DefaultStructureResponse studyStructure) {
        Study study = new Study(studyStructure.getStudyInstanceUid());
        study.setAttribute(Tags.STUDY_DATE, DataUtil.convertDate(studyStructure.getStudyDate()));
        study.setAttribute(Tags.STUDY_TIME, studyStructure.getStudyTime());
        study.setAttribute(Tags.STUDY_DESCRIPTION, studyStructure.getStudyDescription());
        study.setAttribute(Tags.ACCESSION_NUMBER, studyStructure.getAccessionNumber());
        study.setAttribute(Tags.STUDY_RECEIVED_DATE, studyStructure.getStudyReceivedDate());
        study.setAttribute(Tags.MODALITY, studyStructure.getModalitiesInStudy());
        study.setAttribute(Tags.STUDY_ID, studyStructure.getStudyId());
        study.setAttribute(Tags.PATIENT_ID, studyStructure.getPatientId());
        study.setAttribute(Tags.PATIENT_NAME, studyStructure.getPatientName());
        study.setAttribute(Tags.PATIENT_BIRTH_DATE, DataUtil.convertDate(studyStructure.getPatientBirthDate()));

        // Series are collected after the study attributes are set. study.getUid() becomes the
        // study key for the ImageInfoMapper entries.
        collectSeries(study, studyStructure.getSops());
        return study;
    }

    /**
     * Collects series data and associates them with the study.
     *
     * @param study The study object to which series should be added.
     * @param sops  The list of SOPs (Service Object Pair) from the study structure.
     */
    private void collectSeries(Study study, List<DefaultStructureResponse.Sops> sops) {
        // LinkedHashMap keeps first-seen order, so series reach the study in the sorted order of
        // their first SOP. Example: the SOPs are (A, series 2, instance 1), (B, 1, 3) and (B, 1,
        // 1). They sort to B1, B3, A1, which gives series B with images 1 and 3, then series A.
        Map<String, Series> series = new LinkedHashMap<>();

        // This sort also fixes the image order inside each series, because each image is appended
        // as its SOP arrives.
        sops.stream()
                .sorted(Comparator.comparing(DefaultStructureResponse.Sops::getSeriesNumber)
                        .thenComparing(DefaultStructureResponse.Sops::getInstanceNumber))
                .forEach(sop -> {
                    String key = sop.getSeriesInstanceUid();
                    // Grouping uses the series UID, not the series number. Modality, description
                    // and number come only from the first SOP seen for each UID.
                    if (series.containsKey(key)) {
                        collectInstances(series.get(key), sop, study.getUid());
                    } else {
                        Series seriesItem = new Series(sop.getSeriesInstanceUid());
                        seriesItem.setAttribute(Tags.MODALITY, sop.getModality());
                        seriesItem.setAttribute(Tags.SERIES_DESCRIPTION, sop.getSeriesDescription());
                        seriesItem.setAttribute(Tags.SERIES_NUMBER, sop.getSeriesNumber());
                        collectInstances(seriesItem, sop, study.getUid());

                        series.put(key, seriesItem);
                    }
                });

        // Series are attached only after every SOP has been processed, so each one already holds
        // all of its images.
        series.values().forEach(study::addSeries);
    }

    /**
     * Collects SOP (Service Object Pair) instances and adds them to the corresponding series.
     *
     * @param series  The series object to which the instance should be added.
     * @param sop     The SOP (Service Object Pair) instance data.
     * @param studyUid The study UID to associate with the instance.
     */
    private void collectInstances(Series series, DefaultStructureResponse.Sops sop, String studyUid) {
        Image image = new Image(sop.getSopInstanceUid());
        image.setAttribute(Tags.SOP_CLASS_UID, sop.getSopClassUid());
        image.setAttribute(Tags.TRANSFER_SYNTAX_UID, sop.getTransferSyntaxUid());
        image.setAttribute(Tags.NUMBER_OF_FRAMES, sop.getNumberOfFrames());

        // The DICOM URL is registered under the study, series and SOP UIDs with the bearer flag
        // set to true. series.getUid() equals the SOP's series UID used as the grouping key.
        ImageInfoMapper.add(studyUid, series.getUid(), sop.getSopInstanceUid(), new ImageInfoMapper.ImageInfo(sop.getDicomUrl(), true));

        // Each call adds exactly one image, so a series ends up with as many images as it has SOP
        // entries, including any repeated SOP UIDs.
        series.addImage(image);
    }
}
