package com.garberex.dicom;

import com.garberex.dicom.charset.DicomCharset;
import com.garberex.dicom.charset.DicomCharsetException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A representation of a Person Name value (VR = PN).
 * <p>
 * It has one character string for each type of component group (single byte,
 * ideographic and phonetic) of each component of the Person Name.
 * <p>
 * The component/character string mapping:
 * <ul>
 * <li> familyName&#8212;single byte representation of last name
 * <li> givenName&#8212;single byte representation of first name
 * <li> middleName&#8212;single byte representation of middle name
 * <li> prefix&#8212;single byte representation of name prefix
 * <li> suffix&#8212;single byte representation of name suffix
 * <li>
 * familyNameIdeographic&#8212;ideographic representation of last name
 * <li>
 * givenNameIdeographic&#8212;ideographic representation of first name
 * <li>
 * middleNameIdeographic&#8212;ideographic representation of middle name
 * <li>
 * prefixIdeographic&#8212;ideographic representation of name prefix
 * <li>
 * suffixIdeographic&#8212;ideographic representation of name suffix
 * <li>
 * familyNamePhonetic&#8212;phonetic representation of last name
 * <li>
 * givenNamePhonetic&#8212;phonetic representation of first name
 * <li>
 * middleNamePhonetic&#8212;phonetic representation of middle name
 * <li>
 * prefixPhonetic&#8212;phonetic representation of name prefix
 * <li>
 * suffixPhonetic&#8212;phonetic representation of name suffix
 * </ul>
 * 
 */
public class Person {

/**
 * the single byte representation of the family name
 */
	public String familyName = "";

	/**
	 * the single byte representation of the given name
	 */
	public String givenName = "";

	/**
	 * the single byte representation of the middle name
	 */
	public String middleName = "";

	/**
	 * the single byte representation of the name prefix
	 */
	public String prefix = "";

	/**
	 * the single byte representation of the name suffix
	 */
	public String suffix = "";

	/**
	 * the ideographic representation of the family name
	 */
	public String familyNameIdeographic = "";

	/**
	 * the ideographic representation of the given name
	 */
	public String givenNameIdeographic = "";

	/**
	 * the ideographic representation of the middle name
	 */
	public String middleNameIdeographic = "";

	/**
	 * the ideographic representation of the name prefix
	 */
	public String prefixIdeographic = "";

	/**
	 * the ideographic representation of the name suffix
	 */
	public String suffixIdeographic = "";

	/**
	 * the phonetic representation of the family name
	 */
	public String familyNamePhonetic = "";

	/**
	 * the phonetic representation of the given name
	 */
	public String givenNamePhonetic = "";

	/**
	 * the phonetic representation of the middle name
	 */
	public String middleNamePhonetic = "";

	/**
	 * the phonetic representation of the name prefix
	 */
	public String prefixPhonetic = "";

	/**
	 * the phonetic representation of the name suffix
	 */
	public String suffixPhonetic = "";

	/**
	 * Number of '^' that ended the parsed single-byte group. It is 0 unless set by the parser or
	 * copied from a parsed Person. Only toDICOMString and singleByteComponentGroup read it.
	 * equals, hashCode and encode ignore it.
	 */
	int trailingCompDelims = 0;

	/**
	 * Returns a <code>Person</code> corresponding to the given String. The
	 * given String is treated as a DICOM Person Name.
	 * 
	 * @see Person(String)
	 */
	public static Person of(String pnString) {
		return new PersonParser().parse(pnString);
	}

	/**
	 * Constructor
	 * <p>
	 * All the character string representations of the <code>Person</code>
	 * components are defaulted to the empty string.
	 */
	public Person() {
	}

	/**
	 * Constructor The given String is treated as a DICOM Person Name. The
	 * String is parsed to set the component representations in the newly
	 * created <code>Person</code>-object.
	 * 
	 * @see Person#Person()
	 */
	public Person(String pnString) {
		// Parses into a temporary Person and copies every field, including trailingCompDelims. The
		// result matches Person.of(pnString).
		Person person = new PersonParser().parse(pnString);
		this.familyName = person.familyName;
		this.givenName = person.givenName;
		this.middleName = person.middleName;
		this.prefix = person.prefix;
		this.suffix = person.suffix;
		this.familyNameIdeographic = person.familyNameIdeographic;
		this.givenNameIdeographic = person.givenNameIdeographic;
		this.middleNameIdeographic = person.middleNameIdeographic;
		this.prefixIdeographic = person.prefixIdeographic;
		this.suffixIdeographic = person.suffixIdeographic;
		this.familyNamePhonetic = person.familyNamePhonetic;
		this.givenNamePhonetic = person.givenNamePhonetic;
		this.middleNamePhonetic = person.middleNamePhonetic;
		this.prefixPhonetic = person.prefixPhonetic;
		this.suffixPhonetic = person.suffixPhonetic;
		this.trailingCompDelims = person.trailingCompDelims;
	}

