/*
 * Reads a JSON array of link entries once, when the service is constructed, and turns each entry
 * into a LinkDescriptor on request. For each entry, getLinksDescriptor builds a Link and merges
 * the entry's own parameters with those the parameters service returns for the descriptor's
 * display name. It then applies the merged parameters to the descriptor. If loading fails, the
 * stored list is empty and no descriptors are produced.
 */
package com.ellerel.medcad.plugin.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.medcad.definitions.links.Link;
import com.ellerel.medcad.definitions.links.LinkDescriptor;
import com.ellerel.medcad.definitions.links.OpenType;
import com.ellerel.medcad.definitions.links.SearchParam;
import com.ellerel.medcad.definitions.links.ViewPortsLayout;
import com.ellerel.medcad.plugin.model.LinkData;
import com.ellerel.medcad.services.PluginParametersService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkService {

    private static final Logger LOG = LoggerFactory.getLogger(LinkService.class);
    public static final TypeReference<List<LinkData>> LIST_LINK_DATA_TYPE_REFERENCE = new TypeReference<>() {
    };
    /**
     * Assigned only in the constructor, so later edits to the file are not picked up.
     */
    private final List<LinkData> settings;
    public LinkService(File settingsFile) {
        settings = getLinksSettings(settingsFile);
    }

    public List<LinkDescriptor> getLinksDescriptor(PluginParametersService parametersService) {
        List<LinkDescriptor> result = new ArrayList<>();
        // Ids follow file order: the first entry gets "link-to-0" and the second "link-to-1", so
        // reordering the file changes the ids.
        int i = 0;
        for (LinkData link : settings) {
            LinkDescriptor item = new LinkDescriptor("link-to-" + i, link.getName(),
                    new Link(link.getUrl(), getSearchParams(link.getSearchParams()),
                            link.getOpenType(), link.getWindowWidth(), link.getWindowHeight(), getLayout(link)));
            item.setClose(link.getClose());
            // Settings-file parameters are added before service parameters, so on a duplicate key
            // the service value wins.
            Map<String, String> parameters = new HashMap<>();
            addParameters(parameters, link.getParameters());
            addParameters(parameters, parametersService.getParameters(item.getActionDisplayName()));
            item.updateFromParameters(parameters);
            result.add(item);
            i++;
        }
        return result;
    }

    /**
     * A null or empty source leaves the target unchanged.
     */
    private void addParameters(Map<String, String> target, Map<String, String> source) {
        if (source != null && !source.isEmpty()) {
            target.putAll(source);
        }
    }

    private List<LinkData> getLinksSettings(File file) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Unknown JSON keys are skipped instead of failing the whole load.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.readValue(file, LIST_LINK_DATA_TYPE_REFERENCE);
        } catch (IOException e) {
            LOG.error("Failed to load links: {}", file.getAbsolutePath(), e);
            return new ArrayList<>();
        }
    }

    private List<SearchParam> getSearchParams(Map<String, String> params) {
        if (params == null) {
            return new ArrayList<>();
        }

        // The list follows the map's iteration order, and each SearchParam gets an empty third
        // argument.
        return params.entrySet().stream().map(e -> new SearchParam(e.getKey(), e.getValue(), "")).toList();
    }

    private ViewPortsLayout getLayout(LinkData link) {
        // A layout is passed only for CONFIGURED_VIEWPORT_IFRAME; for any other open type a
        // configured layout is ignored.
        if (link.getOpenType() == OpenType.CONFIGURED_VIEWPORT_IFRAME) {
            return link.getLayout();
        }
        return null;
    }
}
