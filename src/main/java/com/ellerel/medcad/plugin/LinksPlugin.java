package com.ellerel.medcad.plugin;

import com.ellerel.medcad.definitions.links.LinkDescriptor;
import com.ellerel.medcad.definitions.links.LinksAPI;
import com.ellerel.medcad.plugin.service.LinkService;
import com.ellerel.medcad.services.PluginParametersService;
import com.ellerel.medcad.services.Services;

import java.util.List;

/**
 * The links plugin: one link descriptor per entry of "links.json" in the plugins directory.
 */
public class LinksPlugin implements LinksAPI {
    public static final String SETTINGS_FILE = "links.json";

    private LinkService linkService;
    private PluginParametersService parametersService;

    @Override
    public void init(Services services) {
        this.parametersService = services.getParameters();
        this.linkService = new LinkService(services.getConfig().getPluginsDirectory().resolve(SETTINGS_FILE).toFile());
    }

    /**
     * Empty until init has run.
     */
    @Override
    public List<LinkDescriptor> getDescriptors() {
        if (linkService == null) {
            return List.of();
        }
        return linkService.getLinksDescriptor(parametersService);
    }
}
