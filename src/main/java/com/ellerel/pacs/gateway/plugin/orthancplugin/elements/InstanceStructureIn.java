package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

/**
 * Instance tags read from a study structure answer, whichever shape it comes in.
 */
public interface InstanceStructureIn {

    String getSopInstanceUID();

    String getInstanceNumber();

    String getSopClassUID();

    String getNumberOfFrames();
}
