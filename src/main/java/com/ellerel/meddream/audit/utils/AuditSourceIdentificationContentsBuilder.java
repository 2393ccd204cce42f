/*
 * Builds an AuditSourceIdentificationContents from a source ID fixed at construction, an optional
 * enterprise site ID and any number of source type codes. These are kept in the order they were
 * added and copied into a new object on each build.
 */
package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.AuditSourceIdentificationContents;
import com.ellerel.meddream.audit.model.generated.dicom.AuditSourceTypeCode;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;

import java.util.ArrayList;
import java.util.List;

public class AuditSourceIdentificationContentsBuilder {

    private final List<AuditSourceTypeCode> auditSourceTypeCodes;
    private final String auditSourceID;
    /**
     * Stays null unless set, and null is passed on to the built object.
     */
    private String auditEnterpriseSiteID;

    public AuditSourceIdentificationContentsBuilder(String auditSourceID) {
        this.auditSourceID = auditSourceID;
        this.auditSourceTypeCodes = new ArrayList<>();
    }

    public AuditSourceIdentificationContentsBuilder withAuditEnterpriseSiteID(String auditEnterpriseSiteID) {
        this.auditEnterpriseSiteID = auditEnterpriseSiteID;
        return this;
    }

    /**
     * Appends in call order; the same code object may be added more than once.
     */
    public AuditSourceIdentificationContentsBuilder withAuditSourceTypeCode(AuditSourceTypeCode auditSourceTypeCode) {
        this.auditSourceTypeCodes.add(auditSourceTypeCode);
        return this;
    }

    /**
     * Each call builds a new object, but the type code objects are shared by reference with every
     * earlier result.
     */
    public AuditSourceIdentificationContents build() {
        ObjectFactory objectFactory = new ObjectFactory();
        AuditSourceIdentificationContents auditSourceIdentificationContents = objectFactory.createAuditSourceIdentificationContents();

        auditSourceIdentificationContents.setAuditSourceID(auditSourceID);
        auditSourceIdentificationContents.setAuditEnterpriseSiteID(auditEnterpriseSiteID);

        for (AuditSourceTypeCode auditSourceTypeCode : auditSourceTypeCodes) {
            auditSourceIdentificationContents.getAuditSourceTypeCode().add(auditSourceTypeCode);
        }

        return auditSourceIdentificationContents;
    }
}
