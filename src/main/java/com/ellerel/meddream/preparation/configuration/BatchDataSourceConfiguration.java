package com.ellerel.meddream.preparation.configuration;

import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.zaxxer.hikari.HikariDataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.batch.BatchDataSource;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The data source that datasource.batch names: the batch job repository runs on it, and so do the
 * scheduled job removal and checkpoint. It is no default candidate, so the application's own data
 * source stays as it is.
 */
@Configuration
@ConditionalOnProperty(prefix = "datasource.batch", name = "url")
public class BatchDataSourceConfiguration {

    @Bean(name = "batchDataSource", defaultCandidate = false)
    @BatchDataSource
    public HikariDataSource batchDataSource(@Value("${datasource.batch.url}") String url,
                                            @Value("${datasource.batch.username:sa}") String username,
                                            @Value("${datasource.batch.password:}") String password,
                                            CachePreparationProperties cachePreparationProperties) {
        HikariDataSource dataSource = DataSourceBuilder.create().type(HikariDataSource.class)
                .url(url).username(username).password(password).build();
        dataSource.setMaximumPoolSize(cachePreparationProperties.getBatchJobHikariMaxPoolSize());
        return dataSource;
    }
}
