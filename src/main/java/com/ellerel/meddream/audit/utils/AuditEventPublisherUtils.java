/*
 * Wraps audit messages in an AuditEvent with the given source and publishes them through Spring's
 * ApplicationEventPublisher, skipping null messages.
 */
package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.AuditEvent;
import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;
import com.ellerel.meddream.exception.MedDreamException;

import java.util.List;

import org.springframework.context.ApplicationEventPublisher;

public final class AuditEventPublisherUtils {

    private AuditEventPublisherUtils() {

    }

    /**
     * A null message is dropped silently, so the publisher is not touched in that case.
     */
    public static void publishAuditEvent(ApplicationEventPublisher publisher, Object src, AuditMessage auditMessage) {
        if (auditMessage != null) {
            publisher.publishEvent(new AuditEvent(src, auditMessage));
        }
    }

    /**
     * Publishes in list order. Any exception, including one from a null list, is wrapped in
     * MedDreamException; messages published before the failure stay published.
     */
    public static void publishAuditEvent(ApplicationEventPublisher publisher, Object src, List<AuditMessage> auditMessages) {
        try {
            for (AuditMessage auditMessage : auditMessages) {
                publishAuditEvent(publisher, src, auditMessage);
            }
        }
        catch (Exception exception) {
            throw new MedDreamException("Failed to send audit message", exception);
        }
    }
}
