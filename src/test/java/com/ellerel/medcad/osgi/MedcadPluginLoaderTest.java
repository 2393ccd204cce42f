package com.ellerel.medcad.osgi;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.measurement.MeasurementDescriptor;
import com.ellerel.medcad.services.ConfigurationService;
import com.ellerel.medcad.services.Services;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MedcadPluginLoaderTest {
    @TempDir
    Path dir;

    private MedcadPluginLoader loader;

    @AfterEach
    void stop() {
        loader.stop();
    }

    private List<String> start(Boolean loadById, List<String> ids) throws Exception {
        Path plugins = dir.resolve("plugins");
        if (Files.isDirectory(plugins)) {
            Files.writeString(plugins.resolve("links.json"), "[{\"name\":\"A\",\"url\":\"http://127.0.0.1/a\"}]");
        }
        ConfigurationService config = new ConfigurationService() {
            public Path getPluginsDirectory() {
                return plugins;
            }

            public Path getFrontendPluginsDirectory() {
                return dir.resolve("fe");
            }
        };
        loader = new MedcadPluginLoader(new Services(null, null, null, null, config, name -> Map.of()), loadById, ids);
        loader.init();
        loader.start();
        return loader.getAllDescriptors().stream().map(BaseDescriptor::getName).sorted().toList();
    }

    @Test
    void bundleThatFailsToStartIsSkippedAndTheRestLoad() throws Exception {
        TestBundles.links(dir.resolve("plugins"));
        TestBundles.demo(dir.resolve("plugins"));
        TestBundles.write(dir.resolve("plugins/broken.jar"), "broken", "com.ellerel.medcad.osgi.testplugin.Missing", Map.of());

        assertThat(start(false, null)).containsExactly("echo", "link-to-0", "ping", "ruler");
        assertThat(loader.getAllActions()).containsOnlyKeys("/echo/submit");
        assertThat(loader.getEndpointActionsGet()).containsOnlyKeys("/ping");
        assertThat(loader.getFormStructureActions()).containsOnlyKeys("/echo/formGroups");
    }

    @Test
    void loadByIdLoadsOnlyTheNamedJars() throws Exception {
        TestBundles.links(dir.resolve("plugins"));
        TestBundles.demo(dir.resolve("plugins"));

        assertThat(start(true, List.of("links"))).containsExactly("link-to-0");
    }

    @Test
    void frontendFilesAreCopiedAndMeasurementPathsPointAtThem() throws Exception {
        TestBundles.demo(dir.resolve("plugins"));
        Files.createDirectories(dir.resolve("fe"));
        Files.writeString(dir.resolve("fe/stale.js"), "old");

        start(false, null);

        assertThat(dir.resolve("fe/demo/js/app.js")).hasContent("console.log('demo');");
        assertThat(dir.resolve("fe/stale.js")).doesNotExist();
        assertThat(loader.getAllDescriptors()).filteredOn(MeasurementDescriptor.class::isInstance)
                .extracting(d -> ((MeasurementDescriptor) d).getSourcePath()).containsExactly("fe/demo/main.js");
    }

    @Test
    void pluginsLoadFromAFolderWithASpaceInItsPath() throws Exception {
        dir = Files.createDirectories(dir.resolve("my plugins"));
        TestBundles.demo(dir.resolve("plugins"));

        assertThat(start(false, null)).containsExactly("echo", "ping", "ruler");
        assertThat(dir.resolve("fe/demo/js/app.js")).hasContent("console.log('demo');");
    }

    @Test
    void noPluginFolderLoadsNothing() throws Exception {
        assertThat(start(false, null)).isEmpty();
    }
}
