package com.ellerel.meddream.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.modules.Modules;
import com.ellerel.license.service.types.LicenseInfoData;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.model.property.LicenseProperties;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The program's LicensingService, created by Spring from the com.ellerel.license settings, with
 * no license file: it runs unlicensed as the license code decides.
 */
@SpringBootTest(classes = LicensingServiceImplTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.NONE,
        properties = "spring.datasource.url=jdbc:h2:mem:licensing")
class LicensingServiceImplTest {

    @EnableAutoConfiguration
    @Import({LicenseProperties.class, LicensingServiceImpl.class})
    static class App {
    }

    static Path dir;

    @DynamicPropertySource
    static void license(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("license");
        registry.add("com.ellerel.license.lic-file-path", () -> dir.resolve("license.xml").toString());
        registry.add("com.ellerel.license.lic-server-url", () -> "http://127.0.0.1:9/");
        registry.add("com.ellerel.license.lic-statistic-server-url", () -> "http://127.0.0.1:9/");
        registry.add("com.ellerel.license.software", () -> "program-test");
        registry.add("com.ellerel.license.version", () -> "1.0.0");
        registry.add("com.ellerel.license.release-date", () -> "2024-01-15");
    }

    @Autowired
    LicensingService licensingService;

    @Test
    void startsUnlicensed() {
        assertThat(dir.resolve("license.xml")).exists();
        assertThat(licensingService.isDemo()).isTrue();
        assertThat(licensingService.getLicense().isDemo()).isTrue();
        assertThat(licensingService.getLicenseSerial()).isEmpty();
        assertThat(licensingService.licenseExpireDays()).isZero();
        assertThat(licensingService.getModuleNames()).containsExactly("Premium");
        assertThat(licensingService.isPremium()).isTrue();
        assertThat(licensingService.isVetLicense() || licensingService.isLite() || licensingService.isEnterprise()
                || licensingService.isDental() || licensingService.isNonDiagnostic()).isFalse();

        licensingService.validate(1);
        assertThatThrownBy(() -> licensingService.validate(2)).isInstanceOf(LicenseException.class)
                .hasMessageContaining("DEMO");
        assertThatThrownBy(() -> licensingService.activate("AAAA-BBBB-CCCC-DDDD")).isInstanceOf(LicenseException.class)
                .hasMessageContaining("Invalid license serial");
        assertThat(licensingService.isDemo()).isTrue();
    }

    @Test
    void updatedFlagsCompareOldInfoWithTheLicense() {
        LicenseInfoData old = new LicenseInfoData();
        old.setModuleNameList(List.of(Modules.LITE.getName()));
        assertThat(licensingService.updatedLite(old)).isTrue();
        assertThat(licensingService.updatedVet(old)).isFalse();
        assertThat(licensingService.updatedEnterprise(licensingService.getLicense())).isFalse();
    }
}
