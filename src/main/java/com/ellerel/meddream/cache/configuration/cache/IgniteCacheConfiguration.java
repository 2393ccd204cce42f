/*
 * In the ignite profile it starts a named Ignite node from an XML file and exposes it to Spring
 * through a cache manager bound to that node's name. Before the start it places the work
 * directory, preparation persistence flag, preparation idle time and session timeout into the
 * system properties. It also registers a lifecycle listener that, once this node reports STARTED,
 * enables cache remove and expire events, forwards them to CacheExpirationEventListener and
 * activates the cluster. A health indicator reports the cluster's node count, and the node is
 * closed when the context is destroyed.
 */
package com.ellerel.meddream.cache.configuration.cache;

import com.ellerel.meddream.cache.configuration.CacheProperties;
import com.ellerel.meddream.cache.configuration.ThumbnailsCacheProperties;
import com.ellerel.meddream.cache.implementation.ignite.CacheExpirationEventListener;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import jakarta.annotation.PreDestroy;

import java.io.File;
import java.io.IOException;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteState;
import org.apache.ignite.Ignition;
import org.apache.ignite.cache.spring.SpringCacheManager;
import org.apache.ignite.cluster.ClusterState;
import org.apache.ignite.events.EventType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.health.AbstractHealthIndicator;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.actuate.health.Status;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cache.CacheManager;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Profile("ignite")
@Configuration
@EnableConfigurationProperties({ThumbnailsCacheProperties.class, CachePreparationProperties.class, CacheProperties.class})
public class IgniteCacheConfiguration extends BaseCacheConfiguration {

    private static final Logger log = LoggerFactory.getLogger(IgniteCacheConfiguration.class);

    public static final String IGNITE_INSTANCE_NAME = "MedDreamGrid";
    public static final String IGNITE_CONFIG_XML = "ignite-config.xml";

    @Value("${server.servlet.session.timeout:60}")
    private Integer httpSessionTimeout;

    public IgniteCacheConfiguration(CachePreparationProperties cachePreparationProperties) {
        super(cachePreparationProperties);
    }

    @PreDestroy
    public void shutdownIgnite() {
        log.debug("Shutdown ignite");
        final Ignite ignite = Ignition.ignite(IGNITE_INSTANCE_NAME);
        ignite.close();
    }

    @Bean
    public CacheManager cacheManager(CachePreparationProperties cachePreparationProperties,
                                     CacheProperties cacheProperties,
                                     ApplicationEventPublisher publisher) throws IOException {

        // A workDirectory already set, for example with -D on the command line, is kept; otherwise
        // it defaults to the absolute form of ignite/work-directory under the current directory.
        System.getProperties().computeIfAbsent(
                "workDirectory", k-> new File("ignite/work-directory").getAbsolutePath());
        // These values go into the properties map as boxed objects rather than strings.
        System.getProperties().put("preparationPersistenceEnabled",
                cachePreparationProperties.isCachePersistenceEnabled());
        System.getProperties().put("preparationCacheTimeToIdleSeconds",
                cachePreparationProperties.getCacheTimeToIdleSeconds());


        System.getProperties().put("httpSessionTimeout", httpSessionTimeout);

        // Registered before Ignition.start so the STARTED transition of this node is seen; other
        // instance names, compared case-insensitively, are ignored.
        Ignition.addListener((name,state) -> {
            if (state == IgniteState.STARTED && IGNITE_INSTANCE_NAME.equalsIgnoreCase(name)) {
                Ignite ignite = Ignition.ignite(name);
                // Ignite records no event types by default, so these must be enabled locally
                // before localListen can receive them.
                ignite.events().enableLocal(EventType.EVT_CACHE_OBJECT_REMOVED, EventType.EVT_CACHE_OBJECT_EXPIRED);
                ignite.events().localListen(
                        new CacheExpirationEventListener(publisher),
                        EventType.EVT_CACHE_OBJECT_REMOVED,
                        EventType.EVT_CACHE_OBJECT_EXPIRED);
                ignite.cluster().state(ClusterState.ACTIVE);
            }
        });

        // Ensures the XML file exists in the working directory before the node is started from
        // that path.
        copyResourcesIfNeed(IGNITE_CONFIG_XML);

        // Skips the start when a node with this name is already running in the JVM, so a later
        // call reuses it.
        if (Ignition.state(IGNITE_INSTANCE_NAME) != IgniteState.STARTED) {
            Ignition.start(IGNITE_CONFIG_XML);
        }

        SpringCacheManager springCacheManager = new SpringCacheManager();
        springCacheManager.setIgniteInstanceName(IGNITE_INSTANCE_NAME);

        return springCacheManager;
    }

    @Bean
    public HealthIndicator igniteHealthIndicator() {
        return new AbstractHealthIndicator() {

            @Override
            protected void doHealthCheck(Health.Builder builder) throws Exception {
                try {
                    Ignite ignite = Ignition.ignite(IGNITE_INSTANCE_NAME);
                    // forRemotes excludes the local node, so one is added: with two remote nodes
                    // the count is 3 and the status UP, with none it is 1 and the status is the
                    // custom SINGLE-NODE.
                    int nodesCount = ignite.cluster().forRemotes().nodes().size() + 1;
                    var status = nodesCount == 1 ? new Status("SINGLE-NODE") : Status.UP;
                    builder.status(status).withDetail("nodes count", nodesCount);
                } catch (Exception e) {
                    // Any failure, including no running node of this name, marks the check DOWN.
                    log.error(e.getMessage(), e);
                    builder.down();
                }
            }
        };
    }
}
