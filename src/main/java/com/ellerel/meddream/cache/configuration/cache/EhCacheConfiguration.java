/*
 * Used when none of the ignite, redis or redis-azure profiles is active, it builds one in-process
 * Ehcache manager holding the named caches. PREPARATION maps keys to files, is bounded by the
 * configured entry count and expires entries left unread for the configured idle time. Only this
 * cache reports removals, evictions and expiries to the listener factory. PREPARATION_MESSAGE and
 * TASK_MESSAGE hold preparation messages with fixed lifetimes, and TOKEN holds Authentication
 * objects that expire after going unread for the session timeout.
 */
package com.ellerel.meddream.cache.configuration.cache;

import com.ellerel.meddream.cache.configuration.CacheProperties;
import com.ellerel.meddream.cache.configuration.ThumbnailsCacheProperties;
import com.ellerel.meddream.cache.implementation.ehcache.CustomCacheEventListenerFactory;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import java.io.File;
import java.time.Duration;
import java.time.temporal.ChronoUnit;

import org.ehcache.CacheManager;
import org.ehcache.config.builders.CacheConfigurationBuilder;
import org.ehcache.config.builders.CacheEventListenerConfigurationBuilder;
import org.ehcache.config.builders.CacheManagerBuilder;
import org.ehcache.config.builders.ExpiryPolicyBuilder;
import org.ehcache.config.builders.ResourcePoolsBuilder;
import org.ehcache.event.EventType;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.core.Authentication;

@Configuration
@EnableScheduling
@Profile("!ignite & !redis & !redis-azure")
@EnableConfigurationProperties({ThumbnailsCacheProperties.class, CachePreparationProperties.class, CacheProperties.class})
public class EhCacheConfiguration extends BaseCacheConfiguration {

    // Defaults to 60 when the property is absent and is read as seconds for the TOKEN idle expiry.
    @Value("${server.servlet.session.timeout:60}")
    private Integer httpSessionTimeout;

    public EhCacheConfiguration(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @Bean
    public CacheManager cacheManager(CachePreparationProperties cachePreparationProperties,
                                     CacheProperties cacheProperties) {

        // Unordered, asynchronous delivery means listener calls run off the thread that changed
        // the cache, with no guarantee that events arrive in the order they happened.
        CacheEventListenerConfigurationBuilder cacheEventListenerConfiguration =
                CacheEventListenerConfigurationBuilder.newEventListenerConfiguration(
                                CustomCacheEventListenerFactory.class, EventType.REMOVED, EventType.EVICTED, EventType.EXPIRED)
                        .unordered().asynchronous();

        // heap(n) counts entries, not bytes. Time-to-idle restarts on each access, while
        // time-to-live counts from creation: a PREPARATION_MESSAGE is dropped 15 seconds after it
        // is put however often it is read, and a TASK_MESSAGE after 3 * 3600 + 30 * 60 = 12600
        // seconds, three and a half hours.
        CacheManager cacheManager =
                CacheManagerBuilder.newCacheManagerBuilder()
                        .withCache("PREPARATION", CacheConfigurationBuilder
                                .newCacheConfigurationBuilder(String.class, File.class,
                                        ResourcePoolsBuilder.heap(cachePreparationProperties.getMaxElementsInMemory()))
                                .withService(cacheEventListenerConfiguration)
                                .withExpiry(ExpiryPolicyBuilder
                                        .timeToIdleExpiration(Duration.of(cachePreparationProperties.getCacheTimeToIdleSeconds(), ChronoUnit.SECONDS))))
                        .withCache("PREPARATION_MESSAGE",
                                CacheConfigurationBuilder
                                        .newCacheConfigurationBuilder(String.class, PreparationMessage.class,
                                                ResourcePoolsBuilder.heap(1000000L))
                                        .withExpiry(ExpiryPolicyBuilder
                                                .timeToLiveExpiration(Duration.of(15, ChronoUnit.SECONDS))))
                        .withCache("TASK_MESSAGE",
                                CacheConfigurationBuilder
                                        .newCacheConfigurationBuilder(String.class, PreparationMessage.class,
                                                ResourcePoolsBuilder.heap(1000000L))
                                        .withExpiry(ExpiryPolicyBuilder
                                                .timeToLiveExpiration(Duration.of(3 * 3600 + (30 * 60), ChronoUnit.SECONDS))))
                        .withCache("TASK_MESSAGE",
                                CacheConfigurationBuilder
                                        .newCacheConfigurationBuilder(String.class, PreparationMessage.class,
                                                ResourcePoolsBuilder.heap(1000000L))
                                        .withExpiry(ExpiryPolicyBuilder
                                                .timeToLiveExpiration(Duration.of(3 * 3600 + (30 * 60), ChronoUnit.SECONDS))))
                        .withCache("TOKEN",
                                CacheConfigurationBuilder
                                        .newCacheConfigurationBuilder(String.class, Authentication.class,
                                                ResourcePoolsBuilder.heap(1000000L))
                                        .withExpiry(ExpiryPolicyBuilder
                                                .timeToIdleExpiration(Duration.of(httpSessionTimeout, ChronoUnit.SECONDS))))
                        .build();
        // build() without arguments returns an uninitialised manager, so init() must run before
        // any of its caches can be used.
        cacheManager.init();
        // Spring's inferred destroy method calls close() on this Closeable manager when the
        // context shuts down, releasing the caches.
        return cacheManager;
    }

}
