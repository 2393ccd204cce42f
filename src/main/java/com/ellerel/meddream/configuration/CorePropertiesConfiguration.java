package com.ellerel.meddream.configuration;

import com.ellerel.meddream.model.property.DcmSndProperties;
import com.ellerel.meddream.model.property.SettingsProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the core property classes that no other configuration enables.
 */
@Configuration
@EnableConfigurationProperties({SettingsProperties.class, RemotingSecurityProperties.class, DcmSndProperties.class})
public class CorePropertiesConfiguration {
}
