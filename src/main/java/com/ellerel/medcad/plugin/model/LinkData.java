/*
 * Mutable bean for one link entry read from the JSON settings file. Lombok supplies the getters
 * and setters, and null fields are left out when it is serialized.
 */
package com.ellerel.medcad.plugin.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.medcad.definitions.links.CloseParams;
import com.ellerel.medcad.definitions.links.OpenType;
import com.ellerel.medcad.definitions.links.ViewPortsLayout;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LinkData {
    /**
     * Defaults to an empty string, so an entry without this key reads as "" rather than null.
     */
    private String name = "";
    private OpenType openType;
    private Integer windowWidth;
    private Integer windowHeight;
    private String url = "";
    private Map<String, String> searchParams;
    private ViewPortsLayout layout;
    private Map<String, String> parameters;
    private CloseParams close;
}
