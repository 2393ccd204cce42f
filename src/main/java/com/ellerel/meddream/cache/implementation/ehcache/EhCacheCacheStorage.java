/*
 * Implements CacheStorage on Ehcache named caches when none of the ignite, redis and redis-azure
 * profiles is active. Preparation files are tracked in PREPARATION keyed by absolute path,
 * preparation and task messages in PREPARATION_MESSAGE and TASK_MESSAGE, and authentications in
 * TOKEN. Each call looks up its cache by name and type from the injected CacheManager, so those
 * aliases must be configured with matching key and value types. Per-key locks live in an in-memory
 * map rather than in Ehcache.
 */
package com.ellerel.meddream.cache.implementation.ehcache;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.model.CachedFileAttributes;
import com.ellerel.meddream.model.PreparationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.NotImplementedException;
import org.ehcache.Cache;
import org.ehcache.CacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@Profile("!ignite & !redis & !redis-azure")
public class EhCacheCacheStorage implements CacheStorage {
	private static final Logger log = LoggerFactory.getLogger(EhCacheCacheStorage.class);
	private final CacheManager cacheManager;
	/**
	 * Only touched inside synchronized(lockMap), because HashMap is not safe for concurrent
	 * computeIfAbsent.
	 */
	private final Map<String, ReentrantLock> lockMap = new HashMap<>();

	public EhCacheCacheStorage(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	@Override
	public void addToPreparationCache(File file) {
		Cache<String, File> cache = cacheManager.getCache("PREPARATION", String.class, File.class);
		// The key comes from getAbsolutePath, which does not resolve .. or symlinks. So a/../f and
		// f in the same working directory become two separate entries.
		cache.put(file.getAbsolutePath(), file);
		log.debug("Add to preparation cache '{}'", file.getAbsolutePath());
	}

	@Override
	public void removeFromPreparationCache(File file) {
		Cache<String, File> cache = cacheManager.getCache("PREPARATION", String.class, File.class);
		cache.remove(file.getAbsolutePath());
		log.debug("Remove from preparation cache '{}'", file.getAbsolutePath());
	}

	@Override
	public boolean isPreparationFileCached(File file) {
		Cache<String, File> cache = cacheManager.getCache("PREPARATION", String.class, File.class);
		// Ehcache get returns null for both absent and expired entries, so either case reports
		// false here.
		boolean ret = cache.get(file.getAbsolutePath()) != null;
		log.debug("Cached is '{}' in preparation cache '{}'", ret, file.getAbsolutePath());
		return ret;
	}

	public CachedFileAttributes getPreparationFileAttributes(File file) {
		return new CachedFileAttributes(file);
	}

	public Map<File, CachedFileAttributes> getOldestPreparationFileAttributes(int limit) {
		return Collections.emptyMap();
	}

  public void removeFromPreparationCache(Set<File> dirRelatedFiles) {
    // not implemented
  }

  @Override
	public void addToPreparationMessageCache(String key, PreparationMessage value) {
		Cache<String, PreparationMessage> cache = cacheManager.getCache("PREPARATION_MESSAGE", String.class, PreparationMessage.class);
		cache.put(key, value);
	}

    @Override
    public PreparationMessage getFromPreparationMessageCache(String key) {
		Cache<String, PreparationMessage> cache = cacheManager.getCache("PREPARATION_MESSAGE", String.class, PreparationMessage.class);
		return cache.get(key);
    }

    public void removeFromPreparationMessageCache(String key) {
		Cache<String, PreparationMessage> cache = cacheManager.getCache("PREPARATION_MESSAGE", String.class, PreparationMessage.class);
		cache.remove(key);
    }

    public void addToTokenCache(String key, Authentication value) {
		Cache<String, Authentication> cache = cacheManager.getCache("TOKEN", String.class, Authentication.class);
		cache.put(key, value);
    }

    public Authentication getFromTokenCache(String key) {
		Cache<String, Authentication> cache = cacheManager.getCache("TOKEN", String.class, Authentication.class);
		return cache.get(key);
    }

    public void removeFromTokenCache(String key) {
		Cache<String, Authentication> cache = cacheManager.getCache("TOKEN", String.class, Authentication.class);
		cache.remove(key);
    }

    public int getCachedTokenCount() {
		Cache<String, Authentication> cache = cacheManager.getCache("TOKEN", String.class, Authentication.class);
		Iterator<Cache.Entry<String, Authentication>> iterator =  cache.iterator();

		// Counts by walking the whole cache, so the cost grows with the number of tokens. The null
		// check skips any entry the iterator yields as null.
		int ret = 0;
		while (iterator.hasNext()) {
			if(iterator.next() != null) {
				ret++;
			}
		}
		return ret;
    }

    public List<Authentication> getCachedTokens() {
		// Builds a new list on each call, holding the values seen during iteration; later cache
		// changes do not alter it.
		List<Authentication> ret = new ArrayList<>();

		Cache<String, Authentication> cache = cacheManager.getCache("TOKEN", String.class, Authentication.class);
		Iterator<Cache.Entry<String, Authentication>> iterator =  cache.iterator();
		while (iterator.hasNext()) {
			Cache.Entry<String, Authentication> entry = iterator.next();
			if(entry != null) {
				ret.add(entry.getValue());
			}
		}

		return ret;
    }

    public void addToSessionCache(String key, Object value) {
        throw new NotImplementedException();
    }

    public Object getFromSessionCache(String key) {
        throw new NotImplementedException();
    }

    public void removeFromSessionCache(String key) {
        throw new NotImplementedException();
    }

    public void addToTaskMessageCache(String key, PreparationMessage value) {
		Cache<String, PreparationMessage> cache = cacheManager.getCache("TASK_MESSAGE", String.class, PreparationMessage.class);
		cache.put(key, value);
    }

    public PreparationMessage getFromTaskMessageCache(String key) {
		Cache<String, PreparationMessage> cache = cacheManager.getCache("TASK_MESSAGE", String.class, PreparationMessage.class);
		return cache.get(key);
    }

	@Override
	public Lock lock(String key) {
		// The lock is acquired outside the synchronized block. A thread waiting on a busy key must
		// not hold the map monitor, or lock requests for every other key would stall behind it.
		Lock lock;
		synchronized (lockMap) {
			// Every caller with the same key gets the same ReentrantLock, which is what makes this
			// per-key mutual exclusion.
			lock = lockMap.computeIfAbsent(key, k -> new ReentrantLock());
		}
		lock.lock();

		// Returned already held. The caller must unlock it once per lock call, since the lock is
		// reentrant for the same thread.
		return lock;
	}
}
