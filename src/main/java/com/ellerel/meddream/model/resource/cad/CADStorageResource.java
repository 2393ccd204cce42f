/*
 * Value object for a CAD storage record, built only through its nested Builder. The builder takes
 * the three instance UIDs up front and then normalizes each optional value: blank text becomes an
 * empty string, null or empty lists become an immutable empty list, and non-empty lists are
 * copied.
 */
package com.ellerel.meddream.model.resource.cad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Getter
@ToString
public final class CADStorageResource {

    private String studyInstanceUid;
    private String seriesInstanceUid;
    private String sopInstanceUid;
    private String contentDate;
    private String contentTime;
    private String manufacturer;
    private List<String> refersTo;
    private List<Content> contents;


    /**
     * Private so instances come only from Builder; fields the builder never sets stay null, unlike
     * Content's empty defaults.
     */
    private CADStorageResource() { }

    public static class Builder {
        private CADStorageResource resource;

        /**
         * The UIDs are stored as given, without the blank-to-empty normalization the setters
         * apply.
         */
        public Builder(String studyInstanceUid, String seriesInstanceUid, String sopInstanceUid) {
            resource = new CADStorageResource();

            resource.studyInstanceUid = studyInstanceUid;
            resource.seriesInstanceUid = seriesInstanceUid;
            resource.sopInstanceUid = sopInstanceUid;
        }

        public Builder setContentDate(String contentDate) {
            resource.contentDate = StringUtils.hasText(contentDate) ? contentDate : "";
            return this;
        }

        public Builder setContentTime(String contentTime) {
            resource.contentTime = StringUtils.hasText(contentTime) ? contentTime : "";
            return this;
        }

        public Builder setManufacturer(String manufacturer) {
            resource.manufacturer = StringUtils.hasText(manufacturer) ? manufacturer : "";
            return this;
        }

        public Builder setRefersTo(List<String> refersTo) {
            // Copying detaches the stored list from the caller's, so a list the caller clears
            // later still leaves its original entries here.
            resource.refersTo = CollectionUtils.isEmpty(refersTo) ? Collections.emptyList() : new ArrayList<>(refersTo);
            return this;
        }

        public Builder setContents(List<Content> contents) {
            resource.contents = CollectionUtils.isEmpty(contents) ? Collections.emptyList() : new ArrayList<>(contents);
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so setter calls made after build
         * still write into the returned object.
         */
        public CADStorageResource build() {
            return resource;
        }
    }

}
