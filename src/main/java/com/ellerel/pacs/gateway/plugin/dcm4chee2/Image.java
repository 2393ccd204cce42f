/*
 * Resolves DICOM instance files on disk and opens them for reading. getPath checks the UIDs first.
 * When C-MOVE is configured and the study has a positive update time for the session, it takes the
 * path from CMove. Otherwise it reads a five-minute path cache and, on a miss, loads the paths of
 * every instance in the study from the PACS database and looks again. getImagePath adds an
 * existence check, and getImageInputStream retries opening the file with delays between attempts.
 * The path cache is shared across threads and accessed under its own lock.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.qr.CMove;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.ThreadUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Image<b/> class can give image information from PACS.
 */
public class Image extends BaseAPI implements ImageAPI {
    private static final Logger LOG = LoggerFactory.getLogger(Image.class);

    /**
     * Keys are built by makePathKey and values are local file path strings. Entries expire five
     * minutes after being written, after which a request reloads the whole study.
     */
    private final Cache<String, String> instancePaths;
    private CMove cMove = null;

    public Image(PluginConfiguration pluginConfiguration) {
        super(pluginConfiguration);
        this.instancePaths = Caffeine.newBuilder()
                .expireAfterWrite(5, TimeUnit.MINUTES)
                .build();
    }

    /**
     * Synchronized so that concurrent callers create a single CMove, which shares the C-MOVE cache
     * built in the base constructor.
     */
    private synchronized CMove getCMove(){
        if(cMove == null){
            cMove = new CMove(pluginConfiguration, cache);
        }
        return cMove;
    }

    @Override
    protected Context createContext() {
        return new Context(pluginConfiguration);
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        Path expectedFile = getPath(studyUid, seriesUid, imageUid, extraParameters);

        // Makes up to 10 attempts, sleeping the configured retry delay after each failure,
        // including the last one. If the sleep reports false, the loop stops early and the method
        // throws.
        for (int i = 0; i < 10; i++) {
            InputStream stream = getInputStream(expectedFile);
            if (stream != null) {
                return stream;
            }
            if (!ThreadUtils.sleep(pluginConfiguration.getRetryDelay())) {
                break;
            }
        }

        LOG.error("Failed to open stream for storage:{}, study:{}, series:{}, instance:{}, extraParams:{}, path:{}",
                pluginConfiguration.getId(), studyUid, seriesUid, imageUid, DataUtil.extraParamsToReadableMap(extraParameters), expectedFile);
        throw new Dcm4chee2PluginException("Failed to read SOP instance file content");
    }

    /**
     * Any failure to open, such as a missing file, is logged at trace level and turned into null
     * so the caller can retry. The caller owns any returned stream and must close it.
     */
    private InputStream getInputStream(Path expectedFile) {
        try {
            return new FileInputStream(expectedFile.toFile());
        } catch (Exception e) {
            LOG.trace("Failed to open stream for file: {}", expectedFile, e);
            return null;
        }
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        Path path = getPath(studyUid, seriesUid, imageUid, extraParameters);

        // Unlike getImageInputStream, this checks for the file once, with no retry.
        if (!Files.exists(path)) {
            LOG.error("SOP instance file not found. storage:{}, study:{}, series:{}, instance:{}, extraParams:{}, path:{}",
                    getConfig().getId(), studyUid, seriesUid, imageUid, DataUtil.extraParamsToReadableMap(extraParameters), path);
            throw new Dcm4chee2PluginException("SOP instance file not found");
        }
        return path;
    }

    public Path getPath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        if (DataUtil.isBadUid(studyUid) || DataUtil.isBadUid(seriesUid) || DataUtil.isBadUid(imageUid)) {
            LOG.error("Invalid UID for storage:{}, study:{}, series:{}, instance:{}",
                    pluginConfiguration.getId(), studyUid, seriesUid, imageUid);
            throw new Dcm4chee2PluginException("Invalid UID");
        }

        String key = makePathKey(studyUid, seriesUid, imageUid);
        // When the study has a positive update time for this session, the CMove path is used and
        // overwrites any cached path for the key.
        if(cMoveConfigured) {
            String sessionId = getSessionId(pluginConfiguration,extraParameters);
            long updateTime = patientChanges.getUpdateTime(studyUid, sessionId);
            if (updateTime > 0) {
                Path filePath = getCMove().getPath(studyUid, seriesUid, imageUid, sessionId, updateTime);
                synchronized (instancePaths) {
                    instancePaths.put(key, filePath.toString());
                }
                return filePath;
            }
        }

