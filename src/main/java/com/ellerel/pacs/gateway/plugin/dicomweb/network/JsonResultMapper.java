/*
 * Reads and writes JSON with one Jackson ObjectMapper set to accept several non-standard inputs.
 * mapSuccessResponse takes the success body stream from a Request and passes it to parseResponse.
 * parseResponse wraps the stream in a UTF-8 filter before deserializing and, on parse failure, has
 * the logging stream log what it collected. parseStream and writeStream use the mapper directly
 * without the filter. I/O and parse errors become a plugin mapping exception.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.pacs.gateway.plugin.dicomweb.AttributeElement;
import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.InputStreamUtf8Filter;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.LoggingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class JsonResultMapper {
    //Map<AttributeElement> - map, representing DICOM object in form of associative array
    //LinkedList<> - list of Maps of Attributes (for multi-valued result)
    public static final TypeReference<LinkedHashMap<String, AttributeElement>> DICOM_ATTRIBUTES_MAP
            = new TypeReference<LinkedHashMap<String, AttributeElement>>() {};
    /**
     * Type token for a JSON array of attribute objects; linked collections keep array order and
     * key order as read.
     */
    public static final TypeReference<LinkedList<LinkedHashMap<String, AttributeElement>>> DICOM_ATTRIBUTES_LIST
            = new TypeReference<LinkedList<LinkedHashMap<String, AttributeElement>>>() {};

    private final ObjectMapper mapper;
    /**
     * Handed unchanged to each InputStreamUtf8Filter that parseResponse creates.
     */
    private final boolean badUtf8Filter;

    public JsonResultMapper(boolean badUtf8Filter) {
        this.badUtf8Filter = badUtf8Filter;
        mapper = new ObjectMapper();

        // Accepts input the strict parser would reject: numbers with leading zeros such as 007,
        // trailing commas in arrays and objects, raw control characters inside strings, and NaN or
        // Infinity tokens.
        mapper.enable(new JsonParser.Feature[]{JsonReadFeature.ALLOW_LEADING_ZEROS_FOR_NUMBERS.mappedFeature()});
        mapper.enable(new JsonParser.Feature[]{JsonReadFeature.ALLOW_TRAILING_COMMA.mappedFeature()});
        mapper.enable(new JsonParser.Feature[]{JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS.mappedFeature()});
        mapper.enable(new JsonParser.Feature[]{JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS.mappedFeature()});
    }

    public <T> T mapSuccessResponse(Request rq, TypeReference<T> responseType) {
        // try-with-resources closes the response stream after parsing, whether parsing succeeded
        // or threw.
        try(LoggingInputStream lis = rq.getSuccessResponseInputStream(false)) {
            return parseResponse(lis, responseType);
        }
        catch(IOException e) {
            throw new DicomWebPluginMappingException("Request failed", e);
        }
    }

    public <T> T parseResponse(LoggingInputStream in, TypeReference<T> responseType) {
        // A null stream gives a null result rather than an exception, so callers of either entry
        // point must handle null.
        if (in == null) {
            return null;
        }
        try (InputStreamUtf8Filter filter = new InputStreamUtf8Filter(in, badUtf8Filter)) {
            return mapper.readValue(filter, responseType);
        }
        catch(IOException e) {
            // Asks the logging stream to log what it collected before the exception is raised, so
            // the body that failed to parse can be inspected.
            in.logCollectedData();
            throw new DicomWebPluginMappingException("Failed to parse JSON format of the response", e);
        }
    }

    public <T> T parseStream(InputStream in, TypeReference<T> streamType) {
        try {
            // Unlike parseResponse, there is no null check, no UTF-8 filtering and no logging of
            // collected data on failure.
            return mapper.readValue(in, streamType);
        }
        catch(IOException e) {
            throw new DicomWebPluginMappingException("Failed to parse JSON format", e);
        }
    }

    public void writeStream(OutputStream out, Object o) {
        try {
            // Writes o with the same mapper; the read features enabled in the constructor have no
            // effect on output.
            mapper.writeValue(out, o);
        }
        catch(IOException e) {
            throw new DicomWebPluginMappingException("Failed to write JSON format", e);
        }
    }

    static final class DicomWebPluginMappingException extends DicomWebPluginException {
        DicomWebPluginMappingException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
