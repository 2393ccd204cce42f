/*
 * Builds the URL query string for a search request from paging values, requested fields and
 * filters. getQueryParamsForRequest drives one builder: it adds offset and limit, one includefield
 * entry per requested tag (except tags whose hex string starts with "444D"), then each filter. A
 * filter goes through either the strict path, which rejects configured search symbols, or the
 * non-strict path, which wraps the value in a wildcard pattern. build() then URL-encodes every
 * value and joins the pairs with "&".
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.http;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.AwsHealthImagingPluginException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryParamsBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(QueryParamsBuilder.class);

    private static final String QIDO_PARAM_INCLUDEFIELD="includefield";

    private final PluginConfiguration configuration;
    private final String defaultEncoding;
    private final boolean separateValuesWithCommas;
    /**
     * Parameter names keep their first-insertion order, and each name holds its values in the
     * order they were added, so a repeated name becomes repeated pairs in the output.
     */
    private final Map<String, List<String>> queryParams;

    public QueryParamsBuilder(PluginConfiguration configuration) {
        this(configuration, StandardCharsets.UTF_8.name());
    }

    QueryParamsBuilder(PluginConfiguration configuration, String defaultEncoding) {
        this.configuration = configuration;
        this.defaultEncoding = defaultEncoding;
        this.separateValuesWithCommas = true;
        queryParams = new LinkedHashMap<>();
    }

    /**
     * A null value skips the pattern and is then dropped by addParamField.
     */
    public QueryParamsBuilder addParamFieldWithNotStrictValue(String tag, String value) {
        if (value != null) {
            value = applyPattern(tag, value);
        }
        return addParamField(tag, value);
    }

    /**
     * The symbol check runs only for tags in SUPPORTED_STRICT_TAGS; other tags pass through
     * unchecked.
     */
    public QueryParamsBuilder addParamFieldStrict(String tag, String value) {
        if (PluginConfiguration.SUPPORTED_STRICT_TAGS.contains(tag)) {
            checkStrictSymbols(value);
        }
        return addParamField(tag, value);
    }

    /**
     * Null values are ignored, and a duplicate value for the same name is appended rather than
     * replacing the earlier one.
     */
    public QueryParamsBuilder addParamField(String parameterName, String value) {
        if (value != null) {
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

    /**
     * Only values are encoded, not names: offset 10 plus fields A and B gives
     * "offset=10&includefield=A&includefield=B", and a value "A,B" is sent as "A%2CB".
     */
    public String build() {
        List<String> result = new LinkedList<>();
        queryParams.forEach((key, list) -> list.forEach((value) -> {
            result.add(getParamAndValue(key, value));
        }));
        return String.join("&", result);
    }

    private String getParamAndValue(String parameterName, String value) {
        try {
            return parameterName + "=" + URLEncoder.encode(value, defaultEncoding);
        } catch (Exception e) {
            // An unknown encoding name surfaces here as the plugin exception, when build() runs
            // rather than when the builder is constructed.
            throw new AwsHealthImagingPluginQueryParamsBuilderException(e);
        }
    }

    /**
     * Returns false when no symbols are configured or the value is empty; otherwise true if any
     * symbol occurs as a substring of the value.
     */
    private boolean containsSearchSymbols(String value, Set<String> escapeStrictSymbols) {
        if (escapeStrictSymbols.isEmpty() || DataHelper.isEmpty(value)) {
            return false;
        }
        return escapeStrictSymbols.stream().anyMatch(value::contains);
    }

    /**
     * The flag is always true as constructed, so "CT\MR" becomes "CT,MR".
     */
    private String adjustMultipleValuesSeparator(String str) {
        if (separateValuesWithCommas) {
            return str.replace('\\', ',');
        }
        return str;
    }
    
    public void checkStrictSymbols(String value) {
        if (containsSearchSymbols(value, configuration.getSearchSymbols())) {
            LOG.error("Disallowed character(s) in filter: {}", value);
            throw new AwsHealthImagingPluginQueryParamsBuilderException("Wrong filter value");
        }
    }

    /**
     * A value that already has a search symbol is kept as is. Otherwise "SMITH" with a configured
     * pattern "{value}*" becomes "SMITH*", and with no pattern it becomes "*SMITH*".
     */
    public String applyPattern(String tag, String value) {
        if (containsSearchSymbols(value, configuration.getSearchSymbols())) {
            return value;
        }
        String pattern = configuration.getNonStrictSearchPattern(tag);
        if (!DataHelper.isEmpty(pattern)) {
            return pattern.replace("{value}", value);
        }
        return "*" + value + "*";
    }

    public static String getQueryParamsForRequest(PluginConfiguration configuration, Collection<Tags> fields,
                                                  Map<Tags, Object> filters, int offset, int limit) {

        QueryParamsBuilder builder = new QueryParamsBuilder(configuration);

        // Zero or negative offset and limit are left out of the query entirely.
        if (offset > 0) {
            builder.addParamField("offset", Integer.toString(offset));
        }
        if (limit > 0) {
            builder.addParamField("limit", Integer.toString(limit));
        }

        List<Tags> requestFields = fields.stream()
                .filter(field1 -> !field1.getTagHexString().startsWith("444D"))
                .toList();
        for (Tags field: requestFields) {
            builder.addParamField(QIDO_PARAM_INCLUDEFIELD, field.getTagHexString());
        }

        filters.forEach((tag, value) -> {
            // Each filter value must be a String; any other type fails this cast with
            // ClassCastException.
            String filterValue = builder.adjustMultipleValuesSeparator((String)value);
            // Study instance UID and study date take the strict path even when strict search is
            // disabled in the configuration.
            boolean applyStrictSearch =
                (configuration.isStrictSearchIsEnabled() && PluginConfiguration.SUPPORTED_STRICT_TAGS.contains(tag.getTagHexString()))
                || tag == Tags.STUDY_INSTANCE_UID
                || tag == Tags.STUDY_DATE;
            if (applyStrictSearch) {
                builder.addParamFieldStrict(tag.getTagHexString(), filterValue);
            } else {
                builder.addParamFieldWithNotStrictValue(tag.getTagHexString(), filterValue);
            }
        });

        return builder.build();
    }
    
    /**
     * Wraps both an encoding failure (as a cause) and a rejected filter value (as a message).
     */
    static final class AwsHealthImagingPluginQueryParamsBuilderException extends AwsHealthImagingPluginException {
        private AwsHealthImagingPluginQueryParamsBuilderException(Throwable cause) {
            super(cause);
        }

        public AwsHealthImagingPluginQueryParamsBuilderException(String message) {
            super(message);
        }
    }
    
}
