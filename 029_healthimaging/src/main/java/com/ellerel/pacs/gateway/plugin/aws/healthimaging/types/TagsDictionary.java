package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import com.ellerel.gateway.sdk.common.model.Tags;

import java.util.HashMap;
import java.util.Map;

public class TagsDictionary {

	// Dicom Tags Value Representations
	public static final String SEE_NOTE = "See Note";
	public static final String OB_OR_OW = "OB or OW";
	public static final String US_OR_SS = "US or SS";
	public static final String US_OR_OW = "US or OW";

	/**
	 * tagInt is the tag in tagHex read as a hexadecimal number, e.g. "00020010" is 0x00020010 = 2
	 * * 65536 + 16 = 131088.
	 */
	public record DicomTag(String tagHex, int tagInt, String keyword, String valueRepresentation){}

	/**
	 * Keyed by keyword, so a keyword maps to at most one tag.
	 */
	private static final Map<String, DicomTag> dicomTags;

	static {
		// Must be created before the init calls below run.
		dicomTags = new HashMap<>();

		init0008Tags();
		init0010Tags();
		init0012Tags();
		init0014Tags();
		init0016Tags();
		init0018Tags();
		init0020Tags();
		init0022Tags();
		init0024Tags();
		init0028Tags();
		init0032Tags();
		init0034Tags();
		init0038Tags();
		init003ATags();
		init0040Tags();
		init0042Tags();
		init0044Tags();
		init0046Tags();
		init0048Tags();
		init0050Tags();
		init0052Tags();
		init0054Tags();
		init0060Tags();
		init0062Tags();
		init0064Tags();
		init0066Tags();
		init0068Tags();
		init006ATags();
		init0070Tags();
		init0072Tags();
		init0074Tags();
		init0076Tags();
		init0078Tags();
		init0080Tags();
		init0082Tags();
		init0088Tags();
		init0100Tags();
		init0400Tags();
		init1xxxTags();
		init2xxxTags();
		init3xxxTags();
		init4xxxTags();
		init5xxxTags();
		init6xxxTags();
		init7xxxTags();
		initFxxxTags();
		// Runs last, so any keyword it puts replaces an entry of the same keyword put earlier.
		initAdditionalTags();
	}

	private static void initAdditionalTags(){
		dicomTags.put("FileMetaInformationGroupLength", new DicomTag("00020000",131072,"FileMetaInformationGroupLength","UL"));
		dicomTags.put("MediaStorageSOPClassUID", new DicomTag("00020002",131074,"MediaStorageSOPClassUID","UI"));
		dicomTags.put("ImplementationVersionName", new DicomTag("00020013",131091,"ImplementationVersionName","SH"));
		dicomTags.put("FileMetaInformationVersion", new DicomTag("00020001",131073,"FileMetaInformationVersion","OB"));
		dicomTags.put("ImplementationClassUID", new DicomTag("00020012",131090,"ImplementationClassUID","UI"));
		dicomTags.put("SourceApplicationEntityTitle", new DicomTag("00020016",131094,"SourceApplicationEntityTitle","SH"));
		dicomTags.put("MediaStorageSOPInstanceUID", new DicomTag("00020003",131075,"MediaStorageSOPInstanceUID","UI"));
		dicomTags.put("TransferSyntaxUID", new DicomTag("00020010",131088,"TransferSyntaxUID","UI"));

		// The hex string is upper-cased to match the upper-case hex literals used above. The value
		// representation is left empty for these three entries.
		dicomTags.put("MinPixelValues",
			new DicomTag(Tags.MIN_PIXEL_VALUES.getTagHexString().toUpperCase(),
					Tags.MIN_PIXEL_VALUES.getTag(),
					"MinPixelValues",""));

		dicomTags.put("MaxPixelValues",
				new DicomTag(Tags.MAX_PIXEL_VALUES.getTagHexString().toUpperCase(),
					Tags.MAX_PIXEL_VALUES.getTag(),
					"MaxPixelValues",""));

		dicomTags.put("CheckSumValues",
				new DicomTag(Tags.CHECK_SUM_VALUES.getTagHexString().toUpperCase(),
					Tags.CHECK_SUM_VALUES.getTag(),
					"CheckSumValues",""));
	}
}
