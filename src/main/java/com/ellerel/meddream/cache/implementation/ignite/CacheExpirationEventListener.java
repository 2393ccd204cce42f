package com.ellerel.meddream.cache.implementation.ignite;

import com.ellerel.meddream.model.CachedFileAttributes;
import com.ellerel.meddream.model.SessionTerminationEvent;
import com.ellerel.meddream.util.PathUtils;

import java.nio.file.Paths;

import org.apache.ignite.events.CacheEvent;
import org.apache.ignite.internal.binary.BinaryObjectImpl;
import org.apache.ignite.lang.IgnitePredicate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.core.Authentication;

/**
 * Listens to cache events. An entry leaving PREPARATION deletes its cached file, and one leaving
 * TOKEN announces the ended session.
 */
public class CacheExpirationEventListener implements IgnitePredicate<CacheEvent> {

    private static final Logger log = LoggerFactory.getLogger(CacheExpirationEventListener.class);

    /**
     * Transient because the predicate is Serializable, so a copy rebuilt from its serialized form
     * holds a null publisher.
     */
    private final transient ApplicationEventPublisher publisher;

    public CacheExpirationEventListener() {
        this(null);
    }

    public CacheExpirationEventListener(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    @Override
    public boolean apply(CacheEvent cacheEvent) {
        doIfPreparationExpirationEvent(cacheEvent);
        doIfTokenExpirationEvent(cacheEvent);

        // Returning true keeps the listener subscribed; false would unregister it after this
        // event.
        return true;
    }

    void doIfPreparationExpirationEvent(CacheEvent cacheEvent) {
        if (cacheEvent.cacheName().equals("PREPARATION")) {
            // the old value may arrive as BinaryObjectImpl, so deserialize it back to CachedFileAttributes
            Object oldValue = cacheEvent.oldValue();
            CachedFileAttributes cachedFileAttributes = (oldValue instanceof BinaryObjectImpl binaryObject)
                    ? (CachedFileAttributes) binaryObject.deserialize()
                    : (CachedFileAttributes) cacheEvent.oldValue();

            // The key is the cacheDir-relative path with '/' separators, and Paths.get converts it
            // to platform form so it matches the tail of the absolute path. Example:
            // "/data/cache/a/b.dcm" minus "a/b.dcm" leaves "/data/cache/". Only the trailing
            // occurrence of the key path is removed.
            String cacheDir = PathUtils.cacheRoot(cachedFileAttributes.getAbsolutePath().toString(), (String) cacheEvent.key());

            log.debug("Removing file, cacheDir: '{}', file: '{}'", Paths.get(cacheDir), cachedFileAttributes.getAbsolutePath());

            PathUtils.deleteFileFromCacheWithParentDir(
                    Paths.get(cacheDir),
                    cachedFileAttributes.getAbsolutePath()
            );
        }
    }

    void doIfTokenExpirationEvent(CacheEvent cacheEvent) {
        if (cacheEvent.cacheName().equals("TOKEN")) {
            // the old value may arrive as BinaryObjectImpl, so deserialize it back to Authentication
            Object oldValue = cacheEvent.oldValue();
            Authentication authentication = (oldValue instanceof BinaryObjectImpl binaryObject)
                    ? (Authentication) binaryObject.deserialize()
                    : (Authentication) cacheEvent.oldValue();

            publisher.publishEvent(new SessionTerminationEvent(this, authentication));
        }
    }
}
