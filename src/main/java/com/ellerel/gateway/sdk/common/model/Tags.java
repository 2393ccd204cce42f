/*
 * Maps attribute tag numbers to one or more case-insensitive names and keeps a shared registry of
 * them. Each constant below is built during class initialization, and its constructor puts it into
 * the static ALL_TAGS set unless a tag with the same number is already there. addToAllTags lets
 * other code register more tags. The static lookups scan that registry, or a set the caller passes
 * in, one entry at a time by name or by number, and return null when nothing matches. Equality and
 * hashing use both the number and the name set.
 */
package com.ellerel.gateway.sdk.common.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class presents a single DICOM tag (numerical, string as hex, internal names used for the method calls)
 */
public class Tags implements Serializable {
    /**
     * Only read by toString, to pick between the long and the short text form.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Tags.class);

    /**
     * Must stay above the constants. Static fields initialize in text order, and each constructor
     * call below reads and adds to this set, so moving it after them would leave it null during
     * those calls. Its iteration order is not defined, which matters when two entries share a
     * name.
     */
    private static final Set<Tags> ALL_TAGS = new HashSet<>(60);
    
    /**
     * Each constructor call below registers itself. The first name listed becomes the primary API
     * name and any further names are aliases, so STUDY_INSTANCE_UID answers to "StudyInstanceUID",
     * "uid" and "study".
     */
    public static final Tags TRANSFER_SYNTAX_UID = new Tags(0x00020010, "TransferSyntaxUID");
    public static final Tags SOP_CLASS_UID = new Tags(0x00080016, "SOPClassUID", "SOPClass");
    public static final Tags SOP_INSTANCE_UID = new Tags(0x00080018, "SOPInstanceUID", "instanceUid");
    public static final Tags STUDY_DATE = new Tags(0x00080020, "StudyDate", "date");
    public static final Tags STUDY_TIME = new Tags(0x00080030, "StudyTime", "time");
    public static final Tags ACCESSION_NUMBER = new Tags(0x00080050, "AccessionNumber", "accession", "accnum");
    public static final Tags RETRIEVE_AE_TITLE = new Tags(0x00080054, "RetrieveAETitle");
    public static final Tags MODALITY = new Tags(0x00080060, "Modality");
    public static final Tags MODALITIES_IN_STUDY = new Tags(0x00080061, "ModalitiesInStudy", "modalities");
    public static final Tags REFERRING_PHYSICIAN_NAME = new Tags(0x00080090, "ReferringPhysicianName", "refPhysician");
    public static final Tags STUDY_DESCRIPTION = new Tags(0x00081030, "StudyDescription", "description");
    public static final Tags SERIES_DESCRIPTION = new Tags(0x0008103E, "SeriesDescription");
    public static final Tags PATIENT_NAME = new Tags(0x00100010, "PatientName");
    public static final Tags PATIENT_ID = new Tags(0x00100020, "PatientID", "patient");
    public static final Tags PATIENT_BIRTH_DATE = new Tags(0x00100030, "PatientBirthDate");
    public static final Tags PATIENT_SEX = new Tags(0x00100040, "PatientSex", "sex");
    public static final Tags ADDITIONAL_PATIENT_HISTORY = new Tags(0x001021B0, "AdditionalPatientHistory", "patientHistory");
    public static final Tags STUDY_INSTANCE_UID = new Tags(0x0020000D, "StudyInstanceUID", "uid", "study");
    public static final Tags SERIES_INSTANCE_UID = new Tags(0x0020000E, "SeriesInstanceUID", "seriesUid");
    public static final Tags STUDY_ID = new Tags(0x00200010, "StudyID");
    public static final Tags SERIES_NUMBER = new Tags(0x00200011, "SeriesNumber");
    public static final Tags SERIES_DATE = new Tags(0x00080021, "SeriesDate");
    public static final Tags SERIES_TIME = new Tags(0x00080031, "SeriesTime");
    public static final Tags INSTANCE_NUMBER = new Tags(0x00200013, "InstanceNumber");
    public static final Tags NUMBER_OF_STUDY_RELATED_SERIES = new Tags(0x00201206, "NumberOfStudyRelatedSeries");
    public static final Tags NUMBER_OF_STUDY_RELATED_INSTANCES = new Tags(0x00201208, "NumberOfStudyRelatedInstances");
    public static final Tags NUMBER_OF_FRAMES = new Tags(0x00280008, "NumberOfFrames");
    public static final Tags BITS_STORED = new Tags(0x00280101, "BitsStored");
    public static final Tags MIN_PIXEL_VALUES = new Tags(0x00280106, "MinPixelValues");
    public static final Tags MAX_PIXEL_VALUES = new Tags(0x00280107, "MaxPixelValues");

