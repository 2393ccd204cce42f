/*
 * Holds the bound audit properties, decides whether auditing is enabled, and at startup checks
 * that the TLS store settings are complete.
 */
package com.ellerel.meddream.audit.configuration;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class AuditConfiguration implements InitializingBean {
    protected final AuditProperties auditProperties;

    public AuditConfiguration(AuditProperties auditProperties) {
        this.auditProperties = auditProperties;
    }

    @Override
    public void afterPropertiesSet() {
        // Checks run only when auditing is on and TLS is used; a missing store or password throws
        // IllegalArgumentException from Assert and fails startup.
        if (isEnabled() && auditProperties.isUseTls()) {
            Assert.notNull(auditProperties.getTrustStore(), "Missing parameter: 'com.ellerel.audit.trustStore'");
            Assert.notNull(auditProperties.getTrustStorePassword(), "Missing parameter: 'com.ellerel.audit.trustStorePassword'");

            Assert.notNull(auditProperties.getKeyStore(), "Missing parameter: 'com.ellerel.audit.keyStore'");
            Assert.notNull(auditProperties.getKeyStorePassword(), "Missing parameter: 'com.ellerel.audit.keyStorePassword'");
        }
    }

    public boolean isEnabled() {
        // Needs both a non-empty host and a non-null port; if either is missing, every audit send
        // becomes a no-op.
        return !StringUtils.isEmpty(auditProperties.getServerHostname()) && auditProperties.getServerPort() != null;
    }

    public AuditProperties getAuditProperties() {
        return auditProperties;
    }
}
