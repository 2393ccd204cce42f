package com.ellerel.medcad.definitions;

import com.ellerel.medcad.DicomAttributeResource;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class DicomAttributeResourceImp implements DicomAttributeResource {
    private final int tag;
    private final String vr;
    private final Object value;

    public DicomAttributeResourceImp(int tag, String vr, Object value) {
        this.tag = tag;
        this.vr = vr;
        this.value = value;
    }
}
