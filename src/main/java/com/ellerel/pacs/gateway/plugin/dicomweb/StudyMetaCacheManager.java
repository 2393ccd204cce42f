package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.JsonResultMapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.RequestBuilder;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.AttributesUtils;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes decision on whether a cache is totally disabled, allowed for reading or both reading and writing.
 */
public class StudyMetaCacheManager {
    private static final Logger LOG = LoggerFactory.getLogger(StudyMetaCacheManager.class);

    private final Cache cache;
    private final RequestBuilder requestBuilder;
    private final JsonResultMapper jsonMapper;
    private final PluginConfiguration configuration;
    private final FileSystemWrapper filesystem;

    /**
     * Set by compareOnlineAndCachedStates and read by updateCachedStateAndFiles. Those calls must
     * run in that order on the same instance for one study.
     */
    private boolean ignoreCachedFiles = false;
    /**
     * Writers queue up here until updateCachedStateAndFiles moves them to their targets.
     */
    private final List<CacheWriter> cacheWriters = new ArrayList<>();

    public StudyMetaCacheManager(Cache cache, RequestBuilder requestBuilder, JsonResultMapper jsonMapper, PluginConfiguration configuration, FileSystemWrapper filesystem) {
        this.cache = cache;
        this.requestBuilder = requestBuilder;
        this.jsonMapper = jsonMapper;
        this.configuration = configuration;
        this.filesystem = filesystem;
    }

    public JsonResultMapper getJsonMapper() {
        return jsonMapper;
    }

    // region Online and cached series and instance counts (StudyState)

    boolean areCountersRequested(ExtraParameters extra) {
        // A null requestBuilder means no remote server is queried, so counters can never be
        // requested then.
        return requestBuilder != null
                && configuration.areStudyStructureCountersEnabled()
                && extra.hasParameter(ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED);
    }

    StudyState fetchOnlineCounters(String studyUid) {
        if (requestBuilder != null) {
            // A DicomWebPluginException from the request propagates; fetchOnlineStateSafely is the
            // wrapper that swallows it.
            try (Request request = requestBuilder.buildRequest(studyUid, "", "", "")) {
                LinkedList<LinkedHashMap<String, AttributeElement>> rsp = getJsonMapper().mapSuccessResponse(request, JsonResultMapper.DICOM_ATTRIBUTES_LIST);
                if (rsp != null && !rsp.isEmpty()) { // usually 0 or 1 objects in list
                    LinkedHashMap<String, AttributeElement> attributes = rsp.getFirst();
                    String numSeries = AttributesUtils.getElementValueAsString(attributes, Tags.NUMBER_OF_STUDY_RELATED_SERIES.getTagHexString());
                    String numInstances = AttributesUtils.getElementValueAsString(attributes, Tags.NUMBER_OF_STUDY_RELATED_INSTANCES.getTagHexString());
                    LOG.debug("Fetched online counters for study {}: series='{}', instances='{}'", studyUid, numSeries, numInstances);
                    // The -1 page values are placeholders; callers read only the counters from
                    // this state.
                    return new StudyState(numSeries.trim(), numInstances.trim(), -1, -1); // only counters from this path are important, -1 is just a dummy value
                }
            }
        }
        // Null when there is no request builder or the response holds no objects.
        return null;
    }

    /**
     * Fetches some data from two sources and compares it to determine whether cached files can be reused.
     *
     * @param studyUid Some StudyInstanceUID
     * @param extra Provides some preferences deciding if a special session-dependant subdirectory should be used.
     * @return A dump containing the number of series and instances in this study according to a remote server and
     *  the cached files.
     */
    StudyState compareOnlineAndCachedStates(String studyUid, ExtraParameters extra) {
        String onlineNumSeries = null;
        String onlineNumInstances = null;
        // Defaults when no cached state is read: one page and a page size of -1.
        int cachedNumPages = 1;
        int cachedPageSize = -1;

        // With a request builder, the flag stays true unless a fetched online state matches a
        // readable cached state. A failed fetch, disabled caching or a missing state file all lead
        // to the cache being rewritten.
        ignoreCachedFiles = requestBuilder != null; // with a requestBuilder ignore cached files until proven otherwise, without one keep providing them

        // Fetch some key facts about a study:
        if (requestBuilder != null) {
            StudyState onlineState = fetchOnlineStateSafely(studyUid);
            if (onlineState != null) {
                onlineNumSeries = onlineState.numSeries;
                onlineNumInstances = onlineState.numInstances;

                if (configuration.isCacheStudyMeta()) {
                    Path cacheDir = cache.getCacheDirectory(cache.getSessionSubdir(extra));
                    if (cacheDir != null) {
                        // The state file lives at <cacheDir>/<studyUid>/state.study, next to the
                        // page files.
                        StudyState cachedState = loadCachedStateSafely(cacheDir.resolve(studyUid).resolve("state.study"), "Can't verify whether cached study metadata is recent. ");
                        if (cachedState != null) {
                            cachedNumPages = cachedState.numRspPages;
                            cachedPageSize = cachedState.studyPageSize;

                            // Basic sanity check, can't be sure.
                            compareAndLogStates(cachedState, onlineState, studyUid);
                            // Must run after compareAndLogStates. That call assigns the flag
                            // outright, while this one can only set it to true; swapping them
                            // would lose a missing-page result.
                            verifyPresenceOfAllPages(cachedState, studyUid, cacheDir);
                        }
                    }
                }
            }
        }

        return new StudyState(onlineNumSeries, onlineNumInstances, cachedNumPages, cachedPageSize);
    }

