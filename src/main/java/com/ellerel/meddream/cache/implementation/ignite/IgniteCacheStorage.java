/*
 * Keeps preparation-cache file attributes, preparation and task messages, authentication tokens,
 * session values and tracked-tab entries in separate named Ignite caches of one grid instance,
 * which is looked up by name on first use and then reused. Each method fetches or creates its
 * named cache on every call, so callers need no setup order. Preparation entries are keyed by the
 * file's path relative to the configured cache directory with '/' separators, built by
 * getPreparationCacheDirRelatedPath, so that add, remove, lookup and attribute reads all use the
 * same key. The two lock methods return a Lock already held by the calling thread, which the
 * caller must unlock.
 */
package com.ellerel.meddream.cache.implementation.ignite;

import com.ellerel.meddream.api.DistributedCacheStorage;
import com.ellerel.meddream.model.CachedFileAttributes;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import java.io.File;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;

import javax.cache.Cache;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.Ignition;
import org.apache.ignite.cache.query.SqlFieldsQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Profile("ignite")
@Service
public class IgniteCacheStorage implements DistributedCacheStorage {

    private static final Logger log = LoggerFactory.getLogger(IgniteCacheStorage.class);
    protected final CachePreparationProperties preparationProperties;
    /**
     * Assigned by getIgnite on its first call and reused by every later cache access.
     */
    private Ignite ignite;
    /**
     * Handle to the PREPARATION cache, used only by lock and filled on its first call.
     */
    private IgniteCache<String, CachedFileAttributes> cachePreparation;

    public IgniteCacheStorage(CachePreparationProperties preparationProperties) {
        this.preparationProperties = preparationProperties;
    }

    @Override
    public void addToPreparationCache(File file) {
        // Throws IllegalArgumentException when the file cannot be relativized against the cache
        // directory.
        String cacheDirRelatedPath = getPreparationCacheDirRelatedPath(file, preparationProperties);

        IgniteCache<String, CachedFileAttributes> cache = getIgnite().getOrCreateCache("PREPARATION");
        // put replaces any existing entry under the same relative key.
        cache.put(cacheDirRelatedPath, new CachedFileAttributes(file));
    }

    @Override
    public void removeFromPreparationCache(File file) {
        String cacheDirRelatedPath = getPreparationCacheDirRelatedPath(file, preparationProperties);

        IgniteCache<String, CachedFileAttributes> cache = getIgnite().getOrCreateCache("PREPARATION");
        cache.remove(cacheDirRelatedPath);
    }

    @Override
    public boolean isPreparationFileCached(File file) {
        String cacheDirRelatedPath = getPreparationCacheDirRelatedPath(file, preparationProperties);

        IgniteCache<String, CachedFileAttributes> cache = getIgnite().getOrCreateCache("PREPARATION");

        return cache.containsKey(cacheDirRelatedPath);
    }

    @Override
    public CachedFileAttributes getPreparationFileAttributes(File file) {
        String cacheDirRelatedPath = getPreparationCacheDirRelatedPath(file, preparationProperties);

        IgniteCache<String, CachedFileAttributes> cache = getIgnite().getOrCreateCache("PREPARATION");

        return cache.get(cacheDirRelatedPath);
    }

    @Override
    public Map<File, CachedFileAttributes> getOldestPreparationFileAttributes(int limit) {
        IgniteCache<String, CachedFileAttributes> cache = getIgnite().getOrCreateCache("PREPARATION");

        // Reads the key and timestamp of entries whose lastModifiedTime is above zero, oldest
        // first; with limit 5 at most five rows come back.
        SqlFieldsQuery sql = new SqlFieldsQuery(
                "select _key, lastModifiedTime from CachedFileAttributes" +
                        " where lastModifiedTime > 0" +
                        " order by lastModifiedTime limit " + limit);

        List<List<?>> keyValues = cache.query(sql).getAll();

        // Insertion order keeps the query's oldest-first order when the map is iterated.
        Map<File, CachedFileAttributes> attributesByFile = new LinkedHashMap<>(keyValues.size());

        keyValues.forEach(result -> {
            // The key is the cacheDir-relative path, so the File is relative too, for example
            // "a/b.dcm" rather than an absolute path.
            File cachedFile = new File((String) result.get(0));

            // The attributes are rebuilt from the relative file and carry only the queried
            // timestamp, not the stored value.
            CachedFileAttributes fileAttributes = new CachedFileAttributes(cachedFile);
            fileAttributes.setLastModifiedTime((Long) result.get(1));

            attributesByFile.put(cachedFile, fileAttributes);
        });

        return attributesByFile;
    }

