/*
 * Builds one Jackson ObjectMapper from the plugin settings and exposes it through a public field.
 * The mapper ignores unknown JSON properties, binds fields of any visibility, understands
 * java.time types and can be given a custom string length limit.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.StreamReadConstraints;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.PluginConfiguration;

public class JsonMapper {

    public final ObjectMapper mapper;

    public JsonMapper(PluginConfiguration config) {
        mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.registerModule(new JavaTimeModule());
        int maxStringLengthOfJsonField = config.getMaxStringLengthOfJsonField();
        // A zero or negative setting keeps Jackson's default maximum string length. A positive
        // one, e.g. 50000000, replaces it on the mapper's factory, so JSON string values longer
        // than that fail to parse.
        if (maxStringLengthOfJsonField > 0) {
            var streamReadConstraints = StreamReadConstraints.builder()
                    .maxStringLength(maxStringLengthOfJsonField)
                    .build();
            mapper.getFactory().setStreamReadConstraints(streamReadConstraints);
        }
    }
}
