package com.ellerel.meddream.cache.storage.filesystem;

import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.exception.storage.CacheFileRemovedException;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.resource.FeatureResource.PixelsCompression;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.toolkit.jdt.model.DicomTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import net.jpountz.lz4.LZ4FrameInputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

@CoreTest
class FileStoragesTest {

    @Autowired
    StudyStructureStorage studyStructureStorage;
    @Autowired
    TagsStorage tagsStorage;
    @Autowired
    PixelsStorage pixelsStorage;

    @Test
    void studyStructureIsStoredReadAndMissedOnceItsFolderIsGone() throws Exception {
        CacheFile cacheFile = new CacheFile(null, "1.2.840.1", "fs");
        assertThat(studyStructureStorage.isCached(cacheFile)).isFalse();
        studyStructureStorage.storeToCache(new StudyStructureResource("1.2.840.1", "fs"), new StudyId("1.2.840.1", "fs"), null);
        assertThat(studyStructureStorage.isCached(cacheFile)).isTrue();
        assertThat(studyStructureStorage.getFromCache(cacheFile).getStudyInstanceUID()).isEqualTo("1.2.840.1");

        File folder = studyStructureStorage.getCacheFile(cacheFile).getParentFile();
        FileUtils.deleteDirectory(folder);
        assertThat(studyStructureStorage.isCached(cacheFile)).isFalse();
        assertThatThrownBy(() -> studyStructureStorage.getFromCache(cacheFile)).isInstanceOf(CacheFileRemovedException.class);
    }

    @Test
    void instanceTagsAreStoredAndReadBack() throws Exception {
        InstanceId instanceId = new InstanceId("1.2", "1.2.3", "1.2.3.4", "fs");
        CacheFile cacheFile = new CacheFile(null, "1.2", "1.2.3", "1.2.3.4", "fs");
        tagsStorage.storeToCache(Map.of("00100010", new DicomTag("00100010", List.of("Doe^Jane"))), instanceId, null);
        assertThat(tagsStorage.isCached(cacheFile)).isTrue();
        assertThat(tagsStorage.getFromCache(cacheFile).get("00100010").getValues()).containsExactly("Doe^Jane");
    }

    @Test
    void pixelsAreWrittenWithLz4WhereConfigured() throws Exception {
        File file = File.createTempFile("pixels", ".lz4");
        byte[] pixels = new byte[4096];
        pixels[7] = 42;
        try (OutputStream out = pixelsStorage.createOutputStreamWithCompressionMethod(file, PixelsCompression.LZ4, null)) {
            out.write(pixels);
        }
        assertThat(file.length()).isLessThan(pixels.length);
        try (InputStream in = new LZ4FrameInputStream(new FileInputStream(file))) {
            assertThat(in.readAllBytes()).isEqualTo(pixels);
        }
    }
}
