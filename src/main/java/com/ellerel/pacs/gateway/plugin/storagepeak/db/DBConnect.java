package com.ellerel.pacs.gateway.plugin.storagepeak.db;

import com.ellerel.pacs.gateway.plugin.storagepeak.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.storagepeak.StoragePeakPluginException;
import com.ellerel.pacs.gateway.plugin.storagepeak.utils.CommonUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One Hibernate session factory per storage id over a Hikari connection pool to the archive
 * database, made on first use. A failed start is not kept, so the next call tries again.
 */
public final class DBConnect {

    private static final Logger LOG = LoggerFactory.getLogger(DBConnect.class);

    private static final Map<String, SessionFactory> SESSION_FACTORIES = new ConcurrentHashMap<>();

    private DBConnect() {
    }

    public static SessionFactory getSessionFactory(PluginConfiguration cfg) {
        return SESSION_FACTORIES.computeIfAbsent(cfg.getId(), id -> createSessionFactory(cfg));
    }

    private static SessionFactory createSessionFactory(PluginConfiguration cfg) {
        // the distinct values of a column in one group joined with ", ", as the search query
        // aggregates them
        String groupConcatDistinct = cfg.getUrl().contains("jdbc:postgresql")
                ? "array_to_string(array_agg(distinct ?1), ', ')" : "group_concat(distinct ?1 SEPARATOR ', ')";
        Configuration configuration = new Configuration()
                .addAnnotatedClass(PatientEntity.class).addAnnotatedClass(PhysicianEntity.class)
                .addAnnotatedClass(StudyEntity.class).addAnnotatedClass(SeriesEntity.class)
                .addAnnotatedClass(InstanceEntity.class).addAnnotatedClass(SopClassEntity.class)
                .addAnnotatedClass(LocationEntity.class).addAnnotatedClass(PathEntity.class)
                .registerFunctionContributor(contributions -> contributions.getFunctionRegistry()
                        .registerPattern("GROUP_CONCAT_DISTINCT", groupConcatDistinct,
                                contributions.getTypeConfiguration().getBasicTypeRegistry().resolve(StandardBasicTypes.STRING)))
                .setProperty(AvailableSettings.CONNECTION_PROVIDER, "org.hibernate.hikaricp.internal.HikariCPConnectionProvider")
                .setProperty("hibernate.hikari.jdbcUrl", cfg.getUrl())
                .setProperty("hibernate.hikari.username", cfg.getUsername())
                .setProperty("hibernate.hikari.password", cfg.getPassword());
        if (!CommonUtil.isEmpty(cfg.getConnectionInitSql())) {
            configuration.setProperty("hibernate.hikari.connectionInitSql", cfg.getConnectionInitSql());
        }
        try {
            return configuration.buildSessionFactory();
        } catch (Exception e) {
            LOG.error("Failed to connect to database for storage:{}, url:{}", cfg.getId(), cfg.getUrl());
            throw new StoragePeakPluginException("Failed to connect to database", e);
        }
    }
}
