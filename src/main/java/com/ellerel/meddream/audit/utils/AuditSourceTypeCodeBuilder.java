/*
 * Builds an AuditSourceTypeCode whose code comes from a fixed set of enum constants, with an
 * optional code system name, display name and original text copied as given into a new object on
 * each build.
 */
package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.AuditSourceTypeCode;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;

public class AuditSourceTypeCodeBuilder {

    private final String csdCode;
    private String codeSystemName;
    private String displayName;
    private String originalText;

    /**
     * Reads the enum's string value at once, so a null argument throws NullPointerException here,
     * and csdCode is always one of the nine codes below.
     */
    public AuditSourceTypeCodeBuilder(AuditSourceTypeCodeCode csdCode) {
        this.csdCode = csdCode.value;
    }

    public AuditSourceTypeCodeBuilder withCodeSystemName(String codeSystemName) {
        this.codeSystemName = codeSystemName;
        return this;
    }

    public AuditSourceTypeCodeBuilder withDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public AuditSourceTypeCodeBuilder withOriginalText(String originalText) {
        this.originalText = originalText;
        return this;
    }

    /**
     * Optional fields not set stay null in the result.
     */
    public AuditSourceTypeCode build() {
        ObjectFactory objectFactory = new ObjectFactory();
        AuditSourceTypeCode auditSourceTypeCode = objectFactory.createAuditSourceTypeCode();

        auditSourceTypeCode.setCsdCode(csdCode);
        auditSourceTypeCode.setCodeSystemName(codeSystemName);
        auditSourceTypeCode.setDisplayName(displayName);
        auditSourceTypeCode.setOriginalText(originalText);

        return auditSourceTypeCode;
    }

    /**
     * Each constant carries the digit string stored as the code; for example, WEB_SERVER_PROCESS
     * gives "3".
     */
    public enum AuditSourceTypeCodeCode {

        END_USER_DISPLAY_DEVICE("1"),
        DATA_ACQUISITION_DEVICE("2"),
        WEB_SERVER_PROCESS("3"),
        APPLICATION_SERVER_PROCESS("4"),
        DATABASE_SERVER_PROCESS("5"),
        SECURITY_SERVER("6"),
        NETWORK_COMPONENT("7"),
        OPERATING_SOFTWARE("8"),
        OTHER("9");

        public final String value;

        AuditSourceTypeCodeCode(String value) {
            this.value = value;
        }
    }
}
