/*
 * Builds the query string for a DICOMweb search from the plugin configuration, paging values,
 * result fields and filter specs. getQueryParamsForRequest drives it: it adds offset and limit
 * when they are positive, one includefield per valid field, and then each filter. A filter is
 * first checked for multiple values, then has its separators adjusted, and is then added as strict
 * or non-strict. Strict values are rejected if they contain a configured search symbol. Non-strict
 * values are wrapped in the tag's configured pattern, or in "*value*", unless they already contain
 * such a symbol.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.dicomweb.attribute.TagsSpec;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryParamsBuilder extends BasicQueryParamsBuilder {
    private static final Logger LOG = LoggerFactory.getLogger(QueryParamsBuilder.class);

    private static final String QIDO_PARAM_INCLUDEFIELD = "includefield";

    private final PluginConfiguration configuration;
    private final boolean separateValuesWithCommas;

    public QueryParamsBuilder(PluginConfiguration configuration){
        this(configuration, StandardCharsets.UTF_8.name());
    }

    QueryParamsBuilder(PluginConfiguration configuration, String defaultEncoding){
        super(defaultEncoding);
        this.configuration = configuration;
        // A null configuration gives false here, so backslash separators are kept unchanged.
        this.separateValuesWithCommas = configuration != null && configuration.getMultivalueSeparatorIsComma();
    }

    public void addParamFieldWithNotStrictValue(String tag, String value){
        // A null value skips pattern wrapping and goes to addParamField as is.
        if (value != null){
            value = applyPattern(tag, value);
        }
        addParamField(tag, value);
    }

    public void addParamFieldStrict(String tag, String value) {
        // Only tags listed in SUPPORTED_STRICT_TAGS are checked for search symbols; other tags are
        // added unchanged.
        if (PluginConfiguration.SUPPORTED_STRICT_TAGS.contains(tag)) {
            checkStrictSymbols(value);
        }
        addParamField(tag, value);
    }

    /**
     * Does a plain substring test against each configured symbol. An empty symbol set or an empty
     * value always gives false.
     */
    private boolean containsSearchSymbols(String value, Set<String> escapeStrictSymbols) {
        if(escapeStrictSymbols.isEmpty() || CommonUtils.isEmpty(value)) {
            return false;
        }

        return escapeStrictSymbols.stream().anyMatch(value::contains);
    }

    private String adjustMultipleValuesSeparator(String str) {
        if(separateValuesWithCommas) {
            // For example, "CT\MR" becomes "CT,MR".
            return str.replace('\\', ',');
        }
        return str;
    }

    /**
     * A null message means multiple values are allowed. The regex splits on one backslash, so
     * "A\B" gives two parts and throws. A UserFriendlyException message is rethrown as is; any
     * other message is cast to String.
     */
    public static void checkIfMultipleValuesAllowed(String value, Object message) {
        if(message != null) {
            String[] values = value.split("\\\\");
            if(values.length > 1) {
                if(message instanceof UserFriendlyException) {
                    throw (UserFriendlyException)message;
                }
                else {
                    throw new DicomWebPluginException((String)message);
                }
            }
        }
    }

    public void checkStrictSymbols(String value) {
        if (containsSearchSymbols(value, configuration.getSearchSymbols())) {
            LOG.error("Disallowed character(s) in filter: {}", value);
            throw new DicomWebPluginQueryParamsBuilderException("Wrong filter value");
        }
    }

    public String applyPattern(String tag, String value) {
        // A value that already holds a search symbol is taken as the user's own pattern and is not
        // wrapped.
        if (containsSearchSymbols(value, configuration.getSearchSymbols())) {
            return value;
        }

        String pattern = configuration.getNonStrictSearchPattern(tag);
        if(!CommonUtils.isEmpty(pattern)) {
            // For example, the pattern "{value}*" with the value "SMITH" gives "SMITH*".
            return pattern.replace("{value}", value);
        }

        //default pattern
        return '*' + value + '*';
    }

    public static String getQueryParamsForRequest(PluginConfiguration configuration, Map<Tags, TagsSpec> fields, Map<Tags, TagsSpec> filters,
                                                     int offset, int limit) {
        QueryParamsBuilder builder = new QueryParamsBuilder(configuration);

        // Zero or negative offset and limit values are left out of the query.
        if (offset > 0) {
            builder.addParamField("offset", Integer.toString(offset));
        }

        if (limit > 0) {
            builder.addParamField("limit", Integer.toString(limit));
        }

        // additional fields to include in the result
        for (TagsSpec field : fields.values()) {
            if (field.isValid()) {
                // The includefield parameter is added once for each valid field.
                builder.addParamField(QIDO_PARAM_INCLUDEFIELD, field.getValueTagHexString());
            }
        }

        for (TagsSpec filterSpec : filters.values()) {
            String value = filterSpec.getValueString();
            // This check runs on the raw backslash-separated value, before separators may be
            // turned into commas and the backslashes are gone.
            checkIfMultipleValuesAllowed(value, filterSpec.getMessageMultipleValues());
            value = builder.adjustMultipleValuesSeparator(value);
            if (filterSpec.isStrict()) {
                builder.addParamFieldStrict(filterSpec.getValueTagHexString(), value);
            } else {
                builder.addParamFieldWithNotStrictValue(filterSpec.getValueTagHexString(), value);
            }
        }

        return builder.build();
    }
}
