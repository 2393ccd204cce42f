/*
 * Holds one study's fields as a serializable row that is written to JSON without its null fields.
 * The nested Builder fills a row from a Study's tag attributes or through chained setters, and can
 * reformat person names in place. remapDataByAvailableFields copies a row into a new instance,
 * keeping only the fields some column names. Fields left null are dropped from the JSON output.
 * Equality and hashing use only uid and storageId.
 */
package com.ellerel.meddream.model.resource;

import static com.ellerel.gateway.sdk.common.model.Tags.*;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.api.Anonymizable;
import com.ellerel.meddream.util.AttributeFormat;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

import lombok.Getter;
import lombok.ToString;

import org.apache.logging.log4j.util.Strings;

@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
@ToString
public class StudyResource implements Anonymizable, Serializable {
    /**
     * Starts as an empty string, so instances made with the public no-argument constructor all
     * share uid "" and differ only by storageId in equals.
     */
    private String uid = "";
    /**
     * Starts true and no code in this class changes it, so every instance, remapped copies
     * included, reports true.
     */
    private boolean read = true;
    /**
     * Not read from the Study; only withStorageId or a remap copy sets it. It takes part in equals
     * and hashCode.
     */
    private String storageId;
    private boolean hasReport;
    private boolean sensitive;
    private boolean restricted;
    private String date;
    private String time;
    private String accessionNumber;
    private String retrieveAETitle;
    private String modality;
    private String referringPhysicianName;
    private String description;
    private String patientId;
    private String patientName;
    private String patientBirthDate;
    private String patientSex;
    private String additionalPatientHistory;
    private String studyId;
    private String receivedDate;
    private String sourceAE;
    /**
     * The custom fields keep the raw attribute objects without converting them to strings, so
     * their JSON form depends on each attribute's runtime type.
     */
    private Object custom1;
    private Object custom2;
    private Object custom3;
    private Object custom4;
    private Object custom5;
    private Object custom6;
    private Object custom7;
    private Object custom8;
    private Object custom9;
    private Object custom10;

    @Override
    public void anonymize() {
        patientId = Constants.ANONYMIZE_PATIENT_ID;
        patientName = Constants.ANONYMIZE_PATIENT_NAME;
        accessionNumber = "";
    }

    public StudyResource() {
    }

