/*
 * Serializes values to JSON bytes with one shared Jackson ObjectMapper and wraps them in a 200 OK
 * response, or one with a given status, whose Content-Length is the byte count. The overloads
 * differ only in what they add: merging two objects, a Jackson view, cache headers or a status.
 * The int overload returns plain text instead of JSON.
 */
package com.ellerel.meddream.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.http.CacheControl;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class ResponseEntityUtils {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    private ResponseEntityUtils() {
    }

    public static ResponseEntity<byte[]> create(Object value) throws JsonProcessingException {
        byte[] ret = objectMapper.writeValueAsBytes(value);
        return ResponseEntity.ok().contentLength(ret.length).body(ret);
    }

    /**
     * Both values must serialize to JSON objects, because the trees are cast to ObjectNode. setAll
     * lets fields of otherValue replace same-named fields of value, e.g. {"a":1,"b":2} and {"b":3}
     * give {"a":1,"b":3}, written with the pretty printer.
     */
    public static ResponseEntity<byte[]> create(Object value, Object otherValue) throws JsonProcessingException {
        if (value == null || otherValue == null) {
            // When one argument is null, the other is serialized alone; when both are null,
            // create(null) writes the JSON literal null.
            return create((value == null) ? otherValue : value);
        }

        ObjectWriter ow = objectMapper.writer().withDefaultPrettyPrinter();

        String json1 = ow.writeValueAsString(value);
        String json2 = ow.writeValueAsString(otherValue);

        ObjectNode node = (ObjectNode) objectMapper.readTree(json1);

        node.setAll((ObjectNode) objectMapper.readTree(json2));

        byte[] ret = ow.writeValueAsBytes(node);
        return ResponseEntity.ok().contentLength(ret.length).body(ret);
    }

    public static ResponseEntity<byte[]> create(Object value, Class<?> viewClass) throws JsonProcessingException {

        byte[] ret = objectMapper.writerWithView(viewClass).writeValueAsBytes(value);
        return ResponseEntity.ok().contentLength(ret.length).body(ret);
    }

    /**
     * The decimal string holds only ASCII digits and an optional minus sign, so its char count
     * equals its byte length, e.g. -42 gives length 3.
     */
    public static ResponseEntity<String> create(int number) {
        String ret = Integer.toString(number);
        return ResponseEntity.ok().contentLength(ret.length()).body(ret);
    }

    public static ResponseEntity<byte[]> create(Object value, CacheControl cacheControl) throws JsonProcessingException {

        byte[] ret = objectMapper.writeValueAsBytes(value);
        return ResponseEntity.ok().contentLength(ret.length).cacheControl(cacheControl).body(ret);
    }

    public static ResponseEntity<byte[]> create(Object value, HttpStatus httpStatus) throws JsonProcessingException {
        byte[] ret = objectMapper.writeValueAsBytes(value);
        return ResponseEntity.status(httpStatus).contentLength(ret.length).body(ret);
    }
}
