/*
 * Builds a trimmed copy of a study tree that holds only the requested attributes. The constructor
 * sorts the requested tags into study, series and image sets by matching them against fixed known
 * sets. buildFrom then copies each level's matching attributes onto fresh Study, Series and Image
 * objects that keep the source UIDs. Series and images are included only when their UID tag was
 * requested.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StudyBuilder {

	private static final Logger LOG = LoggerFactory.getLogger(StudyBuilder.class);

	/**
	 * Acquisition Number is obtained through findOrNewTag so it can sit in the image-level set
	 * beside the predefined constants.
	 */
	public static final Tags ACQUISITION_NUMBER = SearchAPI.Query.findOrNewTag(0x0020_0012);

	private final Set<Tags> studyLevelTags;
	private final Set<Tags> seriesLevelTags;
	private final Set<Tags> imageLevelTags;

	/**
	 * MODALITY is listed at both study and series level, so requesting it copies it onto both.
	 */
	private static final Set<Tags> knownStudyLevelTags = new HashSet<>(Arrays.asList(new Tags[] {
		Tags.STUDY_INSTANCE_UID, Tags.STUDY_DATE, Tags.STUDY_TIME, Tags.STUDY_DESCRIPTION, Tags.STUDY_ID,
		Tags.ACCESSION_NUMBER, Tags.SOURCE_AE_TITLE, Tags.STUDY_RECEIVED_DATE,
		Tags.PATIENT_NAME, Tags.PATIENT_ID, Tags.PATIENT_BIRTH_DATE, Tags.PATIENT_SEX,
		Tags.MODALITY,
	}));

	private static final Set<Tags> knownSeriesLevelTags = new HashSet<>(Arrays.asList(new Tags[] {
		Tags.SERIES_INSTANCE_UID, Tags.SERIES_DESCRIPTION, Tags.MODALITY, Tags.SERIES_NUMBER,
	}));

	private static final Set<Tags> knownImageLevelTags = new HashSet<>(Arrays.asList(new Tags[] {
		Tags.SOP_INSTANCE_UID, Tags.SOP_CLASS_UID, Tags.NUMBER_OF_FRAMES, Tags.BITS_STORED,
		Tags.TRANSFER_SYNTAX_UID, Tags.INSTANCE_NUMBER, ACQUISITION_NUMBER,
	}));

	StudyBuilder(Collection<Tags> allTags) {
		studyLevelTags = allTags.stream()
			.filter(knownStudyLevelTags::contains)
			.collect(Collectors.toSet());

		seriesLevelTags = allTags.stream()
			.filter(knownSeriesLevelTags::contains)
			.collect(Collectors.toSet());

		imageLevelTags = allTags.stream()
			.filter(knownImageLevelTags::contains)
			.collect(Collectors.toSet());

		// Tags in none of the known sets are only logged and are otherwise dropped from the
		// output.
		Set<Tags> unknownTags = allTags.stream()
			.filter((item) -> (!knownStudyLevelTags.contains(item))
								&& (!knownSeriesLevelTags.contains(item))
								&& (!knownImageLevelTags.contains(item)))
			.collect(Collectors.toSet());
		if (!unknownTags.isEmpty()) {
			LOG.debug("Unsupported field(s): {}", unknownTags);
		}
	}

	Study buildFrom(Study entity) {
		Study result = getMappedStudy(entity);
		// Images are nested under the series check. Requesting SOP_INSTANCE_UID without
		// SERIES_INSTANCE_UID yields a study with no series and no images; for example, tags
		// {PATIENT_ID, SOP_INSTANCE_UID} produce a Study carrying only PATIENT_ID.
		if (seriesLevelTags.contains(Tags.SERIES_INSTANCE_UID)) { // scope=Series
			entity.getSeries().forEach(seriesEntity -> {
				Series series = getMappedSeries(seriesEntity);
				if (imageLevelTags.contains(Tags.SOP_INSTANCE_UID)) { // scope=Image
					seriesEntity.getImages().forEach(imageEntity ->
						series.addImage(getMappedImage(imageEntity)));
				}
				result.addSeries(series);
			});
		}
		return result;
	}

	private Study getMappedStudy(Study entity) {
		// The new study carries the source UID plus only the study-level tags; buildFrom attaches
		// any series afterwards.
		Study result = new Study(entity.getUid());
		studyLevelTags.forEach(item ->
			result.setAttribute(item, entity.getAttribute(item)));
		return result;
	}
	
	private Series getMappedSeries(Series entity) {
		Series result = new Series(entity.getUid());
		seriesLevelTags.forEach(item ->
			result.setAttribute(item, entity.getAttribute(item)));
		return result;
	}
	
	private Image getMappedImage(Image entity) {
		Image result = new Image(entity.getUid());
		imageLevelTags.forEach(item ->
			result.setAttribute(item, entity.getAttribute(item)));
		return result;
	}
}
