/*
 * Registers StatisticsProperties as a configuration-properties bean, so it is bound from the
 * environment and can be injected.
 */
package com.ellerel.meddream.statistics.configuration;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(StatisticsProperties.class)
public class StatisticsPropertiesConfiguration {
}
