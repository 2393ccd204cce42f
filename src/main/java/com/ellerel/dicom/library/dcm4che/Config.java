/*
 * Holds the per-run anonymization settings: the tag change map, seeded from a shared default
 * table, the product and version passed to UID generation, and the map that remembers each
 * generated UID. DICOM reads all of these, and adds its UID generator entries into the change map.
 */
package com.ellerel.dicom.library.dcm4che;

import com.ellerel.uid.Product;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {

	private static final Logger LOG = LoggerFactory.getLogger(Config.class);

	/**
	 * Maps an original UID, or a level placeholder key, to its generated replacement; concurrent
	 * because one Config may serve several DICOM instances.
	 */
	@Getter
	@Setter
	private Map<String, String> anonymizedUIDs = new ConcurrentHashMap<>();

	@Getter
	@Setter
	private Product product = null;

	@Getter
	@Setter
	private String version = "";

	/**
	 * Static template filled once in the static block; each Config copies it, so it must not be
	 * edited through an instance.
	 */
	private static final Map<Integer, ChangeTag> DEFAULT_MODIFY = new HashMap<>();

	static {
		// Fixed values: none of these entries sets create, so a tag absent from the file stays
		// absent. The blank list below stores an empty string, which numeric VRs turn into 0; the
		// last list deletes each element.
		DEFAULT_MODIFY.put(0x00020012, new ChangeTag("1.3.6.1.4.1.44316"));
		DEFAULT_MODIFY.put(0x00020013, new ChangeTag("DICOMLIBRARY-100"));
		DEFAULT_MODIFY.put(0x00020016, new ChangeTag("DICOMLIBRARY"));
		DEFAULT_MODIFY.put(0x00100010, new ChangeTag("Anonymized^^"));
		DEFAULT_MODIFY.put(0x00100020, new ChangeTag("0"));
		DEFAULT_MODIFY.put(0x00200010, new ChangeTag("1"));
		// tags whose values are blanked
		Arrays.asList(
				0x00020100,
				0x00020102,
				0x00100021,
				0x00100022,
				0x00100030,
				0x00100032,
				0x00101000,
				0x00101001,
				0x00101005,
				0x00101040,
				0x00101050,
				0x00101060,
				0x00101080,
				0x00101081,
				0x00101090,
				0x00102150,
				0x00102152,
				0x00102154,
				0x00102160,
				0x00102180,
				0x001021B0,
				0x001021C0,
				0x001021D0,
				0x00102203,
				0x00102295,
				0x00102297,
				0x00102298,
				0x00102299,
				0x00080050,
				0x00080070,
				0x00080080,
				0x00080081,
				0x00080090,
				0x00080092,
				0x00080094,
				0x00080116,
				0x00081010,
				0x00081040,
				0x00081048,
				0x00081050,
				0x00081060,
				0x00081070,
				0x00081090,
				0x00380010,
				0x00380011,
				0x00380016,
				0x0038001A,
				0x0038001B,
				0x0038001C,
				0x0038001D,
				0x0038001E,
				0x00380020,
				0x00380021,
				0x00380030,
				0x00380032,
				0x00380040,
				0x00380300,
				0x00380400,
				0x00380500,
				0x0032000A,
				0x0032000C,
				0x00320012,
				0x00320032,
				0x00320033,
				0x00320034,
				0x00320035,
				0x00321000,
				0x00321001,
				0x00321010,
				0x00321011,
				0x00321020,
				0x00321021,
				0x00321030,
				0x00321032,
				0x00321033,
				0x00321040,
				0x00321041,
				0x00321050,
				0x00321051,
				0x00321055,
				0x00321060,
				0x00321070,
				0x00324000,
				0x00402008,
				0x00402009,
				0x00402010,
				0x00400001,
				0x00400006,
				0x00400010,
				0x00400011,
				0x00400012,
				0x00400241,
				0x00400242,
				0x00400243,
				0x40080042,
				0x4008010C,
				0x40080114,
				0x40080119,
				0x4008011A,
				0x40080202,
				0x00181000,
				0x00181016,
				0x00181017,
				0x00181018,
				0x00181019,
				0x0018101A,
				0x0018101B,
				0x00181020,
				0x00181200,
				0x00181201,
				0x0018700C,
				0x0018700E,
				0x00187010,
				0x00187011).forEach(tag -> DEFAULT_MODIFY.put(tag, new ChangeTag("")));
		// tags that are removed
		Arrays.asList(
				0x00100050,
				0x00100101,
				0x00100102,
				0x00101002,
				0x001021F0,
				0x00102202,
				0x00102293,
				0x00102294,
				0x00102296,
				0x00080082,
				0x00080096,
				0x00081049,
				0x00081052,
				0x00081062,
				0x00081072,
				0x00380044,
				0x00321031,
				0x00321064,
				0x0040000B,
				0x00400296)
				.forEach(tag -> DEFAULT_MODIFY.put(tag, new ChangeTag(true)));
	}

	/**
	 * Shallow copy: edits to this map do not reach DEFAULT_MODIFY, but the ChangeTag objects are
	 * shared with it.
	 */
	private final Map<Integer, ChangeTag> modifyTags = new HashMap<>(DEFAULT_MODIFY);

	/**
	 * Returns the live map, so callers and DICOM.setModifyTagsWithUids change this Config
	 * directly.
	 */
	public Map<Integer, ChangeTag> getModifyTags() {
		return modifyTags;
	}

	/**
	 * The count appears only with debug logging enabled and the full map only with trace, to keep
	 * normal logs short.
	 */
	@Override
	public String toString() {
		final Map<String, Object> result = new HashMap<>();
		result.put("product", product);
		result.put("version", version);
		if (LOG.isDebugEnabled()) {
			result.put("modifyTags count", modifyTags.size());
		}
		if (LOG.isTraceEnabled()) {
			result.put("modifyTags", modifyTags);
		}
		return result.toString();
	}

}
