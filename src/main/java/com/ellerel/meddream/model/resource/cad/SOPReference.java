/*
 * A reference to a SOP instance and optional frame, all kept as strings; create replaces null or
 * blank values with empty strings so no getter returns null.
 */
package com.ellerel.meddream.model.resource.cad;

import lombok.Getter;
import lombok.ToString;

import org.springframework.util.StringUtils;

@Getter
@ToString
public final class SOPReference {

    private String sopClassUid = "";
    private String sopInstanceUid = "";
    private String frameNumber = "";

    private SOPReference() { }

    public static SOPReference create(String sopClassUid, String sopInstanceUid, String frameNumber) {
        SOPReference sopReference = new SOPReference();
        sopReference.sopClassUid = StringUtils.hasText(sopClassUid) ? sopClassUid : "";
        sopReference.sopInstanceUid = StringUtils.hasText(sopInstanceUid) ? sopInstanceUid : "";
        // The frame number stays text, so a missing frame is an empty string rather than zero.
        sopReference.frameNumber = StringUtils.hasText(frameNumber) ? frameNumber : "";
        return sopReference;
    }

}
