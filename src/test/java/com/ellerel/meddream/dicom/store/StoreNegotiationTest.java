package com.ellerel.meddream.dicom.store;

import com.ellerel.meddream.dicom.store.configuration.DicomServiceProperties;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.AssociationIO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.boot.info.BuildProperties;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The presentation contexts the store server accepts, and with which transfer syntax.
 */
class StoreNegotiationTest {

    static final String CT = "1.2.840.10008.5.1.4.1.1.2";
    static final String EXPLICIT = "1.2.840.10008.1.2.1";
    static final String IMPLICIT = "1.2.840.10008.1.2";
    static final String JPEG = "1.2.840.10008.1.2.4.50";

    static Acknowledge negotiate(boolean preferSingleCompressed) throws Exception {
        DicomServiceProperties properties = new DicomServiceProperties();
        properties.setAcceptAETitles(new String[] {"SCU"});
        properties.setPreferSingleComprSyntaxInCtx(preferSingleCompressed);
        Store.AssociateRequest rq = new Store.AssociateRequest();
        rq.calledTitle = "MEDDREAM";
        rq.callingTitle = "SCU";
        rq.contexts.add(context(1, CT, IMPLICIT, EXPLICIT));
        rq.contexts.add(context(3, CT, JPEG));
        rq.contexts.add(context(5, "1.2.826.0.1.9.9", EXPLICIT));
        rq.contexts.add(context(7, "1.2.840.10008.1.1", "1.2.826.0.1.9.8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        new Store(null, properties, null, new BuildProperties(new Properties())).negotiate(rq, new AssociationIO(null, out));

        return (Acknowledge) new AssociationIO(new ByteArrayInputStream(out.toByteArray()), null).read();
    }

    static Store.ProposedContext context(int id, String abstractSyntax, String... transferSyntaxes) {
        Store.ProposedContext pc = new Store.ProposedContext(id, abstractSyntax);
        pc.transferSyntaxes.addAll(List.of(transferSyntaxes));
        return pc;
    }

    @Test
    void storageContextsAreAcceptedWithExplicitLittleEndianFirst() throws Exception {
        Acknowledge ack = negotiate(false);

        assertThat(ack.findPresentationContext(1).getResult()).isEqualTo(Acknowledge.ACCEPTANCE);
        assertThat(ack.findPresentationContext(1).getAcceptedTS().getValue()).isEqualTo(EXPLICIT);
        assertThat(ack.findPresentationContext(3).getAcceptedTS().getValue()).isEqualTo(JPEG);
        assertThat(ack.findPresentationContext(5).getResult()).isEqualTo(Acknowledge.ABSTRACT_SYNTAX_NOT_SUPPORTED);
        assertThat(ack.findPresentationContext(7).getResult()).isEqualTo(Acknowledge.TRANSFER_SYNTAXES_NOT_SUPPORTED);
    }

    @Test
    void aSingleCompressedSyntaxContextIsPreferredWhenConfigured() throws Exception {
        Acknowledge ack = negotiate(true);

        assertThat(ack.findPresentationContext(1).getResult()).isEqualTo(Acknowledge.USER_REJECTION);
        assertThat(ack.findPresentationContext(3).getResult()).isEqualTo(Acknowledge.ACCEPTANCE);
    }
}
