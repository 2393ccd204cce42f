/*
 * Binds the report.* settings. Those settings give the report database URL, the extra JPA
 * properties, the Flyway table-name placeholders and the limits used when fetching remote reports.
 */
package com.ellerel.meddream.configuration;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.unit.DataSize;
import org.springframework.validation.annotation.Validated;

@Getter
@Setter
@Validated
@ConfigurationProperties(prefix = "report")
public class ReportProperties {

    private Map<String, String> datasource = new HashMap<>();

    private Map<String, String> jpaProperties = new HashMap<>();

    private String printTemplatesDir;

    /**
     * This has no default, so it stays null when report.table-names is not set.
     */
    private Map<String, String> tableNames;

    private RemoteReports remoteReports = new RemoteReports();

    private DataSize maxContentSize = DataSize.ofMegabytes(25);

    /**
     * The primitive fields default to 0, which the remote report controller reads as "off": no
     * proxy, no timeouts, no Cache-Control header and no size limit.
     */
    public static class RemoteReports {
        /**
         * This is parsed with MediaType.valueOf and used only for URL reports whose type cannot be
         * guessed from the name. If it is unparsable or unsupported, PDF is used instead.
         */
        private String contentType;
        private String proxyHost;
        private int proxyPort;
        private int cacheMaxAgeSec;
        /**
         * The limit is in bytes and is compared with the downloaded body or the file size. A value
         * of 0 or less disables the check.
         */
        private long maxSize;
        /**
         * The value is in milliseconds and applies to both connect and read.
         */
        private int httpTimeout;

        public String getContentType() {
            return contentType;
        }

        public String getProxyHost() {
            return proxyHost;
        }

        public int getProxyPort() {
            return proxyPort;
        }

        public int getCacheMaxAgeSec() {
            return cacheMaxAgeSec;
        }

        public long getMaxSize() {
            return maxSize;
        }

        public int getHttpTimeout() {
            return httpTimeout;
        }

        public void setContentType(final String contentType) {
            this.contentType = contentType;
        }

        public void setProxyHost(final String proxyHost) {
            this.proxyHost = proxyHost;
        }

        public void setProxyPort(final int proxyPort) {
            this.proxyPort = proxyPort;
        }

        public void setCacheMaxAgeSec(final int cacheMaxAgeSec) {
            this.cacheMaxAgeSec = cacheMaxAgeSec;
        }

        public void setMaxSize(final long maxSize) {
            this.maxSize = maxSize;
        }

        public void setHttpTimeout(final int httpTimeout) {
            this.httpTimeout = httpTimeout;
        }
    }
}
