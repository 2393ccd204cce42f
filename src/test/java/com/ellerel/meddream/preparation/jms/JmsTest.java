package com.ellerel.meddream.preparation.jms;

import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.content.provider.impl.InstanceMetadataProvider;
import com.ellerel.meddream.content.service.GatewayWrapperImpl;
import com.ellerel.meddream.model.JmsPreliminaryPreparationRequest;
import com.ellerel.meddream.preparation.PreparationTest;
import com.ellerel.meddream.preparation.jms.preliminary.PreliminaryPreparationMessageProducer;
import com.ellerel.meddream.preparation.jms.realtime.PreparationMessageProducer;

import io.micrometer.core.instrument.MeterRegistry;
import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.jms.config.JmsListenerEndpointRegistry;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * The started program as JMS producer and consumer of both preparation queues on its embedded Artemis broker, with
 * the storage and studies of PreparationTest.
 */
@CoreTest
@ActiveProfiles({"enable-preparation-controller", "jms-preparation", "jms-consumer", "jms-preliminary-preparation",
        "jms-preliminary-consumer"})
class JmsTest {

    static Path dir;
    static boolean dcmtk;

    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("jms");
        dcmtk = PreparationTest.program(registry, dir, "jms");
        registry.add("com.ellerel.preparation.coreThreadCount", () -> "3");
        registry.add("com.meddream.jms-message-executor.core-pool-size", () -> "2");
        registry.add("com.meddream.jms-message-executor.max-pool-size", () -> "4");
        registry.add("com.meddream.jms-message-executor.queue-capacity", () -> "10");
    }

    @LocalServerPort
    int port;
    @Autowired
    GatewayWrapperImpl gatewayWrapper;
    @Autowired
    InstanceMetadataProvider instanceMetadata;
    @Autowired
    DicomDataCacheWrapper dicomDataCache;
    @Autowired
    MeterRegistry meters;

    @BeforeEach
    void studiesAreKnown() {
        PreparationTest.search(gatewayWrapper, dcmtk);
    }

    boolean cached(String study, int image) {
        return instanceMetadata.isCached(new InstanceId(study, study + ".1", study + ".1." + image, "fs"));
    }

    double failed() {
        return meters.counter("consumer.messageCount.failed").count();
    }

    int prepare(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/preparation" + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("prep:prep-secret".getBytes())).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode();
    }

    @Test
    void aRealtimeRequestIsConsumedAndAnsweredWithItsResult(@Autowired JmsListenerEndpointRegistry listeners) throws Exception {
        assertThat(dicomDataCache).isInstanceOf(JmsDicomDataCacheImpl.class);
        assertThat(dicomDataCache.storeToCache("1.2.8.1", "1.2.8.1.1", "1.2.8.1.1.1", "fs").get(30, TimeUnit.SECONDS)).isTrue();
        assertThat(cached("1.2.8.1", 1)).isTrue();

        double failed = failed();
        assertThat(dicomDataCache.storeToCache("9.9", "9.9.1", "9.9.1.1", "fs").get(30, TimeUnit.SECONDS)).isFalse();
        assertThat(failed()).isEqualTo(failed + 1);

        assertThat(listeners.getListenerContainers()).map(c -> ((DefaultMessageListenerContainer) c))
                .filteredOn(c -> PreparationMessageProducer.JMS_PREPARATION_REQUEST_QUEUE.equals(c.getDestinationName()))
                .singleElement().extracting(DefaultMessageListenerContainer::getMaxConcurrentConsumers).isEqualTo(3);
    }

    @Test
    void aPreliminaryRequestSentForAPreparationIsConsumedAndCachesTheStudy() throws Exception {
        assertThat(prepare("/new?studyUid=1.2.8.2&seriesUid=1.2.8.2.1&imageUid=1.2.8.2.1.1&storageId=fs")).isEqualTo(204);
        await().atMost(Duration.ofSeconds(30)).until(() -> cached("1.2.8.2", 1));

        double failed = failed();
        assertThat(prepare("/new?studyUid=9.8&seriesUid=9.8.1&imageUid=9.8.1.1&storageId=fs")).isEqualTo(204);
        await().atMost(Duration.ofSeconds(30)).until(() -> failed() > failed);
    }

    @Test
    void concurrentSendsUseTheSharedSessionOneAtATime() throws Exception {
        ConnectionFactory factory = mock(ConnectionFactory.class);
        Connection connection = mock(Connection.class);
        Session session = mock(Session.class);
        TextMessage message = mock(TextMessage.class);
        when(factory.createConnection()).thenReturn(connection);
        when(connection.createSession(false, Session.AUTO_ACKNOWLEDGE)).thenReturn(session);
        when(session.createProducer(any())).thenReturn(mock(MessageProducer.class));
        CyclicBarrier bothInside = new CyclicBarrier(2);
        AtomicBoolean overlapped = new AtomicBoolean();
        when(session.createTextMessage(anyString())).thenAnswer(call -> {
            try {
                bothInside.await(1, TimeUnit.SECONDS);
                overlapped.set(true);
            } catch (Exception alone) {
            }
            return message;
        });
        PreliminaryPreparationMessageProducer producer = new PreliminaryPreparationMessageProducer(factory);

        Future<Boolean> first = producer.send(new JmsPreliminaryPreparationRequest());
        Future<Boolean> second = producer.send(new JmsPreliminaryPreparationRequest());

        assertThat(first.get(10, TimeUnit.SECONDS)).isTrue();
        assertThat(second.get(10, TimeUnit.SECONDS)).isTrue();
        assertThat(overlapped).isFalse();
        producer.preDestroy();
    }
}
