/*
 * Flattens the study, series and image attributes of one instance into a map from 8-digit hex tag
 * code to DicomTag, with names and VR types from the DDictBase dictionary. Nested maps inside list
 * values become ListItem sequence items, filled recursively through addValue and addSequence. A
 * few tags are also copied to "_ORIG" keys or aliased under another code. A synthetic
 * TAG-CODE-CALCULATED entry then carries the SUV body-weight factor, computed from the finished
 * map, and per-frame min/max pixel pairs.
 */
package com.ellerel.meddream.util;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DDictEntry;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.SuvBwScaleFactor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.dcm4che3.util.TagUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StudyResponseToDicomTagMapConverter {

    private static final Logger log = LoggerFactory.getLogger(StudyResponseToDicomTagMapConverter.class);

    private StudyResponseToDicomTagMapConverter() {
    }

    public static Map<String, DicomTag> makeMapFromStud(Study study, String imageUid) {

        Map<String, DicomTag> tags = new HashMap<>();
        Map<Integer, Object> attributes = new HashMap<>();

        // Picks the first series that holds the instance; if no series has it, an
        // UncheckedException naming the UID is thrown.
        Series series = study.getSeries().stream()
                .filter(s -> s.getImage(imageUid) != null)
                .findFirst()
                .orElseThrow(() -> new UncheckedException("Instance [" + imageUid + "] not found"));

        Image image = series.getImage(imageUid);

        // Study, then series, then image attributes go into one map, so for a tag present at
        // several levels the image value wins over the series and the series over the study.
        attributes.putAll(study.getAttributes());
        attributes.putAll(series.getAttributes());
        attributes.putAll(image.getAttributes());

        attributes.entrySet().stream().forEach(entry -> {
            DicomTag entryTag = createDicomTag(entry.getKey());
            log.debug("Processing tag [{}]", entryTag.getTagCode());
            // Entries with a null value produce no tag at all, unlike nested sequence items in
            // addSequence, which keep such tags.
            if (entry.getValue() != null) {

                addValue(entry, entryTag);
                tags.put(entryTag.getTagCode(), entryTag);

                // keep an untouched copy of these tags under "<code>_ORIG"
                if ("00080090".equals(entryTag.getTagCode()) ||
                        "00101001".equals(entryTag.getTagCode()) ||
                        "00100010".equals(entryTag.getTagCode())) {
                    DicomTag dicomTagOrig = new DicomTag(entryTag.getTagCode() + "_ORIG", entryTag.getTagName(), entryTag.getVr());
                    // The copy gets its own values list holding the same element objects, so a
                    // later add or remove on the main tag's list leaves the _ORIG entry unchanged.
                    dicomTagOrig.getValues().addAll(entryTag.getValues());
                    tags.put(dicomTagOrig.getTagCode(), dicomTagOrig);
                }
            }
        });

        String tag = "0008040E";
        if (tags.containsKey(tag) && !tags.get(tag).getValues().isEmpty()) {
            // The same DicomTag instance is stored under both codes, so a change made through one
            // key shows through the other.
            tags.put("00020010", tags.get(tag));
        }

        DicomTag minMaxValues = new DicomTag("TAG_CODE_MIN_MAX_VALUES");

        // These casts are unchecked; a value of another element type fails only when its elements
        // are read.
        List<Integer> minValues = (List<Integer>) attributes.get(Tags.MIN_PIXEL_VALUES.getTag());
        List<Integer> maxValues = (List<Integer>) attributes.get(Tags.MAX_PIXEL_VALUES.getTag());

        // Pairs are built only when both lists exist, have equal size and the first min differs
        // from the first max. For example, min [0,10] and max [255,200] give values
        // [[0,255],[10,200]]; otherwise the tag stays with no values.
        if (minValues != null && maxValues != null && minValues.size() == maxValues.size() &&
                !Objects.equals(minValues.get(0), maxValues.get(0))) {
            for (int i = 0; i < minValues.size(); i++) {
                List<Integer> values = new ArrayList<>(2);
                values.add(minValues.get(i));
                values.add(maxValues.get(i));
                minMaxValues.getValues().add(values);
            }
        }

        ListItem listItem = new ListItem();
        DicomTag dicomTag = new DicomTag("TAG-CODE-CALCULATED");
        dicomTag.getValues().add(listItem);
        // The SUV factor is computed from the tags map, so it must run after the loop above has
        // filled that map.
        listItem.getValues().add(new DicomTag("TAG-CODE-SUV-BW-SCALE-FACTOR", Collections.singletonList(SuvBwScaleFactor.getSuvBwScaleFactor(tags))));
        listItem.getValues().add(minMaxValues);

        tags.put("TAG-CODE-CALCULATED", dicomTag);

        return tags;
    }

    /**
     * List elements are appended one by one. Maps within a list become ListItem sequence items,
     * and primitive arrays inside a list are wrapped in a one-element list so each stays a single
     * value.
     */
    static void addValue(Map.Entry<Integer, Object> entry, DicomTag dicomTag) {

        if (entry.getValue() instanceof List<?> values) {

            for (Object value : values) {
                if (value instanceof Map<?, ?> map) {
                    ListItem listItem = new ListItem();
                    dicomTag.getValues().add(listItem);
                    addSequence((Map<Integer, Object>) map, listItem);

                } else if (value instanceof byte[] || value instanceof short[] || value instanceof int[]) {
                    dicomTag.getValues().add(Collections.singletonList(value));
                } else {
                    dicomTag.getValues().add(value);
                }
            }

        } else if ("00283006".equals(dicomTag.getTagCode()) && entry.getValue() instanceof short[] shorts) {
            // The cast sign-extends, so a short -1 (bits FFFF) becomes int -1, not 65535. Short
            // arrays of any other tag fall through to the last branch and are added as one array
            // value.
            for (int i = 0; i < shorts.length; i++) {
                dicomTag.getValues().add((int) shorts[i]);
            }

        } else if (entry.getValue() instanceof int[] ints) {
            // An int array outside a list is spread into one boxed Integer per element.
            dicomTag.getValues().addAll(Arrays.stream(ints).boxed().toList());

        } else {
            dicomTag.getValues().add(entry.getValue());
        }
    }

    private static DicomTag createDicomTag(int tag) {

        // For example, 0x00100010 becomes "00100010", the key form used in the tags map.
        String tagCode = TagUtils.toHexString(tag);

        DDictEntry dDictEntry = DDictBase.getEntry(tag);
        if (dDictEntry == null) {
            // Tags missing from the dictionary get an empty name and VR type 0.
            return new DicomTag(tagCode, "", 0);
        } else {
            return new DicomTag(tagCode, dDictEntry.getDescription(), dDictEntry.getType());
        }
    }

    private static void addSequence(Map<Integer, Object> map, ListItem listItem) {
        if (!map.isEmpty()) {
            map.entrySet().forEach(entry -> {
                DicomTag dicomTag = createDicomTag(entry.getKey());
                // The nested tag is added to the item before its value and stays there even when
                // the value is null.
                listItem.getValues().add(dicomTag);
                if (entry.getValue() != null) {
                    addValue(entry, dicomTag);
                }
            });
        }
    }

}
