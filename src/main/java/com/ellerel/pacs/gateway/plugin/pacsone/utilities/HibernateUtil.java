/*
 * Builds and caches one Hibernate SessionFactory per plugin configuration id. getSessionFactory
 * reads a static map under the class lock. Only when no factory is cached or the cached one is
 * closed does it call createSessionFactory, which builds from getConfiguration. That configuration
 * registers the entity classes and a HikariCP pool with the configured URL and credentials. It
 * then picks the JDBC driver, the database-specific entities and the SQL patterns of two custom
 * aggregate functions by matching substrings of the JDBC URL.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.utilities;

import com.ellerel.pacs.gateway.plugin.pacsone.PacsOnePluginException;
import com.ellerel.pacs.gateway.plugin.pacsone.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.AeAssignedUserEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.AmazonS3BucketEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.ApplicationEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.ConfigEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.DbjobEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.GroupMemberEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.PatientMySqlEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.PatientPostgreSqlEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.StudyMySqlEntity;
import com.ellerel.pacs.gateway.plugin.pacsone.entities.StudyPostgreSqlEntity;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.sqm.function.FunctionKind;
import org.hibernate.query.sqm.function.PatternBasedSqmFunctionDescriptor;
import org.hibernate.query.sqm.produce.function.internal.PatternRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class providing Hibernate utilities needed to bootstrap session factory
 */
public final class HibernateUtil {
    /**
     * Keyed by PluginConfiguration.getId(); a plain HashMap, touched here only inside the
     * synchronized getSessionFactory, so reads and writes are serialized by the class lock.
     */
    private static final Map<String, SessionFactory> sessionsFactories = new HashMap<>();
    private static final Logger log = LoggerFactory.getLogger(HibernateUtil.class);
    /**
     * Names under which queries call the custom aggregates; each database branch below registers
     * its own SQL rendering for them.
     */
    private static final String GROUP_CONCAT_DISTINCT = "GROUP_CONCAT_DISTINCT";
    private static final String MAX_CAST_INT = "MAX_CAST_INT";

    /**
     * Get session factory object by given configuration
     * @param config plugin configuration parameters
     * @return session factory object
     */
    public static synchronized SessionFactory getSessionFactory(PluginConfiguration config) {
        // Lookup is by id alone, so a configuration whose URL or credentials changed but whose id
        // did not keeps getting the old factory until that factory is closed.
        SessionFactory currentSessionFactory = sessionsFactories.get(config.getId());
        // A closed factory is rebuilt rather than returned, so a caller that closed it earlier
        // gets a working one on the next call.
        if (currentSessionFactory == null || currentSessionFactory.isClosed()) {
            currentSessionFactory = createSessionFactory(config);
            // Runs only after a successful build; if building throws, the map is left as it was
            // and the next call tries again.
            sessionsFactories.put(config.getId(), currentSessionFactory);
        }

        return currentSessionFactory;
    }

    private static SessionFactory createSessionFactory(PluginConfiguration config) {
        if (log.isDebugEnabled()) {
            // The password is logged only as a boolean telling whether one is set, never its
            // value.
            log.debug("Trying to create session factory with credentials: url={} username:{} password:{}",
                    config.getUrl(), config.getUsername(),
                    !CommonUtil.isEmpty(config.getPassword()));
        }
        // Exceptions from configuration or from buildSessionFactory are not caught here and reach
        // the caller of getSessionFactory.
        return getConfiguration(config).buildSessionFactory();
    }

