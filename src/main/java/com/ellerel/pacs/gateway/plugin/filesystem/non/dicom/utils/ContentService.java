/*
 * Builds per-session JSON snapshots of a folder listing and reads them back. cacheContent copies a
 * study's attributes and its content entries (the map shape FolderService.getFolders produces)
 * into a Folder, replaces each content path with an encrypted id, and writes the result to
 * <cacheDirectory>/<sessionId>/<uid>.json. It also records that file in an in-memory path cache,
 * and loadFolder reads the file back. Construction starts the shared FilesystemMonitor, which
 * calls removeCachedItem when files under the root directory change.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception.UncheckedException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentService {
    private static final Logger log = LoggerFactory.getLogger(ContentService.class);

    private static final ObjectMapper objectMapper = new ObjectMapper();
    private final PluginConfiguration configuration;
    private final EncryptionUtils encryptionUtils;
    /**
     * Maps a decrypted study uid to the absolute path of its latest snapshot, so only the last
     * session's path is kept per key. Entries expire one day after being written, after which
     * removeCachedItem finds nothing for that key.
     */
    private final Cache<String, Path> pathCache;

    public ContentService(PluginConfiguration configuration) {
        this.configuration = configuration;
        encryptionUtils = EncryptionUtils.getInstance();
        pathCache = Caffeine.newBuilder()
                .expireAfterWrite(1, TimeUnit.DAYS)
                .build();
        // FilesystemMonitor keeps one static monitor, so only the ContentService built while no
        // monitor runs receives its callbacks.
        FilesystemMonitor.startMonitor(configuration, this);
    }

    /**
     * SENSITIVE and RESTRICTED must be present, because they are unboxed into primitive booleans.
     * Every other attribute is cast directly to String.
     */
    public void cacheContent(Study study, List<Map<String, Object>> contents, ExtraParameters extraParameters) {
        var folder = new Folder();
        folder.uid = study.getUid();
        folder.date = (String) study.getAttribute(Tags.STUDY_DATE);
        folder.time = (String) study.getAttribute(Tags.STUDY_TIME);
        folder.description = (String) study.getAttribute(Tags.STUDY_DESCRIPTION);
        folder.patientName = (String) study.getAttribute(Tags.PATIENT_NAME);
        folder.patientId = (String) study.getAttribute(Tags.PATIENT_ID);
        folder.sensitive = (Boolean) study.getAttribute(Tags.SENSITIVE);
        folder.restricted = (Boolean) study.getAttribute(Tags.RESTRICTED);
        folder.dob = (String) study.getAttribute(Tags.PATIENT_BIRTH_DATE);
        folder.gender = (String) study.getAttribute(Tags.PATIENT_SEX);
        folder.contents = new ArrayList<>(contents.size());

        for (Map<String, Object> content : contents) {
            // Because EncryptionUtils uses a fixed key and IV, the same path always yields the
            // same id within one process run.
            folder.contents.add(new Content(makeEncryptedId((String) content.get("contentUid")), (String) content.get("contentType")));
        }
        var path = saveToFile(folder, extraParameters);
        // The file is named after the encrypted uid, but the cache key is the decrypted uid, the
        // plain value removeCachedItem is called with.
        pathCache.put(getDecryptedId(study.getUid()), path.toAbsolutePath());
    }

    /**
     * The uid must equal the folder.uid used by cacheContent, since it forms the file name within
     * the session directory.
     */
    public Folder loadFolder(String uid, ExtraParameters extraParameters) throws FileNotFoundException {
        try {
            var path = getPath(uid, extraParameters);
            return objectMapper.readValue(path.toFile(), Folder.class);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new UncheckedException(e.getMessage(), e);
        }
    }

    public String makeEncryptedId(String path) {
        return encryptionUtils.encrypt(path);
    }

    public String getDecryptedId(String id) {
        return encryptionUtils.decrypt(id);
    }

    /**
     * Deletes the recorded snapshot, then the same-named file in every session directory. Example:
     * a cached /cache/s1/X.json has /cache as its grandparent, so /cache/s1/X.json,
     * /cache/s2/X.json and so on are removed. The cache entry itself stays, and I/O errors are
     * only logged.
     */
    public void removeCachedItem(String folder) {
        var cachePath = pathCache.getIfPresent(folder);
        if (cachePath != null) {
            try {
                Files.deleteIfExists(cachePath);
                // The filter keeps only directories, and deleteIfExists makes sessions lacking
                // this snapshot harmless.
                try (var sessions = Files.newDirectoryStream(cachePath.getParent().getParent(), Files::isDirectory)) {
                    for (var session : sessions) {
                        Files.deleteIfExists(session.resolve(cachePath.getFileName()));
                    }
                }
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * The extension check ignores case, so CLIP.MP4 yields video/mp4. Other names go to the JDK's
     * name table, which returns null for unknown extensions.
     */
    public static String getContentType(File file) {
        if (file.getName().toLowerCase().endsWith(".mp4")) {
            return "video/mp4";
        }
        return URLConnection.guessContentTypeFromName(file.getName());
    }

    private Path saveToFile(Folder folder, ExtraParameters extraParameters) {
        try {
            var path = getPath(folder.uid, extraParameters);
            // The session directory is created on first use, and writeValue then replaces any
            // earlier snapshot for the same uid and session.
            if (!path.getParent().toFile().exists()) {
                path.getParent().toFile().mkdirs();
            }
            objectMapper.writeValue(path.toFile(), folder);
            return path;
        } catch (Exception e) {
            throw new UncheckedException(e.getMessage(), e);
        }
    }

    /**
     * Because the layout is <cacheDirectory>/<sessionId>/<uid>.json, the same uid in two sessions
     * gives two files. SESSION_ID must be a String.
     */
    private Path getPath(String uid, ExtraParameters extraParameters) {
        return Paths.get(configuration.getCacheDirectory())
                .resolve((String) extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID))
                .resolve(uid + ".json");
    }

    /**
     * Jackson writes this shape through its getters; there are no setters.
     */
    public static class Folder {
        private String uid;
        private String date;
        private String time;
        private String description;
        private String patientName;
        private String patientId;
        boolean sensitive;
        boolean restricted;
        private String dob;
        private String gender;
        private List<Content> contents;

        public String getUid() {
            return uid;
        }

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getDescription() {
            return description;
        }

        public String getPatientName() {
            return patientName;
        }

        public String getPatientId() {
            return patientId;
        }

        public List<Content> getContents() {
            return contents;
        }

        public boolean isSensitive() {
            return sensitive;
        }

        public boolean isRestricted() {
            return restricted;
        }

        public String getDob() {
            return dob;
        }

        public String getGender() {
            return gender;
        }
    }

    public static class Content {
        private String contentUid;
        private String contentType;

        /**
         * Lets Jackson instantiate Content when loadFolder reads a snapshot.
         */
        public Content(){}

        public Content(String contentUid, String contentType) {
            this.contentUid = contentUid;
            this.contentType = contentType;
        }

        public String getContentUid() {
            return contentUid;
        }

        public String getContentType() {
            return contentType;
        }
    }
}
