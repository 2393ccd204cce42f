package com.ellerel.meddream.model.property;

import com.ellerel.license.decoder.DecodeConfig;
import com.ellerel.license.service.LicenseConfiguration;

import java.nio.file.Path;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Spring binds com.ellerel.license.* here and hands it to the license service as its
 * configuration. Empty server URLs make the license service fall back to its built-in addresses.
 */
@Configuration
@EnableConfigurationProperties
@ConfigurationProperties(prefix = "com.ellerel.license")
@Getter
@Setter
public class LicenseProperties implements LicenseConfiguration {

    /**
     * License file; a DEMO license is written here when it does not exist.
     */
    private Path licFilePath;

    private String licServerUrl;

    private String licStatisticServerUrl;

    private String software;

    private String version;

    /**
     * yyyy-MM-dd, compared with the license's updateTo date.
     */
    private String releaseDate;

    private boolean runInstanceLock = true;

    private boolean runPeriodicValidation = true;

    private boolean runPeriodicOnline = true;

    private boolean runPeriodicStatistic = true;

    /**
     * Zero or less switches the license file change check off.
     */
    private int licenseFileCheckEverySeconds;

    /**
     * Values the license decoder is built from; left unset, no license data can be read.
     */
    private final Decoder decoder = new Decoder();

    @Override
    public boolean runInstanceLock() {
        return runInstanceLock;
    }

    @Override
    public boolean runPeriodicValidation() {
        return runPeriodicValidation;
    }

    @Override
    public boolean runPeriodicOnline() {
        return runPeriodicOnline;
    }

    @Override
    public boolean runPeriodicStatistic() {
        return runPeriodicStatistic;
    }

    @Override
    public DecodeConfig getDecoderConfig() {
        return decoder;
    }

    @Getter
    @Setter
    public static class Decoder implements DecodeConfig {
        private String privateExponent;
        private String primeP;
        private String primeQ;
        private String primeExponentP;
        private String primeExponentQ;
        private String crtCoefficient;
    }
}
