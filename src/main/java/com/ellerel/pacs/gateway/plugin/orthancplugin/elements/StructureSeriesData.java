package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One series of a study's series list (/studies/{id}/series).
 */
public class StructureSeriesData {
    @JsonProperty("ID")
    private String id;
    @JsonProperty("MainDicomTags")
    private Map<String, Object> mainDicomTags = new HashMap<>();

    public String getId() {
        return CommonUtils.getString(id);
    }

    public String getModality() {
        return CommonUtils.getString(mainDicomTags == null ? null : mainDicomTags.get("Modality"));
    }

    @Override
    public String toString() {
        return "{id='" + id + "', mainDicomTags=" + mainDicomTags + '}';
    }
}
