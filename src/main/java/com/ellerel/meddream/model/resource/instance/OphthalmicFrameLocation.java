/*
 * Builds the location of one frame of an ophthalmic instance: the UID of the instance it refers
 * to, its reference coordinates, its image orientation and its in-stack position number. The
 * builder looks for the referenced UID in a fixed order, and each step runs only while the UID is
 * still empty. It tries the Referenced Instance Sequence first, then the derivation image sequence
 * of the shared functional group, then that of the frame's per-frame group, and last the frame's
 * ophthalmic frame location sequence. Coordinates, orientation and stack position come from the
 * per-frame group chosen by frameId. build returns the object only when a referenced UID was
 * found.
 */
package com.ellerel.meddream.model.resource.instance;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.meddream.util.DicomTagUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Ophthalmic frame location data read from the DICOM tags of a frame.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OphthalmicFrameLocation implements Serializable {

    /**
     * The UID of the Referenced Instance
     */
    private static final String REF_SOP_INSTANCE_UID = "00081155";
    /**
     * UID of the referenced SOP instance.
     */
    private String referencedSopInstanceUid;

    /**
     * Each value of tag 00220032 is converted to Double through its string form. The list is
     * empty, not null, when the tag has no values, and null when the frame has no location
     * sequence item.
     */
    private List<Double> referenceCoordinates;

    /**
     * Read from tag 00220039 of the first location sequence item. It stays null when the frame has
     * no such item, and then the NON_NULL rule leaves it out of JSON.
     */
    private String ophthalmicImageOrientation;
    /**
     * Represents a Frame Number at which the Frame resided in a particular location in a Stack.
     */
    private Long inStackPositionNumber;

    public String getReferencedSopInstanceUid() {
        return referencedSopInstanceUid;
    }

    public List<Double> getReferenceCoordinates() {
        return referenceCoordinates;
    }

    public String getOphthalmicImageOrientation() {
        return ophthalmicImageOrientation;
    }

    public Long getInStackPositionNumber() {
        return inStackPositionNumber;
    }

    public static final class Builder {
        private final OphthalmicFrameLocation ophthalmicFrameLocation;

        public Builder() {
            ophthalmicFrameLocation = new OphthalmicFrameLocation();
        }

        /**
         * frameId indexes the per-frame functional groups sequence, while the shared group is
         * always read at index 0.
         */
        public Builder buildFromDicomTag(final Map<String, DicomTag> ds, final Integer frameId) {

            readReferencedInstanceUidFromDefaultLocation(ds);

            ListItem sharedFunctionalGroupsSequenceItems = DicomTagUtils
                    .getSequenceItemByIndex(ds.get(InstanceMetaDataResource.SHARED_FUNCTIONAL_GROUPS_SEQ_TAG), 0);
            ListItem perFrameFunctionalGroupsSeqItemItems = DicomTagUtils.getSequenceItemByIndex(ds.get(InstanceMetaDataResource.PER_FRAME_FUNCTIONAL_GROUPS_SEQ_TAG), frameId);


            // The per-frame derivation is consulted only when the shared group gave no UID, so a
            // shared value takes precedence over a per-frame one.
            if (StringUtils.isEmpty(ophthalmicFrameLocation.referencedSopInstanceUid))
                readReferencedInstanceUidFromDerivedImageSequence(sharedFunctionalGroupsSequenceItems);
            if (StringUtils.isEmpty(ophthalmicFrameLocation.referencedSopInstanceUid))
                readReferencedInstanceUidFromDerivedImageSequence(perFrameFunctionalGroupsSeqItemItems);

            DicomTag ophthalmicFrameLocationSequence = DicomTagUtils
                    .getTagByCode(perFrameFunctionalGroupsSeqItemItems, "00220031");

            // Only the first item of the location sequence is read, for the UID, the coordinates
            // and the orientation alike.
            if (!ophthalmicFrameLocationSequence.getValues().isEmpty()) {
                if (StringUtils.isEmpty(ophthalmicFrameLocation.referencedSopInstanceUid)) {
                    //take value from location sequence
                    ophthalmicFrameLocation.referencedSopInstanceUid =
                            TagUtils.getString(DicomTagUtils.getTagByCode((ListItem) ophthalmicFrameLocationSequence.getValues().get(0), REF_SOP_INSTANCE_UID));
                }

                DicomTag refCoordinates = DicomTagUtils.getTagByCode((ListItem) ophthalmicFrameLocationSequence.getValues().get(0), "00220032");

                ophthalmicFrameLocation.referenceCoordinates = new ArrayList<>();
                // A coordinate value that is not a decimal number makes Double.valueOf throw
                // NumberFormatException, which propagates out of this method.
                for (int i = 0; i < refCoordinates.getValues().size(); i++) {
                    ophthalmicFrameLocation.referenceCoordinates.add(Double.valueOf(refCoordinates.getValues().get(i).toString()));
                }
                ophthalmicFrameLocation.ophthalmicImageOrientation =
                        TagUtils.getString(DicomTagUtils.getTagByCode((ListItem) ophthalmicFrameLocationSequence.getValues().get(0), "00220039"));
            }

            DicomTag frameContentSequence = DicomTagUtils
                    .getTagByCode(perFrameFunctionalGroupsSeqItemItems, "00209111");

            // When the frame content sequence has no items, inStackPositionNumber stays null.
            if (!frameContentSequence.getValues().isEmpty()) {
                //Take the required data from the 9057 tag (In-Stack Position Number)
                ophthalmicFrameLocation.inStackPositionNumber =
                        TagUtils.getLong(DicomTagUtils.getTagByCode((ListItem) frameContentSequence.getValues().get(0), "00209057"));
            }

            return this;
        }

        /**
         * Always assigns the UID, even when the result is empty or null, so it must run before the
         * other sources; those are tried only while this result is empty.
         */
        void readReferencedInstanceUidFromDefaultLocation(Map<String, DicomTag> ds) {

            //Take the tag UID 1155 from a sequence with code 114A (Referenced Instance Sequence).
            ListItem referencedInstanceSequenceItems = DicomTagUtils.getSequenceItemByIndex(ds.get("0008114A"), 0);
            ophthalmicFrameLocation.referencedSopInstanceUid =
                    TagUtils.getString(DicomTagUtils.getTagByCode(referencedInstanceSequenceItems, REF_SOP_INSTANCE_UID));
        }

        /**
         * Follows the first item of the derivation image sequence to the first item of its source
         * image sequence and copies that item's referenced SOP instance UID. The field is left
         * untouched when either sequence is empty.
         */
        void readReferencedInstanceUidFromDerivedImageSequence(ListItem sharedOrPerFrameGroupsSequenceItems) {
            DicomTag derivationImageSequence = DicomTagUtils
                    .getTagByCode(sharedOrPerFrameGroupsSequenceItems, "00089124");
            if (!derivationImageSequence.getValues().isEmpty()) {
                DicomTag sourceImageSequence = DicomTagUtils
                        .getTagByCode((ListItem) derivationImageSequence.getValues().get(0), "00082112");
                if (!sourceImageSequence.getValues().isEmpty()) {
                    DicomTag referencedSOPInstanceUID = DicomTagUtils
                            .getTagByCode((ListItem) sourceImageSequence.getValues().get(0), REF_SOP_INSTANCE_UID);

                    ophthalmicFrameLocation.referencedSopInstanceUid = TagUtils
                            .getString(referencedSOPInstanceUID);
                }
            }
        }

        /**
         * Coordinates, orientation and stack position read for a frame without a referenced UID
         * are discarded here together with the object.
         */
        OphthalmicFrameLocation build() {
            // Only a location with a referenced instance is returned.
            if (StringUtils.isNotEmpty(ophthalmicFrameLocation.referencedSopInstanceUid))
                return ophthalmicFrameLocation;
            else
                return null;
        }
    }
}