    /**
     * Parses the file within try-catch.
     * <p>This way, after confirming a request being successful, we avoid failing because of
     * a corrupted file here. Anyway, the contents only need to be roughly verified
     * and the cache will be re-created if something is wrong with it.</p>
     */
    StudyState loadCachedStateSafely(Path stateFile, String contextForLogs) {
        StudyState result = null;
        if (filesystem.fileExists(stateFile.toFile())) {
            try (InputStream inputStream = Files.newInputStream(stateFile)) {
                // Only IOException and DicomWebPluginException are turned into a null result.
                // Other runtime exceptions propagate.
                result = getJsonMapper().parseStream(inputStream, new TypeReference<StudyState>() {});
            } catch (IOException | DicomWebPluginException e) {
                LOG.warn("Failed to parse a state file '{}'", stateFile, e);
                result = null;
            }
            if (result == null) {
                LOG.debug("{}Unusable file '{}'", contextForLogs, stateFile);
            }
        } else {
            LOG.debug("{}Missing file '{}'", contextForLogs, stateFile);
        }
        return result;
    }

    /**
     * A special wrapper for {@link #fetchOnlineCounters(String)}
     */
    StudyState fetchOnlineStateSafely(String studyUid) {
        StudyState result = null;
        try {
            result = fetchOnlineCounters(studyUid);
        } catch (DicomWebPluginException e) {
            // There might be something wrong like an expired auth token.
            LOG.warn("Failed to fetch online counters for study '{}'", studyUid, e);
        }
        return result;
    }

    /**
     * Passes down some context-specific counters from a remote server to study structure.
     * @param combinedState Data gathered from a remote server and Cache both.
     */
    void updateStructureWithCounters(Study study, StudyState combinedState, String uidForLogs) {
        if (study != null && configuration.areStudyStructureCountersEnabled()) {
            if (combinedState.numSeries != null) {
                updateCounter(study, Tags.NUMBER_OF_STUDY_RELATED_SERIES, combinedState.numSeries, uidForLogs);
            }
            if (combinedState.numInstances != null) {
                updateCounter(study, Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, combinedState.numInstances, uidForLogs);
            }
        }
    }

