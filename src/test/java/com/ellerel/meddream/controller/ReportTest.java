package com.ellerel.meddream.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.test.context.SpringBootTest;

/**
 * The program on a random port with the report database of the default configuration (H2, here in memory) and one
 * configured local user who may view and write reports; folders come from {@link ReportHttp#folders}.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "com.ellerel.meddream.temp-dir=${java.io.tmpdir}",
        "com.ellerel.preparation.scheduleJobRemovalInSeconds=0",
        "com.ellerel.preparation.leave-htj2k-pixels-except-these-sop-classes=",
        "com.ellerel.meddream.dcmsnd.bind=STORESCU",
        "com.ellerel.meddream.dcmsnd.forwardingMethod=native",
        "com.ellerel.settings.global-file-name=settings.json",
        "com.ellerel.settings.system-file-name=system.json",
        "com.ellerel.license.lic-server-url=http://127.0.0.1:18080/",
        "com.ellerel.license.lic-statistic-server-url=http://127.0.0.1:18080/",
        "com.ellerel.license.software=viewer",
        "com.ellerel.license.version=1.0.0",
        "com.ellerel.license.release-date=2025-01-01",
        "spring.datasource.url=jdbc:h2:mem:report-core-${random.uuid}",
        "spring.data.jpa.repositories.enabled=false",
        "spring.security.user.name=reporter",
        "spring.security.user.password=secret",
        "spring.security.user.roles=USER,REPORT_VIEW,REPORT_UPLOAD",
        "server.error.include-message=always",
        "report.datasource.url=jdbc:h2:mem:report-${random.uuid};DB_CLOSE_DELAY=-1",
        "report.datasource.username=sa",
        "report.tableNames.reports=reports",
        "report.tableNames.attachments=attachments",
        "report.tableNames.report_attachments=report_attachments",
        "report.tableNames.templates=templates"})
public @interface ReportTest {
}
