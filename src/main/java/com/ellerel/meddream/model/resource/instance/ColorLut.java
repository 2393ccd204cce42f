/*
 * Holds a color lookup table as a bit depth, an entry count, an offset and the entry list. A
 * nested builder fills it either from a DICOM tag map through the TagUtils color LUT readers or
 * one value at a time, then hands it out.
 */
package com.ellerel.meddream.model.resource.instance;

import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ColorLut implements Serializable {

    /**
     * These boxed fields stay null until the builder sets them, so callers of the getters must
     * allow for null.
     */
    private Integer bits;
    private Integer length;
    private List<Integer> lut;
    private Integer offset;

    public Integer getBits() {
        return bits;
    }

    public Integer getLength() {
        return length;
    }

    public List<Integer> getLut() {
        return lut;
    }

    public Integer getOffset() {
        return offset;
    }

    public static final class Builder {

        /**
         * Each builder creates one instance, and build returns that same object, so calling a with
         * method after build changes the object already handed out.
         */
        private final ColorLut colorLut;

        public Builder() {
            colorLut = new ColorLut();
        }

        public Builder buildFromDicomTag(final Map<String, DicomTag> map) {
            colorLut.length = TagUtils.getColorLutLength(map);
            colorLut.offset = TagUtils.getColorLutOffset(map);
            colorLut.bits = TagUtils.getColorLutBits(map);
            colorLut.lut = TagUtils.getColorLutData(map);

            return this;
        }

        public Builder withLength(int length) {
            this.colorLut.length = length;
            return this;
        }

        public Builder withOffset(int offset) {
            this.colorLut.offset = offset;
            return this;
        }

        public Builder withBits(int bits) {
            this.colorLut.bits = bits;
            return this;
        }

        public Builder withLut(List<Integer> lut) {
            this.colorLut.lut = lut;
            return this;
        }

        public ColorLut build() {
            return colorLut;
        }
    }
}
