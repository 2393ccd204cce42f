/*
 * Reads single DICOM attribute values from a tag-keyed map as strings, integers or names. It
 * returns "" or 0 instead of failing when the tag is missing or its value does not parse.
 * getElementValueAsInteger builds on getElementValueAsString and stringToIntegerSilent.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.utils;

import com.ellerel.pacs.gateway.plugin.dicomweb.AttributeElement;

import java.util.Map;

public final class AttributesUtils {
    private AttributesUtils() {
    }

    public static String getElementValueAsString(Map<String, AttributeElement> attributesWithTags, String tagId) {
        AttributeElement element = attributesWithTags.get(tagId);
        if (element == null) {
            return "";
        }
        return element.getValuesAsString();
    }

    public static Integer getElementValueAsInteger(Map<String, AttributeElement> attributesWithTags, String tagId) {
        String value = getElementValueAsString(attributesWithTags, tagId);
        return stringToIntegerSilent(value);
    }

    /**
     * Never returns null: null, blank or unparseable text gives 0. The text is not trimmed before
     * parseInt, so " 7" passes the emptiness check but still gives 0.
     */
    public static Integer stringToIntegerSilent(String value) {
        int ret = 0;
        try {
            if (!CommonUtils.isEmpty(value)) {
                ret = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            // do nothing
        }
        return ret;
    }

    /**
     * A Map value is read through its Alphabetic entry, which must be a String or the cast throws;
     * other values go through getValuesAsString. With dicomName true the caret form is kept,
     * otherwise "A^B" becomes "A B".
     */
    public static String getNameElement(Map<String, AttributeElement> attributesWithTags, String tagId, boolean dicomName) {
        AttributeElement patientName = attributesWithTags.get(tagId);
        if (patientName == null) {
            return "";
        }
        String fullAlphabeticName;
        final Object patientNameObject = patientName.getValueAsObject();
        if (patientNameObject instanceof Map) {
             fullAlphabeticName = (String) ((Map<?, ?>) patientNameObject).get("Alphabetic");
        } else {
            fullAlphabeticName = patientName.getValuesAsString();
        }
        // A null value object forces "" even when getValuesAsString returned text.
        if (fullAlphabeticName == null || patientNameObject == null) {
            fullAlphabeticName = "";
        }
        if (dicomName) {
            return fullAlphabeticName;
        } else {
            return fullAlphabeticName.replace("^", " ").trim();
        }
    }
}
