/*
 * Levels a search can target, such as instance, series, study, patient ID or exam date.
 */
package com.ellerel.medcad.definitions.links;

/*
   Search levels
   ServiceSearchLevel: "INSTANCE","SERIES","STUDY","STORAGE","ACCESSIONNO","PATIENTID","EXAMDATE","INSTANCENO"
   */
public enum SearchType {
    INSTANCE,
    SERIES,
    STUDY,
    STORAGE,
    ACCESSION_NO,
    PATIENT_ID,
    EXAM_DATE,
    INSTANCE_NO
}
