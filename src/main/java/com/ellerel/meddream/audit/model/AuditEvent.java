package com.ellerel.meddream.audit.model;

import com.ellerel.meddream.audit.model.generated.dicom.AuditMessage;

import org.springframework.context.ApplicationEvent;

/**
 * Carries one DICOM audit message from its publisher to the AuditEventListener, which sends it by
 * syslog.
 */
public class AuditEvent extends ApplicationEvent {

    private final transient AuditMessage auditMessage;

    public AuditEvent(Object source, AuditMessage auditMessage) {
        super(source);
        this.auditMessage = auditMessage;
    }

    public AuditMessage getAuditMessage() {
        return auditMessage;
    }
}