	/**
	 * Removes trailing component delimiters.
	 * <p>
	 * The <code>PersonParser</code> keeps track of the number of component
	 * delimiters that are found at the end of the single byte group, when
	 * parsing a DICOM Person Name String. This property is used by the
	 * <code>toString()</code> methods.
	 * <p>
	 * This method clears out that count manually.
	 */
	public void clearTrailingComponentDelimiters() {
		this.trailingCompDelims = 0;
	}

	/**
	 * Returns a String representation of this <code>Person</code>.
	 * <p>
	 * The format of the String is<br>
	 * <code>
	 * [familyName]^[givenName]^[middleName]^[namePrefix]^[nameSuffix] =
	 * [ideographicFamilyName]^[ideographicGivenName]^[ideographicMiddleName
	 * ]^[ideographicNamePrefix]^[ideographicNameSuffix] =
	 * [phoneticFamilyName]^[phoneticGivenName]^[phoneticMiddleName]^
	 * [phoneticNamePrefix]^[phoneticNameSuffix]
	 * </code>
	 * <p>
	 * If a character representation of a component in the String is the empty
	 * character string, this String representation of the component is empty,
	 * too.
	 * <p>
	 * 
	 * @see Person#clearTrailingComponentDelimiters()
	 */
	@Override
	public String toString() {
		return toDICOMString();
	}

	/**
	 * Returns a String representation of this <code>Person</code>.
	 * <p>
	 * The format of the String is<br>
	 * <code>
	 * [familyName]^[givenName]^[middleName]^[namePrefix]^[nameSuffix] =
	 * [ideographicFamilyName]^[ideographicGivenName]^[ideographicMiddleName
	 * ]^[ideographicNamePrefix]^[ideographicNameSuffix] =
	 * [phoneticFamilyName]^[phoneticGivenName]^[phoneticMiddleName]^
	 * [phoneticNamePrefix]^[phoneticNameSuffix]
	 * </code>
	 * <p>
	 * If a character representation of a component in the String is the empty
	 * character string, this String representation of the component is empty,
	 * too.
	 * <p>
	 * Trailing component delimiters of the single byte group are kept as
	 * many times as they were found when parsing.
	 * <p>
	 * 
	 * @see Person#clearTrailingComponentDelimiters()
	 */
	public String toDICOMString() {
		StringBuffer sb = new StringBuffer();
		sb.append(singleByteComponentGroup());
		sb.append('=');
		sb.append(ideographicComponentGroup());
		sb.append('=');
		sb.append(phoneticComponentGroup());
		// remove trailing group delimiters (=):
		while (sb.charAt(sb.length() - 1) == '=') {
			sb.deleteCharAt(sb.length() - 1);
			if (sb.length() == 0)
				break;
		}
		return sb.toString();
	}

	public String singleByteComponentGroup() {
		StringBuffer sb = new StringBuffer();
		sb.append(familyName);
		sb.append('^');
		sb.append(givenName);
		sb.append('^');
		sb.append(middleName);
		sb.append('^');
		sb.append(prefix);
		sb.append('^');
		sb.append(suffix);
		// c counts the trailing '^'. Only the surplus over trailingCompDelims is removed. With
		// family "A" and trailingCompDelims 1, "A^^^^" becomes "A^".
		int c = 0, i = sb.length() - 1;
		while (i >= 0 && sb.charAt(i) == '^') {
			i--;
			c++;
		}
		for (i = 0; i < c - trailingCompDelims; i++) {
			sb.deleteCharAt(sb.length() - 1);
			if (sb.length() == 0)
				break;
		}
		return sb.toString();
	}

	public String ideographicComponentGroup() {
		StringBuffer sb = new StringBuffer();
		sb.append(familyNameIdeographic);
		sb.append('^');
		sb.append(givenNameIdeographic);
		sb.append('^');
		sb.append(middleNameIdeographic);
		sb.append('^');
		sb.append(prefixIdeographic);
		sb.append('^');
		sb.append(suffixIdeographic);
		// Strips every trailing '^'. The break prevents charAt(-1) once all components are empty.
		while (sb.charAt(sb.length() - 1) == '^') {
			sb.deleteCharAt(sb.length() - 1);
			if (sb.length() == 0)
				break;
		}
		return sb.toString();
	}

