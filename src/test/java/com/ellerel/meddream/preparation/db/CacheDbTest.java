package com.ellerel.meddream.preparation.db;

import com.ellerel.meddream.MariaDbServer;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.cache.storage.filesystem.StudyStructureStorage;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.preparation.db.configuration.CacheDbConfiguration;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The cache database (profile mariadb-cache-db) on Debian's MariaDB server started on a free loopback port, its tables
 * made by the schema file shipped with the program, started with the settings of application.properties: the core's
 * storages record what they cache, and a cleaning pass deletes the selected folders and their rows. The job records are
 * in that database too (datasource.batch.*), where the preparation controller's statistic reads them.
 */
@CoreTest
@ActiveProfiles({"mariadb-cache-db", "enable-preparation-controller"})
class CacheDbTest {

    @DynamicPropertySource
    static void mariadb(DynamicPropertyRegistry registry) throws Exception {
        MariaDbServer server = MariaDbServer.start(Files.createTempDirectory("mariadb"), "cache", "cache-test", "CREATE DATABASE cache;\n");
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        try (Connection connection = DriverManager.getConnection(server.url("cache") + "?allowMultiQueries=true", "cache", "cache-test")) {
            connection.createStatement().execute(new String(CacheDbTest.class.getResourceAsStream("/cache-db/mariadb.sql").readAllBytes()));
        }
        registry.add("spring.datasource.url", () -> server.url("cache"));
        registry.add("spring.datasource.username", () -> "cache");
        registry.add("spring.datasource.password", () -> "cache-test");
        registry.add("datasource.batch.url", () -> server.url("cache"));
        registry.add("datasource.batch.username", () -> "cache");
        registry.add("datasource.batch.password", () -> "cache-test");
        registry.add("com.ellerel.preparation.username", () -> "prep");
        registry.add("com.ellerel.preparation.password", () -> "prep-secret");
        registry.add("com.ellerel.meddream.db-cleaner-properties.never-delete-suffixes", () -> "keep.json");
    }

    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    StudyStructureStorage studyStructureStorage;
    @Autowired
    CacheDbConfiguration cacheDbConfiguration;

    @Test
    void cachedFilesAreRecordedAndCleanedFromTheDatabase() throws Exception {
        studyStructureStorage.storeToCache(new StudyStructureResource("1.2.3", "fs"), new StudyId("1.2.3", "fs"), null);
        File folder = studyStructureStorage.getCacheFile(new CacheFile(null, "1.2.3", "fs")).getParentFile();
        Map<String, Object> row = jdbcTemplate.queryForMap(
                "SELECT h.f_storage_id, d.f_path, d.f_status FROM t_cacheh h JOIN t_cached d ON d.f_hid = h.f_id WHERE h.f_study_uid_or_search_key = ?",
                "1.2.3");
        assertThat(row).containsEntry("f_storage_id", "fs").containsEntry("f_path", folder.getAbsolutePath()).containsEntry("f_status", 1);

        File kept = Files.createDirectories(folder.toPath().resolveSibling("kept")).toFile();
        jdbcTemplate.update("INSERT INTO t_cached (f_hid, f_path, f_file_suffix, f_status) SELECT f_id, ?, 'keep.json', 3 FROM t_cacheh",
                kept.getAbsolutePath());

        cacheDbConfiguration.cleanService("SELECT f_id AS hid FROM t_cacheh").run();
        assertThat(folder).doesNotExist();
        assertThat(kept).exists();
        assertThat(jdbcTemplate.queryForList("SELECT f_status FROM t_cached", Integer.class)).containsExactly(3);
        assertThat(jdbcTemplate.queryForList("SELECT f_status FROM t_cacheh", Integer.class)).containsExactly(3);
    }

    @Test
    void theJobStatisticCountsAFailedJobFromTheCacheDatabase(@LocalServerPort int port) throws Exception {
        String prep = "Basic " + Base64.getEncoder().encodeToString("prep:prep-secret".getBytes());
        HttpClient http = HttpClient.newHttpClient();
        http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/preparation/new?studyUid=9.9&seriesUid=9.9.1&imageUid=9.9.1.1&storageId=fs"))
                .header("Authorization", prep).build(), HttpResponse.BodyHandlers.discarding());
        HttpResponse<String> statistic = http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/preparation/statistic?limitRows=10"))
                .header("Authorization", prep).build(), HttpResponse.BodyHandlers.ofString());
        assertThat(statistic.body()).contains("\"numberOfFailedJobs\":1");
    }
}
