package com.ellerel.license.service;

import static com.ellerel.license.LicenseTestSupport.NO_KEY;
import static com.ellerel.license.LicenseTestSupport.assertRefused;
import static com.ellerel.license.LicenseTestSupport.config;
import static org.assertj.core.api.Assertions.assertThat;

import com.ellerel.license.LicenseTestSupport;
import com.ellerel.license.decoder.DecodeConfig;
import com.ellerel.license.exception.LicenseDecoderException;
import com.ellerel.license.modules.Modules;
import com.ellerel.license.service.types.LicenseData;
import com.ellerel.license.util.LicenseMessages;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseServiceTest {

    // Nothing listens there: no test in this class may reach a license server.
    private static final String NO_SERVER = "http://127.0.0.1:9/";

    @TempDir
    Path dir;

    private final List<LicenseService> services = new ArrayList<>();

    private LicenseService service(String software, DecodeConfig decoder) {
        LicenseService service = new LicenseService(config(dir.resolve("license.xml"), software, NO_SERVER, decoder));
        services.add(service);
        return service;
    }

    @AfterEach
    void closeServices() {
        services.forEach(LicenseService::close);
    }

    @Test
    void startsWithoutLicenseFileAsDemo() throws Exception {
        // As the program runs without decoder values: no license data can be read.
        LicenseService service = service("demo-start", null);
        service.start();

        assertThat(Files.readString(dir.resolve("license.xml"))).contains("<software>demo-start</software>");
        assertThat(service.isDemo()).isTrue();
        assertThat(service.getInfo()).satisfies(info -> {
            assertThat(info.isDemo()).isTrue();
            assertThat(info.getSerial()).isEmpty();
            assertThat(info.getValidTo()).isEmpty();
            assertThat(info.getMaxConnection()).isEqualTo(1);
        });
        // A license without modules gets the code's default module only.
        assertThat(service.getModulesNames()).containsExactly(Modules.PREMIUM.getName());
        assertThat(service.hasModule(Modules.VET)).isFalse();
        assertThat(service.hasModule(Modules.ENTERPRISE)).isFalse();
        assertRefused(() -> service.getModule(Modules.REPORT), LicenseMessages.LICENSE_MODULE_NOT_ACTIVE);

        service.checkConnectionCount(1);
        assertRefused(() -> service.checkConnectionCount(2), LicenseMessages.DEMO_ALREADY_CONNECTED);
    }

    @Test
    void invalidLicenseFilesAreRefused() throws Exception {
        Path file = dir.resolve("license.xml");
        LicenseService service = service("bad-files", NO_KEY);
        assertThat(service.isDemo()).isTrue();

        Files.writeString(file, "not a license at all");
        assertRefused(service::reloadLicense, LicenseMessages.FAILED_TO_PARSE_LICENSE);

        Files.writeString(file, "<license><software>bad-files</software><data>" + "5a".repeat(80) + "</data></license>");
        assertThat(assertRefused(service::reloadLicense, LicenseMessages.FAILED_TO_PARSE_LICENSE).getCause())
                .isInstanceOfSatisfying(LicenseDecoderException.class, e -> assertThat(e.getTranslationMessage().getTranslationCode())
                        .isEqualTo(LicenseMessages.FAILED_TO_DECODE.getTM().getTranslationCode()));

        // Plain public fields without license data are not taken.
        Files.writeString(file, "<license><software>bad-files</software><serial>AAAA-BBBB-CCCC-DDDD</serial>"
                + "<validTo>2099-01-01</validTo></license>");
        service.reloadLicense();
        assertThat(service.isDemo()).isTrue();
        assertThat(service.getInfo().getSerial()).isEmpty();

        // Without decoder values every file is refused.
        assertRefused(service("bad-files", null)::reloadLicense, LicenseMessages.FAILED_TO_PARSE_LICENSE);
    }

    @Test
    void licenseDataFailingValidationFallsBackToDemo() {
        License license = service("bad-data", NO_KEY).getLicense();
        Map<String, Object> values = new HashMap<>(Map.of("lic", "H", "s", "bad-data", "a", 5, "lss", 1, "dc", 1,
                "ss", "AAAA-BBBB-CCCC-DDDD", "v", "2099-01-01"));
        LicenseData data = new LicenseData();
        data.mount(values);

        data.setCalcPublicDataHash("modified");
        assertRefused(() -> license.validateLicenseData(data), LicenseMessages.INVALID_LICENSE_DATA);
        data.setCalcPublicDataHash("H");
        data.setSoftware("other");
        assertRefused(() -> license.validateLicenseData(data), LicenseMessages.INVALID_LICENSE_SOFTWARE);
        data.setSoftware("bad-data");
        assertRefused(() -> license.loadLicense(data), LicenseMessages.INVALID_SERIAL);

        assertThat(license.getData().isDemo()).isTrue();
        assertThat(license.getData().getSerial()).isEmpty();
        assertThat(license.getData().getValidTo()).isEmpty();
    }

    @Test
    void instanceLockRefusesSecondInstance() {
        LicenseService first = service("lock-test", null);
        LicenseService second = service("lock-test", null);
        assertRefused(() -> first.checkConnectionCount(1), LicenseMessages.LICENSE_INSTANCE_NOT_VALID);

        first.start();
        first.checkConnectionCount(1);
        assertThat(assertRefused(second::start, LicenseMessages.FAILED_TO_LOCK_INSTANCE))
                .hasMessageContaining("lock-test");
        assertRefused(() -> second.checkConnectionCount(1), LicenseMessages.LICENSE_INSTANCE_NOT_VALID);

        first.close();
        second.start();
        second.checkConnectionCount(1);
    }
}
