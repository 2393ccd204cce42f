/*
 * Writes a JSON metadata resource for one DICOM instance into the cache, built from its tag map
 * plus viewport labels and extra attributes taken from settings. Before the resource is built,
 * person-name tags in the caller's map are rewritten in place from their original-value tags,
 * using the configured name format. Their old value lists are saved and put back in a finally
 * block, so the map looks unchanged after the call. The actual file write is delegated to a
 * StorageWriter. The default writer creates directories and a temp file, optionally reports a
 * detail event, writes the JSON and then renames the file into the cache.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.GlobalSettingsService;
import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.exception.MissingDicomTagException;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;
import com.ellerel.meddream.model.resource.instance.InstanceMetaDataResource;
import com.ellerel.meddream.model.resource.instance.ViewPortLabels;
import com.ellerel.meddream.preparation.db.model.DetailsData;
import com.ellerel.meddream.preparation.db.service.CacheDbEventService;
import com.ellerel.meddream.util.AttributeFormat;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@DependsOn("systemPropertiesConfiguration")
public class InstanceMetadataStorage extends BaseFileStorage<Map<String, DicomTag>, InstanceId> {

    /**
     * One mapper shared by every write; Jackson's ObjectMapper may be shared across threads once
     * configured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final SystemSettingsService systemSettingsService;
    private final GlobalSettingsService globalSettingsService;

    /**
     * May be null; then DefaultStorageWriter skips the detail event and only writes the file.
     */
    private final CacheDbEventService cacheDbEventService;

    public InstanceMetadataStorage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage,
                                   @Nullable DicomFileModificationTracker dicomFileModificationTracker, SystemSettingsService systemSettingsService,
                                   GlobalSettingsService globalSettingsService,
                                   @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor,
                                   @Nullable CacheDbEventService cacheDbEventService) {
        super(cacheProperties, cacheStorage, dicomFileModificationTracker, System.getProperty("APPLICATION-STARTUP-TIME"),
                replicateFileExecutor);
        this.systemSettingsService = systemSettingsService;
        this.globalSettingsService = globalSettingsService;
        this.cacheDbEventService = cacheDbEventService;
    }

    /**
     * Each code comes from updateTagValue over the same map, so each lookup finds the tag whose
     * values were replaced.
     */
    private static void restoreTagValue(Map<String, DicomTag> dicomTagMap, Map<String, List<?>> modifiedTagValues) {
        modifiedTagValues.forEach((code, values) -> dicomTagMap.get(code).setValues(values));
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.META);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return isCached(cacheFile, true);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        return super.isCached(cacheFile, CachedFileSuffix.META)
                && (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
    }

    @Override
    public void storeToCache(Map<String, DicomTag> dicomTagMap, InstanceId instanceId, String sessionId) throws Exception {
        // Uses a DefaultStorageWriter bound to this map and instance id.
        storeToCache(dicomTagMap, instanceId, sessionId, getDefaultStoreCallback(dicomTagMap, instanceId));
    }

    private StorageWriter getDefaultStoreCallback(Map<String, DicomTag> dicomTagMap, InstanceId instanceId) {
        return new DefaultStorageWriter(instanceId, dicomTagMap);
    }

    @Override
    public void storeToCache(Map<String, DicomTag> map, InstanceId instanceId, String sessionId,
                             StorageWriter storageWriter) throws Exception {

        // makeCacheFile takes the instance uid through the base getInstanceUid rather than reading
        // it straight off the id.
        CacheFile cacheFile = makeCacheFile(sessionId, instanceId);
        // Must run before getInstanceMetaDataResource so the resource sees the formatted person
        // names.
        Map<String, List<?>> modifiedTagValues = updateTagValue(map);
        File cacheDir = getCacheDir(cacheFile);
        // The writer receives the final META path inside the cache directory; any temp-file
        // handling is up to the writer.
        File file = new File(getPath(CachedFileSuffix.META.getString(), cacheDir));
        // The finally block restores the tag values even when building the resource or writing
        // fails.
        try {
            storageWriter.write(file,
                    getInstanceMetaDataResource(map, instanceId.getFakeFrameId()));
        } finally {
            restoreTagValue(map, modifiedTagValues);
        }
    }

    public CacheFile makeCacheFile(String sessionId, InstanceId instanceId) {
        return new CacheFile(sessionId, instanceId.getStudyUid(), instanceId.getSeriesUid(),
                getInstanceUid(instanceId), instanceId.getStorageId());
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.META;
    }

    /**
     * Combines the tag map and frame id with the right and left viewport label settings and the
     * configured additional metadata tags; it throws MissingDicomTagException as declared.
     */
    InstanceMetaDataResource getInstanceMetaDataResource(Map<String, DicomTag> dicomTagMap, Integer localFrameId) throws MissingDicomTagException {
        return new InstanceMetaDataResource.Builder()
                .buildFromJdtMap(dicomTagMap, localFrameId)
                .withViewPortLabels(
                        new ViewPortLabels.Builder()
                                .withRight(globalSettingsService.getCommonGlobalSettingsResource().viewer
                                        .viewportsLabel.right, dicomTagMap)
                                .withLeft(globalSettingsService.getCommonGlobalSettingsResource().viewer
                                        .viewportsLabel.left, dicomTagMap)
                                .build())
                .withAttributes(cachePreparationProperties.getAdditionalMetadataTags(), dicomTagMap)
                .build();
    }

    /**
     * For each tag with VR code 14 whose code is not an original-value code, this saves the
     * current values. It then reads the string of the matching original tag and, if that string is
     * not empty, replaces the values with a single person name formatted by the loaded
     * configuration. It returns code → saved values.
     */
    private Map<String, List<?>> updateTagValue(Map<String, DicomTag> dicomTags) {
        Map<String, List<?>> modifiedTagValues = new HashMap<>();
        SystemFileSettingsResource.PersonNameConfiguration config = systemSettingsService.loadFileSettings().personNameConfiguration;
        // makeOrigTagCode with an empty code yields the suffix that original-value codes end with;
        // tags ending with it are skipped, so only primary tags are rewritten.
        String origCode = TagUtils.makeOrigTagCode("");
        dicomTags.forEach((code, tag) -> {
            // 14 is the VR code of person name tags
            if (!code.endsWith(origCode) && tag.getVr() == 14) {
                modifiedTagValues.put(code, tag.getValues());
                String value = TagUtils.getString(TagUtils.getOrigDicomTag(dicomTags, code));
                // When the original value is empty the tag keeps its values; its entry is still
                // saved and later written back unchanged.
                if (!value.isEmpty()) {
                    tag.setValues(Collections.singletonList(AttributeFormat.formatPN(value, config)));
                }
            }
        });
        return modifiedTagValues;
    }

    /**
     * Non-static, so it can reach the outer storage's createTempFile, getDestFile,
     * renameTempFileAndStoreInCache and cacheDbEventService.
     */
    public class DefaultStorageWriter implements StorageWriter {

        final InstanceId instanceId;
        final Map<String, DicomTag> map;

        public DefaultStorageWriter(InstanceId instanceId, Map<String, DicomTag> map) {
            this.instanceId = instanceId;
            this.map = map;
        }

        @Override
        public void write(File file, Object content) throws IOException {
            try {
                // Parent directories are created first because the temp file and the JSON are both
                // written under them.
                Files.createDirectories(file.getParentFile().toPath());
                createTempFile(file);

                // The event is sent before the JSON is written. It carries the destination path,
                // the standard DICOM SOP Class UID, Modality, Transfer Syntax UID, Number of
                // Frames and Rows tags, and the storage id.
                if (cacheDbEventService != null) {
                    cacheDbEventService.onInsertDetailEvent(new DetailsData(instanceId.getStudyUid(),
                            getDestFile(file).getAbsolutePath(),
                            instanceId.getSeriesUid(),
                            instanceId.getInstanceUid(),
                            TagUtils.getString(map.get("00080016")),
                            TagUtils.getString(map.get("00080060")),
                            TagUtils.getString(map.get("00020010")),
                            TagUtils.getInteger(map.get("00280008")),
                            TagUtils.getInteger(map.get("00280010")),
                            null,
                            instanceId.getStorageId()
                    ));
                }

                // Writes the JSON to the given path, then renames it; on any failure the path is
                // deleted and the exception rethrown.
                OBJECT_MAPPER.writeValue(file, content);
                renameTempFileAndStoreInCache(file);
            } catch (Exception ex) {
                PathUtils.deletePath(file.toPath());
                throw ex;
            }
        }
    }
}
