package com.ellerel.pacs.gateway.plugin.storagepeak.qr;

/**
 * Describes a DICOM tag by group, element, VR type and description.
 */
public record TagItem(int group, int element, int vrType, String description) {}
