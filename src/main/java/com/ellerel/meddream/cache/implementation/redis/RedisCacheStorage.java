/*
 * Stores preparation files, preparation and task messages, authentication tokens, session objects
 * and tracked tabs in named caches of a Spring CacheManager, and is active only under the redis
 * profiles. Preparation file keys come from the shared path helper on IgniteCacheStorage, so both
 * storages derive the same key for a given file. A Redisson set mirrors the TOKEN cache keys to
 * supply a token count. Per-key Redisson locks on the PREPARATION and TRACK_TABS maps let callers
 * serialise work; each lock is returned already held, and the caller must unlock it.
 */
package com.ellerel.meddream.cache.implementation.redis;

import com.ellerel.meddream.api.DistributedCacheStorage;
import com.ellerel.meddream.aspect.ExecutionTimeLog;
import com.ellerel.meddream.cache.implementation.ignite.IgniteCacheStorage;
import com.ellerel.meddream.model.CachedFileAttributes;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import java.io.File;
import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import org.redisson.RedissonMapCache;
import org.redisson.api.RMapCache;
import org.redisson.api.RSet;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.Profile;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Profile("redis | redis-azure")
@Service
public class RedisCacheStorage implements DistributedCacheStorage {

    /**
     * Name of the Redis set that records every token key added through addToTokenCache.
     */
    public static final String TOKEN_COUNT = "TOKEN_COUNT";

    private final static Logger log = LoggerFactory.getLogger(RedisCacheStorage.class);

    protected final CachePreparationProperties cachePreparationProperties;
    private final RedissonClient redissonClient;
    private final CacheManager cacheManager;
    /**
     * Mirror of the TOKEN cache keys, fetched once in the constructor and kept in step by
     * addToTokenCache and removeFromTokenCache.
     */
    private final RSet<String> tokenCount;

    /**
     * A Redisson map named PREPARATION, used only to hand out per-key locks; it is fetched on the
     * first lock call and reused afterwards.
     */
    private RMapCache<String, CachedFileAttributes> cachePreparation;


    public RedisCacheStorage(final RedissonClient redissonClient,
                             final CachePreparationProperties cachePreparationProperties,
                             final CacheManager cacheManager) {
        this.redissonClient = redissonClient;
        this.cachePreparationProperties = cachePreparationProperties;
        this.cacheManager = cacheManager;

        tokenCount = redissonClient.getSet(TOKEN_COUNT);
    }

    @Override
    public void addToPreparationCache(final File file) {
        // The key is the file's path relative to the preparation directory as the helper computes
        // it, so add, remove and lookup all agree on the key for one file.
        String key = IgniteCacheStorage.getPreparationCacheDirRelatedPath(file, cachePreparationProperties);
        Cache cache = cacheManager.getCache("PREPARATION");
        cache.put(key, file);
    }

    @Override
    public void removeFromPreparationCache(final File file) {
        String key = IgniteCacheStorage.getPreparationCacheDirRelatedPath(file,  cachePreparationProperties);
        Cache cache = cacheManager.getCache("PREPARATION");
        cache.evictIfPresent(key);
    }

    @Override
    public boolean isPreparationFileCached(final File file) {
        String key = IgniteCacheStorage.getPreparationCacheDirRelatedPath(file, cachePreparationProperties);
        Cache cache = cacheManager.getCache("PREPARATION");
        // A present entry counts as cached, while a missing key or a stored null both give false.
        File value = cache.get(key, File.class);
        return value != null;
    }

    @Override
    public CachedFileAttributes getPreparationFileAttributes(final File file) {
        // No stored attributes are read; a fresh object is built from the file on each call.
        return new CachedFileAttributes(file);
    }

    @Override
    public Map<File, CachedFileAttributes> getOldestPreparationFileAttributes(final int limit) {
        // Returns an empty map whatever the limit is, so callers asking for the oldest files get
        // none from this storage.
        return Collections.emptyMap();
    }

    @Override
    public void removeFromPreparationCache(final Set<File> dirRelatedFiles) {
        Cache cache = cacheManager.getCache("PREPARATION");
        // Each file's own path string is used as the key, without the relative-path helper that
        // the single-file overload applies, so these paths must already be in key form to match
        // stored entries.
        dirRelatedFiles.forEach(file -> cache.evictIfPresent(file.toPath().toString()));
    }

    @ExecutionTimeLog
    @Override
    public void addToPreparationMessageCache(final String key, final PreparationMessage value) {
        Cache cache = cacheManager.getCache("PREPARATION_MESSAGE");
        cache.put(key, value);
    }

    @Override
    public PreparationMessage getFromPreparationMessageCache(final String key) {
        Cache cache = cacheManager.getCache("PREPARATION_MESSAGE");
        return cache.get(key, PreparationMessage.class);
    }

