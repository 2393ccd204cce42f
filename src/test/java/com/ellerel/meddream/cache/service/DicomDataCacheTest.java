package com.ellerel.meddream.cache.service;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.cache.storage.filesystem.TagsStorage;
import com.ellerel.meddream.exception.NotAcceptableSopClassException;
import com.ellerel.meddream.model.CacheFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * DicomDataCache prepares a DICOM file (made by dcmtk's dump2dcm) into the cache folder the test gives, and refuses
 * SOP classes it does not support.
 */
@CoreTest
class DicomDataCacheTest {

    @Autowired
    DicomDataCache dicomDataCache;
    @Autowired
    TagsStorage tagsStorage;

    static File dicom(String sopClassUid) throws Exception {
        Assumptions.assumeTrue(new File("/usr/bin/dump2dcm").canExecute(), "dcmtk is not installed");
        Path dir = Files.createTempDirectory("dicom");
        Files.writeString(dir.resolve("in.dump"), String.join("\n",
                "(0008,0016) UI [" + sopClassUid + "]", "(0008,0018) UI [1.2.3.4]", "(0008,0060) CS [OT]",
                "(0010,0010) PN [Doe^Jane]", "(0020,000d) UI [1.2]", "(0020,000e) UI [1.2.3]", "(0028,0002) US 1",
                "(0028,0004) CS [MONOCHROME2]", "(0028,0010) US 4", "(0028,0011) US 4", "(0028,0100) US 8",
                "(0028,0101) US 8", "(0028,0102) US 7", "(0028,0103) US 0",
                "(7fe0,0010) OB 00\\10\\20\\30\\40\\50\\60\\70\\80\\90\\a0\\b0\\c0\\d0\\e0\\f0", ""));
        Process process = new ProcessBuilder("/usr/bin/dump2dcm", "--write-xfer-little", "in.dump", "out.dcm")
                .directory(dir.toFile()).inheritIO().start();
        assertThat(process.waitFor()).isZero();
        return dir.resolve("out.dcm").toFile();
    }

    @Test
    void preparesAnImageIntoTheCache() throws Exception {
        File file = dicom("1.2.840.10008.5.1.4.1.1.7");
        assertThat(dicomDataCache.storeToCache("1.2", "1.2.3", "1.2.3.4", "fs", file, new ExtraParameters(), null)
                .get(30, TimeUnit.SECONDS)).isTrue();
        CacheFile cacheFile = new CacheFile(null, "1.2", "1.2.3", "1.2.3.4", "fs");
        assertThat(tagsStorage.isCached(cacheFile)).isTrue();
        // Person names are kept as read and, formatted as the system settings say, for display.
        assertThat(tagsStorage.getFromCache(cacheFile).get("00100010_ORIG").getValues()).containsExactly("Doe^Jane");
        assertThat(tagsStorage.getFromCache(cacheFile).get("00100010").getValues()).containsExactly("Doe Jane");
    }

    @Test
    void refusesUnsupportedSopClasses() throws Exception {
        File file = dicom("1.2.840.10008.5.1.4.1.1.66");
        assertThatThrownBy(() -> dicomDataCache.storeToCache("1.2", "1.2.3", "1.2.3.5", "fs", file, new ExtraParameters(), null)
                .get(30, TimeUnit.SECONDS)).isInstanceOf(ExecutionException.class).hasCauseInstanceOf(NotAcceptableSopClassException.class);
    }

    @Test
    void aFailedVideoConversionFailsItsFirstCaller() throws Exception {
        File file = dicom("1.2.840.10008.5.1.4.1.1.7");
        // an image without a frame rate can't become a video, and the first caller hears so
        assertThatThrownBy(() -> dicomDataCache.storeMultiFramesToCacheAndConvertToVideo("1.2", "1.2.3", "1.2.3.6", "fs",
                file.getPath(), new ExtraParameters(), null)).hasMessage("Frame rate is missing");
    }
}
