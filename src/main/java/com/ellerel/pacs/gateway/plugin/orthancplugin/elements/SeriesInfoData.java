package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One series with its instances in the /info answer.
 */
public class SeriesInfoData implements SeriesStructureIn {
    @JsonProperty("SeriesInstanceUID")
    private String seriesInstanceUID;
    @JsonProperty("SeriesNumber")
    private String seriesNumber;
    @JsonProperty("Modality")
    private String modality;
    @JsonProperty("SeriesDescription")
    private String seriesDescription;
    @JsonProperty("SeriesDate")
    private String seriesDate;
    @JsonProperty("SeriesTime")
    private String seriesTime;
    @JsonProperty("Instances")
    private List<InstanceInfoData> instances = new ArrayList<>();

    @Override
    public String getSeriesInstanceUID() {
        return CommonUtils.getString(seriesInstanceUID);
    }

    @Override
    public String getSeriesNumber() {
        return CommonUtils.getString(seriesNumber);
    }

    @Override
    public String getModality() {
        return CommonUtils.getString(modality);
    }

    @Override
    public String getSeriesDescription() {
        return CommonUtils.getString(seriesDescription);
    }

    @Override
    public String getSeriesDate() {
        return CommonUtils.getString(seriesDate);
    }

    @Override
    public String getSeriesTime() {
        return CommonUtils.getString(seriesTime);
    }

    /**
     * Never null: a missing or empty list gives an empty list.
     */
    public List<InstanceInfoData> getInstances() {
        return instances == null ? new ArrayList<>() : instances;
    }
}