    @Override
    public void removeFromPreparationMessageCache(final String key) {
        Cache cache = cacheManager.getCache("PREPARATION_MESSAGE");
        cache.evictIfPresent(key);
    }

    @Override
    public void addToTokenCache(final String authToken,
                                final Authentication data) {
        // The token is written to the cache first and then recorded in the side set that
        // getCachedTokenCount reads.
        Cache cache = cacheManager.getCache("TOKEN");
        cache.put(authToken, data);
        tokenCount.add(authToken);
    }

    @Override
    public Authentication getFromTokenCache(final String key) {
        Cache cache = cacheManager.getCache("TOKEN");
        return cache.get(key, Authentication.class);
    }

    @Override
    public void removeFromTokenCache(final String key) {
        Cache cache = cacheManager.getCache("TOKEN");
        cache.evictIfPresent(key);
        // Removing the key from the set keeps the count in step with the evicted cache entry; a
        // key that is absent from either one is ignored there.
        tokenCount.remove(key);
    }

    @Override
    public int getCachedTokenCount() {
        // Counts the side set, not the cache entries, so the figure matches the cache only while
        // tokens enter and leave through this class.
        return tokenCount.size();
    }

    @Override
    public List<Authentication> getCachedTokens() {
        List<Authentication> ret = new ArrayList<>();
        Cache tokenCache = cacheManager.getCache("TOKEN");
        // A missing TOKEN cache yields an empty list instead of an exception.
        if (tokenCache != null) {
            // The native cache must be a Redisson map cache, otherwise the cast throws
            // ClassCastException; its values are copied into a new list.
            RedissonMapCache<String, Authentication> cache = (RedissonMapCache<String, Authentication>) tokenCache.getNativeCache();
            ret.addAll(cache.values());
        }
        return ret;
    }

    @Override
    public void addToSessionCache(final String key,
                                  final Object value) {
        // Null or non-Serializable values are rejected with IllegalArgumentException before
        // anything is stored.
        Assert.isInstanceOf(Serializable.class, value, "Redis cache item should implement Serializable interface");
        Cache cache = cacheManager.getCache("SESSION");
        cache.put(key, value);
        log.debug("addToSessionCache key {}, value {}", key, value);
    }

    @Override
    public Object getFromSessionCache(final String key) {
        Cache cache = cacheManager.getCache("SESSION");
        Object ret = cache.get(key, Object.class);
        log.debug("getFromSessionCache key {}, value {}", key, ret);
        return ret;
    }

    @Override
    public void removeFromSessionCache(final String key) {
        Cache cache = cacheManager.getCache("SESSION");
        cache.evictIfPresent(key);
    }

    @Override
    public void addToTaskMessageCache(final String key, final PreparationMessage value) {
        Cache cache = cacheManager.getCache("TASK_MESSAGE");
        cache.put(key, value);
    }

    @Override
    public PreparationMessage getFromTaskMessageCache(final String key) {
        Cache cache = cacheManager.getCache("TASK_MESSAGE");
        return cache.get(key, PreparationMessage.class);
    }

    @Override
    public Lock lock(String key) {

        // Start time for logging how many milliseconds the caller waited for the lock.
        long start = Instant.now().toEpochMilli();

        if (cachePreparation == null) {
            cachePreparation = redissonClient.getMapCache("PREPARATION");
        }

        // The lock is scoped to this key within the PREPARATION map, so different keys lock
        // independently.
        Lock lock = cachePreparation.getLock(key);

        // Blocks until the lock is held; the caller owns the returned lock and must unlock it, for
        // example in a finally block.
        lock.lock();

        log.debug("Lock acquire duration: {}", Instant.now().toEpochMilli() - start);

        return lock;
    }

    @Override
    public void putToTrackedTabs(final String key, final Object value) {
        Cache cache = cacheManager.getCache("TRACK_TABS");
        cache.put(key, value);
    }

    @Override
    public Lock lockTrackedTabs(final String key) {
        long start = Instant.now().toEpochMilli();
        // Unlike lock, this method looks up the TRACK_TABS map on every call instead of keeping it
        // in a field.
        RMapCache<String, Object> cache = redissonClient.getMapCache("TRACK_TABS");
        Lock lock = cache.getLock(key);
        lock.lock();

        log.debug("TrackTabs lock acquire duration: {}", Instant.now().toEpochMilli() - start);

        return lock;
    }

    @Override
    public Object getFromTrackedTabs(final String key) {
        Cache cache = cacheManager.getCache("TRACK_TABS");
        return cache.get(key, Object.class);
    }

    @Override
    public void removeFromTrackedTabs(final String key) {
        Cache cache = cacheManager.getCache("TRACK_TABS");
        cache.evictIfPresent(key);
    }
}
