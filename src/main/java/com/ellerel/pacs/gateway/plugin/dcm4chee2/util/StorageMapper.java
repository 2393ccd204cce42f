package com.ellerel.pacs.gateway.plugin.dcm4chee2.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps the archive's storage locations to where this machine sees them. The setting holds
 * "archivePath=localPath" pairs separated by '|', e.g. "/var/dcm4chee/archive=/mnt/archive".
 */
public class StorageMapper {
    private static final Logger LOG = LoggerFactory.getLogger(StorageMapper.class);

    private final Map<String, String> locations = new LinkedHashMap<>();

    public StorageMapper(String mappedStorageLocations) {
        if (DataUtil.isEmpty(mappedStorageLocations)) {
            return;
        }
        for (String location : mappedStorageLocations.split("\\|")) {
            String[] parts = location.split("=", 2);
            if (parts.length == 2 && !DataUtil.isEmpty(parts[0])) {
                locations.put(parts[0].trim(), parts[1].trim());
            }
        }
        LOG.debug("Loaded mapped storage locations:{}", locations);
    }

    /**
     * The first configured archive path that starts the given path is replaced by its local path;
     * a path no mapping matches is returned as it is.
     */
    public String toLocal(String path) {
        if (DataUtil.isEmpty(path) || locations.isEmpty()) {
            return path;
        }
        for (Map.Entry<String, String> location : locations.entrySet()) {
            if (path.startsWith(location.getKey())) {
                return location.getValue() + path.substring(location.getKey().length());
            }
        }
        LOG.debug("No mapped storage location for path:{}", path);
        return path;
    }
}
