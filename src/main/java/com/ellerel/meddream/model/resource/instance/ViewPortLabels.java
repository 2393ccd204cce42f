/*
 * Fills the text rows shown on the left and right sides of a view port by replacing each
 * parenthesised tag code in a template row with that tag's value. The Builder starts both sides as
 * five empty rows. withLeft and withRight each replace one side with one filled row per template
 * row, using getRows, which calls getTagValueAsString for every code it finds. That method looks
 * tags up in the given map and, for codes written as sequence/tag, descends into the sequence. It
 * formats string values through DicomDateAndTime when the tag's dictionary type code selects the
 * date, time or date-time branch.
 */
package com.ellerel.meddream.model.resource.instance;

import com.garberex.dicom.DDictBase;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.TagUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("checkstyle:MagicNumber")
public class ViewPortLabels implements Serializable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ViewPortLabels.class);

    @Getter private List<String> left;
    @Getter private List<String> right;

    private ViewPortLabels() {
    }

    public static final class Builder {

        // Matches tag codes written in parentheses inside a label row
        private final Pattern pattern = Pattern.compile("\\(([^()]+)\\)");

        final ViewPortLabels viewPortLabels = new ViewPortLabels();

        /**
         * The defaults are fixed-size lists from Arrays.asList, so a side that is never set keeps
         * exactly five empty rows.
         */
        public Builder() {
            viewPortLabels.left = Arrays.asList("", "", "", "", "");
            viewPortLabels.right = Arrays.asList("", "", "", "", "");
        }

        /**
         * Replaces the right side with a new list holding one row per template row, so the count
         * need not be five.
         */
        public Builder withRight(List<String> right, Map<String, DicomTag> tags) {
            viewPortLabels.right = new ArrayList<>();
            viewPortLabels.right.addAll(getRows(right, tags));
            return this;
        }

        public Builder withLeft(List<String> left, Map<String, DicomTag> tags) {
            viewPortLabels.left = new ArrayList<>();
            viewPortLabels.left.addAll(getRows(left, tags));
            return this;
        }

        private List<String> getRows(List<String> rows, Map<String, DicomTag> tags) {
            List<String> ret = new ArrayList<>();
            for (String row : rows) {
                // The matcher scans the original row while replacements go into filledRow, and
                // String.replace swaps every copy of the same code. For example, "X: (0010,0010)"
                // becomes "X: " followed by the tag's value, or just "X: " when nothing is found.
                Matcher matcher = pattern.matcher(row);
                String filledRow = row;
                while (matcher.find()) {
                    String code = matcher.group(1);

                    filledRow = filledRow.replace("(" + code + ")", getTagValueAsString(code, tags));
                }
                // A row that is whitespace only after filling, such as one whose only tag was
                // missing, is stored as an empty string.
                if (filledRow.isBlank()) {
                    ret.add("");
                } else {
                    ret.add(filledRow);
                }
            }
            return ret;
        }

        private String getTagValueAsString(String code, Map<String, DicomTag> tags) {
            String ret = "";
            // Any exception is logged and the result stays empty; one example is a code ending in
            // a slash, where split yields a single part.
            try {
                if (code.contains("/")) {
                    // "sequence/tag" codes look the tag up inside the sequence
                    String[] parts = code.split("/");
                    // Commas and surrounding spaces are removed from the sequence code before the
                    // lookup. The part after the slash is then resolved recursively against the
                    // sequence's own tags, and only the first two parts of the split are used.
                    Map<String, DicomTag> sequenceTags = TagUtils.toMap(tags.get(parts[0].replace(",", "").trim()));
                    return getTagValueAsString(parts[1], sequenceTags);
                } else {
                    // Dropping commas makes "0010,0010" and "00100010" the same key.
                    String tagCode = code.replace(",", "");
                    if (TagUtils.containsNotEmptyTag(tags, tagCode)) {
                        DicomTag dicomTag = tags.get(tagCode);
                        Object value = TagUtils.getObject(dicomTag);
                        // Only string values go through date and time formatting; other non-null
                        // values use toString, and null leaves the result empty.
                        if (value instanceof String s) {
                            if (isDateTag(dicomTag)) {
                                ret = DicomDateAndTime.formatDicomDate(dicomTag.getString());
                            } else if (isTimeTag(dicomTag)) {
                                ret = DicomDateAndTime.formatDicomTime(dicomTag.getString());
                            } else if (isDateTimeTag(dicomTag)) {
                                ret = DicomDateAndTime.formatDicomDatetime(dicomTag.getString());
                            } else {
                                ret = s;
                            }
                        } else if (value != null) {
                            ret = value.toString();
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
            return ret;
        }

        private boolean isDateTag(DicomTag dicomTag) {
            // The first four hex digits of the tag code are the group and the rest the element;
            // the dictionary type code for that pair is compared with 11 here, and with 12 and 28
            // in the two methods below.
            int group = Integer.parseInt(dicomTag.getTagCode().substring(0, 4), 16);
            int element = Integer.parseInt(dicomTag.getTagCode().substring(4), 16);
            return DDictBase.getTypeCode(group, element) == 11;
        }

        private boolean isTimeTag(DicomTag dicomTag) {
            int group = Integer.parseInt(dicomTag.getTagCode().substring(0, 4), 16);
            int element = Integer.parseInt(dicomTag.getTagCode().substring(4), 16);
            return DDictBase.getTypeCode(group, element) == 12;
        }

        private boolean isDateTimeTag(DicomTag dicomTag) {
            int group = Integer.parseInt(dicomTag.getTagCode().substring(0, 4), 16);
            int element = Integer.parseInt(dicomTag.getTagCode().substring(4), 16);
            return DDictBase.getTypeCode(group, element) == 28;
        }

        public ViewPortLabels build() {
            return viewPortLabels;
        }
    }

    public static final class DicomDateAndTime {
        /**
         * A value shorter than the full form is padded with the missing tail of these strings, so
         * absent parts print as question marks.
         */
        private static final String DEFAULT_DATETIME = "YYYY??????????";
        private static final String DEFAULT_TIME = "HH????";
        private static final List<Integer> VALID_DT_LENGTHS = Arrays.asList(4, 6, 8, 10, 12, 14);

        private DicomDateAndTime() {
        }

        /**
         * Only an eight-character value is split into dash-separated parts of four, two and two
         * characters; any other value, including null, comes back unchanged.
         */
        static String formatDicomDate(String date) {
            if (date != null && date.length() == 8) {
                StringBuilder mutableCopy = new StringBuilder(date);
                return mutableCopy.substring(0, 4) + "-" + mutableCopy.substring(4, 6) + "-"
                        + mutableCopy.substring(6, 8);
            } else {
                return date;
            }
        }

        static String formatDicomTime(String time) {
            if (time != null) {
                int length = time.length();
                // Lengths 0, 1, 3 and 5 return unchanged, and two- or four-character times are
                // padded to six. For example, "1230" becomes "1230??" and prints as "12:30:??",
                // while a longer "123045.5" keeps everything after its fourth character and prints
                // as "12:30:45.5".
                if (length != 2 && length != 4 && length < 6) {
                    return time;
                }

                StringBuilder normalized = new StringBuilder(time);
                if (length < 6) {
                    normalized.append(DEFAULT_TIME.substring(length));
                }
                return normalized.substring(0, 2) + ":" + normalized.substring(2, 4) + ":" + normalized.substring(4);
            }
            return time;
        }

        static String formatDicomDatetime(String datetime) {
            if (datetime != null) {
                int length = datetime.length();

                // Lengths missing from the list but at most 14 return unchanged, and longer values
                // skip padding. An eight-character value gains six question marks, so its time
                // part prints as "??:??:??"; a four-character value prints as its year followed by
                // "-??-??".
                if (!VALID_DT_LENGTHS.contains(length) && length <= 14) {
                    return datetime;
                }
                StringBuilder normalized = new StringBuilder(datetime);
                if (length < 14) {
                    normalized.append(DEFAULT_DATETIME.substring(length));
                }

                return formatDicomDate(normalized.substring(0, 8)) + " " + formatDicomTime(normalized.substring(8));
            }
            return datetime;
        }

    }
}
