/*
 * Returns local DICOM instance files for study, series and instance UIDs, through ImageAPI as a
 * Path or an InputStream. getPath validates the UIDs first. When patient restrictions are
 * supplied, it also checks through an IMAGE-level query that the instance belongs to an allowed
 * patient. It then builds the expected cache path and returns it if the file already exists.
 * Otherwise it hands the request to Cache and polls until the file is readable, Cache reports a
 * study error, or the configured timeout passes. getStream wraps getPath and retries opening the
 * file, and the constructor-built fields map supplies the tag numbers the restriction query uses.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.qr.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagAttribute;
import com.ellerel.pacs.gateway.plugin.qr.cache.Cache;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.tool.dcmqr.DcmQR;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMove extends CBasic implements ImageAPI {

    private static final Logger LOG = LoggerFactory.getLogger(CMove.class);

    public static final String FAILED_TO_GET_FILE = "Failed to get file";
    /**
     * Attributes for the study, series, SOP instance and patient id tags, resolved against the
     * configuration once; checkAllowStudy reads its matching and return tag numbers from here.
     */
    private final Map<Tags, TagAttribute> fields;

    public CMove(PluginConfiguration cfg) {
        super(cfg);
        setLogger();
        fields = AttributeResolver.fieldTagsToAttributes(Arrays.asList(Tags.STUDY_INSTANCE_UID,
                Tags.SERIES_INSTANCE_UID, Tags.SOP_INSTANCE_UID, Tags.PATIENT_ID), cfg);
    }

    /**
     * Wraps the SDK parameters so that patient restrictions and the session id drive both the
     * access check and the cache path.
     */
    @Override
    public Path getImagePath(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        return this.getPath(studyUid, seriesUid, imageUid, new PluginExtraParameters(extraParameters));
    }

    /**
     * Passing null keeps the PluginExtraParameters defaults: an empty patient list, which skips
     * the restriction query, and an empty session id, which Path.resolve treats as adding no
     * segment.
     */
    public Path getImagePath(String studyUid, String seriesUid, String imageUid) {
        return this.getPath(studyUid, seriesUid, imageUid, new PluginExtraParameters(null));
    }

    @Override
    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid, ExtraParameters extraParameters) {
        return this.getStream(studyUid, seriesUid, imageUid, new PluginExtraParameters(extraParameters));
    }

    public InputStream getImageInputStream(String studyUid, String seriesUid, String imageUid) {
        return this.getStream(studyUid, seriesUid, imageUid, new PluginExtraParameters(null));
    }


    /**
     * Can wait twice: first inside getPath for the file to appear, then here for it to open; the
     * returned stream belongs to the caller to close.
     */
    public InputStream getStream(String studyUid, String seriesUid, String imageUid, PluginExtraParameters pluginExtraParameters) {
        Path expectedFile = this.getPath(studyUid, seriesUid, imageUid, pluginExtraParameters);

        try {
            // Makes ten open attempts with a sleep after each failure; with a retry delay of 500
            // ms that adds about 5 s before giving up.
            for (int i = 0; i < 10; i++) {
                InputStream stream = getInputStream(expectedFile);
                if (stream != null) {
                    return stream;
                }
                Thread.sleep(cfg.getRetryDelay());
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through to the same failure exception as
            // running out of attempts.
            Thread.currentThread().interrupt();
            LOG.trace("Interrupted getStream for file: {}", expectedFile, e);
        }
        LOG.error("Failed to open stream for file: {}", expectedFile);
        throw new QRPluginException(FAILED_TO_GET_FILE);
    }

    /**
     * Returns null instead of throwing, so the retry loop in getStream can tell a failed attempt
     * apart from success.
     */
    private InputStream getInputStream(Path expectedFile) {
        try {
            return new FileInputStream(expectedFile.toFile());
        } catch (Exception e) {
            LOG.trace("Failed to open stream for file: {}", expectedFile, e);
        }
        return null;
    }

    public Path getPath(String studyUid, String seriesUid, String instanceUid, PluginExtraParameters pluginExtraParameters) {
        checkAvailableStudy(studyUid, seriesUid, instanceUid, pluginExtraParameters.getPatientIds());

        Path expectedFile = Cache.getCacheDirectory(cfg.getId(), cfg.getCacheDir());
        // With session caching on, every layout is nested under the session id, e.g.
        // <cache>/s1/<study>/<series>/<instance>.dcm.
        if (Boolean.TRUE.equals(cfg.getUseSessionCache())) {
            expectedFile = expectedFile.resolve(pluginExtraParameters.getSessionId());
        }
        // The flat layout always contains the session id exactly once, added here if session
        // caching did not add it: <cache>/s1/<instance>.dcm.
        if (cfg.getCMoveOptions().isUseFlatCachePaths()) {
            if (!Boolean.TRUE.equals(cfg.getUseSessionCache())) {
                expectedFile = expectedFile.resolve(pluginExtraParameters.getSessionId());
            }
            expectedFile = expectedFile.resolve(instanceUid + ".dcm").toAbsolutePath();
        } else {
            expectedFile = expectedFile.resolve(studyUid)
                    .resolve(seriesUid).resolve(instanceUid + ".dcm").toAbsolutePath();
        }

        // A file already in the cache short-circuits the move and the wait.
        if (expectedFile.toFile().exists()) {
            LOG.debug("Found file: {}", expectedFile);
            return expectedFile;
        }

        try {
            LOG.debug("File not found path: {}", expectedFile);
            // The configuration picks whether Cache is asked per instance or per series; the
            // expected path is the same either way.
            if (cfg.getCMoveOptions().isAlwaysInstanceLevel()) {
                Cache.getInstance(cfg).moveInstance(studyUid, seriesUid, instanceUid, pluginExtraParameters.getSessionId());
            } else {
                Cache.getInstance(cfg).moveSeries(studyUid, seriesUid, instanceUid, pluginExtraParameters.getSessionId());
            }

            // With waiting disabled, the caller gets a path whose file may not exist yet.
            if (!cfg.getCMoveOptions().isWaitForFile()) {
                LOG.debug("waitForFile is disabled, returning expected path without waiting: {}", expectedFile);
                return expectedFile;
            }

            // A timeout of zero or less becomes about 24.8 days through CommonUtil.getEndTime.
            final long finish = CommonUtil.getEndTime(cfg.getTimeout());
            // The do-while checks at least once even if the deadline has already passed, and needs
            // the file to be both present and readable.
            do {
                if (expectedFile.toFile().exists() && Files.isReadable(expectedFile)) {
                    return expectedFile;
                }
                // A study error recorded by Cache is rethrown as is, which stops the wait early
                // instead of running until the timeout.
                Optional<RuntimeException> errorException = Cache.getStudyError(studyUid);
                if (errorException.isPresent()) {
                    throw errorException.get();
                }
                Thread.sleep(cfg.getRetryDelay());
            } while (finish > System.currentTimeMillis());
        } catch (InterruptedException e) {
            LOG.error("Interrupted to get file: {}, config:{}", expectedFile, cfg);
            Thread.currentThread().interrupt();
            throw new QRPluginException("Interrupted to get file", e);
        }
        LOG.error("PACS query timed out for file: {}, config:{}", expectedFile, cfg);
        throw new QRPluginException("PACS query timed out");
    }

    private void checkAvailableStudy(String studyUid, String seriesUid, String imageUid, List<String> patientIds) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Check study, series, instance for storageID: {} by study UID: {}, series UID: {}, instance UID: {}, RESTRICTIONS_PATIENTS:{}",
                    cfg.getId(), studyUid, seriesUid, imageUid, patientIds);
        }
        // Any bad UID is rejected before a path is built from it.
        if (isBadUid(studyUid) || isBadUid(seriesUid) || isBadUid(imageUid)) {
            LOG.error("Invalid UID to check study, series, instance for storageID: {} by study UID: {}, series UID: {}, instance UID: {}, RESTRICTIONS_PATIENTS:{}",
                    cfg.getId(), studyUid, seriesUid, imageUid, patientIds);
            throw new QRPluginException("Invalid UID");
        }
        // An empty restriction list means no patient check; a non-empty one costs a remote query
        // for each request.
        if (!patientIds.isEmpty()) {
            checkAllowStudy(studyUid, seriesUid, imageUid, patientIds);
        }
    }

    private void checkAllowStudy(String studyUid, String seriesUid, String imageUid, List<String> patientIds) {
        int studyInstanceUidTag = AttributeResolver.getValueTag(fields, Tags.STUDY_INSTANCE_UID);
        int seriesInstanceUidTag = AttributeResolver.getValueTag(fields, Tags.SERIES_INSTANCE_UID);
        int sopInstanceUidTag = AttributeResolver.getValueTag(fields, Tags.SOP_INSTANCE_UID);
        int patientIdTag = AttributeResolver.getValueTag(fields, Tags.PATIENT_ID);

        Map<Integer, Object> matchingKeys = new HashMap<>(3);
        matchingKeys.put(studyInstanceUidTag, studyUid);
        matchingKeys.put(seriesInstanceUidTag, seriesUid);
        matchingKeys.put(sopInstanceUidTag, imageUid);
        Set<Integer> returnKeys = new HashSet<>(4);
        returnKeys.add(patientIdTag);
        returnKeys.add(studyInstanceUidTag);
        returnKeys.add(seriesInstanceUidTag);
        returnKeys.add(sopInstanceUidTag);
        // Matches on all three UIDs, and asks back for the patient id as well as the UIDs so the
        // result can be checked against the request.
        List<DicomObject> items = makeDcm4CheQR(DcmQR.QueryRetrieveLevel.IMAGE, matchingKeys, returnKeys);

        if (items.isEmpty()) {
            LOG.error("Failed to find storageID:{}, study UID:{}, series UID:{}, instance UID:{}, RESTRICTIONS_PATIENTS:{}",
                    cfg.getId(), studyUid, seriesUid, imageUid, patientIds);
            throw new QRPluginException(FAILED_TO_GET_FILE);
        }

        // Only the first result is inspected.
        DicomObject item = items.get(0);
        String patientId = item.getString(patientIdTag, "");
        // Missing values read as "", so an item without a returned UID fails the exact-equality
        // checks; the patient id must also pass allowStudy against the restriction list.
        boolean allow = studyUid.equals(item.getString(studyInstanceUidTag, ""))
                && seriesUid.equals(item.getString(seriesInstanceUidTag, ""))
                && imageUid.equals(item.getString(sopInstanceUidTag, ""))
                && allowStudy(patientIds, patientId);
        // A denied instance throws the same message as one not found, so callers see one outcome
        // for both.
        if (!allow) {
            LOG.error("Do not have permission to access SOP instance for storageID:{}, patient ID:{}, study UID:{}, series UID:{}, instance UID:{}, RESTRICTIONS_PATIENTS:{}",
                    cfg.getId(), patientId, studyUid, seriesUid, imageUid, patientIds);
            throw new QRPluginException(FAILED_TO_GET_FILE);
        }
    }

}
