package com.ellerel.medcad;

import com.ellerel.medcad.definitions.DicomAttributeResourceImp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.ElementDictionary;

/**
 * Turns the measurement attributes the viewer sends (parsed JSON) into DicomAttributeResource
 * trees. Each key is a tag in hex, e.g. "00100010". A value is either an object with "vr" and
 * "value", as a DicomAttributeResource is written out, or a bare value whose VR is taken from the
 * dictionary. A list of objects is a sequence: each item becomes a map of its own.
 */
public class DicomAttributeTreeBuilder {
    private static final ElementDictionary DICTIONARY = ElementDictionary.getElementDictionary(null);

    /**
     * Returns null for null input, so SubmitInformation keeps no measurement attributes.
     */
    public Map<String, DicomAttributeResource> getDicomAttributeResources(Map<String, Object> attributes) {
        if (attributes == null) {
            return null;
        }
        Map<String, DicomAttributeResource> result = new LinkedHashMap<>();
        attributes.forEach((key, item) -> result.put(key, getDicomAttributeResource(key, item)));
        return result;
    }

    private DicomAttributeResource getDicomAttributeResource(String key, Object item) {
        int tag = Integer.parseUnsignedInt(key, 16);
        String vr = null;
        Object value = item;
        if (item instanceof Map<?, ?> map && map.containsKey("value")) {
            vr = (String) map.get("vr");
            value = map.get("value");
        }
        if (vr == null) {
            vr = DICTIONARY.vrOf(tag).name();
        }
        return new DicomAttributeResourceImp(tag, vr, "SQ".equals(vr) ? getItems(value) : value);
    }

    @SuppressWarnings("unchecked")
    private Object getItems(Object value) {
        if (!(value instanceof List<?> list)) {
            return value;
        }
        List<Map<String, DicomAttributeResource>> items = new ArrayList<>();
        for (Object item : list) {
            items.add(getDicomAttributeResources((Map<String, Object>) item));
        }
        return items;
    }
}
