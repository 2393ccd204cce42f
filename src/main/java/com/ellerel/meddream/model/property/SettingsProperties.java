/*
 * Binds com.ellerel.settings.* to the folder and file names of the settings stores. @Validated
 * makes binding fail when a @NotNull value is null. Examples are fileLocation, globalFileName and
 * systemFileName, which have no defaults.
 */
package com.ellerel.meddream.model.property;

import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@Getter
@Setter
@ConfigurationProperties(prefix = "com.ellerel.settings")
public class SettingsProperties {

    @NotNull
    private Path fileLocation;

    @NotNull
    private String globalFileName;

    @NotNull
    private String systemFileName;

    @NotNull
    private String shortcutsFileName = "shortcuts.json";

    @NotNull
    private String columnsFileName = "columns.json";

    @NotNull
    private String hangingProtocolsFileName = "hangingProtocols.json";

    @NotNull
    private String hangingProtocolsV2FileName = "hangingProtocolsV2.json";

    private String hangingProtocolsConfigFileName = "hangingProtocolsConfig.json";

    @NotNull
    private String ecgAnnotationsFileName = "ecgAnnotations.json";

    /**
     * The AWS region and bucket are optional and stay null when not set.
     */
    private String awsRegionName;
    private String awsBucketName;

    @NotNull
    private String dicomPrintFileName = "dicomprint.json";


}
