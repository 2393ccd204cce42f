package com.ellerel.meddream.audit.configuration;

import java.nio.file.Path;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Spring binds com.ellerel.audit.* here. Auditing is on only when serverHostname and serverPort
 * are both set (see AuditConfiguration); messages then go by plain TCP, or by TLS when useTls is
 * set, through an HTTP CONNECT proxy when proxyHost is set.
 */
@ConfigurationProperties(prefix = "com.ellerel.audit")
@Getter
@Setter
@ToString
public class AuditProperties {

    private String serverHostname;

    private Integer serverPort;

    private boolean useTls;

    private String proxyHost;

    private int proxyPort;

    /**
     * When set, an action whose session holds no user id is refused instead of being audited
     * under the placeholder user.
     */
    private Boolean requireUserIdentity = false;

    /**
     * Key and trust stores for TLS; a null type means the JVM default keystore type. The
     * passwords are wiped once the TLS socket factory is built.
     */
    private Path keyStore;

    private String keyStoreType;

    @ToString.Exclude
    private char[] keyStorePassword;

    private Path trustStore;

    private String trustStoreType;

    @ToString.Exclude
    private char[] trustStorePassword;
}
