/*
 * Orders images by Instance Number, then Acquisition Number, then SOP Instance UID compared
 * case-sensitively. Each numeric tag is read as a string and parsed to an Integer.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.model.Image;

import java.io.Serializable;
import java.util.Comparator;

import org.apache.commons.lang3.Strings;

public class SeriesImagesComparator implements Comparator<Image>, Serializable {
	private static final long serialVersionUID = 1L;

	// DICOM tags: Instance Number (0020,0013), Acquisition Number (0020,0012), SOP Instance UID (0008,0018)
	private final Comparator<Image> byInstanceNumber = createIntegerComparator(0x0020_0013);
	private final Comparator<Image> byAcquisitionNumber = createIntegerComparator(0x0020_0012);
	private final Comparator<Image> bySOPInstanceUID = Comparator.comparing(
		(Image img) -> img.getAttribute(0x0008_0018, String.class),
		Strings.CS::compare);

	SeriesImagesComparator() {
	}

	/**
	 * Missing numbers sort after present ones. Comparing 3 with null gives -1, so the image
	 * numbered 3 comes first. Two nulls tie and fall through to the next key.
	 */
	private static int compareIntegers(Integer int1, Integer int2) {
		if (int1 == null) return (int2 == null ? 0 : 1);
		if (int2 == null) return -1;
		return int1.compareTo(int2);
	}

	private static Comparator<Image> createIntegerComparator(int tag) {
		return Comparator.comparing(
			(Image img) -> getIntegerOrNull(img.getAttribute(tag, String.class)),
			SeriesImagesComparator::compareIntegers);
	}

	@Override
	public int compare(Image img1, Image img2) {
		return byInstanceNumber
			.thenComparing(byAcquisitionNumber)
			.thenComparing(bySOPInstanceUID)
			.compare(img1, img2);
	}

	/**
	 * A tag value that is not a plain integer makes Integer.parseInt throw NumberFormatException,
	 * which escapes compare.
	 */
	private static Integer getIntegerOrNull(String stringNumber) {
		if (stringNumber == null) return null;
		return Integer.parseInt(stringNumber);
	}
}
