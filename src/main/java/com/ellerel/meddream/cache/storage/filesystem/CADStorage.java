/*
 * Turns the DICOM tags of a structured report into a JSON resource and keeps it as one cache file
 * per instance under the CADSR suffix. storeToCache builds the cache key from the InstanceId and
 * has doSave serialise the result of CADStorageUtils.collectCADStorageData into a temporary file.
 * It then moves that file into the cache, or deletes it and rethrows if either step fails.
 * CADStorageUtils walks nested sequence items recursively, turning each item's tag list into a map
 * before reading single tags. isCached checks that the file exists and, by default, that it is not
 * older than the DICOM file.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import static com.ellerel.toolkit.jdt.tag.TagUtils.getAsDoubles;
import static com.ellerel.toolkit.jdt.tag.TagUtils.getString;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptyMap;
import static java.util.Optional.empty;
import static java.util.Optional.ofNullable;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.cad.CADStorageResource;
import com.ellerel.meddream.model.resource.cad.Concept;
import com.ellerel.meddream.model.resource.cad.Content;
import com.ellerel.meddream.model.resource.cad.MeasuredValue;
import com.ellerel.meddream.model.resource.cad.SOPReference;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@DependsOn({ "systemPropertiesConfiguration" })
public class CADStorage extends
		BaseFileStorage<Map<String, DicomTag>, InstanceId> {

	// Jackson's ObjectMapper can be shared across threads once it is configured, so this single
	// static instance serves every doSave call.
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	public CADStorage(CachePreparationProperties cachePreparationProperties,
			CacheStorage cacheStorage,
			@Nullable DicomFileModificationTracker dicomFileModificationTracker,
			@Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
		// @DependsOn makes Spring create the systemPropertiesConfiguration bean before this one,
		// ahead of reading this property; if the property is unset, null is passed on.
		super(cachePreparationProperties, cacheStorage, dicomFileModificationTracker,
				System.getProperty("APPLICATION-STARTUP-TIME"), replicateFileExecutor);
	}

	@Override
	public File getCacheFile(final CacheFile cacheFile) {
		return super.getCacheFile(cacheFile, CachedFileSuffix.CADSR);
	}

	@Override
	public boolean isCached(final CacheFile cacheFile) {
		// The one-argument form checks staleness, so a cached file older than its DICOM source
		// counts as not cached.
		return isCached(cacheFile, true);
	}

	@Override
	public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
		// The && short-circuits, so isObsolete runs only when the file exists; passing false makes
		// mere presence enough.
		return super.isCached(cacheFile, CachedFileSuffix.CADSR) && (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
	}

	@Override
	public void storeToCache(Map<String, DicomTag> tagsMap, InstanceId instanceId,
			String sessionId) throws Exception {
		CacheFile cacheFile = new CacheFile(sessionId, instanceId.getStudyUid(),
				instanceId.getSeriesUid(), instanceId.getInstanceUid(), instanceId.getStorageId());
		// The JSON goes to a temporary file first and only reaches the cache through
		// renameTempFileAndStoreInCache once doSave has finished.
		File file = createTempFile(cacheFile, CachedFileSuffix.CADSR.getString());
		try {
			doSave(tagsMap, file);
			renameTempFileAndStoreInCache(file);
		} catch (Exception ex) {
			// A failed write or rename leaves no stray temporary file, and the caller still gets
			// the original exception.
			PathUtils.deletePath(file.toPath());
			throw ex;
		}
	}

	@Override
	protected CachedFileSuffix getCachedFileSuffix() {
		return CachedFileSuffix.CADSR;
	}

	void doSave(Map<String, DicomTag> tagsMap, File file) throws IOException {
		// try-with-resources closes the stream even when serialisation throws, so storeToCache can
		// then delete the file.
		try (OutputStream outputStream = new FileOutputStream(file)) {
			OBJECT_MAPPER.writeValue(outputStream, CADStorageUtils.collectCADStorageData(tagsMap));
		}
	}

	static class CADStorageUtils {

		private CADStorageUtils() {
		}

		/**
		 * Builds the whole resource from one tag map: the content tree first, then the UIDs, the
		 * header strings and the referenced instance UIDs.
		 */
		static CADStorageResource collectCADStorageData(Map<String, DicomTag> tagsMap) {
			List<Content> contents = new ArrayList<>();
			collectContent(contents, tagsMap);

			// Missing study, series or SOP UIDs fall back to an empty string for the builder's
			// constructor; content date, time and manufacturer are passed on exactly as getString
			// returns them.
			String studyInstanceUid = Optional.ofNullable(getString(tagsMap.get("0020000D"))).orElse("");
			String seriesInstanceUid = Optional.ofNullable(getString(tagsMap.get("0020000E"))).orElse("");
			String sopInstanceUid = Optional.ofNullable(getString(tagsMap.get("00080018"))).orElse("");

			return new CADStorageResource.Builder(studyInstanceUid, seriesInstanceUid, sopInstanceUid)
					.setContentDate(getString(tagsMap.get("00080023")))
					.setContentTime(getString(tagsMap.get("00080033")))
					.setManufacturer(getString(tagsMap.get("00080070")))
					.setRefersTo(collectRefInstancesUids(tagsMap))
					.setContents(contents)
					.build();
		}

		/**
		 * Walks three levels of nested sequences and collects one UID string from each innermost
		 * item. A missing tag or a non-ListItem item at any level silently skips that branch.
		 * Order follows the data and duplicates are kept, so two outer items that reference the
		 * same instance yield that UID twice.
		 */
		private static List<String> collectRefInstancesUids(Map<String, DicomTag> tagsMap) {
			List<String> refInstancesUids = new ArrayList<>();
			ofNullable(tagsMap.get("0040A375")).ifPresent(
					currentReqProcSequence -> currentReqProcSequence.getValues().forEach(
							currentReqProcSequenceItem -> getSequenceItemTag(currentReqProcSequenceItem, "00081115")
									.ifPresent(refSeriesSeq -> refSeriesSeq.getValues().forEach(
											refSeriesSeqItem -> getSequenceItemTag(refSeriesSeqItem, "00081199")
													.ifPresent(refSopSeq -> refSopSeq.getValues().forEach(
															refSopSeqItem -> getSequenceItemTag(
																	refSopSeqItem,
																	"00081155").ifPresent(
																	uid -> refInstancesUids.add(getString(uid)))))))));
			return refInstancesUids;
		}

		private static void collectContent(List<Content> contents, Map<String, DicomTag> tags) {
			// With no content sequence the list stays empty, which also ends the recursion.
			ofNullable(tags.get("0040A730")).ifPresent(
					contentSeq -> contentSeq.getValues().forEach(contentSeqItem -> {
						// A non-ListItem entry gives an empty map, so a Content is still added,
						// built entirely from absent tags.
						Map<String, DicomTag> seqTags = getSequenceItemTags(contentSeqItem);
						ArrayList<Content> seqItemContents = new ArrayList<>();
						// Recursion first fills this item's own child list from its nested content
						// sequence, so the resulting Content tree mirrors the nesting depth of the
						// data.
						collectContent(seqItemContents, seqTags);
						contents.add(new Content.Builder()
								.setValueType(getString(seqTags.get("0040A040")))
								.setRelationshipType(getString(seqTags.get("0040A010")))
								.setContentContinuity(getString(seqTags.get("0040A050")))
								.setTextValue(getString(seqTags.get("0040A160")))
								.setGraphicType(getString(seqTags.get("00700023")))
								.setGraphicData(ofNullable(getAsDoubles(seqTags.get("00700022")))
												.orElse(emptyList()))
								.setConceptCode(collectConceptData(seqTags.get("0040A168")))
								.setConceptNameCode(collectConceptData(seqTags.get("0040A043")))
								.setSopReferences(collectSOPReferencesData(seqTags.get("00081199")))
								.setMeasuredValues(collectMeasuredValues(seqTags.get("0040A300")))
								.setContents(seqItemContents)
								.setReferencedContentItemId(collectReferencedContentItemId(seqTags.get("0040DB73")))
								.build());
					}));
		}

		/**
		 * Each sequence item becomes one Concept built from three string tags; a null tag gives an
		 * empty list rather than null.
		 */
		private static List<Concept> collectConceptData(DicomTag conceptTag) {
			List<Concept> conceptData = new ArrayList<>();
			ofNullable(conceptTag).ifPresent(
					conceptSeq -> conceptSeq.getValues().forEach(conceptSeqItem -> {
						Map<String, DicomTag> conceptSeqTags = getSequenceItemTags(conceptSeqItem);
						conceptData.add(Concept.create(getString(conceptSeqTags.get("00080100")),
								getString(conceptSeqTags.get("00080102")),
								getString(conceptSeqTags.get("00080104"))));
					}));
			return conceptData;
		}

		/**
		 * Same pattern as collectConceptData: one SOPReference per item, built from three UID-like
		 * strings; a null tag gives an empty list.
		 */
		private static List<SOPReference> collectSOPReferencesData(DicomTag sopReferencesTag) {
			List<SOPReference> sopReferences = new ArrayList<>();
			ofNullable(sopReferencesTag).ifPresent(sopReferenceSeq ->
					sopReferenceSeq.getValues().forEach(sopReferenceSeqItem -> {
						Map<String, DicomTag> sopReferenceSeqTags = getSequenceItemTags(sopReferenceSeqItem);
						sopReferences.add(SOPReference.create(getString(sopReferenceSeqTags.get("00081150")),
								getString(sopReferenceSeqTags.get("00081155")),
								getString(sopReferenceSeqTags.get("00081160"))));
					}));
			return sopReferences;
		}

		private static List<MeasuredValue> collectMeasuredValues(DicomTag measuredValueTag) {
			List<MeasuredValue> measuredValues = new ArrayList<>();
			ofNullable(measuredValueTag).ifPresent(
					measuredValueSeq -> measuredValueSeq.getValues().forEach(measuredValueSeqItem -> {
						Map<String, DicomTag> measuredValueSeqTags = getSequenceItemTags(measuredValueSeqItem);
						// The units of a measured value are themselves a concept sequence, so
						// collectConceptData is reused here.
						measuredValues.add(MeasuredValue.create(collectConceptData(measuredValueSeqTags.get("004008EA")),
								getString(measuredValueSeqTags.get("0040A30A"))));
					}));
			return measuredValues;
		}

		/**
		 * Any value that is not a Long becomes 0L, so the result has one entry per value; for
		 * example, values [3L, "x"] give [3, 0]. Stream.toList returns an unmodifiable list.
		 */
		private static List<Long> collectReferencedContentItemId(DicomTag referencedContentItemIdTag) {
			List<?> values = referencedContentItemIdTag != null ? referencedContentItemIdTag.getValues() : new ArrayList<>();
			return values.stream().map(
					value -> {
						if(value instanceof Long longValue)
							return longValue;
						else
							return 0L;
					}).toList();
		}

		/**
		 * Returning an empty map for anything that is not a ListItem lets callers look up tags
		 * without checking for null.
		 */
		private static Map<String, DicomTag> getSequenceItemTags(Object sequenceItem) {
			if(sequenceItem instanceof ListItem listItem)
				return TagUtils.toMap(listItem.getValues());
			else
				return emptyMap();
		}

		/**
		 * Rebuilds the item's tag map on every call and wraps a missing tag in an empty Optional,
		 * which lets collectRefInstancesUids chain ifPresent calls.
		 */
		private static Optional<DicomTag> getSequenceItemTag(Object sequenceItem, String tag) {
			if(sequenceItem instanceof ListItem listItem) {
				Map<String, DicomTag> sequenceItemTags = TagUtils.toMap(listItem.getValues());
				return ofNullable(sequenceItemTags.get(tag));
			} else
				return empty();
		}
	}
}
