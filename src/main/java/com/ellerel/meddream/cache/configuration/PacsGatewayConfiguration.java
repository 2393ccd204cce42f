/*
 * Enables binding of PacsGatewayProperties so it can be injected; it declares nothing else.
 */
package com.ellerel.meddream.cache.configuration;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(PacsGatewayProperties.class)
public class PacsGatewayConfiguration {}
