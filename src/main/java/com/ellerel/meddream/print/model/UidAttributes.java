/*
 * Pairs an instance UID string with its DICOM attributes.
 */
package com.ellerel.meddream.print.model;

import org.dcm4che3.data.Attributes;
import org.jspecify.annotations.NonNull;

public record UidAttributes(String iuid, Attributes attributes) {
    /**
     * Prints the attributes with dcm4che's bounded toString, which limits both the number of lines
     * and their width to 1000. Null attributes print as null.
     */
    @Override
    public @NonNull String toString() {
        return "UidAttributes{" +
                "iuid='" + iuid + '\'' +
                ", attributes=" + (attributes == null ? null :
                attributes.toString(1000, 1000)) +
                '}';
    }
}
