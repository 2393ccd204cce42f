package com.ellerel.license;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.ellerel.license.decoder.DecodeConfig;
import com.ellerel.license.exception.LicenseException;
import com.ellerel.license.service.LicenseConfiguration;
import com.ellerel.license.util.LicenseMessages;

import java.nio.file.Path;

import org.assertj.core.api.ThrowableAssert.ThrowingCallable;

/**
 * Test configuration: a license file in a test folder, a server URL and, where given, decoder
 * values. The decoder values used by tests are small arbitrary numbers, not a key: they decode
 * nothing.
 */
public final class LicenseTestSupport {

    public static final DecodeConfig NO_KEY = new DecodeConfig() {
        public String getPrivateExponent() { return "3"; }
        public String getPrimeP() { return "b"; }
        public String getPrimeQ() { return "d"; }
        public String getPrimeExponentP() { return "3"; }
        public String getPrimeExponentQ() { return "5"; }
        public String getCrtCoefficient() { return "6"; }
    };

    private LicenseTestSupport() {
    }

    public static LicenseConfiguration config(Path file, String software, String serverUrl, DecodeConfig decoder) {
        return new LicenseConfiguration() {
            public Path getLicFilePath() { return file; }
            public String getLicServerUrl() { return serverUrl; }
            public String getLicStatisticServerUrl() { return serverUrl; }
            public String getSoftware() { return software; }
            public String getVersion() { return "1.0.0"; }
            public String getReleaseDate() { return "2024-01-15"; }
            public DecodeConfig getDecoderConfig() { return decoder; }
        };
    }

    public static LicenseException assertRefused(ThrowingCallable call, LicenseMessages message) {
        LicenseException[] thrown = new LicenseException[1];
        assertThatThrownBy(call).isInstanceOfSatisfying(LicenseException.class, e -> {
            assertThat(e.getTranslationMessage().getTranslationCode()).isEqualTo(message.getTM().getTranslationCode());
            thrown[0] = e;
        });
        return thrown[0];
    }
}