    private static Configuration getConfiguration(PluginConfiguration config) {
        String url = config.getUrl();
        // Entities registered for every database. Pool settings are in milliseconds: 20000 gives a
        // 20 s connection timeout and 300000 a 5 minute idle timeout, with 5 to 30 connections.
        // ThreadLocalSessionContext binds the current session to the calling thread.
        Configuration cfg = new Configuration()
                .addAnnotatedClass(SeriesEntity.class)
                .addAnnotatedClass(InstanceEntity.class)
                .addAnnotatedClass(AmazonS3BucketEntity.class)
                .addAnnotatedClass(ConfigEntity.class)
                .addAnnotatedClass(ApplicationEntity.class)

                // Connection pooling
                .setProperty("hibernate.hikari.connectionTimeout","20000")
                .setProperty("hibernate.hikari.minimumIdle","5")
                .setProperty("hibernate.hikari.maximumPoolSize","30")
                .setProperty("hibernate.hikari.idleTimeout","300000")
                .setProperty(AvailableSettings.CONNECTION_PROVIDER,
                        "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
                .setProperty(AvailableSettings.CURRENT_SESSION_CONTEXT_CLASS,
                        "org.hibernate.context.internal.ThreadLocalSessionContext")
                .setProperty("hibernate.hikari.jdbcUrl", url)
                .setProperty("hibernate.hikari.username", config.getUsername())
                .setProperty("hibernate.hikari.password", config.getPassword())

                // Cache prepared statements
                .setProperty("hibernate.hikari.dataSource.cachePrepStmts","true")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSize","250")
                .setProperty("hibernate.hikari.dataSource.prepStmtCacheSqlLimit","2048")
                .setProperty("hibernate.hikari.dataSource.useServerPrepStmts","true");

        // Expects a non-null init SQL string; a blank one leaves the Hikari property unset so no
        // statement runs on new connections.
        if (!config.getConnectionInitSql().isBlank()) {
                cfg.setProperty("hibernate.hikari.connectionInitSql", config.getConnectionInitSql());
        }

        if (url.contains("jdbc:postgresql")) {
            cfg.addAnnotatedClass(PatientPostgreSqlEntity.class);
            cfg.addAnnotatedClass(StudyPostgreSqlEntity.class);

            // GROUP_CONCAT_DISTINCT renders as array_to_string(array_agg(distinct x), ', '), so
            // values MR, CT, MR aggregate to a single string of the two distinct values joined by
            // ", ". MAX_CAST_INT casts each value to INTEGER before taking MAX.
            cfg.setProperty("jakarta.persistence.jdbc.driver", "org.postgresql.Driver")
                    .addSqlFunction(GROUP_CONCAT_DISTINCT,
                            new PatternBasedSqmFunctionDescriptor(
                                    new PatternRenderer("array_to_string(array_agg(distinct ?1), ', ')"),
                                    null,
                                    null,
                                    null,
                                    GROUP_CONCAT_DISTINCT,
                                    FunctionKind.AGGREGATE,
                                    null))
                    .addSqlFunction(MAX_CAST_INT,
                            new PatternBasedSqmFunctionDescriptor(
                                    new PatternRenderer("MAX(CAST((?1) AS INTEGER))"),
                                    null,
                                    null,
                                    null,
                                    MAX_CAST_INT,
                                    FunctionKind.AGGREGATE,
                                    null));
        } else {
            // Every non-PostgreSQL URL gets the MySQL patient and study entities plus three more
            // entities, registered before the URL is checked further; an unmatched URL still
            // throws below.
            cfg.addAnnotatedClass(PatientMySqlEntity.class);
            cfg.addAnnotatedClass(StudyMySqlEntity.class);
            cfg.addAnnotatedClass(DbjobEntity.class);
            cfg.addAnnotatedClass(AeAssignedUserEntity.class);
            cfg.addAnnotatedClass(GroupMemberEntity.class);

            if (url.contains("jdbc:mysql")) {

                // MySQL and MariaDB get identical patterns: group_concat with a ", " separator,
                // and a cast to UNSIGNED for MAX_CAST_INT.
                cfg.setProperty("jakarta.persistence.jdbc.driver", "com.mysql.cj.jdbc.Driver")
                        .addSqlFunction(GROUP_CONCAT_DISTINCT,
                                new PatternBasedSqmFunctionDescriptor(
                                        new PatternRenderer("group_concat(distinct ?1 SEPARATOR ', ')"),
                                        null,
                                        null,
                                        null,
                                        GROUP_CONCAT_DISTINCT,
                                        FunctionKind.AGGREGATE,
                                        null))
                        .addSqlFunction(MAX_CAST_INT,
                                new PatternBasedSqmFunctionDescriptor(
                                        new PatternRenderer("MAX(CAST((?1) AS UNSIGNED))"),
                                        null,
                                        null,
                                        null,
                                        MAX_CAST_INT,
                                        FunctionKind.AGGREGATE,
                                        null));
            } else if (url.contains("jdbc:mariadb")) {

                cfg.setProperty("jakarta.persistence.jdbc.driver", "org.mariadb.jdbc.Driver")
                        .addSqlFunction(GROUP_CONCAT_DISTINCT,
                                new PatternBasedSqmFunctionDescriptor(
                                        new PatternRenderer("group_concat(distinct ?1 SEPARATOR ', ')"),
                                        null,
                                        null,
                                        null,
                                        GROUP_CONCAT_DISTINCT,
                                        FunctionKind.AGGREGATE,
                                        null))
                        .addSqlFunction(MAX_CAST_INT,
                                new PatternBasedSqmFunctionDescriptor(
                                        new PatternRenderer("MAX(CAST((?1) AS UNSIGNED))"),
                                        null,
                                        null,
                                        null,
                                        MAX_CAST_INT,
                                        FunctionKind.AGGREGATE,
                                        null));
            } else if (url.contains("jdbc:sqlserver")) {

                // For SQL Server and DB2 only MAX_CAST_INT is registered, and its argument is
                // treated as a condition: CASE turns each row into 1 or 0, so MAX gives 1 when any
                // row matches and 0 otherwise.
                cfg.setProperty("jakarta.persistence.jdbc.driver",
                                "com.microsoft.sqlserver.jdbc.SQLServerDriver")
                        .addSqlFunction(MAX_CAST_INT,
                                new PatternBasedSqmFunctionDescriptor(
                                        new PatternRenderer("MAX(CAST((CASE WHEN (?1) THEN 1 ELSE 0 END) AS INT))"),
                                        null,
                                        null,
                                        null,
                                        MAX_CAST_INT,
                                        FunctionKind.AGGREGATE,
                                        null));
            } else if (url.contains("jdbc:db2")) {

                cfg.setProperty("jakarta.persistence.jdbc.driver",
                        "com.ibm.db2.jcc.DB2Driver")
                        .addSqlFunction(MAX_CAST_INT,
                                new PatternBasedSqmFunctionDescriptor(
                                        new PatternRenderer("MAX(CAST((CASE WHEN (?1) THEN 1 ELSE 0 END) AS INTEGER))"),
                                        null,
                                        null,
                                        null,
                                        MAX_CAST_INT,
                                        FunctionKind.AGGREGATE,
                                        null));
            } else {
                // Thrown before any factory is built, so nothing is cached for this id and the
                // exception reaches the caller of getSessionFactory.
                throw new PacsOnePluginException("Unsupported DBMS in the connection string");
            }
        }

        // Checked once while the configuration is built: SQL logging, formatting and statistics
        // follow this class's logger level at that moment, and changing the level later does not
        // affect an already built factory.
        if (log.isDebugEnabled()) {
            cfg
                    .setProperty("hibernate.show_sql", "true")
                    .setProperty("hibernate.format_sql", "true")
                    .setProperty("hibernate.generate_statistics", "true");
        }
        return cfg;
    }

    /**
     * Private so the class is used only through its static method.
     */
    private HibernateUtil() {
    }
}
