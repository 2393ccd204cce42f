/*
 * Holds one lookup-table item read from a DICOM list item: bit count, offset, name and a list of
 * integer table entries. The Builder fills its single instance from the item's tags, and build
 * returns that instance.
 */
package com.ellerel.meddream.model.resource.instance;

import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@SuppressWarnings("checkstyle:MagicNumber")
public class VoiLut implements Serializable {
    private Integer bits;
    private String name;
    private List<Integer> lut;
    private Integer offset;

    public Integer getBits() {
        return bits;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getLut() {
        return lut;
    }

    public Integer getOffset() {
        return offset;
    }

    public static final class Builder {
        private final VoiLut voiLut = new VoiLut();

        /**
         * There is no empty-map check, so build never returns null. Bits and offset come from
         * TagUtils helpers that read the whole map, while the name and the table each come from
         * one tag.
         */
        public Builder buildFromDicomTag(ListItem listItem) {
            final Map<String, DicomTag> map = TagUtils.toMap(listItem.getValues());
            voiLut.bits = TagUtils.getVoiLutBits(map);
            voiLut.offset = TagUtils.getVoiLutOffset(map);
            voiLut.name = TagUtils.getString(map.get("00283003"));
            voiLut.lut = TagUtils.getIntegers(map.get("00283006"));
            return this;
        }

        public VoiLut build() {
            return voiLut;
        }
    }
}