    public static final Tags STUDY_RECEIVED_DATE = new Tags(0x444D0001, "StudyReceivedDate", "receivedDate");
    public static final Tags SOURCE_AE_TITLE = new Tags(0x444D0002, "SourceAETitle", "sourceAE");
    public static final Tags STRICT_PATIENT_ID = new Tags(0x444D0003, "StrictPatientId");
    public static final Tags PATH_TO_STUDY = new Tags(0x444D0004, "PathToStudy", "file");
    public static final Tags STRICT_ACCESSION_NUMBER = new Tags(0x444D0005, "StrictAccessionNumber");
    public static final Tags SESSION_INFO = new Tags(0x444D0006, "SessionInfo");
    public static final Tags PATIENT_UID = new Tags(0x444D0007, "PatientUID");
    public static final Tags SENSITIVE = new Tags(0x444D0008, "Sensitive");
    public static final Tags RESTRICTED = new Tags(0x444D0009, "Restricted");
    public static final Tags CHECK_SUM_VALUES = new Tags(0x444D000A, "CheckSumValues");
    public static final Tags HI_DATA_STORE_ID = new Tags(0x444D000B, "RESERVED1_UNTIL_20270919");
    public static final Tags HI_IMAGE_SET_ID = new Tags(0x444D000C, "RESERVED2_UNTIL_20270919");
    public static final Tags HI_IMAGE_SET_VERSION_ID = new Tags(0x444D000D, "ImageSetVersionId");
    public static final Tags HI_IMAGE_SET_REGION_ID = new Tags(0x444D000E, "RESERVED3_UNTIL_20270919");
    public static final Tags HI_IMAGE_FRAME_ID = new Tags(0x444D000F, "ImageFrameId");
    public static final Tags ORGANISATION_NAME = new Tags(0x444D0010, "OrganisationName");
    public static final Tags CONTENT_TYPE = new Tags(0x444D0011, "ContentType");
    public static final Tags FOLDER_ID = new Tags(0x444D0012, "FolderId", "folder");
    public static final Tags STRICT_PATIENT_NAME = new Tags(0x444D0013, "StrictPatientName");
    public static final Tags FILE_ID = new Tags(0x444D0014, "FileId");
    public static final Tags NON_DICOM_FOLDER_STUDY_UID = new Tags(0x444D0015, "NonDicomFolderStudyUid");
    public static final Tags REPORT = new Tags(0x444D0016, "Report", "hasReport");
    public static final Tags CUSTOM_1 = new Tags(0x444D0017, "Custom1");
    public static final Tags CUSTOM_2 = new Tags(0x444D0018, "Custom2");
    public static final Tags CUSTOM_3 = new Tags(0x444D0019, "Custom3");
    public static final Tags CUSTOM_4 = new Tags(0x444D0020, "Custom4");
    public static final Tags CUSTOM_5 = new Tags(0x444D0021, "Custom5");
    public static final Tags CUSTOM_6 = new Tags(0x444D0022, "Custom6");
    public static final Tags CUSTOM_7 = new Tags(0x444D0023, "Custom7");
    public static final Tags CUSTOM_8 = new Tags(0x444D0024, "Custom8");
    public static final Tags CUSTOM_9 = new Tags(0x444D0025, "Custom9");
    public static final Tags CUSTOM_10 = new Tags(0x444D0026, "Custom10");
    public static final Tags HI_ALTERNATE_ID_URI = new Tags(0x444D0027, "AlternateIdUri");

    private final int tag;
    /**
     * Insertion-ordered so the first name passed to the constructor stays first; a name given
     * twice is kept once.
     */
    private final Set<String> apiNames = new LinkedHashSet<>();

    /**
     * @param apiName are used as parameter to pass the tag value to the callback methods
     */
    public Tags(int tag, String ... apiName) {
        this.tag = tag;
        // With no names the set stays empty, and getApiName on such a tag then throws
        // NoSuchElementException from the iterator.
        if( apiName.length > 0 ) {
            apiNames.addAll(Arrays.asList(apiName));
        }
        // Checked on the number only. A second instance with an already registered number, even
        // one with different names, is still built but left out of ALL_TAGS, so lookups keep
        // returning the first one.
        if( ALL_TAGS.stream().noneMatch(item->item.tag==tag) ) {
            ALL_TAGS.add(this);
        }
    }

