package com.ellerel.pacs.gateway.plugin.dcm4chee5.types;

/**
 * One location row of an instance: the archive storage id, the path relative to that storage and
 * the series and SOP instance UIDs it belongs to.
 */
public record LocationData(String storageId, String path, String seriesUid, String instanceUid) {
}
