/*
 * Carries a study's structure text together with its last-update value, a Python-plugin flag and
 * two study-related counts, with no JSON annotations. The two string getters return an empty
 * string for null. The counts are boxed and may be null, and the flag defaults to false.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

public class TempStructureData {
    private String lastUpdate;
    private String structure;
    private boolean usePythonPlugin;
    /**
     * Boxed, so an unset count stays null rather than reading as zero; callers that unbox it must
     * check for null first.
     */
    private Integer numberOfStudyRelatedInstances;
    private Integer numberOfStudyRelatedSeries;

    public String getLastUpdate() {
        return CommonUtils.getString(this.lastUpdate);
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getStructure() {
        return CommonUtils.getString(this.structure);
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public boolean isUsePythonPlugin() {
        return usePythonPlugin;
    }

    public void setUsePythonPlugin(boolean usePythonPlugin) {
        this.usePythonPlugin = usePythonPlugin;
    }

    public Integer getNumberOfStudyRelatedInstances() {
        return numberOfStudyRelatedInstances;
    }

    public void setNumberOfStudyRelatedInstances(Integer numberOfStudyRelatedInstances) {
        this.numberOfStudyRelatedInstances = numberOfStudyRelatedInstances;
    }

    public Integer getNumberOfStudyRelatedSeries() {
        return numberOfStudyRelatedSeries;
    }

    public void setNumberOfStudyRelatedSeries(Integer numberOfStudyRelatedSeries) {
        this.numberOfStudyRelatedSeries = numberOfStudyRelatedSeries;
    }

    @Override
    public String toString() {
        // Uses the fields directly, so unset strings print as null rather than the empty string
        // the getters give.
        return "{" +
                "lastUpdate='" + lastUpdate + '\'' +
                ", structure='" + structure + '\'' +
                ", usePythonPlugin=" + usePythonPlugin +
                ", numberOfStudyRelatedInstances=" + numberOfStudyRelatedInstances +
                ", numberOfStudyRelatedSeries=" + numberOfStudyRelatedSeries +
                '}';
    }
}
