/*
 * Permission checks for a patient, or for a patient's study or series, plus JSON-token integration
 * queries.
 */
package com.ellerel.meddream.api;

public interface HisAction {

	boolean isGrantedStudy(String patientId, String studyUid);

	boolean isGrantedPatientId(String patientId);

	boolean isJsonTokenIntegration();

	String getJsonTokenRequestAsString();

	boolean isGrantedSeries(String patientId, String seriesUid);
}
