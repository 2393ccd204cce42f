/*
 * Builds a study tree of series and images from a DICOMweb study metadata endpoint, fetching the
 * instance list page by page. findStudy checks the UID and then either returns only the structure
 * counters or does the full path. In the full path, fetchInstances reads each page from a cached
 * page file or from the network, tag keys are renamed per configuration, instances are sorted by
 * series and instance number, and formatStudyFromImages groups them into series. A
 * StudyMetaCacheManager created for each call decides the page size, takes downloaded page writers
 * for a deferred move, and is updated after the last page before the study is built and its
 * counters applied.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.Level;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.TagsSpec;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.JsonResultMapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.QueryParamsBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributesUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds study retrieval to the shared metadata helpers; the parent gets the metadata request
 * builder, while countersRequestBuilder is handed only to the cache manager for counter queries.
 */
class Wado extends WadoCommon {

    private static final Logger LOG = LoggerFactory.getLogger(Wado.class);

    protected final RequestBuilder countersRequestBuilder;
    /**
     * When true, sortInstances first shifts the series number of instances that match the SOP
     * class check in moveSecondaryCaptureToEnd, so they sort after the rest.
     */
    private final boolean sCSeriesLowerPriority;
    /**
     * Configured instance page size; a value below 1 makes needAnotherResultsPage stop after the
     * first request.
     */
    private final int qidoPageSize;
    /**
     * Source of the alternate-ID prefix, suffix and URI template read in formatStudyFromImages.
     */
    private final PatchedConfiguration patchedConfiguration;


    Wado(RequestBuilder metaRequestBuilder, PluginConfiguration configuration, PatchedConfiguration patchedConfiguration, FileSystemWrapper filesystem, RequestBuilder countersRequestBuilder) {
        super(metaRequestBuilder, configuration, filesystem);
        this.patchedConfiguration = patchedConfiguration;
        this.countersRequestBuilder = countersRequestBuilder;
        this.sCSeriesLowerPriority = configuration.getSCSeriesLowerPriority();
        this.qidoPageSize = configuration.getStudyMetaUrlPageSize();
    }

