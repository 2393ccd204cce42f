/*
 * Describes a folder under the configured root directory as the map that
 * ContentService.cacheContent consumes. getFolders starts from the folder's study-patient.json and
 * adds the folder's uid. It also adds a contents list holding the absolute path and content type
 * of every other entry. retrieveFolderContent opens one such file as a stream.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.PluginConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.springframework.util.Assert;

public class FolderService {
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    private final Path configRoot;

    public FolderService(PluginConfiguration configuration) {
        configRoot = Path.of(configuration.getRootDirectory());
    }

    public Map<String, Object> getFolders(String folder) throws IOException {
        // The first check rejects a folder already starting with the root path. The second rejects
        // any path that normalizes outside the root: with root /data, "../etc" resolves to /etc
        // and fails. Spring's Assert throws IllegalArgumentException.
        Assert.isTrue(!Path.of(folder).startsWith(configRoot), "Path should be relative to the path specified in the 'rootDirectory' property");
        Path path = configRoot.resolve(folder);
        Assert.isTrue(path.toAbsolutePath().normalize().startsWith(configRoot.toAbsolutePath().normalize()),
                "Path should be relative to the path specified in the 'rootDirectory' property");
        List<Map<String, Object>> contents = new ArrayList<>();
        // The folder must contain study-patient.json; its keys become the base attributes, and uid
        // and contents then overwrite any same-named keys.
        Map<String, Object> ret = OBJECT_MAPPER.readValue(path.resolve("study-patient.json").toFile(), HashMap.class);
        ret.put("uid", folder);
        ret.put("contents", contents);
        // Sorting by name gives a stable order, and subdirectories are included because listFiles
        // returns them too.
        Stream<File> fileStream = Arrays.stream(path.toFile().listFiles()).sorted(Comparator.comparing(File::getName));

        fileStream.forEach(file -> {
            if (!"study-patient.json".equals(file.getName())) {
                Map<String, Object> map = new HashMap<>();
                map.put("contentUid", file.getAbsolutePath());
                map.put("contentType", ContentService.getContentType(file));
                contents.add(map);
            }
        });
        return ret;
    }

    public InputStream retrieveFolderContent(Path path) throws IOException {
        // The caller owns the returned stream and must close it.
        return new FileInputStream(path.toFile());
    }
}