    /**
     * Used by the Builder and by remapDataByAvailableFields so that every built instance starts
     * from a given uid.
     */
    private StudyResource(String uid) {
        this.uid = uid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StudyResource that)) return false;
        // Two rows for the same study uid stored under different storageIds are unequal, and rows
        // that differ only in other fields are equal. hashCode uses the same two fields to stay
        // consistent.
        return Objects.equals(uid, that.uid) && Objects.equals(storageId, that.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, storageId);
    }

    public static final class Builder {
        private final StudyResource resource;

        public Builder(String uid) {
            this.resource = new StudyResource(uid);
        }

        /**
         * Fields read with an explicit "" default are never null and always appear in JSON. Fields
         * read with the one-argument getString stay null when the tag is absent, and are then left
         * out of the output.
         */
        public Builder(Study study) {
            this.resource = new StudyResource(getString(study, STUDY_INSTANCE_UID, ""));
            this.resource.patientId = getString(study, PATIENT_ID, "");
            this.resource.patientName = getString(study, PATIENT_NAME, "");
            this.resource.patientBirthDate = getString(study, PATIENT_BIRTH_DATE);
            this.resource.patientSex = getString(study, PATIENT_SEX);
            this.resource.additionalPatientHistory = getString(study, ADDITIONAL_PATIENT_HISTORY);
            this.resource.modality = getString(study, MODALITY, "");
            this.resource.date = getString(study, STUDY_DATE, "");
            this.resource.time = getString(study, STUDY_TIME, "");
            this.resource.studyId = getString(study, STUDY_ID);
            this.resource.description = getString(study, STUDY_DESCRIPTION, "");
            this.resource.accessionNumber = getString(study, ACCESSION_NUMBER, "");
            this.resource.sourceAE = getString(study, SOURCE_AE_TITLE, "");
            this.resource.receivedDate = getString(study, STUDY_RECEIVED_DATE);
            this.resource.retrieveAETitle = getString(study, RETRIEVE_AE_TITLE);
            this.resource.referringPhysicianName = getString(study, REFERRING_PHYSICIAN_NAME);
            this.resource.custom1 = study.getAttribute(CUSTOM_1);
            this.resource.custom2 = study.getAttribute(CUSTOM_2);
            this.resource.custom3 = study.getAttribute(CUSTOM_3);
            this.resource.custom4 = study.getAttribute(CUSTOM_4);
            this.resource.custom5 = study.getAttribute(CUSTOM_5);
            this.resource.custom6 = study.getAttribute(CUSTOM_6);
            this.resource.custom7 = study.getAttribute(CUSTOM_7);
            this.resource.custom8 = study.getAttribute(CUSTOM_8);
            this.resource.custom9 = study.getAttribute(CUSTOM_9);
            this.resource.custom10 = study.getAttribute(CUSTOM_10);
            // A missing flag reads as false. A present attribute must be a Boolean, or the cast in
            // getBoolean throws ClassCastException.
            this.resource.sensitive = getBoolean(study, SENSITIVE);
            this.resource.restricted = getBoolean(study, RESTRICTED);
            // hasReport is true only when REPORT exists and its string form is non-empty. For
            // example, a REPORT attribute whose toString gives "" yields false, just as a missing
            // one does.
            if (study.hasAttribute(REPORT)) {
                this.resource.hasReport = !(getString(study, REPORT, "").isEmpty());
            } else {
                this.resource.hasReport = false;
            }
        }

        /**
         * Rewrites the names already on the builder's resource. A later withPatientName call
         * replaces the formatted value with an unformatted one, so call this after the name
         * setters.
         */
        public Builder withPNFormat(SystemFileSettingsResource.PersonNameConfiguration personNameConfiguration) {
            updatePNFormat(this.resource, personNameConfiguration);
            return this;
        }

        /**
         * Formats the patient and referring physician names with the provided config.
         */
        public static void updatePNFormat(StudyResource resource, SystemFileSettingsResource.PersonNameConfiguration personNameConfiguration) {
            // Null or empty names are skipped, so formatPN only ever receives non-empty text.
            if (!Strings.isEmpty(resource.patientName)) {
                resource.patientName = AttributeFormat.formatPN(resource.patientName, personNameConfiguration);
            }
            if (!Strings.isEmpty(resource.referringPhysicianName)) {
                resource.referringPhysicianName =
                        AttributeFormat.formatPN(resource.referringPhysicianName, personNameConfiguration);
            }
        }

        /**
         * Builds a new instance and leaves the source unchanged. Each column-controlled field goes
         * through getAttributeForExistingColumn. For example, with columns whose parameters are
         * only "patientName" and "date", every other such field becomes null and vanishes from the
         * JSON.
         */
        public static StudyResource remapDataByAvailableFields(StudyResource resourceSource,
                                                               Collection<ColumnsSettingsResource.ColumnItem> fields) {
            StudyResource resource = new StudyResource(resourceSource.uid);
            resource.patientId = getAttributeForExistingColumn(resourceSource.patientId, "patientId", fields);
            resource.patientName = getAttributeForExistingColumn(resourceSource.patientName, "patientName", fields);
            resource.patientBirthDate = getAttributeForExistingColumn(resourceSource.patientBirthDate, "patientBirthDate", fields);
            resource.patientSex = getAttributeForExistingColumn(resourceSource.patientSex, "patientSex", fields);
            resource.additionalPatientHistory = getAttributeForExistingColumn(
                    resourceSource.additionalPatientHistory,
                    "additionalPatientHistory",
                    fields);
            resource.modality = getAttributeForExistingColumn(resourceSource.modality, "modality", fields);
            resource.date = getAttributeForExistingColumn(resourceSource.date, "date", fields);
            resource.time = getAttributeForExistingColumn(resourceSource.time, "time", fields);
            resource.studyId = getAttributeForExistingColumn(resourceSource.studyId, "studyId", fields);
            resource.description = getAttributeForExistingColumn(resourceSource.description, "description", fields);
            resource.accessionNumber = getAttributeForExistingColumn(resourceSource.accessionNumber, "accessionNumber",
                    fields);
            resource.sourceAE = getAttributeForExistingColumn(resourceSource.sourceAE, "sourceAE", fields);
            resource.receivedDate = getAttributeForExistingColumn(resourceSource.receivedDate, "receivedDate", fields);
            resource.retrieveAETitle = getAttributeForExistingColumn(resourceSource.retrieveAETitle, "retrieveAETitle",
                    fields);
            resource.referringPhysicianName = getAttributeForExistingColumn(resourceSource.referringPhysicianName,
                    "referringPhysicianName", fields);
            resource.custom1 = getAttributeForExistingColumn(resourceSource.custom1, "custom1", fields);
            resource.custom2 = getAttributeForExistingColumn(resourceSource.custom2, "custom2", fields);
            resource.custom3 = getAttributeForExistingColumn(resourceSource.custom3, "custom3", fields);
            resource.custom4 = getAttributeForExistingColumn(resourceSource.custom4, "custom4", fields);
            resource.custom5 = getAttributeForExistingColumn(resourceSource.custom5, "custom5", fields);
            resource.custom6 = getAttributeForExistingColumn(resourceSource.custom6, "custom6", fields);
            resource.custom7 = getAttributeForExistingColumn(resourceSource.custom7, "custom7", fields);
            resource.custom8 = getAttributeForExistingColumn(resourceSource.custom8, "custom8", fields);
            resource.custom9 = getAttributeForExistingColumn(resourceSource.custom9, "custom9", fields);
            resource.custom10 = getAttributeForExistingColumn(resourceSource.custom10, "custom10", fields);

            // These are copied whatever the column configuration is, so storage identity and the
            // flags always survive the remap.
            resource.storageId = resourceSource.storageId;
            resource.hasReport = resourceSource.hasReport;
            resource.sensitive = resourceSource.sensitive;
            resource.restricted = resourceSource.restricted;
            return resource;
        }

        /**
         * Returns the builder's own instance rather than a copy, so setter calls made after build
         * still change the returned object.
         */
        public StudyResource build() {
            return this.resource;
        }

        private String getString(Study study, Tags tag) {
            return getString(study, tag, null);
        }

        /**
         * The attribute's toString is used for any type. The default is returned only when the
         * attribute is absent.
         */
        private String getString(Study study, Tags tag, String defaultValue) {
            var attribute = study.getAttribute(tag);
            return attribute == null ? defaultValue : attribute.toString();
        }

        @SuppressWarnings("unchecked")
        private static <T> T getAttributeForExistingColumn(T value, String field,
                                                           Collection<ColumnsSettingsResource.ColumnItem> fields) {
            // The first column with any parameter equal to the field name, ignoring case, wins.
            // For example, field "patientName" matches a parameter "PATIENTNAME". Later columns
            // are never inspected.
            ColumnsSettingsResource.ColumnItem foundItem = null;
            for (ColumnsSettingsResource.ColumnItem item : fields) {
                if (item.getParameters().stream().anyMatch(field::equalsIgnoreCase)) {
                    foundItem = item;
                    break;
                }
            }
            if (foundItem != null) {
                // A null value in a matched column becomes "" when the column type is null or
                // "string", so the column still shows an empty cell. With type "number", a null
                // custom3 stays null and is omitted. Because of erasure the cast to T is not
                // checked at runtime.
                if (value == null && (foundItem.getType() == null || foundItem.getType().equalsIgnoreCase("string"))) {
                    return (T) "";
                } else {
                    return value;
                }
            }
            // When no column names the field, the result is null, which removes the field from the
            // JSON even if the source had a value.
            return null;
        }

        /**
         * Returns false when the attribute is absent. Otherwise the attribute is cast to Boolean
         * and unboxed.
         */
        private boolean getBoolean(Study study, Tags tag) {
            var attribute = study.getAttribute(tag);
            if (attribute == null) {
                return false;
            }
            return (Boolean) attribute;
        }

        public Builder withPatientId(String patientId) {
            this.resource.patientId = patientId;
            return this;
        }

        public Builder withPatientName(String patientName) {
            this.resource.patientName = patientName;
            return this;
        }

        public Builder withModality(String modality) {
            this.resource.modality = modality;
            return this;
        }

        public Builder withDate(String date) {
            this.resource.date = date;
            return this;
        }

        public Builder withTime(String time) {
            this.resource.time = time;
            return this;
        }

        public Builder withDescription(String description) {
            this.resource.description = description;
            return this;
        }

        public Builder withAccessionNumber(String accessionNumber) {
            this.resource.accessionNumber = accessionNumber;
            return this;
        }

        /**
         * Sets the field named sourceAE. The setter's name differs from the field's name.
         */
        public Builder withSourceAET(String sourceAET) {
            this.resource.sourceAE = sourceAET;
            return this;
        }

        public Builder withReceivedDate(String receivedDate) {
            this.resource.receivedDate = receivedDate;
            return this;
        }

        /**
         * storageId is part of equals and hashCode, so changing it after the resource has been
         * placed in a hash-based collection makes it unfindable there.
         */
        public Builder withStorageId(String storageId) {
            this.resource.storageId = storageId;
            return this;
        }

        public Builder withSensitive(boolean sensitive) {
            this.resource.sensitive = sensitive;
            return this;
        }

        public Builder withRestricted(boolean restricted) {
            this.resource.restricted = restricted;
            return this;
        }

        /**
         * Overrides the hasReport value derived from the REPORT attribute when the builder was
         * created from a Study.
         */
        public Builder withHasReport(boolean value) {
            this.resource.hasReport = value;
            return this;
        }
    }
}