    /**
     * Attribute tag value as int
     */
    public int getTag() {
        return tag;
    }

    /**
     * Name used as parameter to the callback method or property name for the plugin
     */
    public String getApiName() {
        // Returns the first constructor name, e.g. "AccessionNumber" for ACCESSION_NUMBER, never
        // an alias such as "accnum".
        return apiNames.iterator().next();
    }

    /**
     * All known names for this tag used as parameter to the callback method or property name for the plugin
     */
    public Set<String> getApiNames() {
        // Returns the backing set itself, so changes made through it alter this tag's names, what
        // the name lookups find, and its hashCode.
        return apiNames;
    }

    /**
     * @return tag value as HEX String, e.g. "00080016"
     */
    public String getTagHexString() {
        // Upper-case hex padded to eight digits: 0x0008103E gives "0008103E" and 0x00100010 gives
        // "00100010".
        return String.format("%08X", tag);
    }

    /**
     * Helper method to convert int tag value into HexString without extra instantiation
     */
    public static String getTagHexString(int tag) {
        return String.format("%08X", tag);
    }

    /**
     * @return true if apiNames list contains the name
     */
    public boolean theSameApiName(String name) {
        // Comparison ignores case, and a null name matches nothing, so the result is false.
        return apiNames.stream().anyMatch(a->a.equalsIgnoreCase(name));
    }

    /**
     * @return attribute found by apiName if it's ever added in constructor or null
     */
    public static Tags getTagsByApiName(String name) {
        return getTagsByApiName(name, ALL_TAGS);
    }

    /**
     * @return attribute found by apiName from the set passed by parameter
     */
    public static Tags getTagsByApiName(String name, Set<Tags> items) {
        // A null or empty name, or a null or empty set, returns null without scanning.
        if( !StringUtils.isEmpty(name) && items != null && !items.isEmpty() ) {
            for(Tags item : items) {
                // Checks every alias ignoring case, so "ACCNUM" finds ACCESSION_NUMBER. When
                // several entries share a name, the first one met in the set's iteration order
                // wins.
                if( item.getApiNames().stream().anyMatch(a->a.equalsIgnoreCase(name)) ) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * @return attribute found by tag value if it's ever added in constructor or null
     */
    public static Tags getTagsByTag(int tag) {
        return getTagsByTag(tag, ALL_TAGS);
    }

    /**
     * @return attribute found by tag value from the set passed by parameter or null
     */
    public static Tags getTagsByTag(int tag, Set<Tags> items) {
        // Zero is treated as no tag and returns null, even if a registered tag had number 0.
        if( tag!=0 && items != null && !items.isEmpty() )  {
            for(Tags item : items) {
                // Exact int comparison, e.g. 0x00080060 returns MODALITY.
                if( item.getTag() == tag ) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns all registered tags defined in this class
     * @return not modifiable Set
     */
    public static Set<Tags> getAllTags() {
        // A read-only view, not a copy, so tags registered later through addToAllTags or new
        // constructor calls show up in it.
        return Collections.unmodifiableSet(ALL_TAGS);
    }

    /**
     * Add new attribute that can be used by plugins for example
     */
    public static void addToAllTags(Tags tag) {
        // Unlike the constructor, this does not check the number. The set only drops an entry
        // equal in both number and names, so a tag that reuses a known number with other names
        // becomes a second entry.
        ALL_TAGS.add(tag);
    }

    @Override
    public boolean equals(Object o) {
        if( this==o ) {
            return true;
        }
        if( o == null || getClass() != o.getClass() ) {
            return false;
        }
        Tags tags = (Tags) o;
        // Set equality ignores order, so two tags with the same number and the same names listed
        // in any order are equal. hashCode uses the same two fields with an order-independent set
        // hash, so it stays consistent with this.
        return tag==tags.tag && Objects.equals(apiNames, tags.apiNames);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag, apiNames);
    }

    @Override
    public String toString() {
        // With trace logging on, prints the decimal number, the hex form and the names. Otherwise
        // it prints only the hex string, e.g. "00080020" for STUDY_DATE.
        if( LOG.isTraceEnabled() ) {
            return "Tags{" + "tag=" + tag + ", tagHex='" + getTagHexString() + '\'' + ", apiNames='" + apiNames + '\'' + '}';
        } else {
            return getTagHexString();
        }
    }
}
