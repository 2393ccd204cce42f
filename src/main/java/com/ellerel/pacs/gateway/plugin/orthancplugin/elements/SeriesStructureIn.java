package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

/**
 * Series tags read from a study structure answer, whichever shape it comes in.
 */
public interface SeriesStructureIn {

    String getSeriesInstanceUID();

    String getSeriesNumber();

    String getModality();

    String getSeriesDescription();

    String getSeriesDate();

    String getSeriesTime();
}
