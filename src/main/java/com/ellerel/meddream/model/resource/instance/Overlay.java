/*
 * Reads one overlay, identified by a group prefix, from a DICOM tag map into a serializable value
 * with Lombok getters and toString. Each attribute key is the prefix followed by a four-digit
 * element code. Six attributes are mandatory and stop the build when missing, while the rest
 * default to empty strings or zero. A missing mandatory tag, or missing pixel data for an overlay
 * that is not built in, is logged with the study, series and instance UIDs, and the builder then
 * yields null.
 */
package com.ellerel.meddream.model.resource.instance;

import com.ellerel.meddream.exception.MissingOverlayTagException;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ToString
@Getter
public class Overlay implements Serializable {

    private static final Logger LOG = LoggerFactory.getLogger(Overlay.class);

    private String tagId;
    private int rows;
    private int columns;
    private String type;
    private List<Integer> origin;
    private int bitsAllocated;
    private int bitPosition;
    private String description;
    private String label;
    private String subType;
    private int roiArea;
    private double roiMean;
    private double roiStandardDeviation;
    /**
     * Set from bitsAllocated and bitPosition; only when it is false does the builder require the
     * prefix plus 3000 data tag.
     */
    private boolean builtIn;

    public static final class Builder {
        private Overlay overlay;

        public Builder() {
            overlay = new Overlay();
        }

        /**
         * Keys are built by appending element codes to tagId: for tagId 6000, rows come from
         * 60000010 and columns from 60000011. Mandatory values are read in order, and the first
         * missing one ends the build, so later fields are not read. The exception is caught here,
         * so callers only see a null from build.
         */
        public Builder buildFromDicomTag(final String tagId, final Map<String, DicomTag> tags) {

            overlay.tagId = tagId;
            try {
                // Only a null result from TagUtils counts as missing, since Optional.ofNullable
                // wraps anything else. The Integer is then unboxed into the int field.
                overlay.rows = Optional
                        .ofNullable(TagUtils.getInteger(tags.get(tagId + "0010")))
                        .orElseThrow(() -> new MissingOverlayTagException(
                                String.format("Missing mandatory overlay tag (%s0010)", tagId)));
                overlay.columns = Optional
                        .ofNullable(TagUtils.getInteger(tags.get(tagId + "0011")))
                        .orElseThrow(() -> new MissingOverlayTagException(
                                String.format("Missing mandatory overlay tag (%s0011)", tagId)));
                overlay.type = Optional
                        .ofNullable(TagUtils.getString(tags.get(tagId + "0040")))
                        .orElseThrow(() -> new MissingOverlayTagException(
                                String.format("Missing mandatory overlay tag (%s0040)", tagId)));
                overlay.origin = Optional
                        .ofNullable(TagUtils.getIntegers(tags.get(tagId + "0050")))
                        .orElseThrow(() -> new MissingOverlayTagException(
                                String.format("Missing mandatory overlay tag (%s0050)", tagId)));
                overlay.bitsAllocated = Optional
                        .ofNullable(TagUtils.getInteger(tags.get(tagId + "0100")))
                        .orElseThrow(() -> new MissingOverlayTagException(
                                String.format("Missing mandatory overlay tag (%s0100)", tagId)));
                overlay.bitPosition = Optional
                        .ofNullable(TagUtils.getInteger(tags.get(tagId + "0102")))
                        .orElseThrow(() -> new MissingOverlayTagException(
                                String.format("Missing mandatory overlay tag (%s0102)", tagId)));
                // Optional attributes never fail the build: missing text becomes an empty string,
                // and missing ROI values become 0 or 0.0.
                overlay.description = Optional
                        .ofNullable(TagUtils.getString(tags.get(tagId + "0022")))
                        .orElse("");
                overlay.label = Optional
                        .ofNullable(TagUtils.getString(tags.get(tagId + "1500")))
                        .orElse("");
                overlay.subType = Optional
                        .ofNullable(TagUtils.getString(tags.get(tagId + "0045")))
                        .orElse("");
                overlay.roiArea = Optional
                        .ofNullable(TagUtils.getInteger(tags.get(tagId + "1301")))
                        .orElse(0);
                overlay.roiMean = Optional
                        .ofNullable(TagUtils.getDouble(tags.get(tagId + "1302")))
                        .orElse(0.0);
                overlay.roiStandardDeviation = Optional
                        .ofNullable(TagUtils.getDouble(tags.get(tagId + "1303")))
                        .orElse(0.0);
                //anything other than 1 bit at position 0 is treated as an overlay built into the pixel data
                overlay.builtIn = overlay.bitsAllocated != 1 || overlay.bitPosition != 0;
                // Example: bitsAllocated 1 and bitPosition 0 give builtIn false, so for tagId 6000
                // a missing 60003000 drops the overlay. bitsAllocated 16 with bitPosition 12 gives
                // builtIn true and skips this check.
                if (missingOverlayPixels(tagId, tags, overlay.builtIn)) {
                    String message = getLoggingStudyInfo(tags);
                    LOG.warn("Missing overlay pixels tag ({}3000). {}", tagId, message);
                    overlay = null;
                }
            } catch (MissingOverlayTagException e) {
                LOG.error("{}. {}", e.getMessage(), getLoggingStudyInfo(tags));
                overlay = null;
            }

            return this;
        }

        /**
         * Returns null when buildFromDicomTag logged a missing mandatory tag or missing overlay
         * pixels.
         */
        public Overlay build() {
            return overlay;
        }

        /**
         * A UID that TagUtils returns as null is shown as an empty string, so the message keeps
         * its fixed shape.
         */
        private String getLoggingStudyInfo(Map<String, DicomTag> attributes) {
            String studyUid = Optional.ofNullable(TagUtils.getString(attributes.get("0020000D"))).orElse("");
            String seriesUid = Optional.ofNullable(TagUtils.getString(attributes.get("0020000E"))).orElse("");
            String instanceUid = Optional.ofNullable(TagUtils.getString(attributes.get("00080018"))).orElse("");

            return String.format("StudyUID: %s; SeriesUID: %s; InstanceUID: %s", studyUid, seriesUid, instanceUid);
        }

        /**
         * Checks only that the data key exists in the map, not that it holds any values.
         */
        private boolean missingOverlayPixels(String tagId, Map<String, DicomTag> tags, boolean builtIn) {
            return !builtIn && Optional.ofNullable(tags.get(tagId + "3000")).isEmpty();
        }
    }
}
