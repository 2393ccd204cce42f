/*
 * Builds one Hibernate SessionFactory per storage id from a PluginConfiguration and keeps it in a
 * static map for reuse. getConfig picks the entity classes by PACS version, sets up a HikariCP
 * pool, and chooses the JDBC driver and a GROUP_CONCAT_DISTINCT query function from the database
 * type in the URL. getSessionFactory is synchronized. It returns the cached factory, or builds a
 * new one when none exists or the old one is closed, and turns any configuration or build failure
 * into a Dcm4chee5PluginException.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee5.db;

import com.ellerel.pacs.gateway.plugin.dcm4chee5.Dcm4chee5PluginException;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.DicomAttrsEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.LocationEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.Patient523Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.Patient531Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PatientEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PatientId531Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PatientIdEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PersonName523Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.PersonNameEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.Series523Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.Study523Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.Study531Entity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.db.entity.StudyEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee5.utils.CommonUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.sqm.function.FunctionKind;
import org.hibernate.query.sqm.function.PatternBasedSqmFunctionDescriptor;
import org.hibernate.query.sqm.produce.function.internal.PatternRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DBConnect {
    private static final Logger LOG = LoggerFactory.getLogger(DBConnect.class);
    /**
     * A plain HashMap; every access to it happens inside the synchronized getSessionFactory.
     */
    private static final Map<String, SessionFactory> sessionsFactories = new HashMap<>();


    private DBConnect() {}

    private static Configuration getConfig(PluginConfiguration configData) {
        LOG.debug("Connect with config:{}", configData);
        final Configuration cfg = new Configuration();

        // Register your entity classes
        cfg.addAnnotatedClass(InstanceEntity.class);
        cfg.addAnnotatedClass(LocationEntity.class);
        cfg.addAnnotatedClass(DicomAttrsEntity.class);

        // Thresholds are checked from 5.31 down, so the first match wins; each branch registers
        // five version-specific entities alongside the three shared ones above.
        if (CommonUtil.v2HigherEqualThenV1("5.31", configData.getPacsVersion())) {
            cfg.addAnnotatedClass(PersonName523Entity.class);
            // The 5.31 set keeps the 5.23 person-name and series entities and swaps only the
            // patient, study and patient-id classes.
            cfg.addAnnotatedClass(Patient531Entity.class);
            cfg.addAnnotatedClass(Series523Entity.class);
            cfg.addAnnotatedClass(Study531Entity.class);
            cfg.addAnnotatedClass(PatientId531Entity.class);
        } else if (CommonUtil.v2HigherEqualThenV1("5.23", configData.getPacsVersion())) {
            cfg.addAnnotatedClass(PersonName523Entity.class);
            cfg.addAnnotatedClass(Patient523Entity.class);
            cfg.addAnnotatedClass(Series523Entity.class);
            cfg.addAnnotatedClass(Study523Entity.class);
            cfg.addAnnotatedClass(PatientIdEntity.class);
        } else {
            cfg.addAnnotatedClass(PersonNameEntity.class);
            cfg.addAnnotatedClass(PatientEntity.class);
            cfg.addAnnotatedClass(SeriesEntity.class);
            cfg.addAnnotatedClass(StudyEntity.class);
            cfg.addAnnotatedClass(PatientIdEntity.class);
        }

        String url = configData.getUrl();
        // ThreadLocalSessionContext binds getCurrentSession to the calling thread, and the
        // hibernate.hikari.* keys go to HikariCP through the provider set below. The pool uses a
        // 20 s connection timeout, at most 30 connections and no minimum idle count, and closes
        // idle connections after 300000 ms (5 min). Lazy loading is allowed outside transactions,
        // and autocommit is on.
        cfg.setProperty(AvailableSettings.CURRENT_SESSION_CONTEXT_CLASS, "org.hibernate.context.internal.ThreadLocalSessionContext")
                .setProperty("hibernate.hikari.jdbcUrl", url)
                .setProperty("hibernate.hikari.username", configData.getUsername())
                .setProperty("hibernate.hikari.password", configData.getPassword())
                .setProperty(AvailableSettings.ENABLE_LAZY_LOAD_NO_TRANS, "true")
                .setProperty("hibernate.hikari.connectionTimeout", "20000") //ms
                .setProperty("hibernate.hikari.minimumIdle", "0")
                .setProperty("hibernate.hikari.maximumPoolSize", "30")
                .setProperty("hibernate.hikari.idleTimeout", "300000")
                .setProperty(AvailableSettings.CONNECTION_PROVIDER, "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
                .setProperty("hibernate.hikari.dataSource.cachePrepStmts", "true")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSize", "250")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSqlLimit", "2048")
                .setProperty("hibernate.hikari.dataSource.useServerPrepStmts", "true")
                .setProperty(AvailableSettings.AUTOCOMMIT, "true");
        // Set only when non-blank; HikariCP runs this SQL on each new connection.
        if (!configData.getConnectionInitSql().isBlank()) {
            cfg.setProperty("hibernate.hikari.connectionInitSql", configData.getConnectionInitSql());
        }

        final String GROUP_CONCAT_DISTINCT = "GROUP_CONCAT_DISTINCT";
        // Lowercased before matching, so "JDBC:MySQL:..." still selects the MySQL branch.
        url = url.toLowerCase(Locale.getDefault());
        // Each branch registers GROUP_CONCAT_DISTINCT as an aggregate usable in queries, with ?1
        // standing for its argument. MySQL and MariaDB render it as group_concat, and all three
        // branches join the distinct values with ", ".
        if (url.contains("jdbc:mysql")) {
            cfg.setProperty(AvailableSettings.JAKARTA_JDBC_DRIVER, "com.mysql.cj.jdbc.Driver")
                    .addSqlFunction(GROUP_CONCAT_DISTINCT, new PatternBasedSqmFunctionDescriptor(
                            new PatternRenderer("group_concat(distinct ?1 SEPARATOR ', ')"),
                            null, null, null, GROUP_CONCAT_DISTINCT, FunctionKind.AGGREGATE, null));
        } else if (url.contains("jdbc:mariadb")) {
            cfg.setProperty(AvailableSettings.JAKARTA_JDBC_DRIVER, "org.mariadb.jdbc.Driver")
                    .addSqlFunction(GROUP_CONCAT_DISTINCT, new PatternBasedSqmFunctionDescriptor(
                            new PatternRenderer("group_concat(distinct ?1 SEPARATOR ', ')"),
                            null, null, null, GROUP_CONCAT_DISTINCT, FunctionKind.AGGREGATE, null));
        } else if (url.contains("jdbc:postgresql")) {
            // PostgreSQL has no group_concat, so the distinct values are collected with array_agg
            // and joined into one string.
            cfg.setProperty(AvailableSettings.JAKARTA_JDBC_DRIVER, "org.postgresql.Driver")
                    .addSqlFunction(GROUP_CONCAT_DISTINCT, new PatternBasedSqmFunctionDescriptor(
                            new PatternRenderer("array_to_string(array_agg(distinct ?1), ', ')"),
                            null, null, null, GROUP_CONCAT_DISTINCT, FunctionKind.AGGREGATE, null));
        } else {
            // Any other database type fails here; getSessionFactory catches this and rethrows it
            // wrapped as a connection failure.
            LOG.error("Unsupported connection url in {}", configData);
            throw new Dcm4chee5PluginException("Unsupported connection url");
        }

        if (LOG.isDebugEnabled()) {
            // SQL printing, formatting and statistics follow this logger's debug level at build
            // time, so changing the level later does not affect an existing factory.
            cfg.setProperty(AvailableSettings.SHOW_SQL, "true")
                    .setProperty(AvailableSettings.FORMAT_SQL, "true")
                    .setProperty(AvailableSettings.GENERATE_STATISTICS, "true");
        }
        return cfg;
    }

    public static synchronized SessionFactory getSessionFactory(PluginConfiguration configData) {
        String storageId = configData.getId();
        SessionFactory sessionFactory = sessionsFactories.get(storageId);
        // A closed factory is replaced as if it were missing. The key is only the storage id, so
        // changed settings under the same id take effect only after the old factory closes.
        if (sessionFactory == null || sessionFactory.isClosed()) {
            try {
                sessionFactory = getConfig(configData).buildSessionFactory();
            } catch (Exception e) {
                LOG.error("Failed to create connection with {}", configData);
                throw new Dcm4chee5PluginException("Failed to connect database", e);
            }
            sessionsFactories.put(storageId, sessionFactory);
        }
        return sessionFactory;
    }


}
