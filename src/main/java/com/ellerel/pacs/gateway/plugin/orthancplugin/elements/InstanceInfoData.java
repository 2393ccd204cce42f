package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

/**
 * One instance of a series in the /info answer.
 */
public class InstanceInfoData implements InstanceStructureIn {
    @JsonProperty("SOPInstanceUID")
    private String sopInstanceUID;
    @JsonProperty("InstanceNumber")
    private String instanceNumber;
    @JsonProperty("SOPClassUID")
    private String sopClassUID;
    @JsonProperty("NumberOfFrames")
    private String numberOfFrames;

    @Override
    public String getSopInstanceUID() {
        return CommonUtils.getString(sopInstanceUID);
    }

    @Override
    public String getInstanceNumber() {
        return CommonUtils.getString(instanceNumber);
    }

    @Override
    public String getSopClassUID() {
        return CommonUtils.getString(sopClassUID);
    }

    @Override
    public String getNumberOfFrames() {
        return CommonUtils.getString(numberOfFrames);
    }
}
