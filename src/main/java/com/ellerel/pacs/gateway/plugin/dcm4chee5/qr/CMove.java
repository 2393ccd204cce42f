/*
 * Finds one image's .dcm file in a local cache, fetching it on demand. getPath first looks in a
 * session-specific folder and then in a shared folder under the configured cache directory. When
 * neither folder holds the file, it asks the Cache to move the study's data and polls both
 * locations until the configured timeout. The Cache given at construction handles expiry and the
 * transfer, while this class builds the paths, checks them and waits.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.qr;

import com.garberex.log.DefaultJdtLogger;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.Dcm4chee5PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.ThreadUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMove {
    private static final Logger LOG = LoggerFactory.getLogger(CMove.class);

    private final PluginConfiguration cfg;
    private final Cache cache;

    public CMove(PluginConfiguration cfg, Cache cache) {
        this.cfg = cfg;

        // Each later check overrides the earlier ones, so the finest enabled SLF4J level wins:
        // with DEBUG enabled the calls set 5, 4, 3 and then 2, leaving 2; if none is enabled the
        // level is left unchanged.
        if (LOG.isErrorEnabled()) DefaultJdtLogger.setLevel(5);
        if (LOG.isWarnEnabled()) DefaultJdtLogger.setLevel(4);
        if (LOG.isInfoEnabled()) DefaultJdtLogger.setLevel(3);
        if (LOG.isDebugEnabled()) DefaultJdtLogger.setLevel(2);
        if (LOG.isTraceEnabled()) DefaultJdtLogger.setLevel(1);

        this.cache = cache;
    }

    /**
     * Layout is cacheDir/[sessionId/]studyUid/seriesUid/imageUid.dcm. Both paths are validated and
     * cache.removeExpiredFiles runs before any existence check, and the session copy is preferred
     * over the shared one.
     */
    public Path getPath(String studyUid, String seriesUid, String imageUid, String sessionId, long fileUpdateTime) {
        String fileName = imageUid + ".dcm";
        Path expectedSessionFile = null;

        if (!CommonUtil.isEmpty(sessionId)) {
            expectedSessionFile = cfg.getCacheDir().resolve(sessionId).resolve(studyUid).resolve(seriesUid).resolve(fileName);
            checkInCacheDir(expectedSessionFile);
        }

        Path expectedFile = cfg.getCacheDir().resolve(studyUid).resolve(seriesUid).resolve(fileName);
        checkInCacheDir(expectedFile);

        cache.removeExpiredFiles(studyUid, sessionId, fileUpdateTime);

        if (expectedSessionFile != null && expectedSessionFile.toFile().exists()) {
            LOG.debug("Found file:{}", expectedSessionFile);
            return expectedSessionFile;
        }

        if (expectedFile.toFile().exists()) {
            LOG.debug("Found storage:{}, file:{}", cfg.getId(), expectedFile);
            return expectedFile;
        }

        LOG.debug("File not found storage:{}, path:{}|{}", cfg.getId(), expectedSessionFile, expectedFile);

        cache.moveStudyData(studyUid, sessionId);

        long finish = getEndTime(cfg.getTimeout());

        // Files are checked before the first sleep. The loop ends once ThreadUtils.sleep returns
        // false or the deadline passes, and unlike the first lookup a file here must also be
        // readable.
        do {
            if (fileAvailable(expectedSessionFile)) {
                return expectedSessionFile;
            }

            if (fileAvailable(expectedFile)) {
                return expectedFile;
            }

        } while (ThreadUtils.sleep(cfg.getRetryDelay()) && finish > System.currentTimeMillis());

        LOG.error("PACS query timed out for storage:{}, file: {}|{}", cfg.getId(), expectedSessionFile, expectedFile);

        throw new Dcm4chee5PluginException("PACS query timed out");
    }

    /**
     * Normalising resolves .. segments, so a UID such as ../x that lands outside the cache
     * directory, or a path equal to the directory itself, raises an exception before any file is
     * touched.
     */
    private void checkInCacheDir(Path file) {
        Path base = cfg.getCacheDir().toAbsolutePath().normalize();
        Path target = file.toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new Dcm4chee5PluginException("Invalid file path");
        }
    }

    private static boolean fileAvailable(Path filePath) {
        return filePath != null && filePath.toFile().exists() && Files.isReadable(filePath);
    }

    /**
     * The timeout is in milliseconds because it is added to the current time; zero or negative
     * becomes Integer.MAX_VALUE, about 24.8 days, so timeout 0 gives now plus 2147483647.
     */
    public static long getEndTime(long timeout) {
        if (timeout <= 0) {
            timeout = Integer.MAX_VALUE;
        }

        return System.currentTimeMillis() + timeout;
    }
}
