package com.ellerel.meddream.audit;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.meddream.CoreTest;
import com.ellerel.meddream.audit.configuration.AuditProperties;
import com.ellerel.meddream.audit.message.AuditMessageFactory;
import com.ellerel.meddream.audit.model.InstanceId;
import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;
import com.ellerel.meddream.audit.utils.AuditEventPublisherUtils;
import com.ellerel.meddream.model.SessionDetails;
import com.ellerel.meddream.model.User;
import com.ellerel.meddream.model.resource.MessageResource;
import com.ellerel.meddream.model.resource.SearchResource;
import com.ellerel.meddream.model.resource.StudyResource;
import com.ellerel.meddream.model.resource.StudyStructureResource;

import java.io.StringReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import static com.ellerel.meddream.audit.utils.EventIdentificationContentsBuilder.EventOutcomeIndicator.SUCCESS;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The program with auditing sent by plain TCP to a syslog receiver on a loopback port.
 */
@CoreTest
@ExtendWith(OutputCaptureExtension.class)
class AuditSyslogTest {
    static final String CT = "1.2.840.10008.5.1.4.1.1.2";
    static final String MR = "1.2.840.10008.5.1.4.1.1.4";
    static final SyslogReceiver receiver;

    static {
        try {
            receiver = SyslogReceiver.tcp();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void audit(DynamicPropertyRegistry registry) {
        registry.add("com.ellerel.audit.server-hostname", () -> "127.0.0.1");
        registry.add("com.ellerel.audit.server-port", receiver::port);
    }

    @AfterAll
    static void stop() throws Exception {
        receiver.close();
    }

    @Autowired
    private ApplicationEventPublisher publisher;
    @Autowired
    private AuditMessageFactory factory;
    @Autowired
    private AuditProperties properties;
    @Autowired
    private AuditEventListener listener;

    private final SessionDetails session = new SessionDetails("s-1", "192.168.7.9", new HashMap<>(Map.of("user", new User("u-17", "Jane Roe"))));

    static Document xml(String syslog) throws Exception {
        assertThat(syslog).as("syslog message").isNotNull();
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(syslog.substring(syslog.indexOf("<?xml")))));
    }

