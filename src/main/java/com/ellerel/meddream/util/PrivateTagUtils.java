/*
 * Fills extended metadata on an instance builder from DICOM tags, including the values that
 * IceDimsUtils unpacks from private element 00291010. Trigger and acquisition times are copied as
 * strings. The ICE_Dims string yields the temporal position and the order in phase, and
 * TimeAfterStart is copied as is. A RuntimeException is logged at debug level with the study,
 * series and instance UIDs, and the builder comes back holding whatever was set before the
 * failure.
 */
package com.ellerel.meddream.util;

import com.ellerel.meddream.model.resource.instance.InstanceMetaDataResource;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PrivateTagUtils {
    private PrivateTagUtils() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(PrivateTagUtils.class);

    public static InstanceMetaDataResource.Builder addPropertiesFromPrivateTags(InstanceMetaDataResource
                                                                                        .Builder builder,
                                                                                Map<String, DicomTag> inputMap) {

        try {
            DicomTag triggerTime = inputMap.get("00181060");
            if (triggerTime != null) {
                builder.withExtendedTag("triggerTime", triggerTime.getString());
            }

            DicomTag acquisitionTime = inputMap.get("00080032");
            if (acquisitionTime != null) {
                builder.withExtendedTag("acquisitionTime", acquisitionTime.getString());
            }

            Map<String, ItemStructure> privateTag = IceDimsUtils.extract(inputMap);

            ItemStructure iceDims = privateTag.get("ICE_Dims");
            if (iceDims != null) {
                // An ICE_Dims element with no items throws here and ends processing through the
                // catch below. The 00211106 fallback is used only when the element is missing
                // entirely.
                parseIceDims(builder, iceDims.items.get(0));
            } else {
                DicomTag explodedIceDims = inputMap.get("00211106");
                if (explodedIceDims != null) {
                    parseIceDims(builder, explodedIceDims.getString());
                }
            }

            ItemStructure timeAfterStart = privateTag.get("TimeAfterStart");
            if (timeAfterStart != null && !timeAfterStart.items.isEmpty()) {
                builder.withExtendedTag("timeAfterStart", timeAfterStart.items.get(0));
            }
        } catch (RuntimeException ex) {
            LOGGER.debug("Failed to add properties from private tags" +
                            " study uid [{}], series uid [{}], instance uid [{}]",
                    TagUtils.getString(inputMap.get("0020000D")),
                    TagUtils.getString(inputMap.get("0020000E")),
                    TagUtils.getString(inputMap.get("00080018")),
                    ex);
        }

        return builder;
    }

    public static void parseIceDims(InstanceMetaDataResource.Builder builder, String tagString) {
        // Splits on underscores, and a leading "X" token shifts both indices by one. For example,
        // "A_B_C_D_E_F_7" and "X_A_B_C_D_E_F_7" both give identifier "B" and order in phase 7. Too
        // few tokens, or a non-numeric field, throws a runtime exception to the caller.
        String[] substrings = tagString.split("_");
        int textPrefixIndex = 0;
        if ("X".equals(substrings[0])) {
            textPrefixIndex++;
        }

        builder.withTemporalPositionIdentifier(substrings[textPrefixIndex + 1]);
        Integer orderInPhase = Integer.parseInt(substrings[textPrefixIndex + 6]);
        builder.withExtendedTag("orderInPhase", orderInPhase);
    }

    /**
     * Holds one element that IceDimsUtils decodes: its name, its VR text and its item values in
     * the order they were read. The fields are set from within the package.
     */
    public static class ItemStructure {
        protected String type;
        protected String name;
        protected List<String> items = new ArrayList<String>();
    }

}
