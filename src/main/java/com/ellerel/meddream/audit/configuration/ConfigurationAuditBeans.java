/*
 * Registers the audit beans: it binds AuditProperties from configuration, wraps them in an
 * AuditConfiguration, and passes that to the message factory, so the factory and listener share
 * one properties object.
 */
package com.ellerel.meddream.audit.configuration;

import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.audit.message.impl.AuditMessageFactoryImpl;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(AuditProperties.class)
public class ConfigurationAuditBeans {
    @Bean
    public AuditConfiguration auditConfiguration(AuditProperties auditProperties) {
        // Spring calls afterPropertiesSet on this bean after creating it, which runs the TLS
        // setting checks.
        return new AuditConfiguration(auditProperties);
    }

    @Bean
    public AuditMessageFactory auditMessageFactory(AuditConfiguration auditConfiguration) {
        return new AuditMessageFactoryImpl(auditConfiguration);
    }
}
