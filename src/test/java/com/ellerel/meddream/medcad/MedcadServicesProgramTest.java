package com.ellerel.meddream.medcad;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.MedDreamApplication;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.medcad.objects.ObjectsPlugin;
import com.ellerel.medcad.osgi.TestBundles;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The started program with a FileSystem storage holding a series with a key object selection and a presentation
 * state (made by dcmtk's dump2dcm) and a test bundle whose form shows what the program's study and storage services
 * give it, called over HTTP as the configured user.
 */
@CoreTest
@ContextConfiguration(classes = MedDreamApplication.class)
class MedcadServicesProgramTest {
    static final String STUDY = "1.2.42.1";
    static final String SERIES = STUDY + ".1";
    static Path dir;
    static boolean dcmtk;

    @DynamicPropertySource
    static void program(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("medcad-services");
        TestBundles.write(dir.resolve("plugins/objects.jar"), "objects", ObjectsPlugin.class.getName(), Map.of());
        registry.add("com.ellerel.medcad.plugins-directory", () -> dir.resolve("plugins").toString());
        registry.add("com.ellerel.medcad.frontend-plugins-directory", () -> dir.resolve("fe").toString());
        registry.add("com.ellerel.meddream.pacs.configurations[0].type", () -> "FileSystem");
        registry.add("com.ellerel.meddream.pacs.configurations[0].id", () -> "medcad");
        registry.add("com.ellerel.meddream.pacs.configurations[0].rootDirectory", () -> dir.resolve("fs").toString());
        dcmtk = Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(d -> new File(d, "dump2dcm").canExecute());
        if (dcmtk) {
            dicom("KO", "1.2.840.10008.5.1.4.1.1.88.59", SERIES + ".1");
            dicom("PR", "1.2.840.10008.5.1.4.1.1.11.1", SERIES + ".2");
        }
    }

    /** An object of the series, in the storage's folder "study". */
    static void dicom(String modality, String sopClass, String sop) throws Exception {
        Path file = Files.createDirectories(dir.resolve("fs/study")).resolve(modality);
        Path dump = Files.writeString(dir.resolve(modality + ".txt"), String.join("\n", "(0008,0016) UI [" + sopClass + "]",
                "(0008,0018) UI [" + sop + "]", "(0008,0060) CS [" + modality + "]", "(0010,0020) LO [P42]",
                "(0020,000d) UI [" + STUDY + "]", "(0020,000e) UI [" + SERIES + "]"));
        assertThat(new ProcessBuilder("dump2dcm", dump.toString(), file.toString()).inheritIO().start().waitFor()).isZero();
    }

    @LocalServerPort
    int port;
    @Autowired
    GatewayWrapper gatewayWrapper;

    @Test
    void theFormOfThePluginListsTheKeyObjectAndPresentationStateOfTheSeriesAndTheStorages() throws Exception {
        Assumptions.assumeTrue(dcmtk, "dcmtk's dump2dcm is not installed");
        // the file-system plugin reads a study once a search of its folder has shown it
        gatewayWrapper.searchStudies("medcad", new SearchAPI.Query.Builder().withFilter(Tags.PATH_TO_STUDY, "study").build());
        HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        String basic = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes());
        Matcher csrf = Pattern.compile("name=\"_csrf\" type=\"hidden\" value=\"([^\"]+)\"").matcher(http.send(HttpRequest
                .newBuilder(URI.create("http://127.0.0.1:" + port + "/login")).build(), HttpResponse.BodyHandlers.ofString()).body());
        assertThat(csrf.find()).isTrue();

        HttpResponse<String> form = http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/plugins/objects/formGroups"))
                .header("Authorization", basic).header("X-CSRF-TOKEN", csrf.group(1)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"studyUid\":\"" + STUDY + "\",\"seriesUid\":\"" + SERIES + "\"}")).build(),
                HttpResponse.BodyHandlers.ofString());

        assertThat(form.statusCode()).as(form.body()).isEqualTo(200);
        assertThat(form.body()).contains("\"value\":\"[Image(storageId=medcad, studyUid=1.2.42.1, seriesUid=1.2.42.1.1, instanceUid=1.2.42.1.1.1)]\"",
                "\"value\":\"[Image(storageId=medcad, studyUid=1.2.42.1, seriesUid=1.2.42.1.1, instanceUid=1.2.42.1.1.2)]\"",
                "\"value\":\"[medcad]\"");
    }
}
