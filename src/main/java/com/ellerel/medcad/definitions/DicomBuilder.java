/*
 * Collects DICOM attributes into a map keyed by tag strings, taking each tag's VR from the dcm4che
 * standard element dictionary. Calls chain, and build returns the collected map.
 */
package com.ellerel.medcad.definitions;

import com.ellerel.medcad.DicomAttributeResource;

import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.data.ElementDictionary;

public class DicomBuilder
{
    private final Map<String, DicomAttributeResource> dicom = new HashMap<>();
    private final static ElementDictionary DICTIONARY = ElementDictionary.getElementDictionary(null);
    public DicomBuilder addTagWithValue(int tag, Object value)
    {
        // The int tag 0x00100010 is stored under "00100010": eight uppercase hex digits.
        dicom.put(getTagAsString(tag),
                getDicomAttributeResource(tag, value));
        return this;
    }
    public DicomBuilder addTagWithValue(String tag, Object value)
    {
        // The string is kept as given as the key and parsed only as hex for the VR lookup, so
        // "100010" and "00100010" give two separate entries for the same tag.
        dicom.put(tag,
                getDicomAttributeResource(getTagAsInteger(tag), value));
        return this;
    }

	/**
	 * Return built object
	 * @return Map with dicom tags and their values
	 */
    public Map<String, DicomAttributeResource> build()
    {
        // Returns the live map, so later additions also appear in it.
        return dicom;
    }

    private DicomAttributeResource getDicomAttributeResource(int tag, Object value)
    {
        return new DicomAttributeResourceImp(tag, DICTIONARY.vrOf(tag).name(), value);
    }
    private String getTagAsString(int tag)
    {
        return String.format("%08X", tag);
    }
    private int getTagAsInteger(String tag)
    {
        return Integer.parseInt(tag, 16);
    }
}
