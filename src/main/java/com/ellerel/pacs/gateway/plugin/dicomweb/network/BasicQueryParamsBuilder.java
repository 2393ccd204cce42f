/*
 * Collects query parameters by name and joins them into one encoded query string. Values are kept
 * per name in insertion order. build() emits one name=value pair for each stored value,
 * URL-encoding only the value with the configured charset, and joins the pairs with '&'.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BasicQueryParamsBuilder {
    protected final String defaultEncoding;
    protected final Map<String, List<String>> queryParams;

    public BasicQueryParamsBuilder(){
        this(StandardCharsets.UTF_8.name());
    }

    public BasicQueryParamsBuilder(String defaultEncoding){
        this.defaultEncoding = defaultEncoding;
        queryParams = new LinkedHashMap<>();
    }

    /**
     * Null values are dropped without error. A repeated name appends to that name's list, so
     * adding ("a","1") and then ("a","2") makes build return "a=1&a=2".
     */
    public BasicQueryParamsBuilder addParamField(String parameterName, String value){
        if (value != null){
            if (queryParams.containsKey(parameterName)) {
                queryParams.get(parameterName).add(value);
            } else {
                List<String> values = new LinkedList<>();
                values.add(value);
                queryParams.put(parameterName, values);
            }
        }
        return this;
    }

    public String build(){
        List<String> result = new LinkedList<>();
        // Pairs come out in first-insertion order of the names, then in add order within each
        // name; an empty builder yields an empty string.
        queryParams.forEach((key, list) -> list.forEach(value -> result.add(getParamAndValue(key, value))));

        return String.join("&", result);
    }

    private String getParamAndValue(String parameterName, String value){
        try {
            // Parameter names are not encoded. An unknown encoding name only fails here, as the
            // wrapped exception, and not in the constructor.
            return parameterName + "=" + URLEncoder.encode(value, defaultEncoding);
        } catch (Exception e) {
            throw new DicomWebPluginQueryParamsBuilderException(e);
        }
    }

    static final class DicomWebPluginQueryParamsBuilderException extends DicomWebPluginException {

        private DicomWebPluginQueryParamsBuilderException(Throwable cause) {
            super(cause);
        }

        public DicomWebPluginQueryParamsBuilderException(String message) {
            super(message);
        }
    }
}
