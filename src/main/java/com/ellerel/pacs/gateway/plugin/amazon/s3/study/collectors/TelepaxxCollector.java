package com.ellerel.pacs.gateway.plugin.amazon.s3.study.collectors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.amazon.s3.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.amazon.s3.exception.AmazonS3PluginException;
import com.ellerel.pacs.gateway.plugin.amazon.s3.type.TelepaxxStudyResponse;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.ImageInfoMapper;
import com.ellerel.pacs.gateway.plugin.amazon.s3.util.ValidationUtil;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the nested patient → study → series → images format. List and structure responses are both
 * parsed as TelepaxxStudyResponse.
 */
public class TelepaxxCollector implements Collector {
    private static final Logger LOG = LoggerFactory.getLogger(TelepaxxCollector.class);
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final PluginConfiguration config;
    private final boolean useSingleStudyService;

    public TelepaxxCollector(PluginConfiguration config) {
        this.config = config;
        // True only when both service URLs are equal; the structure URL must not be null, or
        // construction throws. When true, collectList derives modalities from the series list
        // instead of modalitiesInStudy.
        this.useSingleStudyService = config.getStudyStructureServiceUrl().equals(config.getStudiesServiceUrl());
    }

    @Override
    public Study collectStructure(String response) {
        TelepaxxStudyResponse structure = mapResponse(response);

        // Validate response
        ValidationUtil.validate(structure);

        return collectStudy(structure);
    }

    @Override
    public List<Study> collectList(String response) {
        List<Study> studiesList = new ArrayList<>();
        TelepaxxStudyResponse studies = mapResponse(response);

        // Validate response
        ValidationUtil.validate(studies);

        TelepaxxStudyResponse.Patient patientData = studies.getPatient();
        TelepaxxStudyResponse.Study studyData = patientData.getStudy();

        Study study = new Study(studyData.getInstanceUid());
        // Date and time come from the same instant converted to the JVM default zone, so both can
        // shift. For example, 23:30Z read in a UTC+2 zone gives 01:30:00 and the next day's date.
        // An unparsable value becomes an empty string.
        study.setAttribute(Tags.STUDY_DATE, getFromZonedDateTime(DateTimeFormatter.ofPattern("yyyy-MM-dd"), studyData.getDateTime(), studyData.getInstanceUid()));
        study.setAttribute(Tags.STUDY_TIME, getFromZonedDateTime(DateTimeFormatter.ofPattern("HH:mm:ss"), studyData.getDateTime(), studyData.getInstanceUid()));
        study.setAttribute(Tags.STUDY_DESCRIPTION, studyData.getDescription());
        study.setAttribute(Tags.ACCESSION_NUMBER, studyData.getAccessionNumber());
        // Modalities are joined with ", ". When they come from a HashSet their order is
        // unspecified, so {CT, MR} may give "CT, MR" or "MR, CT".
        String modalities = useSingleStudyService ? getModalitiesOfStudy(studyData) : String.join(", ", studyData.getModalitiesInStudy());
        study.setAttribute(Tags.MODALITIES_IN_STUDY, modalities);
        study.setAttribute(Tags.MODALITY, modalities);
        study.setAttribute(Tags.STUDY_ID, studyData.getStudyId());
        study.setAttribute(Tags.PATIENT_ID, patientData.getPatientId());
        study.setAttribute(Tags.PATIENT_NAME, patientData.getFullName());
        // The birthdate is passed through unchanged, with no date conversion.
        study.setAttribute(Tags.PATIENT_BIRTH_DATE, patientData.getBirthdate());

        studiesList.add(study);
        return studiesList;
    }

    @Override
    public List<ImageUrl> getImagesUrls(String response) {
        TelepaxxStudyResponse structure = mapResponse(response);
        TelepaxxStudyResponse.Study studyData = structure.getPatient().getStudy();

        // Skips ValidationUtil. The URL is the image filename, and the bearer-token flag is taken
        // per image from the response.
        return studyData.getSeries().stream()
                .flatMap(series -> series.getImages().stream()
                        .map(image -> new ImageUrl(
                                studyData.getInstanceUid(),
                                series.getInstanceUid(),
                                image.getInstanceUid(),
                                image.getFilename(),
                                image.isBearerTokenNeeded())))
                .toList();
    }

    /**
     * Parses the raw response string into a {@link TelepaxxStudyResponse} object.
     *
     * @param response the raw response string to be parsed.
     * @return the parsed {@link TelepaxxStudyResponse} object.
     * @throws AmazonS3PluginException if parsing fails.
     */
    private TelepaxxStudyResponse mapResponse(String response) {
        try {
            return MAPPER.readValue(response, TelepaxxStudyResponse.class);
        } catch (JsonProcessingException e) {
            // The whole raw response is logged before an unchecked AmazonS3PluginException is
            // thrown.
            LOG.error("Unable to parse the study service response: {}.", response);
            throw new AmazonS3PluginException("Unable to parse the study service response.", e);
        }
    }

