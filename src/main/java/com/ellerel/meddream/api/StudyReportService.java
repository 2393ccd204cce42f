/*
 * Declares study report operations, mostly keyed by study UID and storage id: report existence
 * checks, report retrieval, print content, attachment listing and download, study metadata reads,
 * and a filter for study search results.
 */
package com.ellerel.meddream.api;

import com.ellerel.gateway.model.StudyResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public interface StudyReportService
{
	public boolean hasStudyReport(String studyUid, String storageId);
	
	/**
	 * Returns a predicate instead of a filtered list, so callers apply it to each StudyResponse
	 * themselves.
	 */
	public Predicate<StudyResponse> getReportingFilter(Map<String, Object> queryMetadata,
			List<StudyResponse> currentStudies);

	public boolean canEditReport();

	public ReportResponse getReport(String studyUid, String storageId, Long userId);

	public String getReportPrintContent(String studyUid, String studyStorage, ReportResponse reportResponse) throws IOException;

	public StudyResponse readStudyMetadata(String studyUid, String storageId);

	public String getPrintTemplatesDir();
	
	public List<AttachmentResponse> getAttachmentList(Long reportId);
	
	public AttachmentContent downloadAttachment(Long attachmentId);
	
	public boolean isRemoteReport();
}
