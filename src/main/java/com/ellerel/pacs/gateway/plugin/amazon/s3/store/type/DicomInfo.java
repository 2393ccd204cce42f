/*
 * Carries the identifiers read from one DICOM dataset; any field may be null.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.store.type;

public record DicomInfo(
    String studyInstanceUid,
    String seriesInstanceUid,
    String sopInstanceUid,
    String accessionNumber,
    String patientId) {}
