/*
 * Static entry points that build a DICOM worker from a Config, add the UID generators to a change
 * map and rewrite the source file to the destination path.
 */
package com.ellerel.dicom.library.dcm4che;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class Anonymizer {

	private Anonymizer() {

	}

	/**
	 * The config's own map is passed to setModifyTagsWithUids, so the generator entries are
	 * written into Config.getModifyTags itself and stay there for later calls.
	 */
	public static void anonymize(Config config, Path sourcePath, Path destinationPath) {
		final var dicom = new DICOM(config);
		dicom.setModifyTagsWithUids(config.getModifyTags());
		dicom.updateTags(sourcePath, destinationPath, config.getModifyTags());
	}

	/**
	 * Only the three group 0002 entries that the config has, plus the UID generators, are applied;
	 * every other configured change is skipped.
	 */
	public static void anonymizeUids(Config config, Path sourcePath, Path destinationPath) {
		final var dicom = new DICOM(config);
		final Map<Integer, ChangeTag> tags = new HashMap<>();
		addTag(config.getModifyTags(), 0x00020012, tags);
		addTag(config.getModifyTags(), 0x00020013, tags);
		addTag(config.getModifyTags(), 0x00020016, tags);
		dicom.setModifyTagsWithUids(tags);
		dicom.updateTags(sourcePath, destinationPath, tags);
	}

	private static void addTag(Map<Integer, ChangeTag> tags, int tag, Map<Integer, ChangeTag> result) {
		if (tags.containsKey(tag)) {
			result.put(tag, tags.get(tag));
		}
	}

}
