package com.ellerel.medcad.plugin;

import static org.assertj.core.api.Assertions.assertThat;

import com.ellerel.medcad.definitions.links.LinkDescriptor;
import com.ellerel.medcad.definitions.links.ViewPortsLayout;
import com.ellerel.medcad.services.ConfigurationService;
import com.ellerel.medcad.services.Services;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinksPluginTest {
    @TempDir
    Path dir;

    private List<LinkDescriptor> descriptors(Map<String, String> stored) {
        ConfigurationService config = new ConfigurationService() {
            public Path getPluginsDirectory() {
                return dir;
            }

            public Path getFrontendPluginsDirectory() {
                return dir;
            }
        };
        LinksPlugin plugin = new LinksPlugin();
        plugin.init(new Services(null, null, null, null, config, name -> "B".equals(name) ? stored : null));
        return plugin.getDescriptors();
    }

    @Test
    void settingsAndStoredParametersMakeTheLinks() throws Exception {
        Files.writeString(dir.resolve(LinksPlugin.SETTINGS_FILE), "[{\"name\":\"A\",\"url\":\"u\",\"unknown\":1,"
                + "\"openType\":\"NEW_WINDOW\",\"layout\":{\"columns\":2,\"rows\":2},\"searchParams\":{\"PatientID\":\"p\"}},"
                + "{\"name\":\"B\",\"openType\":\"CONFIGURED_VIEWPORT_IFRAME\",\"layout\":{\"columns\":2,\"rows\":1},"
                + "\"parameters\":{\"closeIframeAfterSec\":\"5\",\"url\":\"from-file\"}}]");

        List<LinkDescriptor> links = descriptors(Map.of("url", "stored", "searchParams.StudyInstanceUID", "s"));

        assertThat(links).extracting(LinkDescriptor::getName).containsExactly("link-to-0", "link-to-1");
        assertThat(links.get(0).getLink().getLayout()).isNull();
        assertThat(links.get(0).getLink().getSearchParams()).extracting(p -> p.getName() + "=" + p.getValue()).containsExactly("PatientID=p");
        assertThat(links.get(1).getLink().getLayout()).isEqualTo(new ViewPortsLayout(2, 1, 0));
        assertThat(links.get(1).getLink().getUrl()).isEqualTo("stored");
        assertThat(links.get(1).getLink().getSearchParams()).extracting(p -> p.getName() + "=" + p.getValue()).containsExactly("StudyInstanceUID=s");
        assertThat(links.get(1).getParameters()).containsEntry("closeIframeAfterSec", 5);
    }

    @Test
    void unreadableSettingsGiveNoLinks() throws Exception {
        assertThat(new LinksPlugin().getDescriptors()).isEmpty();
        Files.writeString(dir.resolve(LinksPlugin.SETTINGS_FILE), "{broken");
        assertThat(descriptors(Map.of())).isEmpty();
    }
}
