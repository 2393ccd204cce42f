/*
 * Holds the numeric values of one region item read from a DICOM list item, exposed only through
 * getters and written to JSON without null fields. The nested Builder owns a single private
 * instance. buildFromDicomTag turns the item's values into a map keyed by tag code and copies
 * seventeen values into that instance, converting each to Integer, Long or Double through
 * TagUtils. build then hands the instance out, or null when no spatial format was read. Callers
 * must call buildFromDicomTag before build, because a fresh builder always yields null.
 */
package com.ellerel.meddream.model.resource.instance;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.Serializable;
import java.util.Map;

@SuppressWarnings("checkstyle:MagicNumber")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UltrasoundRegion implements Serializable {
    /**
     * Every field stays null unless the Builder sets it; the Builder is the only writer, since the
     * fields are private and have no setters.
     */
    private Integer regionSpatialFormat;
    private Integer regionDataType;
    private Long regionFlags;
    private Long regionLocationMinX0;
    private Long regionLocationMinY0;
    private Long regionLocationMaxX1;
    private Long regionLocationMaxY1;
    private Long referencePixelX0;
    private Long referencePixelY0;
    private Integer physicalUnitsXDirection;
    private Integer physicalUnitsYDirection;
    private Double referencePixelPhysicalValueX;
    private Double referencePixelPhysicalValueY;
    private Double physicalDeltaX;
    private Double physicalDeltaY;
    private Long transducerFrequency;
    private Long pulseRepetitionFrequency;

    /**
     * Private so that instances are created only by the nested Builder.
     */
    private UltrasoundRegion() {
    }

    public Integer getRegionSpatialFormat() {
        return regionSpatialFormat;
    }

    public Integer getRegionDataType() {
        return regionDataType;
    }

    public Long getRegionFlags() {
        return regionFlags;
    }

    public Long getRegionLocationMinX0() {
        return regionLocationMinX0;
    }

    public Long getRegionLocationMinY0() {
        return regionLocationMinY0;
    }

    public Long getRegionLocationMaxX1() {
        return regionLocationMaxX1;
    }

    public Long getRegionLocationMaxY1() {
        return regionLocationMaxY1;
    }

    public Long getReferencePixelX0() {
        return referencePixelX0;
    }

    public Long getReferencePixelY0() {
        return referencePixelY0;
    }

    public Integer getPhysicalUnitsXDirection() {
        return physicalUnitsXDirection;
    }

    public Integer getPhysicalUnitsYDirection() {
        return physicalUnitsYDirection;
    }

    public Double getReferencePixelPhysicalValueX() {
        return referencePixelPhysicalValueX;
    }

    public Double getReferencePixelPhysicalValueY() {
        return referencePixelPhysicalValueY;
    }

    public Double getPhysicalDeltaX() {
        return physicalDeltaX;
    }

    public Double getPhysicalDeltaY() {
        return physicalDeltaY;
    }

    public Long getTransducerFrequency() {
        return transducerFrequency;
    }

    public Long getPulseRepetitionFrequency() {
        return pulseRepetitionFrequency;
    }

    /**
     * Each builder wraps one instance and returns that instance itself, so repeated build calls
     * give the same object, and a later buildFromDicomTag overwrites values already handed out.
     */
    public static final class Builder {
        private final UltrasoundRegion regions = new UltrasoundRegion();

        public Builder buildFromDicomTag(ListItem listItem) {
            Map<String, DicomTag> map = TagUtils.toMap(listItem.getValues());
            // An item with no values leaves every field null, which makes build return null.
            if (!map.isEmpty()) {
                regions.regionSpatialFormat = TagUtils.getInteger(map.get("00186012"));
                regions.regionDataType = TagUtils.getInteger(map.get("00186014"));
                regions.regionFlags = TagUtils.getLong(map.get("00186016"));
                regions.regionLocationMinX0 = TagUtils.getLong(map.get("00186018"));
                regions.regionLocationMinY0 = TagUtils.getLong(map.get("0018601A"));
                regions.regionLocationMaxX1 = TagUtils.getLong(map.get("0018601C"));
                regions.regionLocationMaxY1 = TagUtils.getLong(map.get("0018601E"));
                regions.referencePixelX0 = TagUtils.getLong(map.get("00186020"));
                regions.referencePixelY0 = TagUtils.getLong(map.get("00186022"));
                regions.physicalUnitsXDirection = TagUtils.getInteger(map.get("00186024"));
                regions.physicalUnitsYDirection = TagUtils.getInteger(map.get("00186026"));
                regions.referencePixelPhysicalValueX = TagUtils.getDouble(map.get("00186028"));
                regions.referencePixelPhysicalValueY = TagUtils.getDouble(map.get("0018602A"));
                regions.physicalDeltaX = TagUtils.getDouble(map.get("0018602C"));
                regions.physicalDeltaY = TagUtils.getDouble(map.get("0018602E"));
                regions.transducerFrequency = TagUtils.getLong(map.get("00186030"));
                regions.pulseRepetitionFrequency = TagUtils.getLong(map.get("00186032"));
            }
            // Returns the builder for chaining whether or not any value was read.
            return this;
        }

        public UltrasoundRegion build() {
            // The spatial format acts as the marker of a usable region: without it the whole
            // object, including any other values read, is dropped and null is returned, so callers
            // must handle null.
            if (regions.regionSpatialFormat == null) {
                return null;
            }
            return regions;
        }
    }
}
