/*
 * Captures a snapshot of the server: the current time in epoch milliseconds, the operating system
 * name, the build name and version, license details and one entry for each configured storage.
 * Jackson serializes it through its getters. Because of @JsonTypeInfo the output is wrapped in an
 * object named after the type. Each nested class computes its values once in its constructor and
 * only exposes them afterwards.
 */
package com.ellerel.meddream.statistics.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ellerel.license.service.types.LicenseInfoData;
import com.ellerel.meddream.api.PacsPropertiesHolder;
import com.ellerel.meddream.model.property.PacsProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.boot.info.BuildProperties;
import org.springframework.core.env.Environment;

/**
 * System info event model.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
public class SystemInfo extends AbstractEvent {

    private final Long date;
    private final String operatingSystem;
    private final ProductInfo productInfo;
    private final LicenseInfo licenseInfo;
    private final List<StorageInfo> storages = new ArrayList<>();

    public SystemInfo(BuildProperties buildProperties, LicenseInfoData licenseInfoData,
            PacsPropertiesHolder pacsConfigHolder, Environment environment) {
        // Milliseconds since the epoch, not a formatted date.
        date = new Date().getTime();
        operatingSystem = System.getProperty("os.name");

        this.productInfo = new ProductInfo(buildProperties.getName(), buildProperties.getVersion());
        this.licenseInfo = new LicenseInfo(licenseInfoData);

        // The index i is also used to build environment keys, so the order of getConfigurations()
        // must match the indices in the configured property names.
        for (int i = 0; i < pacsConfigHolder.getConfigurations().size(); i++) {
            this.storages.add(new StorageInfo(pacsConfigHolder, i, environment));
        }
    }

    public Long getDate() {
        return date;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public LicenseInfo getLicenseInfo() {
        return licenseInfo;
    }

    public List<StorageInfo> getStorages() {
        return storages;
    }

    public static class ProductInfo implements Serializable {

        private final String name;
        private final String version;

        public ProductInfo(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * Copies the license fields at construction. It requires getEndUser() to return a non-null end
     * user, because its name is read directly.
     */
    public static class LicenseInfo implements Serializable {

        private final String serial;
        private final String productId;
        private final String host;
        private final String registeredTo;
        private final String maxConnections;
        private final String validTo;
        private final String updatesTo;
        private final List<String> modules;

        public LicenseInfo(LicenseInfoData licenseInfoData) {
            serial = licenseInfoData.getSerial();
            productId = licenseInfoData.getProductID();
            host = licenseInfoData.getHost();
            registeredTo = licenseInfoData.getEndUser().getName();
            // Kept as text, so a maximum of 25 is serialized as "25".
            maxConnections = Integer.toString(licenseInfoData.getMaxConnection());
            validTo = licenseInfoData.getValidTo();
            updatesTo = licenseInfoData.getUpdateTo();
            modules = licenseInfoData.getModuleNameList();
        }

        public String getSerial() {
            return serial;
        }

        public String getProductId() {
            return productId;
        }

        public String getHost() {
            return host;
        }

        public String getRegisteredTo() {
            return registeredTo;
        }

        public String getMaxConnections() {
            return maxConnections;
        }

        public String getValidTo() {
            return validTo;
        }

        public String getUpdatesTo() {
            return updatesTo;
        }

        public List<String> getModules() {
            return modules;
        }
    }

    /**
     * Records a storage's type and a short comma-joined summary of selected settings; which
     * settings are chosen depends on the type.
     */
    public static class StorageInfo implements Serializable {

        private static final String PREFIX = "com.ellerel.meddream.pacs.configurations";
        private final String type;
        private final String info;

        public StorageInfo(PacsPropertiesHolder pacsConfigHolder, int i, Environment environment) {
            List<String> properties = new ArrayList<>();
            // The entry at index i must be a PacsProperties, otherwise the cast throws.
            type = ((PacsProperties) pacsConfigHolder.getConfigurations().get(i)).getType();

            // For QR the summary holds name=value pairs, for example
            // "multipleModalitySupport=true,studyLevelRequest=false", with only the keys that
            // exist.
            if ("QR".equals(type)) {
                addPropertyIfExists(properties, i, environment, "multipleModalitySupport");
                addPropertyIfExists(properties, i, environment, "studyLevelRequest");
            } else if ("PacsOne".equals(type) || "Conquest".equals(type) || "Dcm4chee2".equals(type)
                    || "Dcm4chee5".equals(type)) {
                String url = getPropertyValue(i, environment, "url");

                if (url != null) {
                    properties.add(url.split(":")[1]);
                }
            } else if ("Orthanc".equals(type)) {
                addPropertyIfExists(properties, i, environment, "dicomCache");
            }

            // Info is null when nothing was found, including for types not listed above.
            if (properties.isEmpty()) {
                info = null;
            } else {
                info = String.join(",", properties);
            }
        }

        /**
         * Adds "property=value" only when the indexed key exists in the environment.
         */
        private void addPropertyIfExists(List<String> properties, int i, Environment environment, String property) {
            String propertyValue = getPropertyValue(i, environment, property);

            if (propertyValue != null) {
                properties.add(property + "=" + propertyValue);
            }
        }

        private String getPropertyValue(int i, Environment environment, String property) {
            // For example, i = 0 and "url" give
            // "com.ellerel.meddream.pacs.configurations[0].url". A missing key returns null.
            return environment.getProperty(PREFIX + "[" + i + "]." + property);
        }

        public String getType() {
            return type;
        }

        public String getInfo() {
            return info;
        }
    }
}