    /**
     * Returns empty only when formatStudyFromImages builds nothing, that is, when no instance was
     * fetched; an invalid UID or an oversized page throws DicomWebPluginException instead.
     */
    @SuppressWarnings("null")
    Optional<Study> findStudy(String uid, Collection<Integer> fields, ExtraParameters extra) {
        Set<Tags> fieldTags = SearchAPI.Query.mapTagsFields(fields);
        Instant startTime = Instant.now();
        if (LOG.isDebugEnabled()) LOG.debug("findStudy started for storageId={}, studyUid={}, fields={}",
                CommonUtils.getDump(configuration.getId()), uid, fieldTags);
        // The UID is checked before any cache or network work, so a bad UID never creates cache
        // state.
        if (CommonUtils.isBadUid(uid)) {
            if (LOG.isErrorEnabled()) LOG.error("Invalid studyUid {} for storageId={}, fields={}",
                    CommonUtils.getDump(uid), CommonUtils.getDump(configuration.getId()), fieldTags);
            throw new DicomWebPluginException("Invalid study UID");
        }
        StudyMetaCacheManager cacheManager = new StudyMetaCacheManager(cache, countersRequestBuilder, getJsonMapper(), configuration, filesystem);
        // A counters-only request skips field mapping and paging entirely.
        if (cacheManager.areCountersRequested(extra)) return fetchStudyCountersOnly(uid, cacheManager, startTime);

        Map<Tags, TagsSpec> fieldMapping = AttributeResolver.fieldTagsToSpec(fieldTags, configuration);
        // The three UID tags are kept in the mapping whatever the caller asked for, because
        // formatStudyFromImages reads the series and instance UIDs to key series and images.
        fieldMapping.computeIfAbsent(Tags.STUDY_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(Tags.STUDY_INSTANCE_UID));
        fieldMapping.computeIfAbsent(Tags.SERIES_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(Tags.SERIES_INSTANCE_UID));
        fieldMapping.computeIfAbsent(Tags.SOP_INSTANCE_UID, k -> AttributeResolver.DEFINED_TAGS.get(Tags.SOP_INSTANCE_UID));
        updateStudyRelatedFields(fieldMapping);

        // The online and cached states are compared before the first page, because the cached page
        // size they yield decides how offsets map onto cached page files.
        StudyMetaCacheManager.StudyState combinedState = cacheManager.compareOnlineAndCachedStates(uid, extra);
        int offset = 0;
        int pageSize = getPageSize(cacheManager.isIgnoreCachedFiles(), combinedState.studyPageSize(), uid);

        LinkedList<LinkedHashMap<String, AttributeElement>> allInstances = new LinkedList<>();
        int iteration = 0;
        boolean paginate;
        // Example with page size 100 and 250 instances: pages at offsets 0 and 100 return 100 each
        // and continue, and offset 200 returns 50 and stops, leaving iteration at 3.
        do {
            if (++ iteration > 1) LOG.debug("Attempting instances list page #{} with offset={} and limit={}", iteration, offset, pageSize);
            // The page index passed is zero-based (iteration - 1) and names the cached page file;
            // enqueueWriter lets the cache manager move downloaded files into place later rather
            // than here.
            LinkedList<LinkedHashMap<String, AttributeElement>> instances = fetchInstances(uid, offset, pageSize, iteration - 1, extra, cacheManager.isIgnoreCachedFiles(), cacheManager::enqueueWriter);
            // A null page ends the loop at once, but iteration has already counted that attempt
            // when it is passed to updateCachedStateAndFiles.
            if (instances == null) break;
            // offset plus the position in the page gives each instance a study-wide index, which
            // is used only in trace logs.
            remapTagNumbersInResponses(instances, uid, offset);
            allInstances.addAll(instances);
            paginate = needAnotherResultsPage(pageSize, instances.size());
            offset += pageSize;
        } while (paginate);
        // The cache is updated only after every page has been read, so all writers enqueued during
        // the loop are known by then.
        cacheManager.updateCachedStateAndFiles(uid, combinedState, iteration, extra);
        Study study = formatStudyFromImages(uid, sortInstances(allInstances, fieldMapping), fieldMapping);
        cacheManager.updateStructureWithCounters(study, combinedState, uid);

        if (LOG.isDebugEnabled()) LOG.debug("findStudy finished for storageId={}, studyUid={}, {} object(s) in study, done in {} ms",
                CommonUtils.getDump(configuration.getId()), uid, allInstances.size(), Duration.between(startTime, Instant.now()).toMillis());
        if (study != null) return Optional.of(study); else return Optional.empty();
    }

    /**
     * Falls back to the configured size when cached files are being ignored or no page size is
     * cached (negative); otherwise it keeps the cached size so that page indexes keep matching the
     * ranges stored in the existing page files.
     */
    int getPageSize(boolean ignoreCachedFiles, int cachedPageSize, String studyUid) {
        if (ignoreCachedFiles || cachedPageSize < 0) return qidoPageSize;
        if (LOG.isDebugEnabled() && cachedPageSize != qidoPageSize) LOG.debug("Storage {}: using a cached page size {} for study '{}', while the configured one is {}",
                CommonUtils.getDump(configuration.getId()), cachedPageSize, studyUid, qidoPageSize);
        return cachedPageSize;
    }

