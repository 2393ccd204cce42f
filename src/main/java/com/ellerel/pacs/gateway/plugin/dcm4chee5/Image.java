/*
 * Resolves a DICOM instance, given by study, series and instance UID, to a file on disk and opens
 * it. When C-MOVE is configured, getPath first asks PatientChanges for the study's update time in
 * the caller's session; if there is one, it defers to the lazily created CMove. Otherwise it
 * consults a five-minute cache of instance paths. On a miss it queries the archive database for
 * every location in the whole study, joins each relative path onto the storage root named by its
 * storage id, and caches them all at once. getImageInputStream and getImagePath both build on
 * getPath.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.DBConnect;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.qr.CMove;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.types.LocationData;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import jakarta.persistence.Tuple;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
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

public class Image extends BaseAPI implements ImageAPI
{
    private static final Logger LOG = LoggerFactory.getLogger(Image.class);

    /**
     * Maps storage id to root directory, parsed from cfg.getStorage() on first use. It is only
     * touched from cacheFilesPaths, which runs under the instancePaths lock.
     */
    private final Map<String, String> storageList = new LinkedHashMap<>();
    /**
     * Keys come from makePathKey and values are decoded absolute file paths. Entries expire five
     * minutes after being written, so paths are reloaded from the database at most that long after
     * they were cached.
     */
    private final Cache<String, String> instancePaths;
    private CMove cMove = null;

    public Image(PluginConfiguration cfg)
    {
        super(cfg);
        instancePaths = Caffeine.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();
    }

    /**
     * Built on first use, so a request without a patient update never creates a CMove;
     * synchronized so concurrent callers share one instance. It receives the cache from BaseAPI,
     * which is non-null here because this is only reached when cMoveConfigured is true.
     */
    private synchronized CMove getCMove()
    {
        if (cMove == null)
        {
            cMove = new CMove(cfg, cache);
        }

        return cMove;
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String instanceUid, ExtraParameters extraParameters)
    {
        Path filePath = getPath(studyUid, seriesUid, instanceUid, extraParameters);
        try
        {
            // Any failure opening the stream, such as a missing or unreadable file, is rethrown as
            // Dcm4chee5PluginException with the cause attached. The caller owns the returned
            // stream and must close it.
            return Files.newInputStream(filePath);
        }
        catch (Exception e)
        {
            LOG.error("Failed to open stream for storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUid, seriesUid, instanceUid, filePath);
            throw new Dcm4chee5PluginException("Failed to access file", e);
        }
    }

    @Override
    public Path getImagePath(String studyUid, String seriesUid, String instanceUid, ExtraParameters extraParameters)
    {
        Path filePath = getPath(studyUid, seriesUid, instanceUid, extraParameters);
        // getPath never checks existence, so this is where a cached or CMove path that points at
        // no file gets reported.
        if (!filePath.toFile().exists())
        {
            LOG.error("File not found for storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUid, seriesUid, instanceUid, filePath);
            throw new Dcm4chee5PluginException("File not found");
        }

        return filePath;
    }

    public Path getPath(String studyUid, String seriesUid, String instanceUid, ExtraParameters extraParameters)
    {
        // UIDs are validated before the cache key is built, so malformed UIDs never reach the
        // database query.
        if (CommonUtil.isBadUid(studyUid) || CommonUtil.isBadUid(seriesUid) || CommonUtil.isBadUid(instanceUid))
        {
            LOG.error("Invalid UID for storage:{}, study:{}, series:{}, instance:{}", cfg.getId(), studyUid, seriesUid, instanceUid);
            throw new Dcm4chee5PluginException("Invalid UID");
        }

        String key = makePathKey(studyUid, seriesUid, instanceUid);
        String path;

        if (cMoveConfigured)
        {
            //if cMove is configured, try to locate an updated patient's retrieved instance first
            String sessionId = getSessionId(extraParameters);
            // patientChanges is non-null here because BaseAPI creates it exactly when
            // cMoveConfigured is true. A positive value selects the CMove path; zero or less falls
            // through to the archive lookup.
            long updateTime = patientChanges.getUpdateTime(studyUid, sessionId);
            if (updateTime > 0)
            {
                Path filePath = getCMove().getPath(studyUid, seriesUid, instanceUid, sessionId, updateTime);

                // The retrieved path is not cached, so lookups from other sessions still resolve the
                // archive path.
                LOG.debug("Found a retrieved SOP Instance, storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUid, seriesUid, instanceUid, filePath);

                return filePath;
            }
            else
            {
                LOG.trace("Patient update time not present for storage:{}, study:{}, series:{}, instance:{}", cfg.getId(), studyUid, seriesUid, instanceUid);
            }
        }

        // Locking on the cache serializes all lookups. When several requests miss on the same
        // study, only the first runs the database query and the rest find the entries it stored.
        // The cost is that cache hits also wait behind a load in progress.
        synchronized (instancePaths)
        {
            path = instancePaths.getIfPresent(key);
            if (StringHelper.isEmpty(path))
            {
                // Loads and caches every instance of the study, not just the requested one, so
                // later requests for sibling instances hit the cache.
                cacheFilesPaths(studyUid);

                path = instancePaths.getIfPresent(key);
                // The path is still empty when the instance has no matching location row, its
                // storage id is not in the storage list, or its path failed to decode.
                if (StringHelper.isEmpty(path))
                {
                    LOG.error("Failed to find SOP instance with storage:{}, study:{}, series:{}, instance:{}", cfg.getId(), studyUid, seriesUid, instanceUid);
                    throw new Dcm4chee5PluginException("Failed to find SOP instance");
                }
            }
        }

        Path filePath = Paths.get(path);
        LOG.debug("Found an original SOP Instance, storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUid, seriesUid, instanceUid, filePath);
        return filePath;
    }

    /**
     * Stores each location whose storage id maps to a root under its study/series/instance key.
     * For example, root /data/a and location path ab/x%20y resolve to /data/a/ab/x%20y, which
     * URL-decoding turns into /data/a/ab/x y. Locations with an unknown storage id are skipped,
     * and a decoding error is logged and skips only that location.
     */
    private void cacheFilesPaths(String studyUid)
    {
        getLocations(studyUid).forEach(location ->
        {
            String seriesUid = location.seriesUid();
            String instanceUid = location.instanceUid();
            String storagePath = getStorage(location);
            if (!StringHelper.isEmpty(storagePath))
            {
                String path = Paths.get(storagePath).resolve(location.path()).toString();
                try
                {
                    instancePaths.put(makePathKey(studyUid, seriesUid, instanceUid), Paths.get(URLDecoder.decode(path, StandardCharsets.UTF_8)).toString());
                }
                catch (Exception e)
                {
                    LOG.error("Failed to decode path storage:{}, study:{}, series:{}, instance:{}, path:{}", cfg.getId(), studyUid, seriesUid, instanceUid, path, e);
                }
            }
        });
    }

    /**
     * Returns one LocationData per location row of the study, with the four selected columns
     * passed in order as storage id, storage path, series UID and SOP instance UID. A study with
     * no rows yields an empty list, and any database failure becomes Dcm4chee5PluginException.
     */
    private List<LocationData> getLocations(String studyUID)
    {
        List<LocationData> locations = new ArrayList<>();
        String sql = "SELECT l.storage_id, l.storage_path, r.series_iuid, i.sop_iuid " +
                "FROM study s " +
                "join series r on r.study_fk = s.pk " +
                "join instance i on i.series_fk = r.pk " +
                "join location l on l.instance_fk = i.pk " +
                "WHERE s.study_iuid = :studyUID";
        // The object_type condition is added, restricting rows to object type 0, only when
        // CommonUtil.v2HigherEqualThenV1 accepts the configured pacsVersion against "5.6". The
        // parameter is bound under the same flag, so the SQL and the bindings always match.
        boolean addObjectType = CommonUtil.v2HigherEqualThenV1("5.6", cfg.getPacsVersion());
        if (addObjectType)
        {
            sql += " AND l.object_type = :objectType";
        }

        try (Session session = DBConnect.getSessionFactory(cfg).openSession())
        {
            Query<Tuple> query = session.createNativeQuery(sql, Tuple.class);
            query.setParameter("studyUID", studyUID);
            if (addObjectType)
            {
                query.setParameter("objectType", 0);
            }

            // Forward-only scrolling reads rows one at a time. The try-with-resources closes the
            // cursor before the session is closed.
            try (ScrollableResults<Tuple> results = query.scroll(ScrollMode.FORWARD_ONLY))
            {
                while (results.next())
                {
                    Tuple data = results.get();
                    locations.add(new LocationData(CommonUtil.getData(data, 0), CommonUtil.getData(data, 1), CommonUtil.getData(data, 2), CommonUtil.getData(data, 3)));
                }
            }
        }
        catch (Exception e)
        {
            LOG.error("Failed to find SOP instances for storage:{}, study:{}", cfg.getId(), studyUID);
            throw new Dcm4chee5PluginException("Failed to find SOP instances", e);
        }

        return locations;
    }

    /**
     * Returns the root directory for the location's storage id, or an empty string when the id is
     * empty or not configured, which cacheFilesPaths treats as a skip.
     */
    private String getStorage(LocationData location)
    {
        String storageId = location.storageId();
        // The storage list is parsed only while the map is empty, that is, on first use.
        if (storageList.isEmpty())
        {
            parseStorage();
        }

        if (StringHelper.isEmpty(storageId) || !storageList.containsKey(storageId))
        {
            LOG.debug("Storage item not found:{}, location:{}", storageId, location);
            return "";
        }

        return storageList.get(storageId);
    }

    /**
     * cfg.getStorage() is a semicolon-separated list of id=path pairs; for example,
     * "s1=/data/a;s2=/data/b" maps s1 to /data/a and s2 to /data/b. An item such as "s1" or
     * "=/data/a", an empty item between two semicolons, or a path containing '=' (which splits
     * into three parts) throws. A later duplicate id overwrites the earlier one.
     */
    private void parseStorage()
    {
        storageList.clear();

        String storageData = cfg.getStorage();
        String[] items = storageData.split(";");
        for (String item : items)
        {
            String[] pair = item.split("=");
            if (pair.length != 2 || pair[0].isEmpty() || pair[1].isEmpty())
            {
                throw new Dcm4chee5PluginException("Invalid storage item " + item);
            }
            storageList.put(pair[0], pair[1]);
        }
    }

    private static String makePathKey(String studyUid, String seriesUid, String instanceUid)
    {
        return studyUid + "_" + seriesUid + "_" + instanceUid;
    }
}
