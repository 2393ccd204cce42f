package com.ellerel.meddream;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DcmSndPropertiesHolder;
import com.ellerel.meddream.api.GlobalSettingsService;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.aspect.DebugLogAspect;
import com.ellerel.meddream.aspect.ExecutionTimeLogAspect;
import com.ellerel.meddream.cache.configuration.spi.GatewayImpl;
import com.ellerel.meddream.cache.implementation.ehcache.EhCacheCacheStorage;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;

@CoreTest
class MedDreamApplicationTest {

    @LocalServerPort
    private int port;
    @Autowired
    private ApplicationContext context;

    @Test
    void startsWithTheCoreJoined() {
        assertThat(context.getBean(CacheStorage.class)).isInstanceOf(EhCacheCacheStorage.class);
        assertThat(context.getBean(GatewayImpl.class).getAvailablePacsIds()).isEmpty();
        assertThat(context.getBean(GlobalSettingsService.class)).isNotNull();
        assertThat(context.getBean(SystemSettingsService.class)).isNotNull();
        assertThat(context.getBean(LicensingService.class)).isNotNull();
        assertThat(context.getBean(DebugLogAspect.class)).isNotNull();
        assertThat(context.getBean(ExecutionTimeLogAspect.class)).isNotNull();
        DcmSndPropertiesHolder dcmSnd = context.getBean(DcmSndPropertiesHolder.class);
        assertThat(dcmSnd.getBind()).isEqualTo("STORESCU");
        assertThat(dcmSnd.getForwardingMethod()).isEqualTo("native");
    }

    int status(String credentials) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/no-such-path"));
        if (credentials != null) {
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()));
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    @Test
    void requestsNeedTheConfiguredLocalUser() throws Exception {
        assertThat(status(null)).isEqualTo(401);
        assertThat(status("user:wrong")).isEqualTo(401);
        assertThat(status("user:secret")).isEqualTo(404);
    }
}
