/*
 * Sets up the report persistence stack, and only when ReportControllerCondition matches.
 * Connection settings under report.datasource become a Hikari pool. Flyway migrates that pool with
 * scripts chosen by the database type in the JDBC URL. Only then is the "report" JPA unit built on
 * the same pool. The report, template and attachment DAOs all share that unit's native
 * EntityManagerFactory and feed ReportService. A separate bean exposes the ids of the configured
 * PACS gateways.
 */
package com.ellerel.meddream.configuration;

import com.ellerel.meddream.cache.configuration.PacsGatewayProperties;
import com.ellerel.meddream.controller.ReportControllerCondition;
import com.ellerel.meddream.model.property.PacsProperties;
import com.ellerel.report.dao.AttachmentDao;
import com.ellerel.report.dao.ReportDao;
import com.ellerel.report.dao.TemplateDao;
import com.ellerel.report.service.ReportService;
import com.ellerel.report.service.ReportTableNamingStrategy;
import com.zaxxer.hikari.HikariDataSource;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.Location;
import org.flywaydb.core.api.configuration.ClassicConfiguration;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;

@Configuration
@Conditional(ReportControllerCondition.class)
@EnableConfigurationProperties({ReportProperties.class, PacsGatewayProperties.class})
public class ReportConfiguration {

    private final ReportProperties reportProperties;

    public ReportConfiguration(final ReportProperties reportProperties) {
        this.reportProperties = reportProperties;
    }

    // defaultCandidate = false keeps this bean out of plain by-type injection, so consumers must
    // name it with @Qualifier, as reportDataSource does.
    @Bean(defaultCandidate = false)
    @ConfigurationProperties("report.datasource")
    public DataSourceProperties reportDataSourceProperties() {
        return new DataSourceProperties();
    }

    // The @ConfigurationProperties prefix binds datasource.report.configuration.* onto the built
    // HikariDataSource itself, on top of the connection settings from reportDataSourceProperties.
    @Bean(defaultCandidate = false)
    @ConfigurationProperties("datasource.report.configuration")
    public DataSource reportDataSource(@Qualifier("reportDataSourceProperties") DataSourceProperties reportDataSourceProperties) {
        return reportDataSourceProperties.initializeDataSourceBuilder()
                .type(HikariDataSource.class)
                .build();
    }

    @Bean
    public EntityManagerFactoryBuilder entityManagerFactoryBuilder() {
        // The lambda supplies no JPA properties of its own, and no persistence unit manager or
        // root location is passed.
        return new EntityManagerFactoryBuilder(new HibernateJpaVendorAdapter(), ds -> new HashMap<>(), null, null);
    }

    @Bean(name = "reportEntityManagerFactory")
    public LocalContainerEntityManagerFactoryBean reportEntityManagerFactory(EntityManagerFactoryBuilder builder,
                                                                           @Qualifier("reportDataSource") DataSource reportDatasource) {
        var dbName = getDbName(reportProperties.getDatasource().get("url"));
        // The migration runs before the factory is built, so the schema and the renamed tables
        // exist before Hibernate maps the entities.
        migrateDb(reportDatasource, dbName, reportProperties.getTableNames());

        LocalContainerEntityManagerFactoryBean emf = builder
                .dataSource(reportDatasource)
                .packages("com.ellerel.report.entity")
                .persistenceUnit("report")
                .build();
        if (hasMappingFile(dbName)) {
            // A database-specific orm.xml is added only when one exists on the classpath for this
            // database type. Otherwise the annotations alone define the mapping.
            emf.setMappingResources("report/db/mapping/" + dbName + "/orm.xml");
        }
        Map<String, String> properties = reportProperties.getJpaProperties();
        // This writes into the map held by ReportProperties, so it overrides any configured value
        // for the same key.
        properties.put("hibernate.physical_naming_strategy", ReportTableNamingStrategy.class.getName());
        emf.setJpaPropertyMap(properties);
        return emf;
    }

    private boolean hasMappingFile(String dbName) {
        URL url = Thread.currentThread()
                .getContextClassLoader()
                .getResource("report/db/mapping/" + dbName + "/orm.xml");
        return (url != null);
    }

    private String getDbName(String jdbcUrl) {
        // This returns the second colon-separated token. A null URL throws NullPointerException,
        // and a URL without a colon throws ArrayIndexOutOfBoundsException, either of which aborts
        // bean creation.
        return jdbcUrl.split(":")[1];
    }

    private void migrateDb(DataSource ds, String dbName, Map<String, String> tableNames) {
        ClassicConfiguration configuration = new ClassicConfiguration();
        configuration.setDataSource(ds);
        // Baselining lets Flyway start on a schema that has tables but no history table, instead
        // of failing.
        configuration.setBaselineOnMigrate(true);
        configuration.setValidateOnMigrate(false);
        configuration.setLocations(new Location[]{
                new Location("classpath:/report/db/" + dbName)
        });
        // The configured table-name map fills ${...} placeholders in the scripts, so the migrated
        // names match the ones the naming strategy produces.
        configuration.setPlaceholders(tableNames);
        Flyway flyway = new Flyway(configuration);
        flyway.migrate();
    }

    @Bean
    public ReportService reportService(ReportDao reportDao, TemplateDao templateDao,
                                       AttachmentDao attachmentDao, ReportProperties reportProperties) {
        return new ReportService(reportDao, templateDao, attachmentDao, reportProperties);
    }

    @Bean
    public ReportDao reportDao(LocalContainerEntityManagerFactoryBean localContainerEntityManagerFactoryBean) {
        // This takes the only LocalContainerEntityManagerFactoryBean declared here, the report
        // unit, and passes on its raw EntityManagerFactory.
        return new ReportDao(localContainerEntityManagerFactoryBean.getNativeEntityManagerFactory());
    }

    @Bean
    public TemplateDao templateDao(LocalContainerEntityManagerFactoryBean localContainerEntityManagerFactoryBean) {
        return new TemplateDao(localContainerEntityManagerFactoryBean.getNativeEntityManagerFactory());
    }

    @Bean
    public AttachmentDao attachmentDao(LocalContainerEntityManagerFactoryBean localContainerEntityManagerFactoryBean) {
        return new AttachmentDao(localContainerEntityManagerFactoryBean.getNativeEntityManagerFactory());
    }

    @Bean
    public Collection<String> validStorageIds(PacsGatewayProperties pacsGatewayProperties) {
        // This keeps each gateway configuration's id, in configuration order, as an unmodifiable
        // list.
        return pacsGatewayProperties.getConfigurations().stream()
                   .map(PacsProperties::getId)
                   .toList();
    }

}