    @Override
    public void removeFromPreparationCache(Set<File> dirRelatedFiles) {
        IgniteCache<String, CachedFileAttributes> cache = getIgnite().getOrCreateCache("PREPARATION");
        // Each file is expected to be relative to the cache directory already; backslashes become
        // '/' so a key like "a\b.dcm" matches the stored "a/b.dcm".
        cache.removeAll(
                dirRelatedFiles
                        .stream()
                        .map(file -> file.toPath().toString().replace('\\', '/'))
                        .collect(Collectors.toSet())
        );
    }

    @Override
    public void addToPreparationMessageCache(String key, PreparationMessage value) {
        IgniteCache<String, PreparationMessage> cache = getIgnite().getOrCreateCache("PREPARATION_MESSAGE");
        cache.put(key, value);
    }

    @Override
    public PreparationMessage getFromPreparationMessageCache(String key) {
        IgniteCache<String, PreparationMessage> cache = getIgnite().getOrCreateCache("PREPARATION_MESSAGE");
        return cache.get(key);
    }

    @Override
    public void removeFromPreparationMessageCache(String key) {
        IgniteCache<String, PreparationMessage> cache = getIgnite().getOrCreateCache("PREPARATION_MESSAGE");
        cache.remove(key);
    }

    @Override
    public void addToTokenCache(String key, Authentication value) {
        IgniteCache<String, Authentication> cache = getIgnite().getOrCreateCache("TOKEN");
        cache.put(key, value);
        // After the put, checks up to 10 times, about one second apart, whether the entry can be
        // read back, and returns after roughly 10 seconds at most whether or not it was seen. Once
        // interrupted, the restored flag makes each later sleep throw at once, so the remaining
        // checks run without waiting.
        for (int i = 0 ;i < 10; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            log.debug("Retry get token from cache: {}", (i + 1));
            if (cache.get(key) != null) {
                break;
            }
        }
    }

    @Override
    public Authentication getFromTokenCache(String key) {
        IgniteCache<String, Authentication> cache = getIgnite().getOrCreateCache("TOKEN");
        return cache.get(key);
    }

    @Override
    public void removeFromTokenCache(String key) {
        IgniteCache<String, Authentication> cache = getIgnite().getOrCreateCache("TOKEN");
        cache.remove(key);
    }

    @Override
    public int getCachedTokenCount() {
        IgniteCache<String, Authentication> cache = getIgnite().getOrCreateCache("TOKEN");

        int ret = 0;
        Iterator<Cache.Entry<String, Authentication>> iterator = cache.iterator();
        while (iterator.hasNext()) {
            Cache.Entry<String, Authentication> entry = iterator.next();
            // Counts the entries seen while iterating, skipping any null entry.
            ret += (entry != null) ? 1 : 0;
        }
        // Returns the larger of the iterated count and cache.size(); with 3 iterated and a size of
        // 4, the result is 4.
        return Math.max(ret, cache.size());
    }

    @Override
    public List<Authentication> getCachedTokens() {
        List<Authentication> ret = new ArrayList<>();
        IgniteCache<String, Authentication> cache = getIgnite().getOrCreateCache("TOKEN");
        Iterator<Cache.Entry<String, Authentication>> iterator = cache.iterator();
        while (iterator.hasNext()) {
            Cache.Entry<String, Authentication> entry = iterator.next();
            // Null entries are skipped, so the list can be shorter than the cache size.
            if (entry != null) {
                ret.add(entry.getValue());
            }
        }
        return ret;
    }

