/*
 * Answers study queries against a medical imaging data store by combining a paged image set
 * search, per-image-set metadata downloads and an on-disk cache. getStructure and getAttributes
 * both resolve the study's image set summaries, either from the cache while the stored study
 * counters still match or by a fresh search. They then drop non-primary sets when configured, keep
 * the highest version of each image set id and fetch each set's metadata in parallel. Each image
 * set becomes its own Study through a collector, and the per-set studies are merged into one. The
 * cached counters file is rewritten only after all cache reads, because every cache check compares
 * the current counters with that file.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.cache.ImageSetCache;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.collectors.MergeSeriesFromImageSets;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.collectors.StudyAttributesCollector;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.collectors.StudyStructureDataCollector;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.AwsHealthImagingPluginException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.ReadImageSetMetadataException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.AwsHelper;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.JsonMapper;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.ImageSetMetadataResponse;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.ImageSetSummary;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.StudyCounters;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.services.medicalimaging.MedicalImagingClient;
import software.amazon.awssdk.services.medicalimaging.model.ImageSetsMetadataSummary;
import software.amazon.awssdk.services.medicalimaging.model.SearchImageSetsRequest;
import software.amazon.awssdk.services.medicalimaging.paginators.SearchImageSetsIterable;

public class StudyService {

    private static final Logger LOG = LoggerFactory.getLogger(StudyService.class);

    private final PluginConfiguration pluginConfiguration;
    private final MedicalImagingClient medicalImagingClient;
    /**
     * Disk cache for search summaries, decompressed image set metadata and the last stored study
     * counters, looked up by study UID and image set id.
     */
    private final ImageSetCache imageSetCache;
    private final JsonMapper jsonMapper;
    /**
     * Supplies current study counters and decides whether they differ from a stored counters file;
     * that decision gates every cache read in this class.
     */
    private final StudyCounterService studyCounterService;

    /**
     * Pairs the search summary of an image set with its downloaded metadata, because the structure
     * collector needs both.
     */
    private record ImageSet(ImageSetsMetadataSummary imageSetHeader, ImageSetMetadataResponse imageSetDetails) {}

    public StudyService(PluginConfiguration pluginConfiguration, MedicalImagingClient medicalImagingClient, ImageSetCache imageSetCache, JsonMapper jsonMapper, StudyCounterService studyCounterService) {
        this.pluginConfiguration = pluginConfiguration;
        this.medicalImagingClient = medicalImagingClient;
        this.imageSetCache = imageSetCache;
        this.jsonMapper = jsonMapper;
        this.studyCounterService = studyCounterService;
    }

    /**
     * The counters are fetched once and passed down, so the summary lookup, every metadata lookup
     * and the collectors all judge against the same numbers. Any failure comes out wrapped in
     * AwsHealthImagingPluginException, including a study left with no primary image sets.
     */
    public Optional<Study> getStructure(String studyUid, Collection<Tags> fields) {
        try {
            StudyCounters studyCounters = studyCounterService.fetchStudyCounters(studyUid);
            List<ImageSetsMetadataSummary> imageSetsSummaries = retrieveImageSetSummaries(studyUid, studyCounters);
            List<ImageSet> allImageSets = pullRelevantImageSetsForStructure(imageSetsSummaries, studyCounters);

            // Runs only after the summaries and metadata are pulled, so that their cache checks
            // still compare against the counters stored before this call; writing first would make
            // stale cached files look current.
            updateCachedStudyCounters(studyUid, studyCounters);

            Instant start = Instant.now();
            List<Study> parsedStudies = parseImageSetsToStudies(allImageSets, fields, studyCounters);
            LOG.debug("Study structure parsing duration: {} ms.", ChronoUnit.MILLIS.between(start, Instant.now()));

            // An empty search gives no studies and so no merge; otherwise the per-image-set
            // studies are combined into one Study by MergeSeriesFromImageSets.
            Optional<Study> studyStructure = parsedStudies.isEmpty() ? Optional.empty() : Optional.of(new MergeSeriesFromImageSets().merge(parsedStudies));
            // Only an empty search result reaches here with nothing parsed. The all-non-primary
            // case already threw during filtering.
            if (pluginConfiguration.isExcludeNonPrimaryImageSets() && studyStructure.isEmpty()) {
                LOG.error("Not found any primary image sets for study structure: {}. Datastore Id: {}. Storage: {}.", studyUid, pluginConfiguration.getDatastoreId(), pluginConfiguration.getId());
            }

            // Only logs; the returned study is not altered by these checks.
            studyStructure.ifPresent(this::logWarningStudyStructureHasIncorrectValues);
            return studyStructure;
        } catch (Exception e) {
            throw new AwsHealthImagingPluginException("Failed to get study.", e);
        }
    }

    /**
     * Writes the counters as JSON when no counters file exists yet or the stored counters differ,
     * so an unchanged study causes no write.
     */
    private void updateCachedStudyCounters(String studyUid, StudyCounters studyCounters) throws JsonProcessingException {
        Path cachedStudyCountersFile = imageSetCache.getCachedStudyCountersFile(studyUid);
        if (cachedStudyCountersFile == null || studyCounterService.isStudyStructureChanged(studyCounters, cachedStudyCountersFile)) {
            imageSetCache.storeStudyCounters(studyUid, jsonMapper.mapper.writeValueAsString(studyCounters));
        }
    }

    /**
     * Passes null counters to the cache checks and reads each set's metadata as an untyped map.
     * The result is always Optional.of, never empty, whatever the search finds.
     */
    public Optional<Study> getAttributes(String studyUid) {
        try {
            List<ImageSetsMetadataSummary> imageSetsSummaries = retrieveImageSetSummaries(studyUid, null);
            List<Map<String, Object>> allImageSets = pullRelevantImageSetsForAttributes(imageSetsSummaries);

            Instant start = Instant.now();
            List<Study> parsedStudies = parseImageSetsToStudies(allImageSets);
            LOG.debug("Study attributes parsing duration: {} ms.", ChronoUnit.MILLIS.between(start, Instant.now()));

            return Optional.of(new MergeSeriesFromImageSets().merge(parsedStudies));
        } catch (Exception e) {
            throw new AwsHealthImagingPluginException("Failed to get study attributes.", e);
        }
    }

    /**
     * Answers from the counters alone: the returned Study carries only the series and instance
     * counts, with no search and no metadata download.
     */
    public Optional<Study> collectStudyCounters(String studyUid) {
        try {
            StudyCounters studyCounters = studyCounterService.fetchStudyCounters(studyUid);
            Study study = new Study();
            study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES, studyCounters.numberOfSeries());
            study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, studyCounters.numberOfInstances());
            return Optional.of(study);
        } catch (Exception e) {
            throw new AwsHealthImagingPluginException("Failed to collect study counters.", e);
        }
    }

    private Collection<Tags> pickTagsToPullFromResponse(Collection<Tags> fields) {
        // Copying into a set leaves the caller's collection unchanged and collapses duplicate
        // tags.
        Set<Tags> extendedFields = new HashSet<>(fields);

        // These three are pulled on every request, whether or not the caller asked for them.
        extendedFields.add(Tags.HI_IMAGE_SET_VERSION_ID);
        extendedFields.add(Tags.SERIES_NUMBER);
        extendedFields.add(Tags.INSTANCE_NUMBER);

        if (pluginConfiguration.isStudyStructureCountersEnabled()) {
            extendedFields.add(Tags.NUMBER_OF_STUDY_RELATED_SERIES);
            extendedFields.add(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES);
        }
        // Removal runs after all additions, so these tags are dropped even when the caller
        // requested them.
        if (!pluginConfiguration.isDirectAHIforPixels()) {
            extendedFields.remove(Tags.HI_DATA_STORE_ID);
            extendedFields.remove(Tags.HI_IMAGE_SET_ID);
            extendedFields.remove(Tags.HI_IMAGE_FRAME_ID);
            extendedFields.remove(Tags.HI_IMAGE_SET_REGION_ID);
            extendedFields.remove(Tags.HI_ALTERNATE_ID_URI);
        }
        return extendedFields;
    }

    /**
     * Builds one Study per image set. Every collector gets the same extended tag set and counters,
     * and the chain fills study, patient, counter and series data before collect returns the
     * result.
     */
    private List<Study> parseImageSetsToStudies(List<ImageSet> allImageSets, Collection<Tags> fields, StudyCounters studyCounters) {
        Collection<Tags> extendedFields = pickTagsToPullFromResponse(fields);
        return allImageSets.stream().map(imageSet -> {
            StudyStructureDataCollector converter = new StudyStructureDataCollector(extendedFields, imageSet.imageSetHeader(), imageSet.imageSetDetails(), studyCounters, pluginConfiguration);
            return converter.addStudyInstanceUid()
                            .addStudyDate()
                            .addStudyTime()
                            .addStudyDescription()
                            .addAccessionNumber()
                            .addStudyId()
                            .addPatientId()
                            .addPatientName()
                            .addPatientBirthDate()
                            .addPatientSex()
                            .addNumberOfStudyRelatedSeries()
                            .addNumberOfStudyRelatedInstances()
                            .addSeries()
                            .collect();

        }).toList();
    }

    /**
     * The whole metadata map goes to StudyAttributesCollector, with no tag selection as in the
     * structure variant.
     */
    private List<Study> parseImageSetsToStudies(List<Map<String, Object>> allImageSets) {
        return allImageSets.stream().map(imageSet -> new StudyAttributesCollector(imageSet).collect()).toList();
    }

    /**
     * Filtering and deduplication are applied again because a cache hit returns the full,
     * unfiltered search list; on the search path this repeats the same filtering and keeps the
     * same sets. Metadata is fetched concurrently, toList keeps the filtered list's order, and one
     * failed fetch fails the whole call.
     */
    private List<ImageSet> pullRelevantImageSetsForStructure(List<ImageSetsMetadataSummary> imageSetsSummaries, StudyCounters studyCounters) {
        return getImageSetsToRetrieve(imageSetsSummaries).parallelStream()
                .map(imageSetHeader ->
                        new ImageSet(imageSetHeader,
                            getImageSetMetadataResponse(imageSetHeader.dicomTags().dicomStudyInstanceUID(), imageSetHeader.imageSetId(), studyCounters, ImageSetMetadataResponse.class)
                ))
                .toList();
    }

    /**
     * Map.class yields a raw Map, so the result is treated as Map<String, Object> by an unchecked
     * conversion.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> pullRelevantImageSetsForAttributes(List<ImageSetsMetadataSummary> imageSetsSummaries) {
        return getImageSetsToRetrieve(imageSetsSummaries).parallelStream()
                .<Map<String, Object>>map(imageSetHeader -> getImageSetMetadataResponse(imageSetHeader.dicomTags().dicomStudyInstanceUID(), imageSetHeader.imageSetId(), null, Map.class)).toList();
    }

    /**
     * Cached summaries are used only when a summary file exists and the counters are unchanged. A
     * null from the cache reader, meaning the file could not be parsed, also falls back to a
     * search. A cache hit is returned unfiltered, unlike the search path.
     */
    private List<ImageSetsMetadataSummary> retrieveImageSetSummaries(String studyUid, StudyCounters studyCounters) throws JsonProcessingException {
        Path cachedImageSetsSummaryFile = imageSetCache.getCachedSummaryFile(studyUid);
        Path cachedStudyCountersFile = imageSetCache.getCachedStudyCountersFile(studyUid);
        if (cachedImageSetsSummaryFile != null && !studyCounterService.isStudyStructureChanged(studyCounters, cachedStudyCountersFile)) {
            List<ImageSetsMetadataSummary> cachedSummaries = retrieveImageSetSummariesFromCache(studyUid, cachedImageSetsSummaryFile);
            if (cachedSummaries != null) {
                return cachedSummaries;
            }
        }

        return retrieveImageSetSummariesFromPacs(studyUid);
    }

    private List<ImageSetsMetadataSummary> retrieveImageSetSummariesFromCache(String studyUid, Path cacheFile) {
        Instant start = Instant.now();
        try {
            // The empty TypeReference takes List<ImageSetSummary> from the assignment target; each
            // entry is then rebuilt as the SDK summary type.
            List<ImageSetSummary> summaries = jsonMapper.mapper.readValue(cacheFile.toFile(), new TypeReference<>() {});
            List<ImageSetsMetadataSummary> imageSetsSummaries = summaries.stream().map(this::mapToImageSetsMetadataSummary).toList();

            LOG.debug("Get cached image sets summary. Duration: {} ms.", ChronoUnit.MILLIS.between(start, Instant.now()));
            return imageSetsSummaries;
        } catch (IOException e) {
            LOG.error("Failed to read cached image sets summary. Study Uid: {}. Cached file: {}.", studyUid, cacheFile, e);
            // An unreadable summary cache gives null, so the caller runs a fresh search that also
            // rewrites the cache.
            return null;
        }
    }

    private List<ImageSetsMetadataSummary> retrieveImageSetSummariesFromPacs(String studyUid) throws JsonProcessingException {
        Instant start = Instant.now();
        // The search has a single criterion, the study UID, scoped to the configured data store.
        SearchImageSetsRequest searchRequest = AwsHelper.createSearchRequest(AwsHelper.prepareSearchCriteria(Collections.singletonMap(Tags.STUDY_INSTANCE_UID, studyUid)), pluginConfiguration.getDatastoreId());
        // The paginator requests further pages as the stream walks, and the forEach concatenates
        // the summaries from all pages.
        SearchImageSetsIterable responses = medicalImagingClient.searchImageSetsPaginator(searchRequest);
        List<ImageSetsMetadataSummary> imageSetsSummaries = new ArrayList<>();
        responses.stream().forEach(response -> imageSetsSummaries.addAll(response.imageSetsMetadataSummaries()));
        // Filtering runs before the cache write, so a study with no primary image sets throws and
        // leaves the summary cache untouched.
        List<ImageSetsMetadataSummary> imageSetsToRetrieve = getImageSetsToRetrieve(imageSetsSummaries);

        // The cache receives the full search result, non-primary sets and older versions included,
        // not the filtered list returned below.
        imageSetCache.storeSummary(studyUid, jsonMapper.mapper.writeValueAsString(imageSetsSummaries));

        LOG.debug("Search image sets headers. Duration: {} ms.", ChronoUnit.MILLIS.between(start, Instant.now()));
        return imageSetsToRetrieve;
    }

    /**
     * Rebuilds an SDK image set summary from its cached representation.
     */
    private ImageSetsMetadataSummary mapToImageSetsMetadataSummary(ImageSetSummary summary) {
        // Only the fields set here survive the cache round trip; any other SDK summary field is
        // absent on summaries served from the cache.
        return ImageSetsMetadataSummary.builder()
                .imageSetId(summary.getImageSetId())
                .version(summary.getVersion())
                .createdAt(summary.getCreatedAt())
                .updatedAt(summary.getUpdatedAt())
                .dicomTags(builder -> builder
                        .dicomPatientId(summary.getDicomTags().getDicomPatientId())
                        .dicomPatientName(summary.getDicomTags().getDicomPatientName())
                        .dicomPatientBirthDate(summary.getDicomTags().getDicomPatientBirthDate())
                        .dicomPatientSex(summary.getDicomTags().getDicomPatientSex())
                        .dicomStudyInstanceUID(summary.getDicomTags().getDicomStudyInstanceUID())
                        .dicomStudyId(summary.getDicomTags().getDicomStudyId())
                        .dicomStudyDescription(summary.getDicomTags().getDicomStudyDescription())
                        .dicomNumberOfStudyRelatedSeries(summary.getDicomTags().getDicomNumberOfStudyRelatedSeries())
                        .dicomNumberOfStudyRelatedInstances(summary.getDicomTags().getDicomNumberOfStudyRelatedInstances())
                        .dicomAccessionNumber(summary.getDicomTags().getDicomAccessionNumber())
                        .dicomSeriesInstanceUID(summary.getDicomTags().getDicomSeriesInstanceUID())
                        .dicomSeriesModality(summary.getDicomTags().getDicomSeriesModality())
                        .dicomSeriesBodyPart(summary.getDicomTags().getDicomSeriesBodyPart())
                        .dicomSeriesNumber(summary.getDicomTags().getDicomSeriesNumber())
                        .dicomStudyDate(summary.getDicomTags().getDicomStudyDate())
                        .dicomStudyTime(summary.getDicomTags().getDicomStudyTime()))
                .build();
    }

    // Keeps only the highest version of each image set.
    private List<ImageSetsMetadataSummary> getImageSetsToRetrieve(List<ImageSetsMetadataSummary> searchResults) {
        // toMap keys by image set id and calls the merge function for each repeated id. Its map
        // yields values in hash order rather than search order, and the ArrayList copy gives
        // callers a plain list.
        return new ArrayList<>(excludeNonPrimaryImageSets(searchResults).stream()
                .collect(Collectors.toMap(ImageSetsMetadataSummary::imageSetId, i -> i, (i1, i2) -> {
                    // A missing version counts as 1. For example, versions 2 and 3 keep the one
                    // with 3, while null against 1 is a tie, and ties keep the later summary, i2.
                    Integer v1 = Optional.ofNullable(i1.version()).orElse(1);
                    Integer v2 = Optional.ofNullable(i2.version()).orElse(1);
                    if (v1 > v2) {
                        return i1;
                    }
                    return i2;
                }))
                .values());
    }

    /**
     * Runs only when exclusion is configured and there is something to filter; otherwise the list
     * comes back as given, so an empty search stays empty.
     */
    private List<ImageSetsMetadataSummary> excludeNonPrimaryImageSets(List<ImageSetsMetadataSummary> searchResults) {
        if (pluginConfiguration.isExcludeNonPrimaryImageSets() && !searchResults.isEmpty()) {
            // Used only in the error message below; the search was made by a single study UID, so
            // the first entry stands for the study.
            String studyInstanceUid = searchResults.get(0).dicomTags().dicomStudyInstanceUID();
            List<ImageSetsMetadataSummary> filteredImageSets = searchResults.stream()
                    .filter(i -> {
                        // The SDK in use (2.31.50) has no isPrimary member: its API knows primary
                        // image sets only, so a summary without the flag counts as primary.
                        boolean include = i.getValueForField("isPrimary", Boolean.class).orElse(true);
                        if (!include) {
                            LOG.debug("Excluding non-primary image set. ImageSetId: {}. StudyUid: {}. SeriesUid: {}. DatastoreId: {}. Storage: {}.",
                                i.imageSetId(), i.dicomTags().dicomStudyInstanceUID(), i.dicomTags().dicomSeriesInstanceUID(), pluginConfiguration.getDatastoreId(), pluginConfiguration.getId());
                        }
                        return include;
                    }).toList();
            // Excluding every set is an error rather than an empty result, so callers never
            // receive an empty list caused by this filter.
            if (filteredImageSets.isEmpty()) {
                LOG.error("Non primary image sets exclusion enabled, but study {} contains no primary image sets.", studyInstanceUid);
                throw new AwsHealthImagingPluginException("No primary image sets available in the study.");
            }
            return filteredImageSets;
        } else {
            return searchResults;
        }
    }

    /**
     * The caller picks the result type: the typed response for structure or a raw Map for
     * attributes. Counters are null on the attributes path.
     */
    private <T> T getImageSetMetadataResponse(String studyUid, String imageSetId, StudyCounters studyCounters, Class<T> type) {
        Instant start = Instant.now();

        Path cachedImageSetFile = imageSetCache.getCachedFile(studyUid, imageSetId);
        Path cachedStudyCountersFile = imageSetCache.getCachedStudyCountersFile(studyUid);
        // A cached file is used only while the study counters are unchanged; otherwise the
        // metadata is downloaded again and stored over it.
        if (cachedImageSetFile != null && !studyCounterService.isStudyStructureChanged(studyCounters, cachedStudyCountersFile)) {
            try {
                T response = jsonMapper.mapper.readValue(cachedImageSetFile.toFile(), type);
                LOG.debug("Get cached image set {}. Duration: {} ms.", imageSetId, ChronoUnit.MILLIS.between(start, Instant.now()));
                return response;
            } catch (IOException e) {
                LOG.error("Failed to read cached image set metadata. Image set Id: {}. Cached file: {}", imageSetId, cachedImageSetFile, e);
            }
        }

        // The metadata comes back gzip-compressed, so the response is wrapped to decompress it
        // before storing or parsing.
        try (GZIPInputStream inputStream = new GZIPInputStream(medicalImagingClient.getImageSetMetadata(
                AwsHelper.createGetImageSetMetadataRequest(pluginConfiguration.getDatastoreId(), imageSetId)))) {
            Path cachedFile = imageSetCache.store(studyUid, imageSetId, inputStream);
            // When the cache returns a path, the JSON is parsed from that stored file, since the
            // stream was handed to the cache; a null path means nothing was stored and the stream
            // is parsed directly.
            T response = cachedFile != null ? jsonMapper.mapper.readValue(Files.newInputStream(cachedFile), type) : jsonMapper.mapper.readValue(inputStream, type);

            LOG.debug("Get image set {}. Duration: {} ms.", imageSetId, ChronoUnit.MILLIS.between(start, Instant.now()));
            return response;
        } catch (Exception e) {
            LOG.error("Failed to read image set metadata. Image set Id: {}.", imageSetId);
            throw new ReadImageSetMetadataException("Failed to read image set metadata.", e);
        }
    }

    /**
     * Skips walking all series and images when warnings are off. Each of the three list fields is
     * checked and reported on its own.
     */
    private void logWarningStudyStructureHasIncorrectValues(Study studyStructure) {
        if (LOG.isWarnEnabled() && studyStructure != null) {
            if (doesListFieldContainNullValue(studyStructure, Tags.MIN_PIXEL_VALUES)) {
                LOG.warn("Min pixel values field contains 'null'. Study UID: {}. Storage: {}", studyStructure.getUid(), pluginConfiguration.getId());
            }
            if (doesListFieldContainNullValue(studyStructure, Tags.MAX_PIXEL_VALUES)) {
                LOG.warn("Max pixel values field contains 'null'. Study UID: {}. Storage: {}.", studyStructure.getUid(), pluginConfiguration.getId());
            }
            if (doesListFieldContainNullValue(studyStructure, Tags.CHECK_SUM_VALUES)) {
                LOG.warn("Check sum values field contains 'null'. Study UID: {}. Storage: {}.", studyStructure.getUid(), pluginConfiguration.getId());
            }
        }
    }

    /**
     * Expects the attribute, when present, to be a list: for example, [12, null, 40] on any image
     * gives true, while an image without the attribute counts as false.
     */
    @SuppressWarnings("unchecked")
    private boolean doesListFieldContainNullValue(Study studyStructure, Tags field) {
        return studyStructure.getSeries().stream()
                .anyMatch(s -> s.getImages().stream()
                        .anyMatch(i -> i.getAttribute(field) != null && ((List<Object>)i.getAttribute(field)).contains(null)));
    }
}
