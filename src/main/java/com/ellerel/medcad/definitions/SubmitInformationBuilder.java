/*
 * Fluent builder that fills one SubmitInformation through its setters. Each setter returns the
 * builder so calls chain, ending with build.
 */
package com.ellerel.medcad.definitions;

import com.ellerel.medcad.DicomAttributeResource;
import com.ellerel.medcad.definitions.modal.FormGroup;

import java.util.List;
import java.util.Map;

public class SubmitInformationBuilder
{
    /**
     * One object per builder, and build returns that same object every time, so setters called
     * after build still change what was returned.
     */
    private final SubmitInformation submitInformation = new SubmitInformation();
    public SubmitInformation build()
    {
        return submitInformation;
    }
    public SubmitInformationBuilder setStorageId(String storageId)
    {
        submitInformation.setStorageId(storageId);
        return this;
    }

    public SubmitInformationBuilder setStudyUid(String studyUid)
    {
        submitInformation.setStudyUid(studyUid);
        return this;
    }
    public SubmitInformationBuilder setSeriesUid(String seriesUid)
    {
        submitInformation.setSeriesUid(seriesUid);
        return this;
    }
    public SubmitInformationBuilder setInstanceUid(String instanceUid)
    {
        submitInformation.setInstanceUid(instanceUid);
        return this;
    }
    public SubmitInformationBuilder setMeasurementAttributes(Map<String, DicomAttributeResource> measurementAttributes)
    {
        submitInformation.setMeasurementAttributes(measurementAttributes);
        return this;
    }
    /**
     * Stores the given list reference; passing null replaces the default empty list with null.
     */
    public SubmitInformationBuilder setFormGroups(List<FormGroup> formGroups)
    {
        submitInformation.setFormGroups(formGroups);
        return this;
    }
}