	public String phoneticComponentGroup() {
		StringBuffer sb = new StringBuffer();
		sb.append(familyNamePhonetic);
		sb.append('^');
		sb.append(givenNamePhonetic);
		sb.append('^');
		sb.append(middleNamePhonetic);
		sb.append('^');
		sb.append(prefixPhonetic);
		sb.append('^');
		sb.append(suffixPhonetic);
		while (sb.charAt(sb.length() - 1) == '^') {
			sb.deleteCharAt(sb.length() - 1);
			if (sb.length() == 0)
				break;
		}
		return sb.toString();
	}

	/**
	 * Encodes this Person as a byte array, using the given charsets for the
	 * component groups and indicating escape sequences when necessary.
	 * 
	 * @throws DicomCharsetException
	 *             if the coder is not able to code or escape a string into
	 *             the indicated charset
	 */
	byte[] encode(DicomCharset singleByteCharset, DicomCharset ideographicCharset,
			DicomCharset phoneticCharset) throws DicomCharsetException {
		// Set when the last group written was encoded with ISO_2022_IR_87 or ISO_2022_IR_159. It
		// makes the next delimiter, or the end of the value, escape back to the single-byte
		// charset.
		boolean switchToDefault = false;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream(64);

			if (singleByteHasContent()) {
				byte[] singleByteGroup = encodeGroup(familyName,
						givenName, middleName, prefix, suffix,
						singleByteCharset, singleByteCharset, false);
				bout.write(singleByteGroup);
			}

			// The first '=' is written whenever a later group has content, even if the single-byte
			// group is empty. An ideographic-only name encodes as "=...".
			if (ideographicHasContent() || phoneticHasContent()) {
				writeDelimiter(bout, PersonParser.GROUPDELIM,
						singleByteCharset, singleByteCharset, false);
			}

			if (ideographicHasContent()) {
				byte[] ideographicGroup = encodeGroup(
						familyNameIdeographic, givenNameIdeographic,
						middleNameIdeographic, prefixIdeographic,
						suffixIdeographic, ideographicCharset,
						singleByteCharset,
						ideographicCharset != singleByteCharset);
				bout.write(ideographicGroup);
				switchToDefault = ideographicCharset == DicomCharset.ISO_2022_IR_87
						|| ideographicCharset == DicomCharset.ISO_2022_IR_159;
			}

			if (phoneticHasContent()) {
				// Written even when the ideographic group is empty, so a phonetic-only name
				// encodes as "==...". It escapes back first when the ideographic group left a
				// multi-byte charset active.
				writeDelimiter(bout, PersonParser.GROUPDELIM,
						ideographicCharset, singleByteCharset, switchToDefault);
				byte[] phoneticGroup = encodeGroup(familyNamePhonetic,
						givenNamePhonetic, middleNamePhonetic,
						prefixPhonetic, suffixPhonetic,
						phoneticCharset,
						singleByteCharset,
						phoneticCharset != singleByteCharset);
				bout.write(phoneticGroup);
				switchToDefault = phoneticCharset == DicomCharset.ISO_2022_IR_87
						|| phoneticCharset == DicomCharset.ISO_2022_IR_159;
			}

			// Only the phonetic group's charset decides this, because the delimiter before it
			// already switched back after the ideographic group.
			if (switchToDefault) {
				// switch back to the single-byte charset
				bout.write(27);
				bout.write(singleByteCharset.getEscapeSequenceG0());
			}
			return bout.toByteArray();

		} catch (IOException ex) {
			// IOExceptions from the byte streams surface as DicomCharsetException.
			throw new DicomCharsetException(ex.getMessage(), ex);
		}
	}

	private boolean singleByteHasContent() {
		// All public name fields must be non-null; these checks, equals and hashCode call methods
		// on them.
		return !(familyName.equals("") && givenName.equals("")
				&& middleName.equals("") && prefix.equals("") && suffix
				.equals(""));
	}

	private boolean ideographicHasContent() {
		return !(familyNameIdeographic.equals("")
				&& givenNameIdeographic.equals("")
				&& middleNameIdeographic.equals("") && prefixIdeographic
				.equals("") && suffixIdeographic.equals(""));
	}

	private boolean phoneticHasContent() {
		return !(familyNamePhonetic.equals("")
				&& givenNamePhonetic.equals("")
				&& middleNamePhonetic.equals("") && prefixPhonetic
				.equals("") && suffixPhonetic.equals(""));
	}

	private byte[] encodeGroup(String family, String given, String middle,
			String prefix, String suffix, DicomCharset activeCharset,
			DicomCharset delimiterCharset, boolean useEscapes) throws IOException {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		Jdt.getCharsetCoder();

		writeComponent(bout, family, activeCharset, useEscapes);
		// 2nd component
		if (!(given.equals("") && middle.equals("")
				&& prefix.equals("") && suffix
					.equals(""))) {
			// Each '^' is written only if a later component is non-empty, so no trailing
			// delimiters appear. Family "A" with middle "B" gives "A^^B".
			writeDelimiter(bout, PersonParser.COMPDELIM, activeCharset,
					delimiterCharset, useEscapes);
		}
		writeComponent(bout, given, activeCharset, useEscapes);
		// 3rd component
		if (!(middle.equals("") && prefix.equals("") && suffix
				.equals(""))) {
			writeDelimiter(bout, PersonParser.COMPDELIM, activeCharset,
					delimiterCharset, useEscapes);
		}
		writeComponent(bout, middle, activeCharset, useEscapes);
		// 4th component
		if (!(prefix.equals("") && suffix.equals(""))) {
			writeDelimiter(bout, PersonParser.COMPDELIM, activeCharset,
					delimiterCharset, useEscapes);
		}
		writeComponent(bout, prefix, activeCharset, useEscapes);
		// 5th component
		if (!suffix.equals("")) {
			writeDelimiter(bout, PersonParser.COMPDELIM, activeCharset,
					delimiterCharset, useEscapes);
		}
		writeComponent(bout, suffix, activeCharset, useEscapes);
		return bout.toByteArray();
	}

	private void writeComponent(ByteArrayOutputStream bout, String c,
			DicomCharset activeCharset, boolean useEscapes) throws IOException {
		if (c.equals("")) {
			return;
		}
		bout.write(Jdt.getCharsetCoder().encode(c,
						new DicomCharset[] { activeCharset }, useEscapes));
	}

	private void writeDelimiter(ByteArrayOutputStream bout, int delimiter,
			DicomCharset activeCharset, DicomCharset delimiterCharset,
			boolean useEscapes) throws IOException {
		// With escapes on, and unless the active charset is ISO_2022_IR_149, ESC (27) and the
		// delimiter charset's G0 sequence precede the delimiter. A charset without a G0 sequence
		// is rejected.
		if (useEscapes && activeCharset != DicomCharset.ISO_2022_IR_149) {
			bout.write(27);
			if (delimiterCharset.getEscapeSequenceG0() == null) {
				throw new DicomCharsetException(
						"No escape sequence defined in charset to be used for encoding delimiters. "
								+ "Specified single-byte charset must be of IS0_2022 range.",
						null);
			}
			bout.write(delimiterCharset.getEscapeSequenceG0());
		}
		bout.write(delimiter);

	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		else if (o == null || getClass() != o.getClass())
			return false;

		// trailingCompDelims is not compared, so equal Persons can still differ in
		// toDICOMString().
		Person rhs = (Person) o;
		// component identity
		if (!this.familyName.equals(rhs.familyName))
			return false;
		if (!this.familyNameIdeographic.equals(rhs.familyNameIdeographic))
			return false;
		if (!this.familyNamePhonetic.equals(rhs.familyNamePhonetic))
			return false;
		if (!this.givenName.equals(rhs.givenName))
			return false;
		if (!this.givenNameIdeographic.equals(rhs.givenNameIdeographic))
			return false;
		if (!this.givenNamePhonetic.equals(rhs.givenNamePhonetic))
			return false;
		if (!this.middleName.equals(rhs.middleName))
			return false;
		if (!this.middleNameIdeographic.equals(rhs.middleNameIdeographic))
			return false;
		if (!this.middleNamePhonetic.equals(rhs.middleNamePhonetic))
			return false;
		if (!this.prefix.equals(rhs.prefix))
			return false;
		if (!this.prefixIdeographic.equals(rhs.prefixIdeographic))
			return false;
		if (!this.prefixPhonetic.equals(rhs.prefixPhonetic))
			return false;
		if (!this.suffix.equals(rhs.suffix))
			return false;
		if (!this.suffixIdeographic.equals(rhs.suffixIdeographic))
			return false;
		if (!this.suffixPhonetic.equals(rhs.suffixPhonetic))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result;
		// Combines the same fields as equals, so equal Persons hash alike.
		result = familyName.hashCode();
		result = 31 * result + givenName.hashCode();
		result = 31 * result + middleName.hashCode();
		result = 31 * result + prefix.hashCode();
		result = 31 * result + suffix.hashCode();
		result = 31 * result + familyNameIdeographic.hashCode();
		result = 31 * result + givenNameIdeographic.hashCode();
		result = 31 * result + middleNameIdeographic.hashCode();
		result = 31 * result + prefixIdeographic.hashCode();
		result = 31 * result + suffixIdeographic.hashCode();
		result = 31 * result + familyNamePhonetic.hashCode();
		result = 31 * result + givenNamePhonetic.hashCode();
		result = 31 * result + middleNamePhonetic.hashCode();
		result = 31 * result + prefixPhonetic.hashCode();
		result = 31 * result + suffixPhonetic.hashCode();
		return result;
	}

}
