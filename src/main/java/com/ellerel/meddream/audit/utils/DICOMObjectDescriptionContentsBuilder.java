/*
 * Builds a DICOMObjectDescriptionContents. build copies only the anonymized flag and the SOP class
 * list into a new object; the other fields are left as they are.
 */
package com.ellerel.meddream.audit.utils;

import com.ellerel.meddream.audit.model.generated.dicom.Accession;
import com.ellerel.meddream.audit.model.generated.dicom.DICOMObjectDescriptionContents;
import com.ellerel.meddream.audit.model.generated.dicom.MPPS;
import com.ellerel.meddream.audit.model.generated.dicom.ObjectFactory;
import com.ellerel.meddream.audit.model.generated.dicom.ParticipantObjectContainsStudy;
import com.ellerel.meddream.audit.model.generated.dicom.SOPClass;

import java.util.List;

public class DICOMObjectDescriptionContentsBuilder {

    private List<MPPS> mpps;
    private List<Accession> accession;
    private List<SOPClass> sopClasses;
    private ParticipantObjectContainsStudy participantObjectContainsStudy;
    private Boolean encrypted;
    private Boolean anonymized;

    /**
     * Keeps a reference to the caller's list rather than a copy, so changes to it before build are
     * seen. A second call replaces the list rather than adding to it.
     */
    public DICOMObjectDescriptionContentsBuilder withSOPClass(List<SOPClass> sopClasses) {
        this.sopClasses = sopClasses;
        return this;
    }

    /**
     * Accepts null, which is passed on unchanged.
     */
    public DICOMObjectDescriptionContentsBuilder withAnonymized(Boolean anonymized) {
        this.anonymized = anonymized;
        return this;
    }

    public DICOMObjectDescriptionContents build() {
        ObjectFactory objectFactory = new ObjectFactory();

        DICOMObjectDescriptionContents dicomObjectDescriptionContents = objectFactory.createDICOMObjectDescriptionContents();

        // Always set, even when null.
        dicomObjectDescriptionContents.setAnonymized(anonymized);

        // A null list is skipped. Otherwise every element is added in order to the result's list,
        // and the SOPClass objects stay shared with the caller.
        if (sopClasses != null) {
            dicomObjectDescriptionContents.getSOPClass().addAll(sopClasses);
        }

        return dicomObjectDescriptionContents;
    }

}
