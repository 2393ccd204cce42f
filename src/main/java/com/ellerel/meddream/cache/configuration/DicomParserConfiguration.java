/*
 * Turns on property binding for the parser, cache preparation and general application settings
 * classes, so each becomes an injectable bean; this class declares no beans itself.
 */
package com.ellerel.meddream.cache.configuration;

import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.property.MedDreamProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({DicomParserProperties.class, CachePreparationProperties.class, MedDreamProperties.class})
public class DicomParserConfiguration {

}
