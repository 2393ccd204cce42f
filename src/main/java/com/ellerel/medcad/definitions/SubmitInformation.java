/*
 * An image's identifiers plus the data submitted for it: measurement attributes keyed by tag
 * string, as DicomBuilder produces them, and form groups. formGroups starts as an empty list,
 * while measurementAttributes starts null.
 */
package com.ellerel.medcad.definitions;

import com.ellerel.medcad.DicomAttributeResource;
import com.ellerel.medcad.definitions.modal.FormGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class SubmitInformation extends Image
{
    @Setter @Getter private Map<String, DicomAttributeResource> measurementAttributes;
    @Setter @Getter private List<FormGroup> formGroups = new ArrayList<>();
}
