package com.ellerel.meddream;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.test.context.SpringBootTest;

/**
 * The program started on a random port with the core's properties pointing at a scratch folder, and one configured
 * local user (the sign-in stand-in) that holds ADMIN and USER.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "com.ellerel.meddream.config-root=${java.io.tmpdir}/core-test/config",
        "com.ellerel.meddream.temp-dir=${java.io.tmpdir}",
        "com.ellerel.preparation.cache-dir=${java.io.tmpdir}/core-test/${random.uuid}",
        "com.ellerel.preparation.scheduleJobRemovalInSeconds=0",
        "com.ellerel.preparation.leave-htj2k-pixels-except-these-sop-classes=",
        "com.ellerel.preparation.compress-pixels-before-save=false",
        "com.ellerel.preparation.compress-pixels-in-steps-before-save=false",
        "com.ellerel.settings.file-location=${java.io.tmpdir}/core-test/${random.uuid}",
        "com.ellerel.meddream.dcmsnd.bind=STORESCU",
        "com.ellerel.meddream.dcmsnd.forwardingMethod=native",
        "com.ellerel.settings.global-file-name=settings.json",
        "com.ellerel.settings.system-file-name=system.json",
        "com.ellerel.license.lic-file-path=${java.io.tmpdir}/core-test/license.lic",
        "com.ellerel.license.lic-server-url=http://127.0.0.1:18080/",
        "com.ellerel.license.lic-statistic-server-url=http://127.0.0.1:18080/",
        "com.ellerel.license.software=viewer",
        "com.ellerel.license.version=1.0.0",
        "com.ellerel.license.release-date=2025-01-01",
        "spring.datasource.url=jdbc:h2:mem:core-test",
        "com.ellerel.statistics.file-location=${java.io.tmpdir}/core-test/statistics",
        "spring.security.user.name=user",
        "spring.security.user.password=secret",
        "spring.security.user.roles=ADMIN,USER"})
public @interface CoreTest {
}
