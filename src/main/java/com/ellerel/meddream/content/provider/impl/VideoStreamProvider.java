/*
 * Opens a video stream for an instance once the preparation pipeline has produced its cache file.
 * A cache file under 100 bytes is read as JSON holding an offset and a length. In that case the
 * original instance is fetched from the gateway and skipped forward to the offset. Otherwise the
 * cache file itself is opened. Either way the caller receives the open stream in VideoStreamData
 * and is responsible for closing it.
 */
package com.ellerel.meddream.content.provider.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.service.ImageGatewayWrapper;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.cache.storage.filesystem.VideoStorage;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.AuthenticationTokenUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class VideoStreamProvider extends PreparableContentProvider<VideoStreamProvider.VideoStreamData, InstanceId> {

    /**
     * Shared Jackson mapper, used only to read the small offset/length cache files.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    protected final VideoStorage videoStorage;
    private final ImageGatewayWrapper pacsGatewayWrapper;

    public VideoStreamProvider(CachePreparationProperties cachePreparationProperties, CacheStorage cacheStorage, DicomDataCacheWrapper dicomDataCache, CacheKeyGenerator cacheKeyGenerator, VideoStorage videoStorage, ImageGatewayWrapper pacsGatewayWrapper) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.videoStorage = videoStorage;
        this.pacsGatewayWrapper = pacsGatewayWrapper;
    }

    @Override
    public BaseFileStorage getStorage() {
        return this.videoStorage;
    }

    @Override
    public VideoStreamData getContent(InstanceId param) throws Exception {
        // prepareContent runs the inherited preparation, and the file it describes is checked for
        // NFS synchronization before its size is read.
        CacheFile cacheFile = this.prepareContent(param);
        this.nfsSynchronization.checkIsFileSynchronized(this.getStorage().getCacheFile(cacheFile));
        File file = this.getStorage().getCacheFile(cacheFile);
        // a small cache file holds only the offset and length of the video inside the original instance
        if (file.length() < 100) {
            TypeReference<HashMap<String, Long>> typeRef = new TypeReference<HashMap<String, Long>>() {
            };
            Map<String, Long> map = OBJECT_MAPPER.readValue(file, typeRef);
            InputStream inputStream = this.pacsGatewayWrapper.getImageInputStream(param.getStorageId(), param.getStudyUid(), param.getSeriesUid(), param.getInstanceUid(), AuthenticationTokenUtils.getExtraParameters(param.getStorageId()));
            // Unboxing means a missing "offset" entry throws NullPointerException here.
            long remaining = map.get("offset");
            // skip may move fewer bytes than asked, or none. When it moves none, a single read
            // tells a stall from the end of the stream: the end closes the stream and throws,
            // while one byte read counts as skipped. For example, offset 1000 with skips of 600
            // and 400 ends the loop.
            while (remaining > 0) {
                long skipped = inputStream.skip(remaining);
                if (skipped <= 0) {
                    if (inputStream.read() < 0) {
                        inputStream.close();
                        throw new EOFException("Instance stream ended before video offset");
                    }
                    skipped = 1;
                }
                remaining -= skipped;
            }
            // The stream is left positioned at the offset. The length is passed along without
            // limiting the stream here.
            return new VideoStreamData(inputStream, map.get("offset"), map.get("length"));
        } else {
            // A larger cache file holds the video itself, so offset and length stay null.
            return new VideoStreamData(new FileInputStream(this.getStorage().getCacheFile(cacheFile)));
        }
    }

    /**
     * Null offset and length mean the stream is the whole cached video. Otherwise it is the
     * original instance positioned at the given offset.
     */
    public static class VideoStreamData {
        private final InputStream inputStream;
        private final Long offset;
        private final Long length;

        public VideoStreamData(InputStream inputStream) {
            this.inputStream = inputStream;
            this.offset = null;
            this.length = null;
        }

        public VideoStreamData(InputStream inputStream, Long offset, Long length) {
            this.inputStream = inputStream;
            this.offset = offset;
            this.length = length;
        }

        public InputStream getInputStream() {
            return inputStream;
        }

        public Long getOffset() {
            return this.offset;
        }

        public Long getLength() {
            return this.length;
        }
    }
}
