package com.ellerel.meddream.cache.implementation;

import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.implementation.ehcache.EhCacheCacheStorage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

/**
 * The default cache (ehcache) keeps a prepared file while it is used and drops it, file included, once it has been
 * idle longer than com.ellerel.preparation.cache-time-to-idle-seconds.
 */
@CoreTest
@TestPropertySource(properties = "com.ellerel.preparation.cache-time-to-idle-seconds=1")
class EhCacheExpiryTest {

    @Autowired
    CacheStorage cacheStorage;

    @Test
    void anIdleEntryExpiresAndItsFileIsRemoved() throws Exception {
        assertThat(cacheStorage).isInstanceOf(EhCacheCacheStorage.class);
        File dir = Files.createTempDirectory("prepared").toFile();
        File kept = Files.writeString(dir.toPath().resolve("kept.bin"), "k").toFile();
        File file = Files.writeString(dir.toPath().resolve("pixels.bin"), "x").toFile();
        cacheStorage.addToPreparationCache(file);
        cacheStorage.addToPreparationCache(kept);
        assertThat(cacheStorage.isPreparationFileCached(file)).isTrue();
        cacheStorage.removeFromPreparationCache(kept);
        await().atMost(Duration.ofSeconds(10)).until(() -> !kept.exists());

        Thread.sleep(1500);
        assertThat(cacheStorage.isPreparationFileCached(file)).isFalse();
        await().atMost(Duration.ofSeconds(10)).until(() -> !file.exists());
        assertThat(dir).doesNotExist();
    }
}
