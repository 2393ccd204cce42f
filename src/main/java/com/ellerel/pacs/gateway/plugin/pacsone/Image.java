/*
 * Resolves DICOM instances to file paths or S3 objects and opens them as streams. getPathString
 * first checks a five-minute cache keyed by session, UIDs and extra parameters. On a miss it
 * queries the database once for the whole study, caches each instance path and checks the cache
 * again. A local path is then rewritten through the prefix map built from mappedStorageLocation.
 * getPath checks the result exists on disk, and getInputStream opens it through the S3 service or
 * as a file.
 */
package com.ellerel.pacs.gateway.plugin.pacsone;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.fields.FieldResult;
import com.ellerel.pacs.gateway.plugin.pacsone.builder.search.instance.SearchInstanceBuilder;
import com.ellerel.pacs.gateway.plugin.pacsone.s3.AwsS3Data;
import com.ellerel.pacs.gateway.plugin.pacsone.s3.AwsS3Helper;
import com.ellerel.pacs.gateway.plugin.pacsone.s3.AwsS3Service;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.CommonUtil;
import com.ellerel.pacs.gateway.plugin.pacsone.utilities.HibernateUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Image implements ImageAPI {

    private static final Logger LOG = LoggerFactory.getLogger(Image.class);
    private final PluginConfiguration pluginConfiguration;
    /**
     * Insertion order is kept, so when several prefixes could match a path, the first configured
     * one wins.
     */
    private final Map<String, String> mappedPaths = new LinkedHashMap<>();
    /**
     * Entries expire five minutes after being written. getPathString reads and fills this cache
     * while holding its lock.
     */
    final Cache<String, String> instancePaths;
    private final AwsS3Service amazonS3Service;
    private static final String INSTANCE_NOT_FOUND = "SOP instance not found";

    public Image(PluginConfiguration pluginConfiguration){
        this.pluginConfiguration = pluginConfiguration;
        setMappedStorageLocation(pluginConfiguration.getMappedStorageLocation());
        instancePaths = Caffeine.newBuilder()
                .expireAfterWrite(5, TimeUnit.MINUTES)
                .build();
        amazonS3Service = new AwsS3Service(new AwsS3Helper(), new AwsS3Data(pluginConfiguration), pluginConfiguration);
    }

    @Override
    public InputStream getImageInputStream(String studyUID, String seriesUID, String instanceUID, ExtraParameters extraParameters) {
        return getInputStream(studyUID,seriesUID,instanceUID, CommonUtil.getParameters(extraParameters), getSessionId(extraParameters)) ;
    }

    @Override
    public Path getImagePath(String studyUID, String seriesUID, String instanceUID, ExtraParameters extraParameters) {
        return getPath(studyUID, seriesUID, instanceUID, CommonUtil.getParameters(extraParameters), getSessionId(extraParameters));
    }

    /**
     * Null extraParameters yields an empty session id, so such callers share cache keys with one
     * another.
     */
    private String getSessionId(ExtraParameters extraParameters) {
        if (extraParameters != null) {
            return CommonUtil.getString((Object) extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID));
        } else {
            return "";
        }
    }

    private SessionFactory getSessionFactory() {
        LOG.debug("Loaded config {}", pluginConfiguration);
        return HibernateUtil.getSessionFactory(pluginConfiguration);
    }

    /**
     * Unlike getPath, no UID check is made here. A not-found error from getPathString propagates
     * unwrapped because it is raised before the try. Failures while opening the stream are logged
     * and rethrown as INSTANCE_NOT_FOUND.
     */
    private InputStream getInputStream(String studyUID, String seriesUID, String instanceUID, PluginExtraParameters extraParameters, String sessionId){
            String path = getPathString(studyUID, seriesUID, instanceUID, extraParameters, sessionId);
            try {
                if (amazonS3Service.isAmazonS3Path(path)) {
                    return amazonS3Service.getDicom(path, studyUID, seriesUID, instanceUID);
                } else {
                    return new FileInputStream(path);
                }
            } catch (Exception e) {
                LOG.error("Failed to get stream " +
                        "of storageId:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, extra:{}, path:{}",
                        pluginConfiguration.getId(), studyUID, seriesUID, instanceUID, extraParameters, path);
                throw new PacsOnePluginException(INSTANCE_NOT_FOUND, e);
            }
    }

    /**
     * An empty path or a path whose file does not exist falls through to the not-found error. A
     * string the platform cannot parse as a path becomes PacsGatewayMethodNotImplementedException
     * instead.
     */
    private Path getPath(String studyUID, String seriesUID, String instanceUID, PluginExtraParameters extraParameters, String sessionId){

        if(CommonUtil.isBadUid(studyUID) || CommonUtil.isBadUid(seriesUID) || CommonUtil.isBadUid(instanceUID)){
            LOG.error("Invalid UID for storageID:{}, studyUID:{}, seriesUID:{}, instanceUID:{}", pluginConfiguration.getId(), studyUID, seriesUID, instanceUID);
            throw new PacsOnePluginException("Invalid UID");
        }
        String path = getPathString(studyUID, seriesUID, instanceUID, extraParameters, sessionId);
        if (!path.isEmpty()) {
            try {
                Path filePath = Paths.get(path);
                if (filePath.toFile().exists()) {
                    return filePath;
                }
            } catch (InvalidPathException e) {
                LOG.error("SOP instance path not supported " +
                        "for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, extra:{}, path:{}",
                        pluginConfiguration.getId(), studyUID, seriesUID, instanceUID, extraParameters, path);
                throw new PacsGatewayMethodNotImplementedException("Path not supported", e);
            }
        }
        LOG.error("SOP instance not found " +
                        "for storageId:{}, studyUID:{}, seriesUID:{}, SOPInstanceUID:{}, extra:{}, path:{}",
                pluginConfiguration.getId(), studyUID, seriesUID, instanceUID, extraParameters, path);
        throw new PacsOnePluginException(INSTANCE_NOT_FOUND);
    }

    public String getPathString(String studyUID, String seriesUID, String instanceUID, PluginExtraParameters extraParameters, String sessionId){
        String path;
        // The lock is held across the database load, so concurrent misses on one Image wait rather
        // than query twice. All other lookups block meanwhile.
        synchronized (instancePaths) {
            path = instancePaths.getIfPresent(makePathKey(extraParameters, sessionId, studyUID, seriesUID, instanceUID));
            if(path == null){
                cacheInstancePaths(studyUID, extraParameters, sessionId);

                path = instancePaths.getIfPresent(makePathKey(extraParameters, sessionId, studyUID, seriesUID, instanceUID));
                // Still missing after loading the study means the study query returned no row for
                // this series and instance.
                if(path == null) {
                    LOG.error("SOP instance not found " +
                                    "for storageId:{}, studyUID:{}, seriesUID:{}, instanceUID:{}, extra:{}",
                            pluginConfiguration.getId(), studyUID, seriesUID, instanceUID, extraParameters);
                    throw new PacsOnePluginException(INSTANCE_NOT_FOUND);
                }
            }
        }
        // The first configured prefix found anywhere in the path is replaced at every occurrence.
        // Example: an entry "/data" to "/mnt/pacs" turns "/data/2/x.dcm" into "/mnt/pacs/2/x.dcm".
        // With no match, a warning is logged and the path is returned unchanged. S3 paths are
        // never remapped.
        if(!path.isEmpty() && !mappedPaths.isEmpty() && !amazonS3Service.isAmazonS3Path(path)) {
            for (Map.Entry<String, String> loc: mappedPaths.entrySet()) {
                if (path.contains(loc.getKey())) {
                    return path.replace(loc.getKey(),loc.getValue());
                }
            }
            LOG.warn("Failed to remap: '{}' doesn't match configured prefixes {}", path, mappedPaths);
        }
        return path;
    }

    /**
     * The map is cleared first, so an empty or null value removes all remapping. Entries are
     * separated by "|", and each is parsed by CommonUtil.parseLocation into the map.
     */
    public void setMappedStorageLocation(String mappedStorageLocation){
        mappedPaths.clear();
        if(CommonUtil.isEmpty(mappedStorageLocation)) {
            return;
        }
        final String[] locations = mappedStorageLocation.split("\\|");
        if (locations.length > 1) {
            for (final String location: locations) {
                CommonUtil.parseLocation(location, mappedPaths);
            }
        } else {
            CommonUtil.parseLocation(mappedStorageLocation, mappedPaths);
        }
        LOG.debug("Loaded mapped location:{}", mappedPaths);
    }

    /**
     * Loads every instance path of one study into the cache. Column 0 is the path, column 1 the
     * series UID and column 2 the instance UID. Rows with an empty path are skipped.
     */
    private void cacheInstancePaths(String studyUID, PluginExtraParameters extraParameters, String sessionId) {

        boolean allowAccessStudy = true;
        try (Session session = getSessionFactory().openSession())
        {
            session.getTransaction().begin();
            SearchInstanceBuilder instance = new SearchInstanceBuilder(pluginConfiguration);
            String sql = instance.instanceSearch(studyUID, extraParameters);

            Query<Object[]> requestQuery = session.createQuery(sql, Object[].class);
            instance.setParameters(requestQuery);

            // A read-only, forward-only scroll streams the rows one at a time instead of loading
            // the whole study into a list.
            try (ScrollableResults<Object[]> queryResults = requestQuery.setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {

                boolean oneTimeChecked = false;
                while (queryResults.next()) {
                    final Object[] data = queryResults.get();

                    if (!oneTimeChecked) {
                        oneTimeChecked = true;

                        // Access is judged from the first row alone. A denial stops the loop
                        // before anything is cached.
                        allowAccessStudy = new FieldResult(queryResults.get(), instance.getFieldBuilder()).getAllowRecord();
                        if (!allowAccessStudy) {
                            break;
                        }
                    }

                    if (!CommonUtil.getData(data, 0).isEmpty()) {

                        instancePaths.put(
                                makePathKey(extraParameters, sessionId, studyUID, CommonUtil.getData(data, 1), CommonUtil.getData(data, 2)),
                                CommonUtil.getData(data, 0));
                    }
                }
            }
            session.getTransaction().commit();
        }
        catch(Exception e){
            LOG.error("SOP instances not found for storageId:{}, studyUID:{}, extra:{}",
                    pluginConfiguration.getId(), studyUID, extraParameters);
            throw new PacsOnePluginException("Failed to get SOP instances", e);
        }
        if (!allowAccessStudy) {
            LOG.error("Do not have permission to access Study for storageId:{}, studyUID:{}, extra:{}",
                    pluginConfiguration.getId(), studyUID, extraParameters);
            // A denied study is reported with the same message as a missing instance.
            throw new PacsOnePluginException(INSTANCE_NOT_FOUND);
        }
    }

    private static String makePathKey(PluginExtraParameters extraParameters, String sessionId, String studyUid, String seriesUid, String instanceUid) {
        if (extraParameters == null) {
            return sessionId + "_" + studyUid + "_" + seriesUid + "_" + instanceUid;
        } else {
            return sessionId + "_" + studyUid + "_" + seriesUid + "_" + instanceUid + "_" + extraParameters.getUniqString();
        }
    }
}
