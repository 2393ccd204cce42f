package com.ellerel.meddream.cache.implementation;

import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.implementation.redis.RedisCacheStorage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

/**
 * The Redis cache (profile "redis") against Debian's redis-server started on a free loopback port.
 */
@CoreTest
@ActiveProfiles("redis")
@TestPropertySource(properties = {"com.ellerel.preparation.cache-time-to-idle-seconds=1",
        "redis.config.cache=PREPARATION: {}\nPREPARATION_MESSAGE: {}\nTASK_MESSAGE: {}\nTOKEN: {}\nSESSION: {}"})
class RedisCacheTest {

    @DynamicPropertySource
    static void redis(DynamicPropertyRegistry registry) throws Exception {
        Assumptions.assumeTrue(new File("/usr/bin/redis-server").canExecute(), "redis-server is not installed");
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process redis = new ProcessBuilder("/usr/bin/redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1",
                "--save", "", "--appendonly", "no").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(redis::destroy));
        await().atMost(Duration.ofSeconds(10)).ignoreExceptions().until(() -> new Socket("127.0.0.1", port).isConnected());
        registry.add("redis.config.server", () -> "singleServerConfig:\n  address: \"redis://127.0.0.1:" + port + "\"");
    }

    @Autowired
    CacheStorage cacheStorage;
    @Autowired
    CachePreparationProperties preparationProperties;

    @Test
    void storesReadsAndExpiresPreparedFiles() throws Exception {
        assertThat(cacheStorage).isInstanceOf(RedisCacheStorage.class);
        Path dir = Files.createDirectories(preparationProperties.getCacheDir().resolve("redis-test"));
        File file = Files.writeString(dir.resolve("pixels.bin"), "x").toFile();
        cacheStorage.addToPreparationCache(file);
        assertThat(cacheStorage.isPreparationFileCached(file)).isTrue();

        Thread.sleep(1500);
        assertThat(cacheStorage.isPreparationFileCached(file)).isFalse();
        await().atMost(Duration.ofSeconds(60)).until(() -> !file.exists());
    }
}
