package com.ellerel.pacs.gateway.plugin.dcm4chee2.qr;

import com.garberex.log.DefaultJdtLogger;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.util.ThreadUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds an instance of a study whose patient changed among the copies retrieved by C-MOVE, asking
 * the archive for the study and waiting for the file when it is not there yet.
 */
public class CMove {
    private static final Logger LOG = LoggerFactory.getLogger(CMove.class);

    private final PluginConfiguration cfg;
    private final Cache cache;

    public CMove(PluginConfiguration cfg, Cache cache) {
        this.cfg = cfg;
        this.cache = cache;
        // The DICOM toolkit logs at the most detailed level enabled for this logger.
        if (LOG.isErrorEnabled()) DefaultJdtLogger.setLevel(5);
        if (LOG.isWarnEnabled()) DefaultJdtLogger.setLevel(4);
        if (LOG.isInfoEnabled()) DefaultJdtLogger.setLevel(3);
        if (LOG.isDebugEnabled()) DefaultJdtLogger.setLevel(2);
        if (LOG.isTraceEnabled()) DefaultJdtLogger.setLevel(1);
    }

    /**
     * The session's copy is tried first, then the shared one; files older than the patient change
     * are dropped before. Without either, the study is retrieved and the file awaited (every
     * retryDelay, up to timeout), else the fetch fails.
     */
    public Path getPath(String studyUid, String seriesUid, String imageUid, String sessionId, long fileUpdateTime) {
        String fileName = imageUid + ".dcm";
        Path sessionFile = null;
        if (!DataUtil.isEmpty(sessionId)) {
            sessionFile = checkInCacheDir(cfg.getCacheDir().resolve(sessionId).resolve(studyUid).resolve(seriesUid).resolve(fileName));
        }
        Path sharedFile = checkInCacheDir(cfg.getCacheDir().resolve(studyUid).resolve(seriesUid).resolve(fileName));

        cache.removeExpiredFiles(studyUid, sessionId, fileUpdateTime);

        long finish = getEndTime(cfg.getTimeout());
        boolean requested = false;
        do {
            if (fileAvailable(sessionFile)) {
                return sessionFile;
            }
            if (fileAvailable(sharedFile)) {
                return sharedFile;
            }
            if (!requested) {
                LOG.debug("File not found storage:{}, path:{}|{}", cfg.getId(), sessionFile, sharedFile);
                cache.moveStudyData(studyUid, sessionId);
                requested = true;
            }
        } while (ThreadUtils.sleep(cfg.getRetryDelay()) && finish > System.currentTimeMillis());

        LOG.error("PACS query timed out for storage:{}, file: {}|{}", cfg.getId(), sessionFile, sharedFile);
        throw new Dcm4chee2PluginException("PACS query timed out");
    }

    /**
     * The UIDs and session id become path parts, so the file must stay under the cache directory.
     */
    private Path checkInCacheDir(Path file) {
        Path base = cfg.getCacheDir().toAbsolutePath().normalize();
        Path target = file.toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new Dcm4chee2PluginException("Invalid file path");
        }
        return file;
    }

    private static boolean fileAvailable(Path file) {
        return file != null && Files.isRegularFile(file) && Files.isReadable(file);
    }

    /**
     * A timeout of zero or less waits Integer.MAX_VALUE ms.
     */
    private static long getEndTime(long timeout) {
        return System.currentTimeMillis() + (timeout <= 0 ? Integer.MAX_VALUE : timeout);
    }
}
