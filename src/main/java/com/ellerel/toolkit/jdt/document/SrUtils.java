/*
 * Renders a structured report, given as a map of tag codes to tags, as a plain text outline. The
 * header lists patient, study and report-status fields, and then the content sequence is walked
 * recursively into a numbered, indented tree. All output builds up in one per-instance
 * StringBuilder, and a map from depth to last number assigned numbers the items. An instance is
 * therefore single-use, which is why save creates a fresh one on each call. isSrdDocument only
 * checks the SOP Class UID against a set read from a CSV resource.
 */
package com.ellerel.toolkit.jdt.document;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Tag;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;
import com.ellerel.toolkit.jdt.tag.TagUtils;
import com.ellerel.toolkit.jdt.utils.FileUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SrUtils {

    private static final Logger log = LoggerFactory.getLogger(SrUtils.class);
    /**
     * Loaded once at class initialisation; matching is exact string membership of the SOP Class
     * UID.
     */
    public static final Set<String> SR_SOP_CLASSES = FileUtils
            .fileContentToSet("sr_sop_classes.csv");
    private static final String CONCEPT_NAME = "0040A043";
    private static final String NEW_LINES3 = "\n\n\n";

    /**
     * The report text; getReportHml returns this same builder, so further calls keep appending to
     * it.
     */
    private final StringBuilder stringBuilder = new StringBuilder();
    /**
     * Maps a nesting depth to the last number printed at that depth; children's entries are
     * removed before each child list so numbering restarts.
     */
    private final Map<Integer, Integer> counter = new HashMap<>();
    /**
     * Never reassigned, so top-level items are always printed at depth 0.
     */
    private int level = 0;
    /**
     * Read by the IMAGE branch, so it must be set before any content item is printed.
     */
    private String sopInstanceUID = "";

    public static boolean isSrdDocument(DicomObject dicomObject) throws DicomException {
        String sopClassUid = dicomObject.getString(Tag.SOPClassUID, 0);
        return SR_SOP_CLASSES.contains(sopClassUid);
    }

    /**
     * With removeHtmlTags, Jsoup parses the report and wholeText keeps only the text, newlines
     * included; either way the result is written as UTF-8.
     */
    public static void save(Map<String, DicomTag> tags, OutputStream outputStream, boolean removeHtmlTags)
            throws IOException {
        if (removeHtmlTags) {
            outputStream.write(Jsoup.parse(new SrUtils().getReportHml(tags).toString())
                    .wholeText().getBytes(StandardCharsets.UTF_8));
        } else {
            outputStream.write(new SrUtils().getReportHml(tags).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Order matters: the instance UID is captured first, then the header, then each top-level item
     * after a blank line. Calling this twice on one instance duplicates the header and continues
     * the numbering.
     */
    public StringBuilder getReportHml(Map<String, DicomTag> tags) {
        if (TagUtils.containsNotEmptyTag(tags, "00080018")) {
            sopInstanceUID = tags.get("00080018").getString();
        }

        printHeader(tags);

        DicomTag contentSequence = tags.get("0040A730");
        if (contentSequence != null) {
            List<ListItem> listItems = contentSequence.getValues();
            for (ListItem listItem : listItems) {
                print("\n");
                printListItem(listItem, level);
            }
        }
        return stringBuilder;
    }

    /**
     * Each label line is written even when its value is missing, so the layout stays fixed; only
     * the title line depends on a concept name being present. Date and time values are joined by a
     * space.
     */
    private void printHeader(Map<String, DicomTag> tags) {
        if (TagUtils.containsNotEmptyTag(tags, CONCEPT_NAME)) {
            stringBuilder.append(getCodeMeaning(tags.get(CONCEPT_NAME))).append("\n");
        }
        if (TagUtils.containsNotEmptyTag(tags, "00081010")) {
            stringBuilder.append(tags.get("00081010").getString()).append(" ");
        }
        if (TagUtils.containsNotEmptyTag(tags, "00080023")) {
            stringBuilder.append(TagUtils.getDateAsString(tags.get("00080023"))).append(" ");
        }
        if (TagUtils.containsNotEmptyTag(tags, "00080033")) {
            stringBuilder.append(TagUtils.getTimeAsString(tags.get("00080033")));
        }

        stringBuilder.append(NEW_LINES3);
        stringBuilder.append("Patient").append("\n");
        stringBuilder.append("Patient's Name: ");
        if (TagUtils.containsNotEmptyTag(tags, "00100010")) {
            stringBuilder.append(tags.get("00100010").getString());
        }
        stringBuilder.append("\n");
        stringBuilder.append("Patient ID: ");
        if (TagUtils.containsNotEmptyTag(tags, "00100020")) {
            stringBuilder.append(tags.get("00100020").getString());
        }
        stringBuilder.append("\n");
        stringBuilder.append("Patient's Birth Date: ");
        if (TagUtils.containsNotEmptyTag(tags, "00100030")) {
            stringBuilder.append(TagUtils.getDateAsString(tags.get("00100030")));
        }
        stringBuilder.append("\n");
        stringBuilder.append("Patient's Sex: ");
        if (TagUtils.containsNotEmptyTag(tags, "00100040")) {
            stringBuilder.append(tags.get("00100040").getString());
        }
        stringBuilder.append(NEW_LINES3);
        stringBuilder.append("Study").append("\n");
        stringBuilder.append("Study Date: ");
        if (TagUtils.containsNotEmptyTag(tags, "00080020")) {
            stringBuilder.append(TagUtils.getDateAsString(tags.get("00080020"))).append(" ");
        }
        if (TagUtils.containsNotEmptyTag(tags, "00080030")) {
            stringBuilder.append(TagUtils.getTimeAsString(tags.get("00080030")));
        }
        stringBuilder.append("\n");
        stringBuilder.append("Study ID: ");
        if (TagUtils.containsNotEmptyTag(tags, "00200010")) {
            stringBuilder.append(tags.get("00200010").getString());
        }
        stringBuilder.append("\n");
        stringBuilder.append("Accession Number: ");
        if (TagUtils.containsNotEmptyTag(tags, "00080050")) {
            stringBuilder.append(tags.get("00080050").getString());
        }
        stringBuilder.append("\n");
        stringBuilder.append("Referring Physician's Name: ");
        if (TagUtils.containsNotEmptyTag(tags, "00080090")) {
            stringBuilder.append(tags.get("00080090").getString());
        }
        stringBuilder.append(NEW_LINES3);
        stringBuilder.append("Report Status").append("\n");
        stringBuilder.append("Completion Flag: ");
        if (TagUtils.containsNotEmptyTag(tags, "0040A491")) {
            stringBuilder.append(tags.get("0040A491").getString());
        }
        stringBuilder.append("\n");
        stringBuilder.append("Verification Flag: ");
        if (TagUtils.containsNotEmptyTag(tags, "0040A493")) {
            stringBuilder.append(tags.get("0040A493").getString());
        }
        stringBuilder.append("\n");
    }

    /**
     * Prints the item, then recurses into its nested content sequence one level deeper. Removing
     * the child level's counter first makes each child list start at 1: item 1 with children 1 and
     * 2 is followed by item 2, whose children again start at 1. Any exception, such as a missing
     * tag or a failed cast, is logged at debug and drops the rest of this item, its children
     * included. Siblings still print because each recursive call has its own catch.
     */
    private void printListItem(ListItem listItem, int level) {
        try {
            printValueType(listItem, level);

            DicomTag sequence = getTagByCode(listItem.getValues(), "0040A730");
            if (sequence != null) {
                counter.remove(level + 1);
                for (Object child : sequence.getValues()) {
                    printListItem((ListItem) child, level + 1);
                }
            }
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }
    }

    /**
     * The value type picks the tag that supplies the value. Items without a value type, or with an
     * unlisted type, print nothing and take no number.
     */
    private void printValueType(ListItem listItem, int level) {
        DicomTag valueType = getTagByCode(listItem.getValues(), "0040A040");
        if (valueType == null) {
            return;
        }
        String type = valueType.getString();
        DicomTag conceptName = getTagByCode(listItem.getValues(), CONCEPT_NAME);
        DicomTag conceptCode = getTagByCode(listItem.getValues(), "0040A168");

        if ("CODE".equals(type)) {
            print(getCodeMeaning(conceptName), getCodeMeaning(conceptCode), level);
        } else if ("UIDREF".equals(type)) {
            // A UIDREF item without tag 0040A124 throws here, and printListItem's catch then skips
            // the item.
            print(getCodeMeaning(conceptName), getTagByCode(listItem.getValues(), "0040A124").getString(), level);
        } else if ("TEXT".equals(type)) {
            printValueText(listItem, conceptName, level);
        } else if ("NUM".equals(type)) {
            String value;
            String unitValueString = "";
            // The number and its unit both come from the first item of the measured value
            // sequence.
            DicomTag measuredValue = getTagByCode(listItem.getValues(), "0040A300");
            DicomTag numericValue = getTagByCode(((ListItem) measuredValue.getValues().get(0)).getValues(), "0040A30A");

            // A missing unit is tolerated here, leaving the unit empty; a missing number is not,
            // because it is read outside this try.
            try {
                DicomTag unit = getTagByCode(((ListItem) measuredValue.getValues().get(0)).getValues(), "004008EA");
                DicomTag unitValue = getTagByCode(((ListItem) unit.getValues().get(0)).getValues(), "00080100");
                if (unitValue != null) {
                    unitValueString = unitValue.getString();
                }
            } catch (Exception e) {
                log.debug(e.getMessage(), e);
            }
            // For 12.5 with unit code mm this gives "12.5 mm"; without a unit it gives "12.5 "
            // with a trailing space.
            value = numericValue.getObject().toString() + " " + unitValueString;
            print(getCodeMeaning(conceptName), value, level);
        } else if ("DATE".equals(type)) {
            String value = TagUtils.getDateAsString(getTagByCode(listItem.getValues(), "0040A121"));
            print(getCodeMeaning(conceptName), value, level);
        } else if ("TIME".equals(type)) {
            String value = TagUtils.getTimeAsString(getTagByCode(listItem.getValues(), "0040A122"));
            print(getCodeMeaning(conceptName), value, level);
        } else if ("DATETIME".equals(type)) {
            String value = TagUtils.getDateTimeAsString(getTagByCode(listItem.getValues(), "0040A120"));
            print(getCodeMeaning(conceptName), value, level);
        } else if ("CONTAINER".equals(type)) {
            print(getCodeMeaning(conceptName), getCodeMeaning(conceptCode), level);
        } else if ("IMAGE".equals(type)) {
            DicomTag references = getTagByCode(listItem.getValues(), "00081199");
            DicomTag instanceUid = getTagByCode(((ListItem) references.getValues().get(0)).getValues(), "00081155");
            // The trailing newline leaves a blank line after each image reference.
            String value = "image " + instanceUid.getString() + " referred by " + sopInstanceUID + "\n";
            print(getCodeMeaning(conceptName), value, level);
        } else if ("PNAME".equals(type)) {
            String value = getTagByCode(listItem.getValues(), "0040A123").getString();
            print(getCodeMeaning(conceptName), value, level);
        } else if ("SCOORD".equals(type)) {
            // The graphic type, not the concept name, becomes the key: "POLYLINE" becomes
            // "Polyline". The coordinates are joined with ", ".
            String graphicType = getTagByCode(listItem.getValues(), "00700023").getString().toLowerCase();
            graphicType = graphicType.substring(0, 1).toUpperCase() + graphicType.substring(1);
            List<Double> doubles = getTagByCode(listItem.getValues(), "00700022").getValues();
            print(graphicType, listToString(doubles), level);
        }
    }

    /**
     * Prints only when the text tag has values. A String value is used directly; any other value
     * is decoded from bytes with the platform default charset, so that output can differ between
     * machines.
     */
    private void printValueText(ListItem listItem, DicomTag conceptName, int level) {
        DicomTag valueTag = getTagByCode(listItem.getValues(), "0040A160");
        if (valueTag != null && valueTag.getValues() != null && !valueTag.getValues().isEmpty()) {
            String value;
            if (valueTag.getObject() instanceof String) {
                value = valueTag.getString();
            } else {
                value = new String(valueTag.getBytes(), Charset.defaultCharset());
            }
            print(getCodeMeaning(conceptName), value, level);
        }
    }

    private void print(String line) {
        stringBuilder.append(line).append("\n");
    }

    /**
     * Merges key and value: an empty value prints the key only, an empty key prints the value
     * only, and otherwise "key: value". Each level adds seven spaces before one more space and the
     * number. At level 1, the third item with key "Finding" and value "none" gives eight spaces,
     * then "3. Finding: none".
     */
    private void print(String key, String value, int level) {
        String line;
        if (StringUtils.isEmpty(value)) {
            line = key;
        } else if (StringUtils.isEmpty(key)) {
            line = value;
        } else {
            line = key + ": " + value;
        }

        increaseNumber(level);
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < level; i++) {
            indent.append("       ");
        }
        stringBuilder.append(indent).append(" ").append(counter.get(level)).append(". ").append(line).append("\n");
    }

    /**
     * A level seen for the first time starts at 0, so its first printed item is numbered 1.
     */
    private void increaseNumber(int level) {
        counter.putIfAbsent(level, 0);
        counter.put(level, counter.get(level) + 1);
    }

    /**
     * Linear scan that returns the first tag whose code matches, or null when none does.
     */
    private static DicomTag getTagByCode(List<DicomTag> tags, String code) {
        DicomTag ret = null;

        for (DicomTag dicomTag : tags) {
            if (dicomTag.getTagCode().equals(code)) {
                ret = dicomTag;
                break;
            }
        }
        return ret;
    }

    /**
     * Reads code meaning 00080104 from the first item of the code sequence. It returns an empty
     * string when the tag is null or has no meaning. An empty item list throws at get(0).
     */
    private static String getCodeMeaning(DicomTag dicomTag) {
        String ret = "";
        if (dicomTag != null) {
            ListItem listItem = (ListItem) dicomTag.getValues().get(0);
            DicomTag codeMeaningTag = getTagByCode(listItem.getValues(), "00080104");
            if (codeMeaningTag != null) {
                ret = codeMeaningTag.getString();
            }
        }
        return ret;
    }

    /**
     * Joins the elements' toString forms with ", ", for example 10.0, 20.5; an empty list yields
     * an empty string.
     */
    private String listToString(List<?> list) {
        return list.stream()
                .map(Object::toString)
                .collect(Collectors.joining(", "));
    }
}