    /**
     * Always returns a present study holding only its UID, plus the two counters when the online
     * query gave a state; counter strings are converted without throwing.
     */
    private Optional<Study> fetchStudyCountersOnly(String uid, StudyMetaCacheManager cacheManager, Instant startTime) {
        StudyMetaCacheManager.StudyState state = cacheManager.fetchOnlineCounters(uid);
        Study study = new Study(uid);
        if (state != null) {
            study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES.getTag(), AttributesUtils.stringToIntegerSilent(state.numSeries()));
            study.setAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES.getTag(), AttributesUtils.stringToIntegerSilent(state.numInstances()));
        }
        if (LOG.isDebugEnabled()) LOG.debug("findStudy (counters only) finished for storageId={}, studyUid={}, done in {} ms",
                CommonUtils.getDump(configuration.getId()), uid, Duration.between(startTime, Instant.now()).toMillis());
        return Optional.of(study);
    }

    private void remapTagNumbersInResponses(List<LinkedHashMap<String, AttributeElement>> responses, String studyUid, int responsesOffset) {
        for (int i = 0; i < responses.size(); i ++) {
            LinkedHashMap<String, AttributeElement> attributes = responses.get(i);
            remapTagNumbers(attributes, studyUid, responsesOffset + i);
        }
    }

    /**
     * When structure counters are disabled, both counter fields are dropped from the mapping, so
     * they are neither resolved from instances nor formatted.
     */
    void updateStudyRelatedFields(Map<Tags, TagsSpec> requestedFields) {
        if (!configuration.areStudyStructureCountersEnabled()) {
            requestedFields.remove(Tags.NUMBER_OF_STUDY_RELATED_SERIES);
            requestedFields.remove(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES);
        }
    }

    /**
     * Fetches one page of instance attributes. With a cache directory and metadata caching
     * enabled, the page goes through a file: the cached page file if present and not ignored,
     * otherwise a fresh download into a temporary file that is parsed in place. Without caching,
     * the response is mapped straight from the request.
     */
    @SuppressWarnings("null")
    LinkedList<LinkedHashMap<String, AttributeElement>> fetchInstances(String uid, int offset, int size, int resultPage, ExtraParameters extra, boolean ignoreAllCached, Consumer<CacheWriter> delayedMoveToTarget) {
        final Instant startTime = Instant.now();
        final Path cacheDir = cache.getCacheDirectory(cache.getSessionSubdir(extra));
        if (cacheDir != null && configuration.isCacheStudyMeta()) {
            CacheWriter cw = new StudyMetaCacheWriter(filesystem, cache, cacheDir, startTime, CommonUtils.getDump(configuration.getId()), uid).withPageIndex(resultPage);
            final Path fileToLoad;
            // A cached file is reused only when the caller does not force a refresh.
            if (!ignoreAllCached && cw.isCached()) fileToLoad = cw.getTargetPath();
            else {
                fileToLoad = cw.createTemporaryFile();
                try (Request request = requestBuilder.buildRequest(uid, "", "", QueryParamsBuilder.getQueryParamsForRequest(configuration, Collections.emptyMap(), Collections.emptyMap(), offset, size))) {
                    cw.downloadIntoTemporaryFile(request, fileToLoad);
                    // The temporary file is not moved here; the consumer receives the writer so
                    // the move can happen once the whole study has been fetched.
                    delayedMoveToTarget.accept(cw);
                }
            }
            // Both the cached branch and the download branch parse from a file, so a page parsed
            // after download is the same content that will later be cached.
            var result = parseCachedMetadata(fileToLoad);
            if (LOG.isDebugEnabled()) LOG.debug("fetchInstances for storageId={} studyUid={} page #{} finished in {} ms", CommonUtils.getDump(configuration.getId()), uid, resultPage, Duration.between(startTime, Instant.now()).toMillis());
            return result;
        } else
            try (Request request = requestBuilder.buildRequest(uid, "", "", QueryParamsBuilder.getQueryParamsForRequest(configuration, Collections.emptyMap(), Collections.emptyMap(), offset, size))) {
                return getJsonMapper().mapSuccessResponse(request, JsonResultMapper.DICOM_ATTRIBUTES_LIST);
            }
    }

    /**
     * Worked cases for a limit of 100: 100 results mean a possibly fuller next page and return
     * true, 37 results mean the last page, and 120 results mean the server ignored the limit,
     * which throws rather than risk skipping or repeating instances.
     */
    static boolean needAnotherResultsPage(int configuredSize, int actualSize) {
        if (configuredSize < 1) return false;
        if (actualSize == configuredSize) return true;
        if (actualSize > configuredSize) {
            LOG.error("The server returned more results, {}, instead of {} requested via \"limit\" parameter. Is the latter supported?",
                    actualSize, configuredSize);
            throw new DicomWebPluginException("The server response contains too many results");
        }
        return false;
    }

    /**
     * Sorts by series number and then instance number; the stream sort is stable, so ties keep
     * their fetched order, and the returned list cannot be modified.
     */
    private List<LinkedHashMap<String, AttributeElement>> sortInstances(
            List<LinkedHashMap<String, AttributeElement>> instances,
            Map<Tags, TagsSpec> fieldMapping) {

        String seriesNumberTag = AttributeResolver.getTagHexString(fieldMapping, Tags.SERIES_NUMBER);
        String instanceNumberTag = AttributeResolver.getTagHexString(fieldMapping, Tags.INSTANCE_NUMBER);
        String sopClassTag = AttributeResolver.getTagHexString(fieldMapping, Tags.SOP_CLASS_UID);

        // In this branch the series number is rewritten inside the instance maps before sorting,
        // so the change outlives the sort.
        if (sCSeriesLowerPriority)
            return instances.stream()
                    .map(k -> moveSecondaryCaptureToEnd(k, seriesNumberTag, sopClassTag))
                    .sorted(
                        Comparator.comparing((LinkedHashMap<String, AttributeElement> image) ->
                            AttributesUtils.getElementValueAsInteger(image, seriesNumberTag))
                        .thenComparing(image -> AttributesUtils.getElementValueAsInteger(image, instanceNumberTag)))
                    .toList();
        else
            return instances.stream()
                    .sorted(
                        Comparator.comparing((LinkedHashMap<String, AttributeElement> image) ->
                            AttributesUtils.getElementValueAsInteger(image, seriesNumberTag))
                        .thenComparing(image -> AttributesUtils.getElementValueAsInteger(image, instanceNumberTag)))
                    .toList();
    }

    /**
     * Mutates and returns the same map; only instances whose SOP class equals the listed UID or
     * starts with it followed by a dot are changed.
     */
    private LinkedHashMap<String, AttributeElement> moveSecondaryCaptureToEnd(
            LinkedHashMap<String, AttributeElement> image, String seriesNumberTag, String sopClassTag) {

        String sopClass = AttributesUtils.getElementValueAsString(image, sopClassTag);
        if (sopClass.equals("1.2.840.10008.5.1.4.1.1.7") || sopClass.startsWith("1.2.840.10008.5.1.4.1.1.7.")) {
            Integer seriesNo = AttributesUtils.getElementValueAsInteger(image, seriesNumberTag);
            // Example: series number 3 becomes "10003", which places it after ordinary series
            // numbers below 10000; because the map is changed in place, this shifted value is also
            // what later series attribute resolution reads.
            String newValue = String.format("%d", seriesNo + 10_000);
            image.put(seriesNumberTag, new AttributeElement(Collections.singletonList(newValue)));
        }
        return image;
    }

    /**
     * Clears the transfer syntax only when the alternate-ID step reported an incomplete VOI LUT
     * and a non-empty value is present, so untouched images keep their own syntax.
     */
    private void patchTransferSyntaxIfNeeded(boolean hasBadVoiLut, Image image, String studyUid, String seriesUid, String imageUid) {
        if (hasBadVoiLut) {
            String ts = (String) image.getAttribute(Tags.TRANSFER_SYNTAX_UID.getTag());
            if (!CommonUtils.isEmpty(ts)) {
                image.setAttribute(Tags.TRANSFER_SYNTAX_UID, "");
                if (LOG.isDebugEnabled()) LOG.debug("Overriding transfer syntax {} due to incomplete VOI LUT for {}/{}/{}",
                        CommonUtils.getDump(ts), studyUid, seriesUid, imageUid);
            }
        }
    }

    /**
     * Builds the study from the sorted instances: study attributes come from the first instance
     * only, and each series takes its attributes from the first instance that names it. An empty
     * list yields null.
     */
    private Study formatStudyFromImages(String uid, List<LinkedHashMap<String, AttributeElement>> dataset, Map<Tags, TagsSpec> fieldMapping) {
        Study study = null;
        AlternateIdSource alternateIdSrc = new AlternateIdSource(
                patchedConfiguration.getValue("alternateIdPrefixToRemove"),
                patchedConfiguration.getValue("alternateIdSuffixToAppend"),
                patchedConfiguration.getValue("alternateIdURITemplate"),
                uid, StandardCharsets.UTF_8.name());

        Map<Tags, TagsSpec> studyMappings = AttributeResolver.getTagsByLevel(Level.STUDY, fieldMapping);
        Map<Tags, TagsSpec> seriesMappings = AttributeResolver.getTagsByLevel(Level.SERIES, fieldMapping);
        Map<Tags, TagsSpec> imageMappings = AttributeResolver.getTagsByLevel(Level.IMAGE, fieldMapping);
        String seriesInstanceHex = AttributeResolver.getTagHexString(seriesMappings, Tags.SERIES_INSTANCE_UID);
        String imageInstanceHex = AttributeResolver.getTagHexString(imageMappings, Tags.SOP_INSTANCE_UID);

        for (Map<String, AttributeElement> attributes : dataset) {
            if (study == null) {
                study = new Study(uid);
                AttributeResolver.resolveValues(study, attributes, studyMappings, configuration);
                // The requested UID overrides whatever study UID the first instance resolved to.
                study.setAttribute(Tags.STUDY_INSTANCE_UID, uid);
            }

            String imageUid = AttributesUtils.getElementValueAsString(attributes, imageInstanceHex);
            Image image = new Image(imageUid);
            AttributeResolver.resolveValues(image, attributes, imageMappings, configuration);
            String seriesUid = AttributesUtils.getElementValueAsString(attributes, seriesInstanceHex);
            // addCustomTags adds the alternate-ID tags to the image and returns the
            // incomplete-VOI-LUT flag that decides the transfer syntax patch.
            patchTransferSyntaxIfNeeded(alternateIdSrc.addCustomTags(attributes, image), image,
                    uid, seriesUid, imageUid);

            // Images with an already-seen series UID join that series, and the duplicate policy in
            // addImageToSeries applies there.
            if (study.hasSeries(seriesUid))
                addImageToSeries(image, study.getSeries(seriesUid), uid);
            else {
                Series series = new Series(seriesUid);
                AttributeResolver.resolveValues(series, attributes, seriesMappings, configuration);
                addImageToSeries(image, series, uid);
                study.addSeries(series);
            }
        }//for images

        alternateIdSrc.logStatistics();

        if (study != null && fieldMapping.containsKey(Tags.MODALITY))
            // if modality is a set, combine modalities to produce a correct value
            {
                TagsSpec definition = fieldMapping.get(Tags.MODALITY);
                // The combination happens only when the modality spec reads its value from its own
                // result tag; otherwise the value resolved from the first instance is kept.
                if (definition.getValueTag() == definition.getResultTag().getTag())
                {
                // get modalities of series
                Set<String> uniqueModalities = new TreeSet<>();
                study.getSeries().forEach(series -> {
                    String mod = series.getAttribute(Tags.MODALITY, String.class);
                    if (!CommonUtils.isEmpty(mod))
                        uniqueModalities.add(mod);
                });
                // The TreeSet sorts and drops repeats, so series modalities CT, MR and CT give
                // "CT, MR"; empty modalities are left out.
                study.setAttribute(Tags.MODALITY, String.join(", ", uniqueModalities));
            }}

        return study;
    }

}
