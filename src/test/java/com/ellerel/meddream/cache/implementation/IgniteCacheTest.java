package com.ellerel.meddream.cache.implementation;

import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.implementation.ignite.IgniteCacheStorage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.TestPropertySource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

/**
 * The Ignite cache (profile "ignite"): an embedded node started from ignite-config.xml, whose PREPARATION cache takes
 * key locks.
 */
@CoreTest
@ActiveProfiles("ignite")
@DirtiesContext
@TestPropertySource(properties = "com.ellerel.preparation.cache-time-to-idle-seconds=1")
class IgniteCacheTest {

    @BeforeAll
    static void workDirectory() throws Exception {
        System.setProperty("workDirectory", Files.createTempDirectory("ignite").toString());
    }

    @AfterAll
    static void removeCopiedConfiguration() throws Exception {
        Files.deleteIfExists(Path.of("ignite-config.xml"));
    }

    @Autowired
    CacheStorage cacheStorage;
    @Autowired
    CachePreparationProperties preparationProperties;

    @Test
    void storesReadsAndExpiresPreparedFiles() throws Exception {
        assertThat(cacheStorage).isInstanceOf(IgniteCacheStorage.class);
        Path dir = Files.createDirectories(preparationProperties.getCacheDir().resolve("ignite-test"));
        File file = Files.writeString(dir.resolve("pixels.bin"), "x").toFile();
        cacheStorage.addToPreparationCache(file);
        assertThat(cacheStorage.isPreparationFileCached(file)).isTrue();
        assertThat(cacheStorage.getPreparationFileAttributes(file)).isNotNull();
        cacheStorage.lock("ignite-test").unlock();

        Thread.sleep(1500);
        assertThat(cacheStorage.isPreparationFileCached(file)).isFalse();
        await().atMost(Duration.ofSeconds(30)).until(() -> !file.exists());
    }
}