    static String x(Document document, String path) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(path, document);
    }

    static void assertAuditMessage(Document document, String eventId) throws Exception {
        assertThat(document.getDocumentElement().getTagName()).isEqualTo("AuditMessage");
        // element order of the DICOM schema: event, participants, source, objects
        assertThat(x(document, "concat(name(/*/*[1]), ' ', name(/*/ActiveParticipant[last()]/following-sibling::*[1]))"))
                .isEqualTo("EventIdentification AuditSourceIdentification");
        assertThat(x(document, "count(/*/AuditSourceIdentification/preceding-sibling::ParticipantObjectIdentification)")).isEqualTo("0");
        assertThat(x(document, "/*/EventIdentification/EventID/@csd-code")).isEqualTo(eventId);
        assertThat(x(document, "/*/EventIdentification/EventID/@codeSystemName")).isEqualTo("DCM");
        assertThat(x(document, "/*/EventIdentification/@EventDateTime")).isNotEmpty();
        assertThat(x(document, "/*/AuditSourceIdentification/@AuditSourceID")).isNotEmpty();
    }

    private void publish(AuditMessage message) {
        AuditEventPublisherUtils.publishAuditEvent(publisher, this, message);
    }

    private String next() throws InterruptedException {
        return receiver.next(10);
    }

    @Test
    void eachPublishedEventArrivesAsOneAuditMessage() throws Exception {
        receiver.received.clear();
        StudyStructureResource study = new StudyStructureResource("1.2.3", null, "20240101", "1200", "CT", "Roe^Jane", "P-1", false, false,
                "pacs-a", List.of(new StudyStructureResource.Series("1.2.3.4", "CT", "", List.of(
                        new StudyStructureResource.Instance("1.2.840.10008.1.2", "1.2.3.4.1", CT, 1),
                        new StudyStructureResource.Instance("1.2.840.10008.1.2", "1.2.3.4.2", CT, 1),
                        new StudyStructureResource.Instance("1.2.840.10008.1.2", "1.2.3.4.3", MR, 1)))), null);
        publish(factory.createLoginMessage(session));
        publish(factory.createInstanceAccessedMessage(study, session));
        publish(factory.createInstancesTransferredMessage("peer", "PEER_AE", Map.of(2097165, "1.2.3", 1048608, "P-1", 1048592, "Roe^Jane"), session, SUCCESS));
        publish(factory.createExportMessage("pacs-a", session, "P-1", List.of(new InstanceId("1.2.3", "1.2.3.4", "1.2.3.4.1", CT)), "to@example.org", "reply@example.org", true));
        publish(factory.createLogoutMessage(session));
        listener.destroy();

        Document login = xml(next());
        assertAuditMessage(login, "110114");
        assertThat(x(login, "/*/EventIdentification/EventTypeCode/@csd-code")).isEqualTo("110122");
        assertThat(x(login, "/*/ActiveParticipant[1]/RoleIDCode/@csd-code")).isEqualTo("110150");
        assertThat(x(login, "/*/ActiveParticipant[2]/@UserID")).isEqualTo("u-17");
        assertThat(x(login, "/*/ActiveParticipant[2]/@UserName")).isEqualTo("Jane Roe");
        assertThat(x(login, "/*/ActiveParticipant[2]/@UserIsRequestor")).isEqualTo("true");
        assertThat(x(login, "/*/ActiveParticipant[2]/@NetworkAccessPointID")).isEqualTo("192.168.7.9");
        assertThat(x(login, "/*/ActiveParticipant[2]/@NetworkAccessPointTypeCode")).isEqualTo("2");

        Document viewed = xml(next());
        assertAuditMessage(viewed, "110103");
        assertThat(x(viewed, "/*/EventIdentification/@EventActionCode")).isEqualTo("R");
        assertThat(x(viewed, "/*/ActiveParticipant[1]/@AlternativeUserID")).isEqualTo("pacs-a");
        assertThat(x(viewed, "/*/ParticipantObjectIdentification[1]/@ParticipantObjectID")).isEqualTo("1.2.3");
        assertThat(x(viewed, "/*/ParticipantObjectIdentification[1]/ParticipantObjectIDTypeCode/@csd-code")).isEqualTo("110180");
        assertThat(x(viewed, "/*/ParticipantObjectIdentification[1]/ParticipantObjectName")).isEqualTo("Roe^Jane");
        assertThat(x(viewed, "//SOPClass[@UID='" + CT + "']/@NumberOfInstances")).isEqualTo("2");
        assertThat(x(viewed, "//SOPClass[@UID='" + MR + "']/@NumberOfInstances")).isEqualTo("1");
        assertThat(x(viewed, "/*/ParticipantObjectIdentification[2]/@ParticipantObjectID")).isEqualTo("P-1");
        assertThat(x(viewed, "/*/ParticipantObjectIdentification[2]/@ParticipantObjectTypeCodeRole")).isEqualTo("1");

        Document transferred = xml(next());
        assertAuditMessage(transferred, "110104");
        assertThat(x(transferred, "/*/EventIdentification/@EventOutcomeIndicator")).isEqualTo("0");
        assertThat(x(transferred, "/*/ActiveParticipant[2]/@AlternativeUserID")).isEqualTo("AETITLES=PEER_AE");
        assertThat(x(transferred, "/*/ActiveParticipant[2]/RoleIDCode/@csd-code")).isEqualTo("110152");
        assertThat(x(transferred, "/*/ParticipantObjectIdentification[1]/@ParticipantObjectDataLifeCycle")).isEqualTo("10");

        Document export = xml(next());
        assertAuditMessage(export, "110106");
        assertThat(x(export, "/*/ActiveParticipant[3]/@AlternativeUserID")).isEqualTo("mailto:reply@example.org");
        assertThat(x(export, "/*/ActiveParticipant[3]/@NetworkAccessPointTypeCode")).isEqualTo("1");
        assertThat(x(export, "/*/ActiveParticipant[4]/MediaIdentifier/MediaType/@csd-code")).isEqualTo("110031");
        assertThat(x(export, "//ParticipantObjectDescription/Anonymized")).isEqualTo("true");

        assertThat(x(xml(next()), "/*/EventIdentification/EventTypeCode/@csd-code")).isEqualTo("110123");
        Document stop = xml(next());
        assertAuditMessage(stop, "110100");
        assertThat(x(stop, "/*/EventIdentification/EventTypeCode/@originalText")).isEqualTo("Application Stop");
        assertThat(receiver.next(1)).isNull();
    }

    @Test
    void tcpCarriesOneRfc5424LinePerMessage() throws Exception {
        receiver.received.clear();
        publish(factory.createApplicationStartMessage());
        String syslog = next();
        // LOCAL0 * 8 + NOTICE = 133, version 1, then the newline that ends the frame
        assertThat(syslog).startsWith("<133>1 ").contains(" MedDream ").endsWith("</AuditMessage>\n");
        assertThat(syslog.lines().count()).isEqualTo(1);
        assertThat(x(xml(syslog), "/*/EventIdentification/EventTypeCode/@csd-code")).isEqualTo("110120");
    }

    @Test
    void searchGivesOneSuccessPerStorageThenOneFailurePerMessage() throws Exception {
        receiver.received.clear();
        SearchResource result = new SearchResource(
                List.of(new StudyResource.Builder("1.1").withStorageId("pacs-a").build(),
                        new StudyResource.Builder("1.2").withStorageId("pacs-a").build(),
                        new StudyResource.Builder("1.3").withStorageId("pacs-b").build()),
                List.of(new MessageResource("pacs-c", "E1", MessageResource.MessageType.error, "down")));
        SearchAPI.Query query = new SearchAPI.Query.Builder().withFilter(1048608, "P-1").build();
        AuditEventPublisherUtils.publishAuditEvent(publisher, this, factory.createSearchMessage(result, query, session));

        List<String> outcomes = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Document search = xml(next());
            assertAuditMessage(search, "110112");
            outcomes.add(x(search, "/*/EventIdentification/@EventOutcomeIndicator") + x(search, "/*/ActiveParticipant[1]/@AlternativeUserID"));
            assertThat(new String(Base64.getDecoder().decode(x(search, "//ParticipantObjectQuery")))).isEqualTo("1048608=P-1");
        }
        assertThat(outcomes.subList(0, 2)).containsExactlyInAnyOrder("0pacs-a", "0pacs-b");
        assertThat(outcomes.get(2)).isEqualTo("8pacs-c");
        assertThat(receiver.next(1)).isNull();
    }

    @Test
    void userIdentityIsRequiredOnlyWhenConfigured() throws Exception {
        receiver.received.clear();
        SessionDetails anonymous = new SessionDetails("s-2", "client.example.org", null);
        publish(factory.createLoginMessage(anonymous));
        Document login = xml(next());
        assertThat(x(login, "/*/ActiveParticipant[2]/@UserID")).isEqualTo("login@domain");
        assertThat(x(login, "/*/ActiveParticipant[2]/@NetworkAccessPointTypeCode")).isEqualTo("1");

        properties.setRequireUserIdentity(true);
        try {
            assertThatThrownBy(() -> factory.createLoginMessage(anonymous)).isInstanceOf(AccessDeniedException.class);
            publish(factory.createLoginMessage(session));
            assertThat(x(xml(next()), "/*/ActiveParticipant[2]/@UserID")).isEqualTo("u-17");
        } finally {
            properties.setRequireUserIdentity(false);
        }
    }

    @Test
    void disabledAuditSendsNothing() throws Exception {
        AuditMessage prepared = factory.createApplicationStartMessage();
        receiver.received.clear();
        properties.setServerHostname("");
        try {
            assertThat(factory.createLoginMessage(session)).isNull();
            assertThat(factory.createSearchMessage(new SearchResource(), new SearchAPI.Query.Builder().build(), session)).isEmpty();
            publish(prepared);
            listener.destroy();
        } finally {
            properties.setServerHostname("127.0.0.1");
        }
        assertThat(receiver.next(1)).isNull();
    }

    @Test
    void unreachableSyslogTargetIsLoggedAndTheProgramGoesOn(CapturedOutput output) throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        receiver.received.clear();
        properties.setServerPort(closedPort);
        try {
            publish(factory.createLoginMessage(session));
        } finally {
            properties.setServerPort(receiver.port());
        }
        assertThat(output.getOut()).contains("Connection refused");
        publish(factory.createLogoutMessage(session));
        assertThat(x(xml(next()), "/*/EventIdentification/EventTypeCode/@csd-code")).isEqualTo("110123");
    }
}
