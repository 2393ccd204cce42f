/*
 * Keeps a fixed-size thread pool per id in a static map, so pools are shared by every instance,
 * and converts a configured cache directory string into a Path. A pool is created on the first
 * request for its id and reused afterwards.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin;

import com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions.OrthancPluginException;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseImp {
    private static final Logger LOG = LoggerFactory.getLogger(BaseImp.class);

    private static final Map<String, ExecutorService> poolServices = new ConcurrentHashMap<>();

    /**
     * Size arguments matter only when the pool is first created: getPool("a", 5, 10) followed by
     * getPool("a", 20, 10) returns the first pool, whose size CommonUtils.getSize derived from 5
     * and 10.
     */
    public synchronized ExecutorService getPool(String id, int poolSize, int defaultPoolSize) {

        id = CommonUtils.getString(id);
        // A blank id shares the pool stored under "1".
        if (id.isEmpty()) {
            id = "1";
        }
        return poolServices.computeIfAbsent(id, k -> {
            int size = CommonUtils.getSize(poolSize, defaultPoolSize);

            LOG.debug("Create pool size: {}", size);
            return Executors.newFixedThreadPool(size);
        });
    }

    public Path getCacheDirectory(String dicomCacheDirectory, String id) {
        if (CommonUtils.isEmpty(dicomCacheDirectory)) {
            LOG.error("Missing dicomCacheDirectory for storageID:{}", id);
            throw new OrthancPluginException("Missing dicomCacheDirectory");
        }
        try {
            if (dicomCacheDirectory.startsWith("file:///")) {
                return Paths.get(new URI(dicomCacheDirectory));
            }

            return Paths.get(dicomCacheDirectory);
        } catch (Exception e) {
            LOG.error("Failed get dicomCacheDirectory:{} from storageID:{}", dicomCacheDirectory, id, e);
            throw new OrthancPluginException("Failed to get dicomCacheDirectory");
        }
    }
}
