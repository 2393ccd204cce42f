/*
 * Holds one element of a request's items list: a single Studies record plus a list of History
 * records, all plain mutable value holders. Callers fill them through constructors or setters, and
 * Jackson serializes them. Because each class carries NON_NULL, any field left null is dropped
 * from the JSON output. Studies and History share the same string fields, except that only Studies
 * has folder. Each class defines field-by-field equals and hashCode, so instances compare and hash
 * by content.
 */
package com.ellerel.token.model.v1;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * NON_NULL makes Jackson skip null properties, so an Item with no history set serializes without a
 * history key rather than with history: null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Item implements Serializable {

    /**
     * Java serialization checks this identifier when reading a stream; if the value in the stream
     * differs, deserialization fails with InvalidClassException.
     */
    private static final long serialVersionUID = -6191621628697225728L;

    /**
     * These fields are package-private and have no initializer, so a new Item starts with both
     * studies and history null.
     */
    Studies studies;
    /**
     * setHistory stores the caller's list reference as-is, so later changes the caller makes to
     * that list show through this Item.
     */
    List<History> history;

    public Studies getStudies() {
        return studies;
    }

    public void setStudies(Studies studies) {
        this.studies = studies;
    }

    public List<History> getHistory() {
        return history;
    }

    public void setHistory(List<History> history) {
        this.history = history;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Pattern-matching instanceof rejects null and accepts subclasses of Item, binding the
        // cast value to item.
        if (!(o instanceof Item item)) return false;
        // Objects.equals treats two nulls as equal. List.equals compares elements in order, so the
        // same History records in a different order make two Items unequal.
        return Objects.equals(studies, item.studies) && Objects.equals(history, item.history);
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, which keeps the rule that equal Items have
        // equal hash codes.
        return Objects.hash(studies, history);
    }

    @Override
    public String toString() {
        return "Item{" +
                "studies=" + studies +
                ", history=" + history +
                '}';
    }

    /**
     * Studies is the single study record of an Item. It holds seven nullable strings, and like the
     * outer class it omits null ones from JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Studies implements Serializable {

        private static final long serialVersionUID = 89567351487342391L;

        String accnum;
        String patient;
        String study;
        String storage;
        String file;
        String folder;
        String studyDate;

        public Studies() {
        }

        /**
         * Sets all seven fields in parameter order. The arguments are positional Strings, so
         * swapping two of them still compiles but stores each value in the other field.
         */
        public Studies(String accnum, String patient, String study, String storage, String file, String folder, String studyDate) {
            this.accnum = accnum;
            this.patient = patient;
            this.study = study;
            this.storage = storage;
            this.file = file;
            this.folder = folder;
            this.studyDate = studyDate;
        }

        /**
         * Sets only study and storage, leaving the other five fields null and so absent from
         * serialized output. For example, new Studies("s1", "st") serializes with just the study
         * and storage keys.
         */
        public Studies(String study, String storage) {
            this.study = study;
            this.storage = storage;
        }

        public String getAccnum() {
            return accnum;
        }

        public void setAccnum(String accnum) {
            this.accnum = accnum;
        }

        public String getPatient() {
            return patient;
        }

        public void setPatient(String patient) {
            this.patient = patient;
        }

        public String getStudy() {
            return study;
        }

        public void setStudy(String study) {
            this.study = study;
        }

        public String getStorage() {
            return storage;
        }

        public void setStorage(String storage) {
            this.storage = storage;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getFolder() {
            return folder;
        }

        public void setFolder(String folder) {
            this.folder = folder;
        }

        public String getStudyDate() {
            return studyDate;
        }

        public void setStudyDate(String studyDate) {
            this.studyDate = studyDate;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Studies studies)) return false;
            // Compares all seven fields with null-safe Objects.equals. Two instances built by the
            // two-argument constructor with equal study and storage are equal, because their
            // remaining nulls match.
            return Objects.equals(accnum, studies.accnum) && Objects.equals(patient, studies.patient) && Objects.equals(study, studies.study) && Objects.equals(storage, studies.storage) && Objects.equals(file, studies.file) && Objects.equals(folder, studies.folder) && Objects.equals(studyDate, studies.studyDate);
        }

        @Override
        public int hashCode() {
            // The hash uses the same seven fields as equals.
            return Objects.hash(accnum, patient, study, storage, file, folder, studyDate);
        }

        @Override
        public String toString() {
            return "Studies{" +
                    "accnum='" + accnum + '\'' +
                    ", patient='" + patient + '\'' +
                    ", study='" + study + '\'' +
                    ", storage='" + storage + '\'' +
                    ", file='" + file + '\'' +
                    ", folder='" + folder + '\'' +
                    ", studyDate='" + studyDate + '\'' +
                    '}';
        }
    }

    /**
     * History has the same shape as Studies but without folder; an Item holds a list of these.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class History implements Serializable {

        private static final long serialVersionUID = 2138961096647318414L;

        String accnum;
        String patient;
        String study;
        String storage;
        String file;
        String studyDate;

        public History() {
        }

        public History(String accnum, String patient, String study, String storage, String file, String studyDate) {
            this.accnum = accnum;
            this.patient = patient;
            this.study = study;
            this.storage = storage;
            this.file = file;
            this.studyDate = studyDate;
        }

        /**
         * Like its Studies counterpart, this constructor leaves accnum, patient, file and
         * studyDate null.
         */
        public History(String study, String storage) {
            this.study = study;
            this.storage = storage;
        }

        public String getAccnum() {
            return accnum;
        }

        public void setAccnum(String accnum) {
            this.accnum = accnum;
        }

        public String getPatient() {
            return patient;
        }

        public void setPatient(String patient) {
            this.patient = patient;
        }

        public String getStudy() {
            return study;
        }

        public void setStudy(String study) {
            this.study = study;
        }

        public String getStorage() {
            return storage;
        }

        public void setStorage(String storage) {
            this.storage = storage;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getStudyDate() {
            return studyDate;
        }

        public void setStudyDate(String studyDate) {
            this.studyDate = studyDate;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof History history)) return false;
            // Compares six fields. Studies and History are unrelated classes, so a Studies with
            // identical values never equals a History, because instanceof fails.
            return Objects.equals(accnum, history.accnum) && Objects.equals(patient, history.patient) && Objects.equals(study, history.study) && Objects.equals(storage, history.storage) && Objects.equals(file, history.file) && Objects.equals(studyDate, history.studyDate);
        }

        @Override
        public int hashCode() {
            return Objects.hash(accnum, patient, study, storage, file, studyDate);
        }

        @Override
        public String toString() {
            return "History{" +
                    "accnum='" + accnum + '\'' +
                    ", patient='" + patient + '\'' +
                    ", study='" + study + '\'' +
                    ", storage='" + storage + '\'' +
                    ", file='" + file + '\'' +
                    ", studyDate='" + studyDate + '\'' +
                    '}';
        }
    }

}
