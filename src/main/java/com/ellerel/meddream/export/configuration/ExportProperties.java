/*
 * Holds the export settings that Spring binds from configuration: temp directory, cleanup
 * interval, extra software paths, ISO size options, file lifetime, an HTML-to-PDF setting and an
 * IHE PDI switch. Spring fills the fields through the setters during binding, and other beans read
 * them through the getters.
 */
package com.ellerel.meddream.export.configuration;

import com.ellerel.meddream.export.iso.model.ISOSize;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Bound from keys under com.ellerel.export. Fields with no configured key keep their initial
 * values below.
 */
@Configuration
@EnableConfigurationProperties
@ConfigurationProperties("com.ellerel.export")
public class ExportProperties {
    private Path tempDir;
    /**
     * Bound from the same key as the cleaner's fixedRateString in ExportConfiguration, so it holds
     * that run interval in milliseconds. The scheduler reads the property directly rather than
     * this field.
     */
    private long tmpCleanAfterMilliSec;
    private List<Path> additionalSoftwarePath = new ArrayList<>();
    private boolean appendIsoSizes;
    private List<ISOSize> isoSizes = new ArrayList<>();
    /**
     * Three hours, that is 3 × 3,600,000 = 10,800,000 ms.
     */
    private long fileAliveTimeInMillis = TimeUnit.HOURS.toMillis(3);

    private String htmlToPdf;

    private boolean ihePdiEnabled;

    public Path getTempDir() {
        return tempDir;
    }

    public void setTempDir(Path tempDir) {
        this.tempDir = tempDir;
    }

    public long getTmpCleanAfterMilliSec() {
        return tmpCleanAfterMilliSec;
    }

    public void setTmpCleanAfterMilliSec(long tmpCleanAfterMilliSec) {
        this.tmpCleanAfterMilliSec = tmpCleanAfterMilliSec;
    }

    /**
     * Returns the live list, so a caller that modifies it changes the shared settings.
     */
    public List<Path> getAdditionalSoftwarePath() {
        return additionalSoftwarePath;
    }

    public void setAdditionalSoftwarePath(List<Path> additionalSoftwarePath) {
        this.additionalSoftwarePath = additionalSoftwarePath;
    }

    /**
     * Returns the live list, the same as additionalSoftwarePath.
     */
    public List<ISOSize> getIsoSizes() {
        return isoSizes;
    }

    public void setIsoSizes(List<ISOSize> isoSizes) {
        this.isoSizes = isoSizes;
    }

    public boolean isAppendIsoSizes() {
        return appendIsoSizes;
    }

    public void setAppendIsoSizes(boolean appendIsoSizes) {
        this.appendIsoSizes = appendIsoSizes;
    }

    public long getFileAliveTimeInMillis() {
        return fileAliveTimeInMillis;
    }

    public void setFileAliveTimeInMillis(long fileAliveTimeInMillis) {
        this.fileAliveTimeInMillis = fileAliveTimeInMillis;
    }

    public String getHtmlToPdf() {
        return htmlToPdf;
    }

    public void setHtmlToPdf(String htmlToPdf) {
        this.htmlToPdf = htmlToPdf;
    }

    public boolean isIhePdiEnabled() {
        return ihePdiEnabled;
    }

    public void setIhePdiEnabled(boolean ihePdiEnabled) {
        this.ihePdiEnabled = ihePdiEnabled;
    }

    @Override
    public String toString() {
        // Starts with a bare brace and no class name, and lists all eight fields.
        return "{" +
                "tempDir=" + tempDir +
                ", tmpCleanAfterMilliSec=" + tmpCleanAfterMilliSec +
                ", additionalSoftwarePath=" + additionalSoftwarePath +
                ", appendIsoSizes=" + appendIsoSizes +
                ", isoSizes=" + isoSizes +
                ", fileAliveTimeInMillis=" + fileAliveTimeInMillis +
                ", htmlToPdf='" + htmlToPdf +
                ", ihePdiEnabled=" + ihePdiEnabled +
                '}';
    }
}
