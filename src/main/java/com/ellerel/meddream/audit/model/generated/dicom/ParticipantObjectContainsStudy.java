/*
 * Holds the studies a participant object refers to, each marshalled as a repeated StudyIDs child
 * of the ParticipantObjectContainsStudy root element.
 */
package com.ellerel.meddream.audit.model.generated.dicom;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"studyIDs"})
@XmlRootElement(name = "ParticipantObjectContainsStudy")
public class ParticipantObjectContainsStudy {

    @XmlElement(name = "StudyIDs")
    protected List<StudyIDs> studyIDs;

    // Creates the list on first use and returns the live list, so callers fill it by adding to the
    // result; there is no setter. Under FIELD access, JAXB fills the field directly on unmarshal.
    public List<StudyIDs> getStudyIDs() {
        if (studyIDs == null) {
            studyIDs = new ArrayList<>();
        }
        return this.studyIDs;
    }

}
