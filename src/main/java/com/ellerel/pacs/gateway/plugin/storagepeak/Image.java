/*
 * Resolves the SOP instances of one storage to files. It queries the database for the stored
 * location and maps it through the configured path mappings. When C-MOVE is enabled and the
 * location is empty or marked archived or changed, it starts a retrieval into the cache and waits
 * for the file instead. Resolved paths are cached for five minutes per study, series, instance and
 * session. getImageAttributes reports a modification time taken from a recorded active change,
 * from the file itself, or from the current time when the file is missing or changed, and records
 * that time in StudyChanges.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.storagepeak.builder.QueryBuilder;
import com.ellerel.pacs.gateway.plugin.storagepeak.builder.ResultBuilder;
import com.ellerel.pacs.gateway.plugin.storagepeak.changes.DbStudyChanges;
import com.ellerel.pacs.gateway.plugin.storagepeak.db.DBConnect;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.PathUtils;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.PluginBasicFileAttributes;

import jakarta.persistence.Tuple;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.internal.util.StringHelper;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image extends BaseAPI implements ImageAPI {
    private static final Logger LOG = LoggerFactory.getLogger(Image.class);
    /**
     * Keyed by makePathKey, with each entry expiring five minutes after it is written. All reads
     * and writes lock on this object, so the check-then-act steps in getPath and cleanCashedPaths
     * do not interleave.
     */
    private final Cache<String, String> instancePaths;
    /**
     * Insertion-ordered mappings parsed from the mapped storage location and passed to
     * ResultBuilder when it builds a location path.
     */
    private final Map<String, String> mappedPaths = new LinkedHashMap<>();

    public Image(PluginConfiguration cfg) {
        super(cfg);
        this.instancePaths = Caffeine.newBuilder().expireAfterWrite(5,  TimeUnit.MINUTES).build();
        setMappedStorageLocation(cfg.getMappedStorageLocation());
    }

    @Override
    public InputStream getImageInputStream(String studyUidId, String seriesUid, String instanceUid, ExtraParameters extraParameters) {
        // getPath can return null. Files.newInputStream then throws NullPointerException, so a
        // null path and an unreadable file both end in StoragePeakPluginException with the cause
        // attached.
        Path filePath = getPath(studyUidId, seriesUid, instanceUid, extraParameters);
        try {
            return Files.newInputStream(filePath);
        } catch (Exception e) {
            LOG.error("Failed to open stream for storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUidId, seriesUid, instanceUid, filePath);
            throw new StoragePeakPluginException("Failed to access file", e);
        }
    }

    @Override
    public Path getImagePath(String studyUidId, String seriesUid, String instanceUid, ExtraParameters extraParameters) {
        Path filePath = getPath(studyUidId, seriesUid, instanceUid, extraParameters);
        // Rejects both an unresolved path and a path whose file no longer exists.
        if (filePath == null || !filePath.toFile().exists()){
            LOG.error("File not found for storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUidId, seriesUid, instanceUid, filePath);
            throw new StoragePeakPluginException("File not found");
        }
        return filePath;
    }

    @Override
    public BasicFileAttributes getImageAttributes(String studyUidId, String seriesUid, String instanceUid, ExtraParameters extraParameters) throws IOException {
        checkUids(studyUidId, seriesUid, instanceUid);
        String sessionId = getSessionId(cfg, extraParameters);

        // A recorded active change for this study and session returns its stored time at once,
        // with no database query or disk access.
        Long result = studyChanges.getActiveChange(studyUidId, sessionId);
        if(result != null) {
            LOG.trace("Check attribute, that has changes or no file for:storage:{}, study:{}, series:{}, instance:{}, time result:{}",
                    cfg.getId(), studyUidId, seriesUid, instanceUid, result);
            return new PluginBasicFileAttributes(FileTime.fromMillis(result));
        }

        String key = makePathKey(studyUidId, seriesUid, instanceUid, sessionId);

        // Filled by getLocations with the study, series and instance change information read from
        // the database row.
        DbStudyChanges changes = new DbStudyChanges();
        String path = getLocations(studyUidId, seriesUid, instanceUid, changes);

        if(!StringHelper.isEmpty(path)) {
            Path filePath = Paths.get(path);
            // When C-MOVE is on and the database marks the data archived or changed, the database
            // path is not used, and the retrieved copy in the cache is looked up instead.
            if(cMove.isEnabled() && changes.isArchivedOrChanged()) {
                filePath = cMove.getExistingFilePath(cMove.getPossibleFilesPaths(studyUidId, seriesUid, instanceUid, sessionId));
                // With no retrieved copy, or with a change that differs from what was saved for
                // this session, the code marks the study as actively changed, drops the cached
                // path so the next getPath resolves again, and reports the current time.
                if (filePath == null || studyChanges.studyChangesDifferentInstance(studyUidId, sessionId, changes)) {
                    LOG.trace("Check attribute, that has changes or no file for:storage:{}, study:{}, series:{}, instance:{}",
                            cfg.getId(), studyUidId, seriesUid, instanceUid);
                    studyChanges.setActiveChange(studyUidId, sessionId);
                    cleanCashedPaths(key);
                    return new PluginBasicFileAttributes(FileTime.fromMillis(System.currentTimeMillis()));
                }
            }
            if (filePath.toFile().exists()){
                LOG.trace("Check attribute, that has file and no changes for:storage:{}, study:{}, series:{}, instance:{}",
                        cfg.getId(), studyUidId, seriesUid, instanceUid);
                BasicFileAttributes attributes = Files.readAttributes(filePath, BasicFileAttributes.class);
                // Records the file's modification time as the study's active change, so later
                // calls for this study and session return it early at the check above.
                studyChanges.setActiveChange(studyUidId, sessionId, attributes.lastModifiedTime().toMillis());
                return attributes;
            }
        }
        // Reached when the database gives no path or the file is missing; handled like a change,
        // with the current time reported.
        LOG.trace("Check attribute, that has no file for:storage:{}, study:{}, series:{}, instance:{}",
                cfg.getId(), studyUidId, seriesUid, instanceUid);
        studyChanges.setActiveChange(studyUidId, sessionId);
        cleanCashedPaths(key);
        return new PluginBasicFileAttributes(FileTime.fromMillis(System.currentTimeMillis()));
    }

    /**
     * Invalidates the key only if it is present, under the same lock getPath uses.
     */
    private void cleanCashedPaths(String key){
        synchronized (instancePaths) {
            if(instancePaths.getIfPresent(key) != null) {
                instancePaths.invalidate(key);
            }
        }
    }

    /**
     * Any one bad UID among the three throws, after logging all three values.
     */
    private void checkUids(String studyUidId, String seriesUid, String instanceUid) {
        if(CommonUtil.isBadUid(studyUidId) || CommonUtil.isBadUid(seriesUid) || CommonUtil.isBadUid(instanceUid)) {
            LOG.error("Invalid UID for storage:{}, study:{}, series:{}, instance:{}", cfg.getId(), studyUidId, seriesUid, instanceUid);
            throw new StoragePeakPluginException("Invalid UID");
        }
    }

    /**
     * A cache hit is used only if its file still exists; otherwise findPath resolves the path
     * again. Only non-null results are cached, so an unresolved instance is queried again on every
     * call.
     */
    public Path getPath(String studyUidId, String seriesUid, String instanceUid, ExtraParameters extraParameters){
        checkUids(studyUidId, seriesUid, instanceUid);

        String sessionId = getSessionId(cfg, extraParameters);
        String key = makePathKey(studyUidId, seriesUid, instanceUid, sessionId);
        synchronized (instancePaths) {
            String path = instancePaths.getIfPresent(key);
            // A stale entry pointing to a deleted file is skipped rather than removed, and the put
            // below overwrites it.
            if(!StringHelper.isEmpty(path) && PathUtils.pathExist(Paths.get(path))) {
                LOG.debug("Founded SOP Instance from cache storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUidId, seriesUid, instanceUid, path);
                return Paths.get(path);
            }
        }
        Path path = findPath(sessionId, studyUidId, seriesUid, instanceUid);
        if(path != null) {
            synchronized (instancePaths) {
                try {
                    instancePaths.put(key, path.toString());
                } catch (Exception e) {
                    LOG.error("Failed to decode path storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUidId, seriesUid, instanceUid, path, e);
                }
            }
        }
        LOG.debug("Founded SOP Instance storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUidId, seriesUid, instanceUid, path);
        return path;
    }

    /**
     * Example: C-MOVE is on, the database path is empty, no move is in progress and no cached file
     * exists, so moveStudyData is called and waitPath blocks on the candidate files. With C-MOVE
     * off, the database path is returned as is, or null if there is none.
     */
    private Path findPath(String sessionId, String studyUidId, String seriesUid, String instanceUid) {
        DbStudyChanges changes = new DbStudyChanges();
        String path = getLocations(studyUidId, seriesUid, instanceUid, changes);
        if(cMove.isEnabled() && (StringHelper.isEmpty(path) || changes.isArchivedOrChanged())) {
            List<Path> files = cMove.getPossibleFilesPaths(studyUidId, seriesUid, instanceUid, sessionId);
            // Both flags are read before deciding whether to move, and the move is started only
            // when no transfer for this study and series is already running in the session.
            boolean noProgress = !cMove.moveInProgress(studyUidId, seriesUid, sessionId);
            boolean hasChanged = studyChanges.studyChangesDifferentInstance(studyUidId, sessionId, changes);
            if(noProgress && (cMove.getExistingFilePath(files) == null || hasChanged)) {
                // A changed study first saves the new change state and removes the cached study
                // files, so the wait below picks up the newly retrieved file rather than an old
                // copy.
                if(hasChanged){
                    studyChanges.saveSeriesStudyInstanceChanges(studyUidId, sessionId, changes);
                    cMove.removeCacheStudyFiles(sessionId, studyUidId, seriesUid);
                }
                cMove.moveStudyData(studyUidId, seriesUid, sessionId);
            }
            // Waits even when no move was started here, for example while another call's transfer
            // is running or when the file is already cached.
            return cMove.waitPath(files);
        }
        else if(path != null) {
            return Paths.get(path);
        }
        return null;
    }

    /**
     * Reads at most one row through a forward-only scroll and fills the change state in this
     * order: study, then series, then instance. Returns null when no row matches. Any exception,
     * including one from ResultBuilder, is rethrown as StoragePeakPluginException.
     */
    private String getLocations(String studyUidId, String seriesUid, String instanceUid, DbStudyChanges changes) {
        try(Session session = DBConnect.getSessionFactory(cfg).openSession()) {
            QueryBuilder queryBuilder = new QueryBuilder(cfg);
            ResultBuilder resultBuilder = new ResultBuilder(cfg);
            String sql = queryBuilder.buildInstancesLocationPathQuery(studyUidId, seriesUid, instanceUid);
            Map<Tags, Integer> index = queryBuilder.getFieldIndex();
            Query<Tuple> query = session.createQuery(sql, Tuple.class);
            queryBuilder.setParameters(query);
            boolean enabled = cMove.isEnabled();
            try (ScrollableResults<Tuple> results = query.setMaxResults(1).scroll(ScrollMode.FORWARD_ONLY)) {
                if(results.next()) {
                    Tuple data = results.get();
                    resultBuilder.setStudyDbChange(enabled, data, index, changes);
                    resultBuilder.setSeriesDbChange(enabled, data, index, changes);
                    // The instance check needs the UID of the first recorded change, so it runs
                    // only when the study or series step added a change.
                    if(!changes.getChanges().isEmpty()) {
                        resultBuilder.setInstanceDbChange(enabled, data, index, changes.getChanges().iterator().next().getUid(), changes);
                    }
                    return resultBuilder.getInstanceLocationPath(studyUidId, seriesUid, instanceUid, data, index, mappedPaths);
                }
            }
        }catch (Exception e) {
            LOG.error("Failed to find SOP instances for storage:{}, study:{}, series:{}, instance:{}", cfg.getId(), studyUidId, seriesUid, instanceUid);
            throw new StoragePeakPluginException("Failed to find SOP instances", e);
        }
        return null;
    }

    /**
     * Example: study 1.2, series 3.4, instance 5.6 and an empty session give the key 1.2_3.4_5.6_,
     * which is shared by every call without a session.
     */
    private static String makePathKey(String studyUidId, String seriesUid, String instanceUid, String sessionId) {
        return studyUidId + "_" + seriesUid + "_" + instanceUid + "_" + sessionId;
    }

    /**
     * Clears the mappings first, so an empty value removes all of them. Otherwise the value is
     * split on '|' and each part is parsed, or the whole value is parsed when there is only one
     * part.
     */
    public void setMappedStorageLocation(String mappedStorageLocation) {
        mappedPaths.clear();
        if(StringHelper.isEmpty(mappedStorageLocation)) {
            return;
        }
        String[] locations = mappedStorageLocation.split("\\|");
        if(locations.length > 1) {
            for (String location : locations){
                CommonUtil.parseLocation(location, mappedPaths);
            }
        } else {
            CommonUtil.parseLocation(mappedStorageLocation, mappedPaths);
        }
        LOG.debug("Loaded mapped location:{}", mappedPaths);
    }

    /**
     * Drops every cached path; cleanUp then runs the cache's pending maintenance.
     */
    public void clean() {
        instancePaths.invalidateAll();
        instancePaths.cleanUp();
    }
}