    private void updateCounter(Study study, Tags tag, String freshValue, String uidForLogs) {
        Object currentValue = study.getAttribute(tag);
        // A counter is replaced only when it is absent or Integer 0. Any other existing value is
        // kept.
        if (currentValue == null || (currentValue instanceof Integer intObj && intObj.equals(0))) {
            Integer freshInt = AttributesUtils.stringToIntegerSilent(freshValue);
            study.setAttribute(tag, freshInt);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Replaced {}={} in structure for study {} with {} ('{}')", tag.getTagHexString(), currentValue, uidForLogs, freshInt, freshValue);
            }
        }
    }

    private void compareAndLogStates(StudyState cachedState, StudyState onlineState, String studyUid) {
        // Missing cached counters or any string mismatch with the online values invalidates the
        // cache. The comparison is exact, so online values are trimmed when fetched.
        ignoreCachedFiles = cachedState.numSeries == null || cachedState.numInstances == null
                || !cachedState.numSeries.equals(onlineState.numSeries) || !cachedState.numInstances.equals(onlineState.numInstances);
        if (LOG.isDebugEnabled() && ignoreCachedFiles) {
            LOG.debug("Storage {}: assuming out of date cached metadata for study '{}': cached numSeries={}, numInstances={}; online numSeries={}, numInstances={}",
                    CommonUtils.getDump(configuration.getId()),
                    studyUid,
                    CommonUtils.getDump(cachedState.numSeries),
                    CommonUtils.getDump(cachedState.numInstances),
                    CommonUtils.getDump(onlineState.numSeries),
                    CommonUtils.getDump(onlineState.numInstances));
        }
    }

    /**
     * Verifies whether all multi-paged cache files are on place.
     * @param cachedState A combination of cached values.
     */
    void verifyPresenceOfAllPages(StudyState cachedState, String studyUid, Path cacheDir) {
        // A single-page cache is not checked for its page file.
        if (cachedState.numRspPages > 1) {
            Path studyDir = cacheDir.resolve(studyUid);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Storage {}: about to check presence of {} file(s) page*.study in '{}'", CommonUtils.getDump(configuration.getId()), cachedState.numRspPages, studyDir);
            }
            // Pages are numbered from 0, e.g. numRspPages = 3 expects page0, page1 and page2.
            for (int i = 0; i < cachedState.numRspPages; i++) { // Verify all cached files are here. Usually there is only one file to verify.
                Path pageFile = studyDir.resolve("page" + i + ".study");
                if (!filesystem.fileExists(pageFile.toFile())) {
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("Storage {}: invalidating cached metadata because of missing file '{}'", CommonUtils.getDump(configuration.getId()), pageFile);
                    }
                    ignoreCachedFiles = true;
                    break;
                }
            }
        }
        if (LOG.isDebugEnabled() && !ignoreCachedFiles) {
            LOG.debug("Storage {}: cached metadata is unchanged for study '{}'", CommonUtils.getDump(configuration.getId()), studyUid);
        }
    }

    boolean isIgnoreCachedFiles() {
        return ignoreCachedFiles;
    }

    // endregion

    // region Write cached files or delete orphaned ones

    void enqueueWriter(CacheWriter writer) {
        cacheWriters.add(writer);
    }

    void updateCachedStateAndFiles(String studyUid, StudyState combinedState, int numRspPages, ExtraParameters extra) {
        // With caching disabled, queued writers are not moved either.
        if (!configuration.isCacheStudyMeta()) {
            return;
        }
        Path cacheDir = cache.getCacheDirectory(cache.getSessionSubdir(extra));
        if (cacheDir != null) {
            // The state file and orphan cleanup are rewritten only when the cache was judged
            // stale. Queued writers are moved whenever a cache directory exists.
            if (ignoreCachedFiles) {
                String storageId = configuration.getId();

                // Records the page size from the current configuration, so the next comparison
                // sees the size these pages were written with.
                StudyState newestState = new StudyState(combinedState.numSeries, combinedState.numInstances, numRspPages, configuration.getStudyMetaUrlPageSize());

                Path studyDir = cacheDir.resolve(studyUid);
                Path stateFile = studyDir.resolve("state.study");

                try {
                    filesystem.createDirectories(studyDir);
                    try (FileOutputStream fos = new FileOutputStream(stateFile.toFile())) {
                        getJsonMapper().writeStream(fos, newestState);
                    }
                } catch (IOException e) {
                    // The failure is only logged, and orphan cleanup still runs.
                    LOG.error("Storage {}: failed to update the state file '{}'", CommonUtils.getDump(storageId), stateFile, e);
                }

                deleteOrphanedPageFiles(studyDir, numRspPages, combinedState, storageId);
            }
            cacheWriters.forEach(CacheWriter::moveToTarget);
        }
    }

    private void deleteOrphanedPageFiles(Path studyDir, int numRspPages, StudyState combinedState, String storageId) {
        // Deletes pages from the new count up to the previously cached count, e.g. 5 cached pages
        // and 2 new ones delete page2 through page4. combinedState.numRspPages defaults to 1 when
        // nothing was cached.
        for (int i = numRspPages; i < combinedState.numRspPages; i++) {
            Path pageFile = studyDir.resolve("page" + i + ".study");
            if (filesystem.fileExists(pageFile.toFile())) {
                try {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Storage {}: deleting an orphaned file '{}'", CommonUtils.getDump(storageId), pageFile);
                    }
                    filesystem.delete(pageFile);
                } catch (IOException e) {
                    LOG.error("Storage {}: failed to delete an orphaned file '{}'", CommonUtils.getDump(storageId), pageFile, e);
                }
            }
        }
    }

    /**
     * Counters are kept as the strings received online. Page values are -1 when unknown.
     */
    public record StudyState(String numSeries, String numInstances, int numRspPages, int studyPageSize) {
    }

    // endregion
}
