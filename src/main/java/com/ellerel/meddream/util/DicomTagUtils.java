package com.ellerel.meddream.util;

import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It aims to create a collection of utility functions for extracting information from DICOM
 * headers.
 */
public class DicomTagUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(DicomTagUtils.class);

	private static final String FRAME_TIME = "00181063";
	private static final String FRAME_TIME_VECTOR = "00181065";
	private static final String TIME_SLICE_VECTOR = "00540100";
	
	private static final Pattern HEX_DIGITS_ONLY = Pattern.compile("([0-9A-Fa-f]+)");

	/**
	 * These are known pointer targets that carry no timing. They are dropped like any other
	 * unrecognized target, only without the debug message.
	 */
	private static final List<String> NON_TEMPORAL_MF_TAGS = Arrays.asList(
		"00540010",
		"00540020",
		"00540030",
		"00540050",
		"00540060",
		"00540070",
		"00540080",
		"00540090",
		"3004000c");

	private DicomTagUtils() {
	}

	/**
	 * Extract the best estimate possible for frame time (ms) from a Multiframe header, according to
	 * the DICOM Cine Module.
	 *
	 * @param multiframeHeader map (UID, tag) loaded from the Multiframe and all its Singleframes
	 * @return estimated frame time
	 */
	public static Double getFrameTime(Map<String, DicomTag> multiframeHeader) {
		// Sources are tried in a fixed order and the first hit wins: display frame rate, cine
		// rate, the Frame Increment Pointer, then the plain frame time. Rates are frames per
		// second, so 25 gives 1000 / 25 = 40.0 ms.
		Integer recommendedDisplayFrameRate = TagUtils.getInteger(multiframeHeader.get("00082144"));
		if (recommendedDisplayFrameRate != null) {
			return 1000. / recommendedDisplayFrameRate;
		}

		DicomTag cineRateTag = multiframeHeader.get("00180040");
		if (cineRateTag != null) {
			// The VR code decides whether the cine rate is read as a decimal or an integer. Both
			// are turned into milliseconds the same way.
			if (cineRateTag.getVr() == 16) {
				Double cineRate = TagUtils.getDouble(cineRateTag);
				if (cineRate != null) {
					return 1000. / cineRate;
				}
			} else {
				Integer cineRate = TagUtils.getInteger(cineRateTag);
				if (cineRate != null) {
					return 1000. / cineRate;
				}
			}
		}

		// Only the first recognized pointer target is used. If it yields nothing, the plain frame
		// time at the end still applies.
		List<String> recognizedFrameTimeTags = getTagFromFrameIncrementPointer(multiframeHeader);
		if (!recognizedFrameTimeTags.isEmpty()) {
			String tagName = recognizedFrameTimeTags.get(0);

			if (FRAME_TIME.equals(tagName)) {
				return TagUtils.getDouble(multiframeHeader.get(FRAME_TIME));

			} else if (FRAME_TIME_VECTOR.equals(tagName)) {
				// The average gap is taken as the frame time, e.g. gaps 40, 40 and 50 give 130 / 3
				// ≈ 43.3 ms.
				List<Double> gaps = TagUtils.getDoubles(multiframeHeader.get(FRAME_TIME_VECTOR));
				if (gaps != null && !gaps.isEmpty()) {
					double totalTime = gaps.stream().mapToDouble(Double::doubleValue).sum();

					return totalTime / gaps.size();
				}

			} else if (TIME_SLICE_VECTOR.equals(tagName)) {
				// A null here falls through to the plain frame time at the end.
				Integer estimatedTime = getOnlyFromFirstSequenceItem(multiframeHeader);
				if (estimatedTime != null) {
					return Double.valueOf(estimatedTime);
				}
			}
		}

		return TagUtils.getDouble(multiframeHeader.get(FRAME_TIME));
	}

	/**
	 * Only the first sequence item is counted. In the other ones we can investigate if encountered.
	 *
	 * @return value of tag 00181242 from the only item of sequence 00540032, or null
	 */
	private static Integer getOnlyFromFirstSequenceItem(Map<String, DicomTag> multiframeHeader) {
		DicomTag sequence = multiframeHeader.get("00540032");

		if (sequence != null) {
			List<ListItem> sequenceItems = sequence.getValues();

			// Only a single item is used. An empty sequence returns null silently, and more than
			// one item is logged.
			if (sequenceItems.size() == 1) {
				ListItem firstItem = sequenceItems.get(0);

				// A missing or zero pause is accepted, and any other value gives up with null.
				Integer mustBeZero = TagUtils.getInteger(getTagByCode(firstItem, "00540038"));
				if (mustBeZero != null && !mustBeZero.equals(0)) {
					LOGGER.error("Pause Between Frames is nonzero ({}), need investigation, in {}",
							mustBeZero, getObjectUidsForLog(multiframeHeader));
					return null;
				}

				return TagUtils.getInteger(getTagByCode(firstItem, "00181242"));

			} else if (sequenceItems.size() > 1) {
				LOGGER.error("Phase Information Sequence has {} entries, can't estimate the optimal FPS, in {}",
						sequenceItems.size(), getObjectUidsForLog(multiframeHeader));
			}
		}

		return null;
	}

	/**
	 * Only a fraction of the possible Frame Increment Pointer tags are considered relevant for
	 * Multiframe Cine Rate calculation (for other tags new cases can be investigated when met).
	 *
	 * @return tag codes calculation could be based upon, in the order found, or an empty list
	 */
	private static List<String> getTagFromFrameIncrementPointer(Map<String, DicomTag> multiframeHeader) {
		// With no pointer at all this yields an empty list, never null.
		List<Object> tags = TagUtils.getObjects(multiframeHeader.get("00280009"));
		if (tags == null) {
			return Collections.emptyList();
		}

		// Values are reduced to hex digits before comparing, so "(0018,1063)" becomes "00181063"
		// and matches FRAME_TIME. The order of the pointer values is kept.
		return tags.stream()
				.map(String::valueOf)
				.map((tagName) -> normalizeTagName(tagName))
				.filter((tagName) -> {
					if (FRAME_TIME.equals(tagName)
						|| FRAME_TIME_VECTOR.equals(tagName)
						|| TIME_SLICE_VECTOR.equals(tagName)) {
						return true;
					}

					if (!NON_TEMPORAL_MF_TAGS.contains(tagName)) {
						LOGGER.debug("Unrecognized tag {} for optimal FPS calculation", tagName);
					}

					return false;
				})
				.toList();
	}

	/**
	 * Strip all non-hex-digit characters from the string, meant to prepare it to be parsed as a tag
	 * code.
	 *
	 * @return null if nothing matched, otherwise the method argument filtered by
	 * <pre>([0-9A-Fa-f]+)</pre>
	 */
	private static String normalizeTagName(String input) {
		Matcher m = HEX_DIGITS_ONLY.matcher(input);
		StringBuilder out = new StringBuilder();

		// All hex runs are joined, so separators vanish and "0018,1063" gives "00181063". Letter
		// case is kept as found.
		while (m.find()) {
			out.append(m.group());
		}

		if (out.length() > 0) {
			return out.toString();
		}

		return null;
	}

	/**
	 * Return the ListItem at the given index from a JDT sequence.
	 *
	 * @param sequence   maybe null
	 * @param zeroBasedIndex
	 * @return the indexed item, or an empty list item if indexing is impossible
	 */
	public static ListItem getSequenceItemByIndex(DicomTag sequence, int zeroBasedIndex) {
		ListItem frameListItem;

		// Only the upper bound is checked, so the index must not be negative.
		if ((sequence != null) && (zeroBasedIndex < sequence.getValues().size())) {
			frameListItem = (ListItem) sequence.getValues().get(zeroBasedIndex);
		} else {
			frameListItem = new ListItem();
		}

		return frameListItem;
	}

	/**
	 * Based on per-frame Slice Position, this method provides an index according to SOP sort order.
	 * Slice Vector is also checked and its calculated value is preferred over raw index.
	 *
	 * @param zeroBasedIndex zero based index of a frame
	 * @param multiframeHeader
	 * @return the Slice Vector value translated to zero-based, or the method argument (zeroBasedIndex)
	 * if no Slice Vector is available, or 0 if the value is missing or invalid
	 */
	public static int reindexBySliceVector(int zeroBasedIndex, Map<String, DicomTag> multiframeHeader) {
		// getFromVector yields -1 without a vector, -2 when this frame has no entry, and otherwise
		// the stored one-based value. For example, vector 3, 1, 2 maps frame 0 to index 2.
		int ret = getFromVector(multiframeHeader.get("00540080"), zeroBasedIndex, multiframeHeader);

		// Zero is not a valid one-based slice number, so it is treated like a missing entry.
		if (ret == -2 || ret == 0) { // unfavorable Slice Vector data found, can't re-index
			// The level check avoids building the UID string when debug output is off.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Value in Slice Vector for frame {} is missing or invalid, "
						+ "won't update slice position, in {}", zeroBasedIndex, getObjectUidsForLog(multiframeHeader));
			}

			return 0;
		}

		if (ret == -1) { // no Slice Vector available, frame position is used as index
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Slice Vector unavailable, using frame number to recalculate slice position, in {}", getObjectUidsForLog(multiframeHeader));
			}
			ret = zeroBasedIndex;
		} else {
			// translate slice index from one-based to zero-based
			ret--;
		}

		return ret;
	}

	/**
	 * Return the indexed ListItem from given JDT sequence or the first one if sequence is not indexed.
	 * See the return value.
	 *
	 * @param sequence nullable, optionally indexed
	 * @param vector  index for the sequence
	 * @param zeroBasedFrameId
	 * @param multiframeHeader
	 * @return the first from sequence if indexing is impossible, the indexed item from the sequence,
	 * or an empty list item if the sequence is missing or empty
	 */
	public static ListItem getIndexedOrFirstSequenceItem(DicomTag sequence, DicomTag vector,
			int zeroBasedFrameId, Map<String, DicomTag> multiframeHeader) {
		if (sequence != null) {
			List<ListItem> sequenceItems = sequence.getValues();

			if (!sequenceItems.isEmpty()) {
				int indexIntoSequence = getSequenceIdxFromVector(vector, zeroBasedFrameId, sequence, sequenceItems, multiframeHeader);
				if (indexIntoSequence < 0) {
					// no usable index, fall back to the first item
					indexIntoSequence = 0;

					// Logging only for frame 0 keeps this to one line per sequence when the method
					// is called for every frame.
					if (sequenceItems.size() > 1 && zeroBasedFrameId == 0) {
						LOGGER.error("Sequence {} contains {} item(s), blindly using the first one, in {}",
								sequence.getTagCode(), sequenceItems.size(), getObjectUidsForLog(multiframeHeader));
					}
				}

				return sequenceItems.get(indexIntoSequence);
			}
		}

		return new ListItem();
	}

	/**
	 * @return zero based index into array or -1 if it can't be obtained
	 */
	static int getSequenceIdxFromVector(DicomTag vector,
			int zeroBasedFrameId, DicomTag sequence, List<ListItem> sequenceItems,
			Map<String, DicomTag> multiframeHeader) {
		final int oneBasedValue = getFromVector(vector, zeroBasedFrameId, multiframeHeader);

		// A -2 was already logged by getFromVector, so this returns quietly.
		if (oneBasedValue < 0) {
			return -1; // no vector --> no index
		}

		// With 3 items, a value of 3 maps to index 2, while 0 or 4 are logged as out of bounds.
		// The sequence must be non-null, since its tag code is logged.
		if (oneBasedValue > 0 && oneBasedValue <= sequenceItems.size()) {
			return oneBasedValue - 1; // value is valid, translate to zero-based
		}

		String tagCode = null;
		if (vector != null) {
			tagCode = vector.getTagCode();
		}

		LOGGER.error("Index {} from {}[{}] is out of bounds for sequence {} of size {}, in {}",
				oneBasedValue, tagCode, zeroBasedFrameId, sequence.getTagCode(),
				sequenceItems.size(), getObjectUidsForLog(multiframeHeader));
		return -1;
	}

	/**
	 * @return -1 if no data (wise to trust the raw index), -2 if invalid data (i.e. missing value)
	 */
	static int getFromVector(DicomTag vector, int zeroBasedFrameId, Map<String, DicomTag> multiframeHeader) {
		int ret = -1; // unknown

		if (vector != null) {
			List<Integer> indices = vector.getValues();
			// An empty vector counts as no vector, so callers fall back to the raw index.
			if (indices.isEmpty()) {
				return ret;
			}

			if (indices.size() > zeroBasedFrameId) {
				ret = indices.get(zeroBasedFrameId);

			} else {
				 LOGGER.error("Frame {} has no entry in vector {} of size {}, in {}",
						 zeroBasedFrameId, vector.getTagCode(), vector.getValues().size(),
						 getObjectUidsForLog(multiframeHeader));
				 ret = -2;
			}
		}

		return ret;
	}

	public static DicomTag getTagByCode(ListItem listItem, String tagCode) {
		if (listItem != null) {
			// A missing tag yields a placeholder DicomTag with the requested code, so callers
			// never get null. Every value of the item is cast to DicomTag.
			return (DicomTag) listItem.getValues().stream()
					.filter(dt -> tagCode.equals(((DicomTag) dt).getTagCode()))
					.findFirst().orElse(new DicomTag(tagCode));

		} else {
			return new DicomTag(tagCode);
		}
	}

	/**
	 * @return unique object identifiers substring intended to locate in logs the error source
	 */
	public static String getObjectUidsForLog(Map<String, DicomTag> multiframeHeader) {
		return "study=" + TagUtils.getString(multiframeHeader.get("0020000D"))
			+ ", series=" + TagUtils.getString(multiframeHeader.get("0020000E"))
			+ ", image=" + TagUtils.getString(multiframeHeader.get("00080018"));
	}

	/**
	 *
	 * @param tagTreePosition position
	 * @param tagTreeFind place search start
	 * @param dicomTag DicomTag container
	 * @param result result
	 */
	public static void getTagTreeValue(String tagTreeFind, String tagTreePosition, DicomTag dicomTag, Map<String, List<Object>> result) {
		if (dicomTag == null || tagTreeFind == null || tagTreeFind.isEmpty())
			return;

		// The key is created even when nothing matches, so callers find an empty list and the add
		// below never hits null.
		result.computeIfAbsent(tagTreeFind, k -> new ArrayList<>());

		// Descent stops once the current path is deeper than the searched one. For example,
		// searching "A/B" from "A" enters A's items, collects plain values at "A/B" and skips
		// "A/C".
		boolean allow = tagTreePosition.split("/").length <= tagTreeFind.split("/").length;

		dicomTag.getValues().forEach(tagValue -> {
			if (tagValue instanceof ListItem items) {
				if (tagTreeFind.startsWith(tagTreePosition) && allow) {
					items.getValues().forEach(item -> {
						if (item instanceof DicomTag dicomTagItem) {
							getTagTreeValue(tagTreeFind, tagTreePosition + "/" + dicomTagItem.getTagCode(), dicomTagItem, result);
						}
					});
				}
			} else {
				if (tagTreePosition.startsWith(tagTreeFind)) {
					result.get(tagTreeFind).add(tagValue);
				}
			}
		});
	}

	public static DataElement getTag(DicomObject data, int tag){
		DataElement result = data.getDataElement(tag);
		// An element with no values counts as absent, so the getters below return their default
		// instead.
		if(result != null && result.size() > 0){
			return result;
		}
		return null;
	}

	public static String getString(DicomObject data, int tag) {
		return getString(getTag(data, tag));
	}

	/**
	 * A missing or unreadable value gives an empty string, never null.
	 */
	public static String getString(DataElement result) {
		try {
			if (result == null){
				return "";
			}
			return result.getString(0);
		} catch (DicomException e) {
			return "";
		}
	}

	public static int getLongInt(DicomObject data, int tag, int defaultValue){
		return getLongInt(getTag(data, tag), defaultValue);
	}

	public static int getLongInt(DataElement result, int defaultValue){
		try {
			if (result == null) {
				return defaultValue;
			}
			// Long values are narrowed by intValue, which keeps only the low 32 bits.
			return result.getLong(0).intValue();
		} catch (DicomException e) {
			return defaultValue;
		}
	}

	public static int getInt(DicomObject data, int tag, int defaultValue){
		// This overload always reads the first value.
		return getInt(getTag(data, tag), 0, defaultValue);
	}

	public static int getInt(DataElement result, int index, int defaultValue){
		try {
			if (result == null){
				return defaultValue;
			}
			return result.getInteger(index);
		} catch (DicomException e) {
			return defaultValue;
		}
	}
}
