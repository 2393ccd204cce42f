package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom;

import static com.ellerel.gateway.sdk.common.PluginCalls.extra;
import static com.ellerel.gateway.sdk.common.PluginCalls.query;
import static org.assertj.core.api.Assertions.assertThat;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.MedDreamApplication;
import com.ellerel.meddream.cache.configuration.spi.GatewayImpl;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

/**
 * The started program with one storage of the plugin's type: a signed-in user's HTTP session ends
 * by logout, and the plugin's cache folder of that session goes.
 */
@CoreTest
@ContextConfiguration(classes = MedDreamApplication.class)
class NonDicomProgramTest {
    static final String ID = "program-non-dicom";
    static Path dir;

    @DynamicPropertySource
    static void storage(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("non-dicom-program");
        Files.writeString(Files.createDirectories(dir.resolve("root/patient1")).resolve("study-patient.json"),
                "{\"sensitive\":false,\"restricted\":false}");
        String storage = "com.ellerel.meddream.pacs.configurations[0].";
        registry.add(storage + "type", () -> "Filesystem-Non-Dicom");
        registry.add(storage + "id", () -> ID);
        registry.add(storage + "rootDirectory", () -> dir.resolve("root").toString());
        registry.add(storage + "cacheDirectory", () -> dir.resolve("cache").toString());
    }

    @AfterAll
    static void delete() throws Exception {
        FileSystemUtils.deleteRecursively(dir);
    }

    @Autowired
    GatewayImpl gateway;

    @LocalServerPort
    int port;

    @Test
    void logoutDeletesTheSessionsCacheFolder() throws Exception {
        CookieManager cookies = new CookieManager();
        HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();
        post(client, "/login", "username=user&password=secret&_csrf=" + csrf(client, "/login"));
        String session = cookies.getCookieStore().getCookies().get(0).getValue();
        gateway.findStudies(ID, query(Map.of(Tags.PATH_TO_STUDY, "patient1")), extra(ID, ExtraParameters.Parameter.SESSION_ID, session));
        assertThat(dir.resolve("cache").resolve(session)).isDirectory();

        post(client, "/logout", "_csrf=" + csrf(client, "/logout"));

        assertThat(dir.resolve("cache").resolve(session)).doesNotExist();
    }

    /** The form's token of the page, as a browser reads it. */
    String csrf(HttpClient client, String path) throws Exception {
        String page = client.send(request(path).build(), HttpResponse.BodyHandlers.ofString()).body();
        Matcher csrf = Pattern.compile("name=\"_csrf\" type=\"hidden\" value=\"([^\"]+)\"").matcher(page);
        assertThat(csrf.find()).isTrue();
        return csrf.group(1);
    }

    void post(HttpClient client, String path, String form) throws Exception {
        client.send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.discarding());
    }

    HttpRequest.Builder request(String path) {
        return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
    }
}
