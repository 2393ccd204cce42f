/*
 * Collects the parts of one participant object identification entry and assembles a new generated
 * ParticipantObjectIdentificationContents from them on each build call. The ID type code is fixed
 * at construction. The fluent with methods either overwrite a single value or append to one of two
 * lists, and each returns the same builder, so calls can be chained in any order. The three nested
 * enums turn a chosen constant into the numeric code string that is stored, so callers pick names
 * instead of raw codes. Nothing is checked or required before build, and unset values reach the
 * result as null.
 */
package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.DICOMObjectDescriptionContents;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;
import com.ellerel.meddream.audit.model.generated.dicom.ParticipantObjectDetail;
import com.ellerel.meddream.audit.model.generated.dicom.ParticipantObjectIDTypeCode;
import com.ellerel.meddream.audit.model.generated.dicom.ParticipantObjectIdentificationContents;

import java.util.ArrayList;
import java.util.List;

public class ParticipantObjectIdentificationContentsBuilder {

    /**
     * Maps each object type to the code string written into the result; for example, SYSTEM_OBJECT
     * stores "2".
     */
    public enum ParticipantObjectTypeCode {
        PERSON("1"),
        SYSTEM_OBJECT("2"),
        ORGANIZATION("3"),
        OTHER("4");
        
        public final String value;
        
        private ParticipantObjectTypeCode(String value) {
            this.value = value;
        }
    }
    
    /**
     * Role codes run from "1" to "24" in declaration order; the builder keeps only the string, so
     * the enum constant itself never reaches the result.
     */
    public enum ParticipantObjectTypeCodeRole {

        PATIENT("1"),
        LOCATION("2"),
        REPORT("3"),
        RESOURCE("4"),
        MASTER_FILE("5"),
        USER("6"),
        LIST("7"),
        DOCTOR("8"),
        SUBSCRIBER("9"),
        GUARANTOR("10"),
        SECURITY_USER_ENTITY("11"),
        SECURITY_USER_GROUP("12"),
        SECURITY_RESOURCE("13"),
        SECURITY_GRANUALARITY_DEFINITION("14"),
        PROVIDER("15"),
        REPORT_DESTINATION("16"),
        REPORT_LIBRARY("17"),
        SCHEDULE("18"),
        CUSTOMER("19"),
        JOB("20"),
        JOB_STREAM("21"),
        TABLE("22"),
        ROUTING_CRITERIA("23"),
        QUERY("24");

        public final String value;

        private ParticipantObjectTypeCodeRole(String value) {
            this.value = value;
        }
    }

    /**
     * Life-cycle stage codes run from "1" to "15" in declaration order, and as with the other
     * enums only value is kept.
     */
    public enum ParticipantObjectDataLifeCycle {

        ORIGINATION_CREATION("1"),
        IMPORT_COPY_FROM_ORIGINAL("2"),
        AMENDMENT("3"),
        VERIFICATION("4"),
        TRANSLATION("5"),
        ACCESS_USE("6"),
        DE_IDENTIFICATION("7"),
        AGGREGATION_SUMMARIZATION_DERIVATION("8"),
        REPORT("9"),
        EXPORT_COPY_TO_TARGET("10"),
        DISCLOSURE("11"),
        RECEIPT_OF_DISCLOSURE("12"),
        ARCHIVING("13"),
        LOGICAL_DELETION("14"),
        PERMANENT_ERASURE_PHYSICAL_DESTRUCTION("15");

        public final String value;

        private ParticipantObjectDataLifeCycle(String value) {
            this.value = value;
        }
    }

    /**
     * Set once here; every build call puts this same reference into its result.
     */
    private final ParticipantObjectIDTypeCode participantObjectIDTypeCode;
    /**
     * Both lists only grow, since no method removes an entry, and each build passes all of their
     * entries, in insertion order, to the new result.
     */
    private final List<DICOMObjectDescriptionContents> participantObjectDescriptions;
    private final List<ParticipantObjectDetail> participantObjectDetails;
    private String participantObjectName;
    /**
     * Holds the array reference given to withParticipantObjectQuery, so later changes a caller
     * makes to that array show up in results built afterwards.
     */
    private byte[] participantObjectQuery;
    private String participantObjectID;
    /**
     * The three code fields hold enum value strings rather than the enums, and stay null until
     * their with method is called.
     */
    private String participantObjectTypeCode;
    private String participantObjectTypeCodeRole;
    private String participantObjectDataLifeCycle;
    private String participantObjectSensitivity;

