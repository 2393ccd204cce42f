/*
 * Turns a license XML document into nested maps and fills in its encrypted part. decode parses the
 * outer XML, takes the children of a root license element, and passes the text of its data child
 * to Decoder; the decrypted text is parsed as XML again and put back under data. A license without
 * data is returned as parsed, with a warning.
 */
package com.ellerel.license.decoder;

import com.ellerel.license.exception.LicenseDecoderException;
import com.ellerel.license.util.LicenseMessages;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LicenseDecoder {

    private final static Logger log = LoggerFactory.getLogger(LicenseDecoder.class);
    private final Decoder decoder;

    public LicenseDecoder(final DecodeConfig config) {
        decoder = new Decoder(config);
    }

    private static String getPublicPrivateData(final Map<String, Object> publicPrivateData) {
        if (publicPrivateData == null || !publicPrivateData.containsKey("data")) {
            return null;
        }
        return publicPrivateData.get("data").toString().trim();
    }

    private static Map<String, Object> xmlStringToMap(final String xml) {
        if (xml == null || xml.isEmpty()) {
            return new LinkedHashMap<>();
        }
        try {
            // Requests the JDK's built-in Xerces factory by class name rather than through the
            // factory lookup.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", null);
            // External DTD and schema access is turned off and any DOCTYPE makes parsing fail,
            // which ends in the empty map below.
            dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            dbFactory.setNamespaceAware(true);
            dbFactory.setIgnoringComments(true);
            dbFactory.setXIncludeAware(false);
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document document = db.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            Node node = document.getDocumentElement();

            Map<String, Object> map = new HashMap<>();
            map.put(node.getNodeName(), createMap(node));
            return map;
        } catch (Exception e) {
            // Any parse failure gives an empty map, which callers treat as an error.
            log.error("Failed to parse license xml {}", xml ,e);
        }
        return new LinkedHashMap<>();
    }

    /**
     * Returns the first non-blank text child as a string, else a map of child element names to
     * their values, or "" when there are neither; attributes are not read. For
     * <a><b>1</b><c>2</c><b>3</b></a> this gives {b: [1, 3], c: 2}.
     */
    private static Object createMap(final Node node) {
        Map<String, Object> map = new LinkedHashMap<>();

        NodeList nodeList = node.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node currentNode = nodeList.item(i);
            if (currentNode.getNodeType() == Node.TEXT_NODE) {
                Object value = currentNode.getTextContent();
                if (!value.toString().trim().isEmpty()) {
                    return value;
                }
            } else if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                mapValue(currentNode.getNodeName(), createMap(currentNode), map);
            }
        }
        if (map.isEmpty()) {
            return "";
        }
        return map;
    }

    /**
     * A name's first value is stored as is; a second turns the entry into a list, and later ones
     * are appended. createMap yields only strings and maps, so any list found here was made by
     * this method.
     */
    private static void mapValue(final String name, final Object value, final Map<String, Object> map) {
        if (map.containsKey(name)) {
            Object os = map.get(name);
            if (os instanceof List<?>) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) os;
                list.add(value);
            } else {
                List<Object> objs = new LinkedList<>();
                objs.add(os);
                objs.add(value);
                map.put(name, objs);
            }
        } else {
            map.put(name, value);
        }
    }

    public Map<String, Object> decode(final String xmlData) {
        if (xmlData == null || xmlData.isEmpty()) {
            log.error("Empty license data to decode");
            throw new LicenseDecoderException(LicenseMessages.MISSING_LICENE_DATA_DECODE.getTM());
        }

        final Map<String, Object> licenseData = xmlStringToMap(xmlData);
        if (licenseData.isEmpty()) {
            log.error("Failed to parse xml data {}", xmlData);
            throw new LicenseDecoderException(LicenseMessages.FAILED_TO_PARSE_LICENSE.getTM());
        }

        Map<String, Object> publicPrivateData = new HashMap<>();
        // Only a root named license is used; any other root leaves an empty map, so data is null
        // and that empty map is returned.
        if (licenseData.containsKey("license")) {
            publicPrivateData = (Map<String, Object>) licenseData.get("license");
        }

        final String data = getPublicPrivateData(publicPrivateData);
        if (data==null || data.isEmpty()) {
            log.warn("License private data not found - perhaps DEMO {}", xmlData);
        } else {
            // Decoder returns "" on failure, which xmlStringToMap maps to an empty map and so to
            // the exception below.
            final String privateDataString = decoder.decode(data);

            final Map<String, Object> privateData = xmlStringToMap(privateDataString);
            if (privateData.isEmpty()) {
                log.error("Failed to parse license private decrypted xml");
                throw new LicenseDecoderException(LicenseMessages.FAILED_TO_DECODE.getTM());
            }
            // Replaces the encrypted text with the parsed private map, keyed by its own root name;
            // publicPrivateData is the map held inside licenseData, changed in place.
            publicPrivateData.put("data", privateData);
        }
        return publicPrivateData;
    }
}
