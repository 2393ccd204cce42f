/*
 * A Hibernate physical naming strategy that lets configuration rename tables. When built, it loads
 * application.properties from the process working directory. Each logical table name is then
 * looked up under report.tableNames.<name>, and a non-empty value, trimmed, replaces the name
 * before the standard implementation applies. If the file is missing or unreadable, the error is
 * logged and every name passes through unchanged.
 */
package com.ellerel.report.service;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.PhysicalNamingStrategyStandardImpl;
import org.hibernate.engine.jdbc.env.spi.JdbcEnvironment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportTableNamingStrategy extends PhysicalNamingStrategyStandardImpl {

    private static final Logger LOG = LoggerFactory.getLogger(ReportTableNamingStrategy.class);

    private static final String TABLE_NAMES_PROPERTIES_PREFIX = "report.tableNames.";
    private static final String PROPERTIES_FILE = "application.properties";

    /**
     * Filled once by the constructor; after that it is only read.
     */
    private Properties properties = new Properties();

    public ReportTableNamingStrategy() {
        // A relative path resolves against the working directory, not the classpath; FileReader
        // decodes with the platform default charset.
        try (FileReader fileReader = new FileReader(PROPERTIES_FILE)) {
            properties.load(fileReader);
        } catch (FileNotFoundException e) {
            LOG.error("Properties file [{}] not found", PROPERTIES_FILE);
        } catch (IOException e) {
            LOG.error("Failed to read properties file's [{}] content", PROPERTIES_FILE, e);
        }
    }

    @Override
    public Identifier toPhysicalTableName(Identifier name, JdbcEnvironment jdbcEnvironment) {
        return super.toPhysicalTableName(replaceName(name), jdbcEnvironment);
    }

    private Identifier replaceName(Identifier name) {
        String nameToReplace = properties.getProperty(TABLE_NAMES_PROPERTIES_PREFIX + name.getText());
        // For example, logical name "report" with report.tableNames.report= md_report becomes
        // "md_report", keeping the original quoting flag.
        if (!StringUtils.isEmpty(nameToReplace)) {
            LOG.debug("MD report's table name replacement: {} -> {}", name.getText(), nameToReplace);
            return new Identifier(nameToReplace.trim(), name.isQuoted());
        }
        return name;
    }

}
