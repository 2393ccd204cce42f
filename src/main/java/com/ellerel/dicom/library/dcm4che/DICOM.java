/*
 * Rewrites a DICOM file by applying a map of tag changes, using dcm4che streams to read the file
 * meta information and dataset and write them to another path. updateTags(Path…) checks the paths,
 * reads both parts, splits the changes into group 0002 and dataset entries and writes the result;
 * edits reach into sequence items, but creation only happens at top level. UID tags are replaced
 * by generators that share the Config's anonymizedUIDs map, so files handled with one Config get
 * consistent new UIDs. Failures surface as AnonymizerException.
 */
package com.ellerel.dicom.library.dcm4che;

import com.ellerel.dicom.library.AnonymizerException;
import com.ellerel.dicom.library.AnonymizerMessages;
import com.ellerel.uid.UIDGeneratorUtil;
import com.ellerel.uid.UIDLevel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.BasicBulkDataDescriptor;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DICOM {

	private static final Logger LOG = LoggerFactory.getLogger(DICOM.class);

	private final Config config;

	public DICOM(Config config) {
		this.config = config;
	}

	/**
	 * Adds into the given map, replacing any entries for these six tags. Own-instance UIDs use
	 * mustGenerate true, so an empty one still gets a value; referenced UIDs use false, so an
	 * empty reference stays empty.
	 */
	public void setModifyTagsWithUids(Map<Integer, ChangeTag> tags) {
		final Map<Integer, ChangeTag> uidTags = new HashMap<>();
		uidTags.put(Tag.MediaStorageSOPInstanceUID, new ChangeTag((attr, tag) -> generateUid(attr, tag, UIDLevel.IMAGE, true)));
		uidTags.put(Tag.SOPInstanceUID, new ChangeTag((attr, tag) -> generateUid(attr, tag, UIDLevel.IMAGE, true)));
		uidTags.put(Tag.ReferencedSOPInstanceUID, new ChangeTag((attr, tag) -> generateUid(attr, tag, UIDLevel.IMAGE, false)));
		uidTags.put(Tag.ReferencedSOPInstanceUIDInFile, new ChangeTag((attr, tag) -> generateUid(attr, tag, UIDLevel.IMAGE, false)));
		uidTags.put(Tag.StudyInstanceUID, new ChangeTag((attr, tag) -> generateUid(attr, tag, UIDLevel.STUDY, true)));
		uidTags.put(Tag.SeriesInstanceUID, new ChangeTag((attr, tag) -> generateUid(attr, tag, UIDLevel.SERIES, true)));
		tags.putAll(uidTags);
	}

	/**
	 * Study level uses the dedicated study generator; every other level goes to generateUID with a
	 * count of 1.
	 */
	private String generateUid(UIDLevel level) {
		if (level == UIDLevel.STUDY) {
			return UIDGeneratorUtil.generateStudyUID(config.getProduct(), config.getVersion());
		}
		return UIDGeneratorUtil.generateUID(config.getProduct(), config.getVersion(), level, 1);
	}

	/**
	 * Synchronized so two threads cannot generate twice for one key. Since the key is the original
	 * UID, not the tag, a ReferencedSOPInstanceUID equal to some file's SOPInstanceUID "1.2.3"
	 * receives that file's new UID. An empty UID uses the level's string plus "_unknown", so all
	 * such files share one value per level.
	 */
	private synchronized String generateUid(Attributes attr, int tag, UIDLevel level, boolean mustGenerate) {
		String key = attr.getString(tag, "");
		if (key.isEmpty()) {
			if (!mustGenerate) {
				return "";
			}
			key = level + "_unknown";
		}
		// the same original UID always maps to the same generated UID
		return config.getAnonymizedUIDs().computeIfAbsent(key, k -> generateUid(level));
	}

	/**
	 * Throws AnonymizerException if the input is null or missing, the output path is null, or
	 * reading, writing or the final move fails.
	 */
	public void updateTags(Path dcmFileIn, Path dcmFileOut, Map<Integer, ChangeTag> changeTags) {
		if (dcmFileIn == null || !dcmFileIn.toFile().exists()) {
			LOG.error("Failed to read DICOM file:{}", dcmFileIn);
			throw new AnonymizerException(AnonymizerMessages.FAILED_READ_DICOM.getTM());
		}
		if (dcmFileOut == null) {
			LOG.error("Missing file to save DICOM data:{}", dcmFileOut);
			throw new AnonymizerException(AnonymizerMessages.MISSING_OUTPUT_FILE.getTM());
		}
		// Writing over the input goes through a temporary file that then replaces it; otherwise an
		// existing output file is deleted first. A failed delete is only logged, and the write
		// still proceeds.
		Path target = dcmFileOut;
		if (dcmFileOut.toAbsolutePath().normalize().equals(dcmFileIn.toAbsolutePath().normalize())) {
			try {
				target = Files.createTempFile(dcmFileOut.toAbsolutePath().getParent(), null, ".dcm");
			} catch (IOException e) {
				LOG.error("Failed to anonymize DICOM:{} -> {}", dcmFileIn, dcmFileOut, e);
				throw new AnonymizerException(AnonymizerMessages.FAILED_ANONYMIZE.getTM());
			}
		} else if (dcmFileOut.toFile().exists()) {
			deleteFile(dcmFileOut);
		}
		try (DicomInputStream dis = new DicomInputStream(dcmFileIn.toFile());
				DicomOutputStream dos = new DicomOutputStream(target.toFile())) {
			// Bulk values are referenced by URI into the input file rather than loaded into
			// memory.
			dis.setIncludeBulkData(DicomInputStream.IncludeBulkData.URI);
			dis.setBulkDataDescriptor(new BasicBulkDataDescriptor());
			Attributes info = dis.readFileMetaInformation();
			// Taken before setMissingTs, which replaces a null meta block with a new one.
			final boolean noGroup2 = info == null;
			info = setMissingTs(dis, info);
			final Attributes dataset = dis.readDataset();
			updateTags(info, dataset, changeTags);
			// Group 0002 is only built for files that had none, and only when there are changes to
			// apply.
			if (noGroup2 && !changeTags.isEmpty()) {
				createFileMetaInformation(info, dataset, changeTags);
			}
			dos.writeDataset(info, dataset);
		} catch (IOException e) {
			// Reference comparison: target differs from dcmFileOut only when a temporary file was
			// created.
			if (target != dcmFileOut) {
				deleteFile(target);
			}
			LOG.error("Failed to anonymize DICOM:{} -> {}", dcmFileIn, dcmFileOut, e);
			throw new AnonymizerException(AnonymizerMessages.FAILED_ANONYMIZE.getTM());
		}
		// Runs after both streams are closed, so the temporary file is complete before it replaces
		// the output.
		if (target != dcmFileOut) {
			try {
				Files.move(target, dcmFileOut, StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				deleteFile(target);
				LOG.error("Failed to anonymize DICOM:{} -> {}", dcmFileIn, dcmFileOut, e);
				throw new AnonymizerException(AnonymizerMessages.FAILED_ANONYMIZE.getTM());
			}
		}
	}

	/**
	 * Group 0002 tags belong to the meta block and the rest to the dataset; each part only sees
	 * its own entries.
	 */
	public void updateTags(Attributes info, Attributes dataset, Map<Integer, ChangeTag> changeTags) {
		final Map<Integer, ChangeTag> metaChangeTags = new HashMap<>();
		final Map<Integer, ChangeTag> dataChangeTags = new HashMap<>();
		changeTags.forEach((key, value) -> {
			if (isGroup2(key)) {
				metaChangeTags.put(key, value);
			} else {
				dataChangeTags.put(key, value);
			}
		});
		changeTags(info, metaChangeTags);
		changeTags(dataset, dataChangeTags);
	}

	/**
	 * The upper four hex digits are the group, e.g. 0x00020010 formats as "00020010", giving
	 * "0002", which is 2.
	 */
	private boolean isGroup2(int tag) {
		final String tagString = String.format("%08X", tag);
		try {
			return Integer.parseInt(tagString.substring(0, 4), 16) == 2;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Called after the dataset was updated, so the copied SOP instance UID is already the
	 * generated one. The implementation fields and tag 0x00020016 are only set when a change entry
	 * yields a non-empty value.
	 */
	public void createFileMetaInformation(Attributes info, Attributes dataset, Map<Integer, ChangeTag> changeTags) {
		info.setBytes(Tag.FileMetaInformationVersion, VR.OB, new byte[] { 0x00, 0x01 });
		info.setString(Tag.MediaStorageSOPClassUID, VR.UI, dataset.getString(Tag.SOPClassUID, ""));
		info.setString(Tag.MediaStorageSOPInstanceUID, VR.UI, dataset.getString(Tag.SOPInstanceUID, ""));
		String implementationClassUid = getTagValueString(info, changeTags, Tag.ImplementationClassUID);
		if (!implementationClassUid.isEmpty()) {
			info.setString(Tag.ImplementationClassUID, VR.UI, implementationClassUid);
		}
		String implementationVersion = getTagValueString(info, changeTags, Tag.ImplementationVersionName);
		if (!implementationVersion.isEmpty()) {
			info.setString(Tag.ImplementationVersionName, VR.SH, implementationVersion);
		}
		String sourceAET = getTagValueString(info, changeTags, 0x00020016);
		if (!sourceAET.isEmpty()) {
			info.setString(0x00020016, VR.AE, sourceAET);
		}
	}

	/**
	 * Evaluates the supplier against the meta block; a tag with no entry gives an empty string.
	 */
	private String getTagValueString(Attributes info, Map<Integer, ChangeTag> changeTags, int tag) {
		final ChangeTag changeTag = changeTags.get(tag);
		if (changeTag != null) {
			return changeTag.getValue().getValue(info, tag).toString();
		}
		return "";
	}

	/**
	 * A missing transfer syntax is set to explicit or implicit little endian, depending on what
	 * the stream detected.
	 */
	public static Attributes setMissingTs(DicomInputStream dis, Attributes info) {
		if (info == null) {
			info = new Attributes();
		}
		if (info.getString(Tag.TransferSyntaxUID, "").isEmpty()) {
			if (dis.explicitVR()) {
				info.setString(Tag.TransferSyntaxUID, VR.UI, UID.ExplicitVRLittleEndian);
			} else {
				info.setString(Tag.TransferSyntaxUID, VR.UI, UID.ImplicitVRLittleEndian);
			}
		}
		return info;
	}

	/**
	 * An empty or null block is skipped whole, so create entries are not added to it. After the
	 * update pass, entries with create set add tags still absent, at top level only.
	 */
	public void changeTags(Attributes allTags, Map<Integer, ChangeTag> changeTags) {
		if (allTags == null || allTags.isEmpty()) {
			return;
		}
		updateTags(allTags, changeTags);
		changeTags.forEach((tag, item) -> {
			final VR vr = getVrValue(tag, allTags);
			if (item.isCreate() && !allTags.contains(tag)) {
				setValueByVr(allTags, tag, vr, item);
				if (LOG.isTraceEnabled()) {
					LOG.trace("Create tag:{}={}", String.format("%08X", tag), allTags.getValue(tag));
				}
			}
		});
	}

	/**
	 * A tag with an entry is changed at this level and not descended into; a sequence without one
	 * is searched item by item, so nested UIDs are replaced too.
	 */
	private void updateTags(Attributes tags, Map<Integer, ChangeTag> changeTags) {
		if (tags == null || tags.isEmpty() || changeTags.isEmpty()) {
			return;
		}
		for (final int tag : tags.tags()) {
			final VR vr = getVrValue(tag, tags);
			// Elements whose VR is unknown both in the data and the dictionary are left unchanged.
			if (vr != null) {
				final ChangeTag changeTag = changeTags.get(tag);
				if (changeTag != null) {
					updateTag(changeTag, tags, tag, vr);
				} else if (vr == VR.SQ) {
					tags.getSequence(tag).forEach(item -> updateTags(item, changeTags));
				}
			}
		}
	}

	private void updateTag(ChangeTag changeTag, Attributes tags, int tag, VR vr) {
		if (changeTag.isRemove()) {
			if (LOG.isTraceEnabled()) {
				LOG.trace("Remove tag:{}", String.format("%08X", tag));
			}
			tags.remove(tag);
		} else {
			setValueByVr(tags, tag, vr, changeTag);
			if (LOG.isTraceEnabled()) {
				LOG.trace("Change tag:{}={}", String.format("%08X", tag), tags.getValue(tag));
			}
		}
	}

	/**
	 * Chooses the setter by VR: sequences only when the supplier returns a List, FL and FD as
	 * float, IS, SL and SS as int, UL as long, anything else as the supplier result's string. A
	 * blanked "" on an IS element becomes 0.
	 */
	private void setValueByVr(Attributes tags, int tag, VR vr, ChangeTag changeTag) {
		if (vr == null) {
			return;
		}
		final ChangeTag.TagValue value = changeTag.getValue();
		if (vr == VR.SQ) {
			if (value.getValue(tags, tag) instanceof List) {
				updateSq(tags, tag, changeTag);
			}
		} else if (vr == VR.FL || vr == VR.FD) {
			tags.setFloat(tag, vr, getFloat(value.getValue(tags, tag)));
		} else if (vr == VR.IS || vr == VR.SL || vr == VR.SS) {
			tags.setInt(tag, vr, getInt(value.getValue(tags, tag)));
		} else if (vr == VR.UL) {
			tags.setLong(tag, vr, getLong(value.getValue(tags, tag)));
		} else {
			tags.setString(tag, vr, value.getValue(tags, tag).toString());
		}
	}

	/**
	 * Items are copied with the Attributes copy constructor before being added. mustBeEmpty clears
	 * the existing items first; otherwise new items are appended, and an absent sequence is only
	 * made when create is set.
	 */
	private void updateSq(Attributes tags, int tag, ChangeTag changeTag) {
		final List<Attributes> items = (List<Attributes>) changeTag.getValue().getValue(tags, tag);
		if (tags.contains(tag)) {
			final Sequence sq = tags.getSequence(tag);
			if (changeTag.isMustBeEmpty()) {
				sq.clear();
			}
			sq.addAll(items.stream().map(Attributes::new).toList());
		} else if (changeTag.isCreate()) {
			tags.newSequence(tag, items.size()).addAll(items.stream().map(Attributes::new).toList());
		}
	}

	/**
	 * An exact Float is returned as is, other values are parsed from toString and an empty string
	 * gives 0; text that is not a number throws NumberFormatException, which the IOException
	 * handler in updateTags does not catch.
	 */
	private static float getFloat(Object value) {
		if (value instanceof Float floatVal) {
			return floatVal;
		}
		if (!value.toString().isEmpty()) {
			return Float.parseFloat(value.toString());
		}
		return 0;
	}

	/**
	 * Same rules as getFloat: Integer as is, parsed text, and 0 for an empty string.
	 */
	private static int getInt(Object value) {
		if (value instanceof Integer intVal) {
			return intVal;
		}
		if (!value.toString().isEmpty()) {
			return Integer.parseInt(value.toString());
		}
		return 0;
	}

	/**
	 * Same rules for long: Long as is, parsed text, and 0 for an empty string.
	 */
	private static long getLong(Object value) {
		if (value instanceof Long longVal) {
			return longVal;
		}
		if (!value.toString().isEmpty()) {
			return Long.parseLong(value.toString());
		}
		return 0;
	}

	/**
	 * For an element not present, the VR comes from the dictionary, using the private creator of
	 * that tag.
	 */
	private static VR getVrValue(int tag, Attributes tags) {
		final VR vr = tags.getVR(tag);
		if (vr == null) {
			return ElementDictionary.vrOf(tag, tags.getPrivateCreator(tag));
		}
		return vr;
	}

	/**
	 * Only logs a failed delete and never throws, so cleanup cannot hide the original error.
	 */
	public static void deleteFile(Path filePath) {
		if (filePath.toFile().exists()) {
			try {
				Files.deleteIfExists(filePath);
			} catch (final Exception e) {
				LOG.error("Failed to delete:{}", filePath, e);
			}
		}
	}
}
