/*
 * Answers study searches for one storage. A path search reads a folder through FolderService and
 * turns its metadata map into a Study with an encrypted id. It then passes the folder's contents
 * to ContentService.cacheContent. A lookup by study uid reads that cache through loadFolder; on a
 * FileNotFoundException it runs a path search to fill the cache and reads it again. Series are
 * built only from cached contents, filtered by an optional list of allowed MIME types read once in
 * the constructor.
 */
package com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.impl;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.exception.SearchApiException;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils.ContentService;
import com.ellerel.pacs.gateway.plugin.filesystem.non.dicom.utils.FolderService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchApiImplV1 implements SearchAPI {
	private static final Logger log = LoggerFactory.getLogger(SearchApiImplV1.class);
	final PluginConfiguration configuration;
	final ContentService contentService;
	/**
	 * An empty list means every content type is accepted.
	 */
	final List<String> supportedMimeTypes = new ArrayList<>();
	FolderService folderService;

	public SearchApiImplV1(PluginConfiguration configuration) {
		this.configuration = configuration;
		this.contentService = new ContentService(configuration);
		folderService = new FolderService(configuration);

		if (configuration.getSupportedMimeTypes() != null) {
			try {
				// Each line of the file is trimmed and becomes one entry; an IOException stops
				// construction with a SearchApiException.
				this.supportedMimeTypes.addAll(Files.readAllLines(configuration.getSupportedMimeTypes()).stream()
						.map(String::trim).toList());
			} catch (IOException e) {
				throw new SearchApiException(e.getMessage(), e);
			}
		}

	}

	@Override
	public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
		List<Study> ret = new ArrayList<>();
		try {
			// The PATH_TO_STUDY filter must hold a String; if the filter is absent, null is passed
			// on to getFolders.
			final String folder = (String) query.getFilters().get(Tags.PATH_TO_STUDY.getTag());
			Map<String, Object> searchResult = this.folderService.getFolders(folder);
			// findStudy by uid later decrypts this id and uses it as the PATH_TO_STUDY filter, so
			// the folder's "uid" entry must be a value that getFolders accepts as a folder.
			Study study = new Study(this.contentService.makeEncryptedId((String) searchResult.get("uid")));
			study.setAttribute(Tags.PATIENT_ID, searchResult.get("patientId"));
			study.setAttribute(Tags.PATIENT_NAME, searchResult.get("patientName"));
			// Modality is fixed at "nonDicom", and the source AE title is always left null.
			study.setAttribute(Tags.MODALITY, "nonDicom");
			study.setAttribute(Tags.STUDY_DESCRIPTION, searchResult.get("description"));
			study.setAttribute(Tags.STUDY_DATE, searchResult.get("date"));
			study.setAttribute(Tags.STUDY_TIME, searchResult.get("time"));
			study.setAttribute(Tags.SENSITIVE, searchResult.get("sensitive"));
			study.setAttribute(Tags.RESTRICTED, searchResult.get("restricted"));
			study.setAttribute(Tags.SOURCE_AE_TITLE, null);
			study.setAttribute(Tags.PATIENT_BIRTH_DATE, searchResult.get("dob"));
			study.setAttribute(Tags.PATIENT_SEX, searchResult.get("gender"));
			
			// No series are attached here; the returned study carries only attributes, and series
			// come only from loadStudyFromCache.
			this.contentService.cacheContent(study, (List) searchResult.get("contents"), extraParameters);
			
			ret.add(study);
			
		} catch (Exception e) {
			// Any failure, including a missing or wrongly typed map entry, is rethrown as
			// SearchApiException.
			throw new SearchApiException(e.getMessage(), e);
		}
		// On success the list holds exactly one study.
		return ret;
	}

	@Override
	public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
		// Exceptions from findStudies propagate unchanged; they are not turned into an empty
		// Optional.
		return findStudies(query, extraParameters).stream().findFirst();
	}

	@Override
	public Optional<Study> findStudy(String studyUid, Collection<Integer> fields, ExtraParameters extraParameters) {
		try {
			return loadStudyFromCache(studyUid, extraParameters);
		} catch (FileNotFoundException e) {
			try {
				SearchAPI.Query query = new SearchAPI.Query();
				query.addFilter(Tags.PATH_TO_STUDY, this.contentService.getDecryptedId(studyUid));
				// The returned list is discarded; the call is made for its cacheContent side
				// effect.
				findStudies(query, extraParameters);
				return loadStudyFromCache(studyUid, extraParameters);
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
		} catch (Exception e) {
			// Any error other than a cache miss is logged, and an empty Optional is returned.
			log.error(e.getMessage(), e);
		}
		return Optional.empty();
	}

	private Optional<Study> loadStudyFromCache(String studyUid, ExtraParameters extraParameters)
			throws FileNotFoundException {
		ContentService.Folder folder = this.contentService.loadFolder(studyUid, extraParameters);
		// The study keeps the uid exactly as the caller passed it.
		Study study = new Study(studyUid);
		study.setAttribute(Tags.PATIENT_ID, folder.getPatientId());
		study.setAttribute(Tags.PATIENT_NAME, folder.getPatientName());
		study.setAttribute(Tags.MODALITY, "nonDicom");
		study.setAttribute(Tags.STUDY_DESCRIPTION, folder.getDescription());
		study.setAttribute(Tags.STUDY_DATE, folder.getDate());
		study.setAttribute(Tags.STUDY_TIME, folder.getTime());
		study.setAttribute(Tags.SENSITIVE, folder.isSensitive());
		study.setAttribute(Tags.RESTRICTED, folder.isRestricted());
		study.setAttribute(Tags.PATIENT_BIRTH_DATE, folder.getDob());
		study.setAttribute(Tags.PATIENT_SEX, folder.getGender());
		
		for (ContentService.Content content : folder.getContents()) {
			// For example, with the list ["image/png"] a content of type "application/pdf" is
			// skipped, while an empty list keeps every content.
			if (!this.supportedMimeTypes.isEmpty()
					&& !this.supportedMimeTypes.contains(content.getContentType())) {
				continue;
			}
			// Each content that is kept becomes one series, keyed by its content uid.
			var series = new Series(content.getContentUid());
			series.setAttribute(Tags.CONTENT_TYPE, content.getContentType());
			study.addSeries(series);
		}
		return Optional.of(study);
	}
}
