package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;
import com.ellerel.meddream.audit.model.generated.dicom.ParticipantObjectDetail;

/**
 * Used to construct ParticipantObjectDetail objects
 */
public class ParticipantObjectDetailBuilder {

    private final String type;
    /**
     * This holds the caller's array itself, not a copy, so changes to that array after
     * construction are seen by later build() calls.
     */
    private final byte[] value;

    /**
     * Sole constructor
     * @param type This field identifies the exact nature of the detail being reported. The type value must be selected from a table of defined values in a LOINC or SNOMED code system.
     * @param value The value field shall be a base64binary encoded value derived from the base type (with some interior structure implied by the specific type code asserted as type).
     */
    public ParticipantObjectDetailBuilder(String type, byte[] value){
        this.type = type;
        this.value = value;
    }

    /**
     * Build a ParticipantObjectDetail type object
     * @return Instance of ParticipantObjectDetail
     */
    public ParticipantObjectDetail build() {
        ObjectFactory objectFactory = new ObjectFactory();
        ParticipantObjectDetail participantObjectDetail = objectFactory.createParticipantObjectDetail();
        participantObjectDetail.setType(type);
        // The bytes are handed over as they are, and this builder does no base64 encoding itself.
        participantObjectDetail.setValue(value);
        return participantObjectDetail;
    }

}
