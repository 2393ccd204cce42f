/*
 * Holds the settings bound under com.ellerel.statistics: the directory for statistic files,
 * whether statistics are recorded, and a reduced flag.
 */
package com.ellerel.meddream.statistics.configuration;

import java.nio.file.Path;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(prefix = "com.ellerel.statistics")
public class StatisticsProperties {

    /**
     * Bound from com.ellerel.statistics.file-location. There is no default, so it must be
     * configured.
     */
    Path fileLocation;
    /**
     * Both the listener and the hourly scheduler check this flag, so setting it to false stops
     * writing as well as publishing.
     */
    boolean enabled = true;
    boolean reduced = false;

    public Path getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(Path fileLocation) {
        this.fileLocation = fileLocation;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isReduced() {
        return reduced;
    }

    public void setReduced(boolean reduced) {
        this.reduced = reduced;
    }
}
