/*
 * Holds a tag number, its dcm4che VR and a value, which cannot change after construction and can
 * only be read within the package.
 */
package com.ellerel.toolkit.jdt.model;

import org.dcm4che3.data.VR;

public class Dcm4cheTag {
    final int tag;
    final VR vr;
    final Object value;

    public Dcm4cheTag(int tag, VR vr, Object value) {
        this.tag = tag;
        this.vr = vr;
        this.value = value;
    }
}
