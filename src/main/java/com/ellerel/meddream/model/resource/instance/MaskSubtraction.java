/*
 * Reads the first item of the mask subtraction sequence (00286100) into a mask operation string
 * and a list of mask frame numbers. The result is null when the sequence is absent or has no
 * items. Construction goes only through the nested builder, whose package-private build method
 * takes the tag map and a frame index. The frame index is used only to limit a warning about extra
 * fields to frame 0.
 */
package com.ellerel.meddream.model.resource.instance;

import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaskSubtraction implements Serializable {

    private static final Logger LOGGER = LoggerFactory.getLogger(MaskSubtraction.class);

    private String maskOperation;
    private List<Integer> maskFrameNumbers;

    private MaskSubtraction() {
    }

    public String getMaskOperation() {
        return maskOperation;
    }

    public List<Integer> getMaskFrameNumbers() {
        return maskFrameNumbers;
    }

    public static class Builder {

        /**
         * Starts null and is returned as it stands when no sequence item exists, so a fresh
         * builder yields null in that case.
         */
        private MaskSubtraction maskSubtraction = null;

        MaskSubtraction build(Map<String, DicomTag> dicomTags, int frameId) {

            DicomTag maskSubtractionSequence = dicomTags.get("00286100");

            if (maskSubtractionSequence != null) {

                List<ListItem> listItems = maskSubtractionSequence.getValues();

                if (listItems.isEmpty()) {
                    return maskSubtraction;
                }

                Map<String, DicomTag> map;

                // Only the first sequence item is read; any further items are ignored.
                map = TagUtils.toMap(listItems.get(0).getValues());

                maskSubtraction = new MaskSubtraction();
                maskSubtraction.maskOperation = TagUtils.getString(map.get("00286101"));
                maskSubtraction.maskFrameNumbers = TagUtils.getIntegers(map.get("00286110"));

                /*
                    warn if MaskSubtractionSequence contains another tags then
                    MaskOperation <0028,6101> {CS} and MaskFrameNumbers <0028,6110> {IS}
                    It may happen for multi-frame object. So warn only for first frame
                 */
                if (map.size() > 2 && frameId == 0 && LOGGER.isWarnEnabled()) {
                    // The study, series and instance UIDs come from the outer tag map, not from
                    // the sequence item, so the warning points at the whole object.
                    LOGGER.warn("MaskSubtractionSequence (0028,6100) has more then 2 fields, {}/{}/{}",
                            TagUtils.getString(dicomTags.get("0020000D")),
                            TagUtils.getString(dicomTags.get("0020000E")),
                            TagUtils.getString(dicomTags.get("00080018"))
                    );
                }
            }

            return maskSubtraction;
        }
    }
}
