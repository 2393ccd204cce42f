/*
 * Binds the com.ellerel.dicom.library.upload.job properties for the two pool sizes and the idle
 * keep time in seconds. Each defaults to 10, and because the class is validated, a value below 1
 * fails startup.
 */
package com.ellerel.meddream.share.configuration;

import jakarta.validation.constraints.Min;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.annotation.Validated;

@Validated
@Configuration
@EnableConfigurationProperties
@ConfigurationProperties("com.ellerel.dicom.library.upload.job")
@Getter
@Setter
public class SendToDLJobProperties {
    @Min(1)
    private int corePoolSize = 10;
    @Min(1)
    private int maxPoolSize = 10;
    @Min(1)
    private int keepIdleForSeconds = 10;
}
