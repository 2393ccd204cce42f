/*
 * Builds a Hibernate EntityManagerFactory without a persistence.xml. An anonymous
 * PersistenceUnitInfo names the unit and lists six entity classes, while the connection settings
 * come from the plugin configuration as provider options. Those options supply the JDBC URL and
 * credentials, optional statistics and SQL logging, an optional connection init statement, and a
 * driver class picked from the URL.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.FileEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.FileSystemEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.PatientEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.StudyEntity;

import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.SharedCacheMode;
import jakarta.persistence.ValidationMode;
import jakarta.persistence.spi.ClassTransformer;
import jakarta.persistence.spi.PersistenceUnitInfo;
import jakarta.persistence.spi.PersistenceUnitTransactionType;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.jpa.HibernatePersistenceProvider;

public class JPAManager {
    private JPAManager() {
    }

    /**
     * A null configuration is rejected before any provider work begins.
     */
    public static EntityManagerFactory createEntityManagerFactory(PluginConfiguration config) {
        if (config == null) {
            throw new IllegalArgumentException("Missing configuration");
        }
        return new HibernatePersistenceProvider()
                .createContainerEntityManagerFactory(
                        createPersistenceUnitInfo(),
                        prepareOptions(config)
                );
    }

    private static Map<String, Object> prepareOptions(PluginConfiguration config) {
        HashMap<String, Object> options = new HashMap<>();
        options.put("jakarta.persistence.jdbc.url", config.getUrl());
        options.put("jakarta.persistence.jdbc.user", config.getUsername());
        options.put("jakarta.persistence.jdbc.password", config.getPassword());

        // Statistics and SQL output are switched on together by one flag.
        if (config.isEnableStatistics()) {
            options.put("hibernate.generate_statistics", true);
            options.put("hibernate.show_sql", true);
        }

        // getConnectionInitSql must not return null, since isBlank is called on it; a blank value
        // adds no option.
        if (!config.getConnectionInitSql().isBlank()) {
            options.put("hibernate.hikari.connectionInitSql", config.getConnectionInitSql());
        }

        // The driver is chosen by a substring match on the URL. If several prefixes appear, the
        // last matching check wins, and a URL that matches none sets no driver option.
        if (config.getUrl().contains("jdbc:mysql")) {
            options.put("jakarta.persistence.jdbc.driver", "com.mysql.jdbc.Driver");
        }
        if (config.getUrl().contains("jdbc:mariadb")) {
            options.put("jakarta.persistence.jdbc.driver", "org.mariadb.jdbc.Driver");
        }
        if (config.getUrl().contains("jdbc:postgresql")) {
            options.put("jakarta.persistence.jdbc.driver", "org.postgresql.Driver");
        }
        if (config.getUrl().contains("jdbc:sqlserver")) {
            options.put("jakarta.persistence.jdbc.driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
        }
        if (config.getUrl().contains("jdbc:oracle")) {
            options.put("jakarta.persistence.jdbc.driver", "oracle.jdbc.OracleDriver");
        }
        return options;
    }

    private static PersistenceUnitInfo createPersistenceUnitInfo() {
        // Supplies here every value the provider would otherwise read from persistence.xml.
        return new PersistenceUnitInfo() {
            @Override
            public String getPersistenceUnitName() {
                return "dcm4chee2";
            }

            @Override
            public String getPersistenceProviderClassName() {
                return "org.hibernate.jpa.HibernatePersistenceProvider";
            }

            // Declared without @Override; returns no scope annotation and an empty qualifier list.
            public String getScopeAnnotationName() {
                return "";
            }

            public List<String> getQualifierAnnotationNames() {
                return List.of();
            }

            @Override
            public PersistenceUnitTransactionType getTransactionType() {
                // RESOURCE_LOCAL means transactions are run through the EntityManager's own
                // EntityTransaction rather than by a container.
                return PersistenceUnitTransactionType.RESOURCE_LOCAL;
            }

            @Override
            public DataSource getJtaDataSource() {
                // No DataSource is supplied, so connections come from the JDBC options passed
                // alongside the unit info.
                return null;
            }

            @Override
            public DataSource getNonJtaDataSource() {
                return null;
            }

            @Override
            public List<String> getMappingFileNames() {
                return Collections.emptyList();
            }

            @Override
            public List<URL> getJarFileUrls() {
                return Collections.emptyList();
            }

            @Override
            public URL getPersistenceUnitRootUrl() {
                return null;
            }

            @Override
            public List<String> getManagedClassNames() {
                // Derived from entities(), so adding an entity class there is enough to register
                // it.
                return Arrays.stream(entities())
                        .map(Class::getName)
                        .toList();
            }

            protected Class<?>[] entities() {
                return new Class<?>[]{
                        StudyEntity.class,
                        SeriesEntity.class,
                        PatientEntity.class,
                        InstanceEntity.class,
                        FileEntity.class,
                        FileSystemEntity.class
                };
            }

            @Override
            public boolean excludeUnlistedClasses() {
                return false;
            }

            @Override
            public SharedCacheMode getSharedCacheMode() {
                return null;
            }

            @Override
            public ValidationMode getValidationMode() {
                return null;
            }

            @Override
            public Properties getProperties() {
                // No properties are set here; all settings come from prepareOptions.
                return new Properties();
            }

            @Override
            public String getPersistenceXMLSchemaVersion() {
                return null;
            }

            @Override
            public ClassLoader getClassLoader() {
                return null;
            }

            @Override
            public void addTransformer(ClassTransformer transformer) {
            }

            @Override
            public ClassLoader getNewTempClassLoader() {
                return null;
            }
        };
    }
}