        String path;
        // The lookup, the study reload and the second lookup all run under one lock. Threads that
        // miss at the same time load the study one after another, and a later thread finds the
        // paths an earlier one stored.
        synchronized (instancePaths) {
            path = instancePaths.getIfPresent(key);
            if (DataUtil.isEmpty(path)) {
                cacheFilesPaths(studyUid);

                path = instancePaths.getIfPresent(key);
                if (DataUtil.isEmpty(path)) {
                    LOG.error("SOP instance not found. storage:{}, study:{}, series:{}, instance:{}, extraParams:{}, path:{}",
                            getConfig().getId(), studyUid, seriesUid, imageUid, DataUtil.extraParamsToReadableMap(extraParameters), path);
                    throw new Dcm4chee2PluginException("SOP instance not found");
                }
            }
        }
        Path filePath = Paths.get(path);
        LOG.debug("Founded SOP Instance storage:{}, study:{}, series:{}, instance:{}, path:{}",
                pluginConfiguration.getId(), studyUid, seriesUid, imageUid, filePath);
        return filePath;
    }

    /**
     * Loads every instance row of the study and caches a path for each key that has none yet, so
     * the first row returned for a key supplies its path. Row columns are read by position: 0 is
     * the series UID, 1 the instance UID, 2 and 3 the parts passed to buildPathString with the
     * default storage path, 4 the file MD5 and 5 the instance key. The built path is mapped to a
     * local path and URL-decoded as UTF-8 before it is stored.
     */
    private void cacheFilesPaths(String studyUid) {
        Map<String, InstanceDuplicates> duplicates = new LinkedHashMap<>();

        getPacsDao().findInstances(studyUid)
                .forEach(instance -> {
                    String seriesUid = instance.get(0, String.class);
                    String imageUid = instance.get(1, String.class);
                    String key = makePathKey(studyUid, seriesUid, imageUid);

                    String md5 = instance.get(4, String.class);
                    Long instancePk = instance.get(5, Long.class);

                    InstanceDuplicates instanceDuplicates = null;
                    // Duplicate tracking runs only when warn logging is on, since its only output
                    // is warnings.
                    if (LOG.isWarnEnabled()) {
                        instanceDuplicates = duplicates.computeIfAbsent(key, k -> new InstanceDuplicates(seriesUid, imageUid, md5, instancePk));
                        instanceDuplicates.addMd5(instancePk, md5);
                    }

                    if (DataUtil.isEmpty(instancePaths.getIfPresent(key))) {
                        String pathString = DataUtil.buildPathString(
                                instance.get(2, String.class),
                                instance.get(3, String.class),
                                getConfig().getDefaultStoragePath()
                        );
                        instancePaths.put(key, DataUtil.decodeURL(getContext().getStorageMapper().toLocal(pathString), "UTF-8"));
                    } else {
                        // A repeated key with a different instance key counts as another instance
                        // record; InstanceDuplicates decides what is counted.
                        if (instanceDuplicates != null) {
                            instanceDuplicates.increaseInstanceCount(instancePk);
                        }
                    }
                });

        // For example, the rows (pk 7, md5 a), (pk 7, md5 b) and (pk 9, md5 c) for one key give an
        // instance count of 2 and an MD5 set {a, b}, so both warnings are logged.
        duplicates.values().forEach(item -> {
            if (item.getInstanceCount() > 1) {
                LOG.warn("Found instances with same 'sop_iuid'. Count: {}, storageId: {}, studyUid: {}, seriesUid: {}, imageUid: {}",
                        item.getInstanceCount(),
                        getConfig().getId(),
                        studyUid,
                        item.getSeriesUid(),
                        item.getInstanceUid());
            }
            if (item.getFilesMd5().size() > 1) {
                LOG.warn("Duplicate files have different MD5: storage: {}, studyUID: {}, seriesUID: {}, instanceUID: {}",
                        getConfig().getId(), studyUid, item.getSeriesUid(), item.getInstanceUid());
            }
        });
    }

    /**
     * Joins the three UIDs with underscores; for example, 1.2, 3.4 and 5.6 become 1.2_3.4_5.6.
     */
    private static String makePathKey(String studyUid, String seriesUid, String instanceUid) {
        return studyUid + "_" + seriesUid + "_" + instanceUid;
    }
}