    @Override
    public void addToSessionCache(String key, Object value) {
        IgniteCache<String, Object> cache = getIgnite().getOrCreateCache("SESSION");
        cache.put(key, value);
        log.debug("addToSessionCache key {}, value {}", key, value);
    }

    @Override
    public Object getFromSessionCache(String key) {
        IgniteCache<String, Object> cache = getIgnite().getOrCreateCache("SESSION");
        Object ret = cache.get(key);
        log.debug("getFromSessionCache key {}, value {}", key, ret);
        return ret;
    }

    @Override
    public void removeFromSessionCache(String key) {
        IgniteCache<String, PreparationMessage> cache = getIgnite().getOrCreateCache("SESSION");
        cache.remove(key);
    }

    @Override
    public void addToTaskMessageCache(String key, PreparationMessage value) {
        IgniteCache<String, PreparationMessage> cache = getIgnite().getOrCreateCache("TASK_MESSAGE");
        cache.put(key, value);
    }

    @Override
    public PreparationMessage getFromTaskMessageCache(String key) {
        IgniteCache<String, PreparationMessage> cache = getIgnite().getOrCreateCache("TASK_MESSAGE");
        return cache.get(key);
    }

    @Override
    public Lock lock(String key) {
        // Takes a per-key Ignite lock on the PREPARATION cache, which blocks until acquired; the
        // lock key shares the key space of preparation entries.
        long start = Instant.now().toEpochMilli();
        if (this.cachePreparation == null) {
            this.cachePreparation = getIgnite().getOrCreateCache("PREPARATION");
        }
        Lock lock = this.cachePreparation.lock(key);
        lock.lock();
        // Logs the wait in milliseconds, measured from before the cache lookup.
        log.debug("Lock acquire duration: {}", Instant.now().toEpochMilli() - start);
        return lock;
    }

    @Override
    public void putToTrackedTabs(String key, Object value) {
        IgniteCache<String, Object> cache = getIgnite().getOrCreateCache("TRACK_TABS");
        cache.put(key, value);
    }

    @Override
    public Lock lockTrackedTabs(String key) {
        // Works like lock, but on the TRACK_TABS cache, and fetches that cache on every call.
        long start = Instant.now().toEpochMilli();
        IgniteCache<String, Object> cache = getIgnite().getOrCreateCache("TRACK_TABS");
        Lock lock = cache.lock(key);
        lock.lock();
        log.debug("TrackTabs lock acquire duration: {}", Instant.now().toEpochMilli() - start);
        return lock;
    }

    @Override
    public Object getFromTrackedTabs(String key) {
        IgniteCache<String, Object> cache = getIgnite().getOrCreateCache("TRACK_TABS");
        return cache.get(key);
    }

    @Override
    public void removeFromTrackedTabs(String key) {
        IgniteCache<String, Object> cache = getIgnite().getOrCreateCache("TRACK_TABS");
        cache.remove(key);
    }

    private Ignite getIgnite() {
        if (ignite == null) {
            // Looks up an already started grid named "MedDreamGrid"; Ignition.ignite throws if no
            // instance with that name is running.
            ignite = Ignition.ignite("MedDreamGrid");
        }
        return ignite;
    }

    /**
     * A path which related to cacheDir directory, it used for storing to CacheStorage
     *
     * @return path which related to cacheDir
     */
    public static String getPreparationCacheDirRelatedPath(File file, CachePreparationProperties preparationProperties) {
        // Both paths are made absolute before relativize, so a relative cacheDir setting and a
        // relative file still resolve against the same working directory.
        Path cacheDir = preparationProperties.getCacheDir().toAbsolutePath();

        Path dirRelatedPath;
        try {
            // With cacheDir /data/cache and file /data/cache/a/b.dcm the result is a/b.dcm; a file
            // outside cacheDir yields a path starting with "..", while paths with different roots
            // make relativize throw.
            dirRelatedPath = cacheDir.relativize(file.toPath().toAbsolutePath());
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("Failed to relativize cacheDir path '%s' with path '%s'", cacheDir, file), e);
        }
        // use '/' as separator regardless of platform
        return dirRelatedPath.toString().replace('\\', '/');
    }
}
