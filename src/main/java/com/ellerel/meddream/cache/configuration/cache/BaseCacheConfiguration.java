/*
 * Base for the cache configurations. At bean initialisation it stops startup when any SOP class
 * uid appears both in the video-conversion list and in the frame-extraction list. It also provides
 * a UTC Clock bean and gives subclasses a helper that copies a classpath resource into the working
 * directory when no file of that name exists there yet.
 */
package com.ellerel.meddream.cache.configuration.cache;

import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.toolkit.jdt.utils.OpenCvLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Clock;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.util.Assert;

public abstract class BaseCacheConfiguration implements InitializingBean {

    private final CachePreparationProperties cachePreparationProperties;

    protected BaseCacheConfiguration(CachePreparationProperties cachePreparationProperties) {
        this.cachePreparationProperties = cachePreparationProperties;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Reading the flag initializes the OpenCvLibrary class
        boolean libraryLoaded = OpenCvLibrary.isOpencvLibraryLoaded;

        // Keeps each video-conversion uid that is also in the frame-extraction list; for [A, B]
        // and [B, C] the result is [B], and the assert then throws IllegalArgumentException naming
        // B.
        List<String> duplicate = cachePreparationProperties.getSopClassesForConversionToVideo()
                .stream()
                .filter(s -> cachePreparationProperties.getSopClassesForFrameExtraction().contains(s))
                .toList();
        Assert.isTrue(duplicate.isEmpty(), "Properties 'sopClassesForConversionToVideo'" +
                " and 'sopClassesForFrameExtraction' should not contain the same SOP uid [" +
                String.join(",", duplicate) + "]");
    }

    @Bean
    public Clock systemClock() {
        return Clock.systemUTC();
    }

    protected void copyResourcesIfNeed(String srcFileName) throws IOException {
        File trgFile = new File(srcFileName);
        // An existing file is never overwritten, so a locally edited copy stays in place; the same
        // relative name serves as the target file path and as the resource name.
        if (!trgFile.exists()) {
            try (InputStream inputStream =  Thread.currentThread().getContextClassLoader().getResource(srcFileName).openStream();
                 OutputStream outputStream = new FileOutputStream(trgFile)) {
                IOUtils.copy(inputStream, outputStream);
            }
        }
    }
}
