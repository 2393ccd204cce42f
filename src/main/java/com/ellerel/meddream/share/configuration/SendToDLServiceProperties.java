/*
 * Binds the com.ellerel.dicom.library.upload properties: the upload url, which must be non-empty,
 * the part size, the retry count and delay, the temp directory and the anonymize level.
 */
package com.ellerel.meddream.share.configuration;

import jakarta.validation.constraints.NotEmpty;

import java.nio.file.Path;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.annotation.Validated;

@Validated
@Configuration
@EnableConfigurationProperties
@ConfigurationProperties("com.ellerel.dicom.library.upload")
@Getter
@Setter
public class SendToDLServiceProperties {
    @NotEmpty
    private String url = "https://www.dicomlibrary.com/acceptMDMultipleFiles.php";

    private int partSize = 1000000;

    private int repeatTimes = 5;
    private int repeatAfterSeconds = 5;

    /**
     * Has no default and stays null unless configured.
     */
    private Path tempDir;
    /**
     * Default 1; ShareController uses this value only under a veterinary license and forces 1
     * otherwise.
     */
    private int anonymizeLevel = 1;
}