    /**
     * Collects study information from the parsed response and sets relevant study tags.
     *
     * @param structure the parsed {@link TelepaxxStudyResponse} object.
     * @return the constructed {@link Study} object with populated attributes.
     */
    private Study collectStudy(TelepaxxStudyResponse structure) {
        TelepaxxStudyResponse.Patient patientData = structure.getPatient();
        TelepaxxStudyResponse.Study studyData = patientData.getStudy();
        Set<String> modalities = new HashSet<>();

        Study study = new Study(studyData.getInstanceUid());
        // collectSeries fills the modalities set as a side effect, so it must run before MODALITY
        // is set below. Moving this call later would leave MODALITY empty.
        collectSeries(study, studyData.getSeries(), modalities).forEach(study::addSeries);

        study.setAttribute(Tags.STUDY_DATE, getFromZonedDateTime(DateTimeFormatter.ofPattern("yyyy-MM-dd"), studyData.getDateTime(), studyData.getInstanceUid()));
        study.setAttribute(Tags.STUDY_TIME, getFromZonedDateTime(DateTimeFormatter.ofPattern("HH:mm:ss"), studyData.getDateTime(), studyData.getInstanceUid()));
        study.setAttribute(Tags.STUDY_DESCRIPTION, studyData.getDescription());
        study.setAttribute(Tags.ACCESSION_NUMBER, studyData.getAccessionNumber());
        // If any series has a null modality, the set holds null and String.join writes it as the
        // text "null".
        study.setAttribute(Tags.MODALITY, String.join(", ", modalities));
        study.setAttribute(Tags.STUDY_ID, studyData.getStudyId());
        study.setAttribute(Tags.PATIENT_ID, patientData.getPatientId());
        study.setAttribute(Tags.PATIENT_NAME, patientData.getFullName());
        study.setAttribute(Tags.PATIENT_BIRTH_DATE, patientData.getBirthdate());
        return study;
    }

    /**
     * Collects series information from the given series data and associated modalities.
     *
     * @param study      the {@link Study} object to which the series belongs.
     * @param seriesData the list of series data from the parsed response.
     * @param modalities a set of modalities to track modality information for the study.
     * @return a list of {@link Series} objects corresponding to the input data.
     */
    private List<Series> collectSeries(Study study, List<TelepaxxStudyResponse.Series> seriesData, Set<String> modalities) {
        // Series are ordered by number and images by sequence number. Unlike the default
        // collector, no SERIES_NUMBER attribute is set.
        return seriesData.stream()
                .sorted(Comparator.comparing(TelepaxxStudyResponse.Series::getNumber))
                .map(item -> {
                    Series series = new Series(item.getInstanceUid());
                    collectImages(item.getImages(), study.getUid(), item.getInstanceUid()).forEach(series::addImage);
                    series.setAttribute(Tags.MODALITY, item.getModality());
                    series.setAttribute(Tags.SERIES_DESCRIPTION, item.getDescription());
                    // Duplicate modalities collapse in the set, so three CT series contribute "CT"
                    // once.
                    modalities.add(item.getModality());
                    return series;
                }).toList();
    }

    /**
     * Collects image information from the given image data for a series.
     *
     * @param images     the list of image data from the parsed response.
     * @param studyUid   the unique identifier of the study.
     * @param seriesUid  the unique identifier of the series.
     * @return a list of {@link Image} objects corresponding to the input data.
     */
    private List<Image> collectImages(List<TelepaxxStudyResponse.Image> images, String studyUid, String seriesUid) {
        return images.stream()
                .sorted(Comparator.comparing(TelepaxxStudyResponse.Image::getSequenceNumber))
                .map(item -> {
                    Image image = new Image(item.getInstanceUid());
                    image.setAttribute(Tags.SOP_CLASS_UID, item.getClassUid());
                    image.setAttribute(Tags.TRANSFER_SYNTAX_UID, item.getTransferSyntax());
                    image.setAttribute(Tags.NUMBER_OF_FRAMES, item.getNumberOfFrames());

                    // Registers the URL under study, series and instance UID with the bearer-token
                    // flag from the response. This happens only while building the structure.
                    ImageInfoMapper.add(studyUid, seriesUid, item.getInstanceUid(),
                            new ImageInfoMapper.ImageInfo(item.getFilename(), item.isBearerTokenNeeded()));
                    return image;
                }).toList();
    }

    /**
     * Extracts the modalities from the study's series data and joins them into a single string.
     *
     * @param study the {@link TelepaxxStudyResponse.Study} object containing series data.
     * @return a formatted string of unique modalities present in the study.
     */
    private String getModalitiesOfStudy(TelepaxxStudyResponse.Study study) {
        // Duplicates are removed and the order is unspecified. A null modality is joined as
        // "null".
        Set<String> modalities = study.getSeries().stream()
                .map(TelepaxxStudyResponse.Series::getModality)
                .collect(Collectors.toSet());

        return String.join(", ", modalities);
    }

    /**
     * Converts a given date-time string to a formatted date-time string.
     * If the value cannot be parsed, an empty string is returned, and a warning is logged.
     *
     * @param resultFormatter The desired date-time formatter for output.
     * @param value           The date-time string to convert.
     * @param studyUid        The unique identifier for the study.
     * @return The formatted date-time string or an empty string if the value is invalid.
     */
    private String getFromZonedDateTime(DateTimeFormatter resultFormatter, String value, String studyUid) {
        try {
            // The value must be an ISO-8601 instant with a zone designator such as Z. A value
            // without one, or null, throws, and the broad catch handles both.
            LocalDateTime dateTime = Instant.parse(value).atZone(ZoneId.systemDefault()).toLocalDateTime();
            return dateTime.format(resultFormatter);
        } catch (Exception e) {
            LOG.warn("Unsupported date format: {} of field: dateTime. Study UID: {}; Storage: {}. Empty value will be returned. Cause: {}. {}.",
                    value, studyUid, config.getId(), e.getClass(), e.getMessage());
            // An empty string, not null, is returned, so the tag is still set on the study.
            return "";
        }
    }
}
