package com.garberex.dicom;

/**
 * 
 * A parser of Strings representing DICOM Person Name values.
 * The parser splits one such String into components, recognizes the
 * different component groups and positions of empty character strings and
 * creates an appropriate Person object.
 * 
 * @see Person
 */
public final class PersonParser {

	/**
	 * the delimiter that separates component groups
	 */
	public static final int GROUPDELIM = '=';

	/**
	 * the delimiter that separates components
	 */
	public static final int COMPDELIM = '^';

	// the parser keeps track of the index in the String
	private int startIndex = 0;

	/**
	 * Constructor
	 */
	PersonParser() {
	}

	/**
	 * Parses the given String, splits it into components and creates a
	 * Person from the components.
	 */
	Person parse(String pnString) {

		// startIndex is instance state reset on each call. One parser must not parse two strings
		// concurrently. A null pnString throws NullPointerException.
		Person person = new Person();
		startIndex = 0;
		// Person ideographic and phonetic properties are defaulted to
		// the empty string
		int beginGroup = 0, endGroup = 0;

		// single byte group:
		int nextGroupDelimiterIndex = 0;
		nextGroupDelimiterIndex = this.nextGroupDelimiter(beginGroup,
				pnString);

		// endGroup = either index of next group delimiter or end-index
		// of String
		endGroup = (nextGroupDelimiterIndex == -1) ? pnString.length()
				: nextGroupDelimiterIndex;

		// find out whether String has any trailing delimiters in the
		// single byte group
		person.trailingCompDelims = countTrailingCompDelims(
				pnString,
				(nextGroupDelimiterIndex == -1) ? pnString.length()
						: nextGroupDelimiterIndex);

		// A leading '=' marks an empty single-byte group, and all its components stay "".
		if (nextGroupDelimiterIndex != 0) // empty group means all
											// components are empty
		// character strings.
		{
			// Exactly five components are read per group. In "A^B^C^D^E^F", suffix is "E" and "F"
			// is dropped.
			person.familyName = extractComponent_(pnString, endGroup);
			person.givenName = extractComponent_(pnString, endGroup);
			person.middleName = extractComponent_(pnString, endGroup);
			person.prefix = extractComponent_(pnString, endGroup);
			person.suffix = extractComponent_(pnString, endGroup);
		}

		if (nextGroupDelimiterIndex == -1)
		// no further group
		{
			return person;
		}

		// next start index is group start index
		beginGroup = nextGroupDelimiterIndex + 1;
		startIndex = beginGroup;
		nextGroupDelimiterIndex = this.nextGroupDelimiter(beginGroup,
				pnString);

		// ideographic group
		endGroup = (nextGroupDelimiterIndex == -1) ? pnString.length()
				: nextGroupDelimiterIndex;

		if (nextGroupDelimiterIndex != 0) // empty group means all
											// components are empty
		// character strings.
		{
			person.familyNameIdeographic = extractComponent_(pnString,
					endGroup);
			person.givenNameIdeographic = extractComponent_(pnString,
					endGroup);
			person.middleNameIdeographic = extractComponent_(pnString,
					endGroup);
			person.prefixIdeographic = extractComponent_(pnString,
					endGroup);
			person.suffixIdeographic = extractComponent_(pnString,
					endGroup);
		}

		if (nextGroupDelimiterIndex == -1) // no further group
		{
			return person;
		}

		// next start index is group start index
		beginGroup = nextGroupDelimiterIndex + 1;
		startIndex = beginGroup;
		// Text after a third '=' is ignored: "A=B=C=D" drops "D".
		nextGroupDelimiterIndex = this.nextGroupDelimiter(beginGroup,
				pnString);

		// phonetic group
		endGroup = (nextGroupDelimiterIndex == -1) ? pnString.length()
				: nextGroupDelimiterIndex;
		if (nextGroupDelimiterIndex != 0) // empty group means all
											// components are empty
		// character strings.
		{
			person.familyNamePhonetic = extractComponent_(pnString, endGroup);
			person.givenNamePhonetic = extractComponent_(pnString, endGroup);
			person.middleNamePhonetic = extractComponent_(pnString, endGroup);
			person.prefixPhonetic = extractComponent_(pnString, endGroup);
			person.suffixPhonetic = extractComponent_(pnString, endGroup);
		}

		return person;
	}

	/*
	 * Extracts the next component from pnString and returns it. Returns the
	 * empty string if startIndex has reached endIndex.
	 * <p> This method also advances the startIndex of the next component to be
	 * extracted past the component String and the component delimiter.
	 */
	private String extractComponent_(String pnString, int endIndex) {
		// last component is empty (trailing component delimiters)
		if (startIndex >= endIndex) {
			return "";
		}

		// The end index passed here is inclusive. A component runs up to the next '^' or to the
		// group end.
		int index = nextComponent_(startIndex, endIndex - 1, pnString);

		// component does not start with a delimiter at index 0
		if (index != 0) {
			String component = pnString.substring(startIndex, index);
			startIndex = index + 1;
			return component;
		}
		// The cursor always moves past the delimiter. In "A^B" with endIndex 3, the calls return
		// "A", then "B", then "".
		startIndex = index + 1;
		return "";
	}

	/*
	 * Returns the index of the first occurrence of the component group
	 * delimiter GROUPDELIM in pnString, starting the search at index
	 * fromIndex.
	 * <p>
	 * Returns the value -1 if the component group delimiter is not found.
	 */
	private int nextGroupDelimiter(int fromIndex, String pnString) {
		for (int i = fromIndex; i < pnString.length(); i++) {
			if (pnString.charAt(i) == GROUPDELIM) {
				return i;
			}
		}
		return -1;
	}

	/*
	 * Returns the index of the first occurrence of the component delimiter
	 * COMPDELIM in pnString, starting the search at index startIndex and
	 * ending it at index endIndex.
	 * <p>
	 * Returns endIndex + 1 if the component delimiter is not found.
	 */
	private int nextComponent_(int startIndex, int endIndex,
			String pnString) {
		// This parameter shadows the field of the same name, so the parser cursor is not changed
		// here.
		for (int i = startIndex; i <= endIndex; i++) {
			if (pnString.charAt(i) == COMPDELIM) {
				return i;
			}
		}
		return endIndex + 1;
	}

	/*
	 * Returns the number of consecutive component delimiters that occur in
	 * pnString at indices endGroup - 1, endGroup - 2, endGroup -3, ..., 0.
	 */
	private int countTrailingCompDelims(String pnString,
			int endGroup) {
		int c = 0, i = endGroup - 1;
		// Counts back from endGroup - 1 and stops at the first other character or at index 0.
		// "A^^" with endGroup 3 gives 2.
		while (i >= 0 && pnString.charAt(i--) == COMPDELIM)
			c++;
		return c;
	}
}