    public ParticipantObjectIdentificationContentsBuilder(ParticipantObjectIDTypeCode participantObjectIDTypeCode) {
        this.participantObjectIDTypeCode = participantObjectIDTypeCode;
        // Lists are created here so the add methods never meet null; an empty list simply adds
        // nothing at build.
        this.participantObjectDescriptions = new ArrayList<>();
        this.participantObjectDetails = new ArrayList<>();
    }

    public ParticipantObjectIdentificationContentsBuilder withParticipantObjectDescription(DICOMObjectDescriptionContents dicomObjectDescriptionContents) {
        // Appends rather than replaces, so calling this twice gives two descriptions; ArrayList
        // accepts null, which is then passed on at build.
        participantObjectDescriptions.add(dicomObjectDescriptionContents);
        return this;
    }

    public ParticipantObjectIdentificationContentsBuilder withParticipantObjectDetail(ParticipantObjectDetail participantObjectDetail) {
        participantObjectDetails.add(participantObjectDetail);
        return this;
    }

    /**
     * Scalar setters overwrite, so the last call before build wins.
     */
    public ParticipantObjectIdentificationContentsBuilder withParticipantObjectName(String participantObjectName) {
        this.participantObjectName = participantObjectName;
        return this;
    }

    public ParticipantObjectIdentificationContentsBuilder withParticipantObjectQuery(byte[] participantObjectQuery) {
        this.participantObjectQuery = participantObjectQuery;
        return this;
    }

    public ParticipantObjectIdentificationContentsBuilder withParticipantObjectID(String participantObjectID) {
        this.participantObjectID = participantObjectID;
        return this;
    }

    public ParticipantObjectIdentificationContentsBuilder withParticipantObjectTypeCode(ParticipantObjectTypeCode participantObjectTypeCode) {
        // Reads value at once, so passing null throws NullPointerException here instead of leaving
        // the field unset.
        this.participantObjectTypeCode = participantObjectTypeCode.value;
        return this;
    }

    public ParticipantObjectIdentificationContentsBuilder withParticipantObjectTypeCodeRole(ParticipantObjectTypeCodeRole participantObjectTypeCodeRole) {
        this.participantObjectTypeCodeRole = participantObjectTypeCodeRole.value;
        return this;
    }

    public ParticipantObjectIdentificationContentsBuilder withParticipantObjectDataLifeCycle(ParticipantObjectDataLifeCycle participantObjectDataLifeCycle) {
        this.participantObjectDataLifeCycle = participantObjectDataLifeCycle.value;
        return this;
    }

    public ParticipantObjectIdentificationContentsBuilder withParticipantObjectSensitivity(String participantObjectSensitivity) {
        this.participantObjectSensitivity = participantObjectSensitivity;
        return this;
    }

    /**
     * Each call makes a fresh object from a new ObjectFactory, so one builder can produce several
     * results, which share the same description and detail elements and the same query array.
     */
    public ParticipantObjectIdentificationContents build() {

        final ObjectFactory factory = new ObjectFactory();

        final ParticipantObjectIdentificationContents participantObjectIdentificationContents = factory
                .createParticipantObjectIdentificationContents();
        participantObjectIdentificationContents.setParticipantObjectID(participantObjectID);
        participantObjectIdentificationContents.setParticipantObjectTypeCode(participantObjectTypeCode);
        participantObjectIdentificationContents.setParticipantObjectTypeCodeRole(participantObjectTypeCodeRole);
        participantObjectIdentificationContents.setParticipantObjectDataLifeCycle(participantObjectDataLifeCycle);
        participantObjectIdentificationContents.setParticipantObjectName(participantObjectName);
        participantObjectIdentificationContents.setParticipantObjectIDTypeCode(participantObjectIDTypeCode);
        participantObjectIdentificationContents.setParticipantObjectQuery(participantObjectQuery);
        participantObjectIdentificationContents.setParticipantObjectSensitivity(participantObjectSensitivity);
        
        // The generated type is filled through the list its getter returns rather than through a
        // setter, one element at a time in insertion order.
        for (DICOMObjectDescriptionContents dicomObjectDescriptionContents : participantObjectDescriptions) {
            participantObjectIdentificationContents.getParticipantObjectDescription()
                    .add(dicomObjectDescriptionContents);
        }

        for (ParticipantObjectDetail participantObjectDetail : participantObjectDetails) {
            participantObjectIdentificationContents
                    .getParticipantObjectDetail()
                    .add(participantObjectDetail);
        }

        return participantObjectIdentificationContents;
    };
}
