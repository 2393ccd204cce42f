/*
 * Computes a body-weight scale factor from header tags keyed by tag code, with the method
 * depending on the 00541001 units value. BQML uses weight and decay-corrected injected dose, CNTS
 * uses stored values, and GML gives 1.0. The public method checks the correction flags and
 * dispatches by units, while the private overload does the decay arithmetic. A result of 0.0 means
 * required tags are missing or the flags do not match; null means the units, weight or scan time
 * give no value.
 */
package com.ellerel.toolkit.jdt.tag;

import com.ellerel.toolkit.jdt.model.DicomTag;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class SuvBwScaleFactor {
    private static final List<String> NOT_EMPTY_TAGS1 = Arrays.asList("00280051", "00541102", "00541001");
    private static final List<String> NOT_EMPTY_TAGS2 = Arrays.asList("00540016", "00080021", "00080031", "00080022", "00080032");
    private static final List<String> NOT_EMPTY_TAGS3 = Arrays.asList("00181072", "00181074");

    private SuvBwScaleFactor() {
        //utility class
    }

    /**
     * True when any listed code is missing or empty in the map.
     */
    private static boolean containsEmptyTag(Map<String, DicomTag> tags, List<String> mustNotBeEmptytags) {
        return mustNotBeEmptytags.stream().anyMatch(tag -> !TagUtils.containsNotEmptyTag(tags, tag));
    }

    public static Double getSuvBwScaleFactor(Map<String, DicomTag> tags) {
        Double suvBwScaleFactor = 0.0;

        if (containsEmptyTag(tags, NOT_EMPTY_TAGS1)) {
            return suvBwScaleFactor;
        }

        String correctedImage = TagUtils.getStrings(tags.get("00280051"));
        String decayCorrection = tags.get("00541102").getString();
        String units = tags.get("00541001").getString();
        // Both "ATTN" and "DECY" must appear in the 00280051 strings and 00541102 must equal
        // "START", otherwise the result is 0.0.
        if (!correctedImage.contains("ATTN") || !correctedImage.contains("DECY") || !"START".equals(decayCorrection)) {
            return suvBwScaleFactor;
        }

        if ("BQML".equals(units)) {
            if (!TagUtils.containsNotEmptyTag(tags, "00101030")) {
                return suvBwScaleFactor;
            }

            suvBwScaleFactor = getSuvBwScaleFactor(tags, tags.get("00101030").getDouble());
        } else
        if ("CNTS".equals(units)) {
            // The 70531000 value is taken directly when the 70530010 creator string matches;
            // otherwise 70531009 times 00281053 is used, and null when neither applies.
            if (TagUtils.containsNotEmptyTag(tags, "70530010") &&
                    "Philips PET Private Group".equals(tags.get("70530010").getString().trim()) &&
                    TagUtils.containsNotEmptyTag(tags, "70531000")) {
                suvBwScaleFactor = TagUtils.getAsDouble(tags.get("70531000"));
            } else if (TagUtils.containsNotEmptyTag(tags, "70531009")) {
                suvBwScaleFactor = tags.get("70531009").getDouble() * tags.get("00281053").getDouble();
            } else {
                suvBwScaleFactor = null;
            }
        } else if ("GML".equals(units)) {
            suvBwScaleFactor = 1.0;
        } else {
            suvBwScaleFactor = null;
        }

        return suvBwScaleFactor;
    }

    private static Double getSuvBwScaleFactor(Map<String, DicomTag> tags, Double weight) {
        // A weight of zero or less gives null rather than 0.0.
        if (weight <= 0.0) {
            return null;
        }

        if (containsEmptyTag(tags, NOT_EMPTY_TAGS2)) {
            return 0.0;
        }

        Map<String, DicomTag> ris = TagUtils.toMap(tags.get("00540016"));
        if (!TagUtils.containsNotEmptyTag(ris, "00181075")) {
            return 0.0;
        }

        double rnhl = ris.get("00181075").getDouble();

        String seriesDate = tags.get("00080021").getString();
        String seriesTime = tags.get("00080031").getString();
        String acquisitionDate = tags.get("00080022").getString();
        String acquisitionTime = tags.get("00080032").getString();

        LocalDateTime scanTime = null;

        // Series date/time is used when it is not later than acquisition date/time. Otherwise the
        // scan time comes only from 0009100D under a matching 00090010 creator, and when that is
        // absent the result is null.
        if (TagUtils.getDateTime(seriesDate, seriesTime).compareTo(TagUtils.getDateTime(acquisitionDate, acquisitionTime)) <= 0) {
            scanTime = TagUtils.getDateTime(seriesDate, seriesTime);
        } else
        if (TagUtils.containsNotEmptyTag(tags, "00090010") && "GEMS_PETD_01".equals(tags.get("00090010").getString().trim())) {
            if (TagUtils.containsNotEmptyTag(tags, "0009100D")) {
                scanTime = TagUtils.getDateTime(tags.get("0009100D").getString());
            }
        }

        if (scanTime != null) {
            if (containsEmptyTag(ris, NOT_EMPTY_TAGS3)) {
                return 0.0;
            }

            String rst;
            Double injectedDose;

            rst = ris.get("00181072").getString();
            injectedDose = ris.get("00181074").getDouble();

            // The dose time is combined with the series date, so both are assumed to fall on the
            // same day.
            LocalDateTime measuredTime = TagUtils.getDateTime(seriesDate, rst);

            // Elapsed seconds, truncated by the long division.
            long decayTime = ((scanTime.toInstant(ZoneOffset.UTC).toEpochMilli() - measuredTime.toInstant(ZoneOffset.UTC).toEpochMilli()) / 1000);

            // rnhl is a double, so the exponent is a fractional division; decayTime equal to rnhl
            // halves the dose.
            double decayedDose = injectedDose * Math.pow(2.0, -decayTime / rnhl);

            // Worked example: weight 70 and dose 1000 with decayTime equal to rnhl give
            // decayedDose 500 and a result of 70*1000/500 = 140.
            return weight * 1000.0 / decayedDose;
        } else {
            return null;
        }
    }
}
