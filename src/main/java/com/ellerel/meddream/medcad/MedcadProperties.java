package com.ellerel.meddream.medcad;

import com.ellerel.medcad.services.ConfigurationService;
import com.ellerel.medcad.services.PluginParametersService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Settings of the medcad plugins: where the bundle jars are, where their frontend files go, which
 * jars to load (by id, i.e. jar name without ".jar", when loadById is set) and the parameters of
 * each plugin by its display name, e.g.
 * {@code com.ellerel.medcad.plugin-parameters[My link].url=http://127.0.0.1/}.
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "com.ellerel.medcad")
public class MedcadProperties implements ConfigurationService, PluginParametersService {
    private Path pluginsDirectory = Path.of("plugins");
    private Path frontendPluginsDirectory = Path.of("plugins-frontend");
    private boolean loadById = false;
    private List<String> ids = new ArrayList<>();
    private Map<String, Map<String, String>> pluginParameters = new HashMap<>();

    @Override
    public Map<String, String> getParameters(String pluginName) {
        return pluginParameters.get(pluginName);
    }
}
