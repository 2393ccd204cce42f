/*
 * In the redis profile it builds a Redisson client from the server YAML and a Spring cache manager
 * from the cache YAML, overriding idle times from application properties. On the PREPARATION map
 * it registers expiry and removal listeners that delete the cached file from disk. When a session
 * timeout is configured, TOKEN and SESSION also get that idle time. TOKEN expiries and removals
 * then publish a SessionTerminationEvent for the stored Authentication and drop the key from the
 * TOKEN_COUNT set.
 */
package com.ellerel.meddream.cache.configuration.cache;

import com.ellerel.meddream.cache.configuration.CacheProperties;
import com.ellerel.meddream.cache.configuration.ThumbnailsCacheProperties;
import com.ellerel.meddream.model.SessionTerminationEvent;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.redisson.Redisson;
import org.redisson.api.RMapCache;
import org.redisson.api.RedissonClient;
import org.redisson.api.map.event.EntryExpiredListener;
import org.redisson.api.map.event.EntryRemovedListener;
import org.redisson.codec.MarshallingCodec;
import org.redisson.config.Config;
import org.redisson.spring.cache.CacheConfig;
import org.redisson.spring.cache.RedissonSpringCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.CacheManager;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.core.Authentication;

@Configuration
@Profile("redis")
@EnableConfigurationProperties({ThumbnailsCacheProperties.class, CachePreparationProperties.class, CacheProperties.class})
public class RedisCacheConfiguration extends BaseCacheConfiguration {
    protected static final Logger log = LoggerFactory.getLogger(RedisCacheConfiguration.class);

    protected final String redisConfig;
    protected final String cacheConfig;

    private final ApplicationEventPublisher publisher;

    // A value of -1, the default when the property is absent, leaves the TOKEN and SESSION idle
    // times as written in the YAML and registers no TOKEN listeners.
    private final Integer httpSessionTimeout;

    public RedisCacheConfiguration(ApplicationEventPublisher publisher,
                                   CachePreparationProperties cachePreparationProperties,
                                   @Value("${redis.config.server}") String redisConfig,
                                   @Value("${redis.config.cache}") String cacheConfig,
                                   @Value("${server.servlet.session.timeout:-1}") Integer httpSessionTimeout) {
        super(cachePreparationProperties);

        this.redisConfig = redisConfig;
        this.cacheConfig = cacheConfig;
        this.publisher = publisher;
        this.httpSessionTimeout = httpSessionTimeout;
    }

    @Bean
    @SuppressWarnings("unchecked")
    public CacheManager cacheManager(RedissonClient redissonClient,
                                     CachePreparationProperties cachePreparationProperties) throws IOException {
        log.debug("redis.config.cache:\n{}", cacheConfig);
        Map<String, ? extends CacheConfig> config = CacheConfig.fromYAML(cacheConfig);
        // The YAML must define PREPARATION, and also TOKEN and SESSION when a timeout is set,
        // because get() returns null for an absent name. Seconds become milliseconds: 600 becomes
        // 600000.
        config.get("PREPARATION").setMaxIdleTime(TimeUnit.SECONDS.toMillis(cachePreparationProperties.getCacheTimeToIdleSeconds()));
        if (httpSessionTimeout != -1) {
            config.get("TOKEN").setMaxIdleTime(TimeUnit.SECONDS.toMillis(httpSessionTimeout));
            config.get("SESSION").setMaxIdleTime(TimeUnit.SECONDS.toMillis(httpSessionTimeout));
        }

        // The listeners are added to the Redisson map cache under the same name the Spring cache
        // manager is configured with.
        RMapCache<String, File> cachePreparation = redissonClient.getMapCache("PREPARATION");
        cachePreparation.addListener((EntryExpiredListener<String, File>) event -> {
            // The cache root is the file's absolute path with the key's path removed. For key
            // "a/b.dcm" and file "/cache/a/b.dcm", the root is "/cache/". Only the trailing
            // occurrence of the key path is removed.
            String cacheDir = PathUtils.cacheRoot(event.getValue().getAbsolutePath(), event.getKey());
            log.debug("Expired preparation cache item, removing file, cacheDir: '{}', file: '{}'",
                        Paths.get(cacheDir), event.getValue().getAbsolutePath());
            PathUtils.deleteFileFromCacheWithParentDir(Paths.get(cacheDir), event.getValue().toPath());
        });
        cachePreparation.addListener((EntryRemovedListener<String, File>) event -> {
            // Same root derivation and file deletion as on expiry, here for entries that are
            // removed explicitly.
            String cacheDir = PathUtils.cacheRoot(event.getValue().getAbsolutePath(), event.getKey());
            log.debug("Removed preparation cache item, removing file, cacheDir: '{}', file: '{}'",
                      Paths.get(cacheDir), event.getValue().getAbsolutePath());
            PathUtils.deleteFileFromCacheWithParentDir(Paths.get(cacheDir), event.getValue().toPath());
        });

        if (httpSessionTimeout != -1) {
            RMapCache<String, Authentication> cacheToken = redissonClient.getMapCache("TOKEN");
            cacheToken.addListener((EntryExpiredListener<String, Authentication>) event -> {
                var authentication = event.getValue();
                log.debug("Expired token cache item, sending SessionTerminationEvent");
                // The event carries this configuration as its source and the Authentication that
                // was stored under the expired key.
                publisher.publishEvent(new SessionTerminationEvent(this, authentication));
                // Keeps TOKEN_COUNT in step with TOKEN by removing the same key.
                redissonClient.getSet("TOKEN_COUNT").remove(event.getKey());
            });
            cacheToken.addListener((EntryRemovedListener<String, Authentication>) event -> {
                var authentication = event.getValue();
                log.debug("Removed token cache item, sending SessionTerminationEvent");
                publisher.publishEvent(new SessionTerminationEvent(this, authentication));
                redissonClient.getSet("TOKEN_COUNT").remove(event.getKey());
            });
        }

        // fromYAML returns a wildcard-typed map, so it is passed as a raw Map, which is what the
        // unchecked suppression covers.
        return new RedissonSpringCacheManager(redissonClient, (Map) config);
    }

    // Spring calls shutdown() on the client when the context closes, releasing its Redis
    // connections.
    @Bean(destroyMethod = "shutdown")
    protected RedissonClient redisson() throws IOException {
        log.debug("redis.config.server:\n{}", redisConfig);
        // MarshallingCodec replaces Redisson's default codec for every map and set this client
        // uses, so cached values such as File and Authentication are encoded with it.
        Config config = Config.fromYAML(redisConfig).setCodec(new MarshallingCodec());
        return Redisson.create(config);
    }

}
