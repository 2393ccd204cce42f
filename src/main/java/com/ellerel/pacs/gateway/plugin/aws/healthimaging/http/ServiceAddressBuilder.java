/*
 * Assembles a URL string from a base address that may carry its own query, an action appended
 * directly after the base path, and an extra query. The two queries are joined with '&'.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.http;

import java.util.ArrayList;
import java.util.List;

public class ServiceAddressBuilder {

    private String cleanedBaseUrl;
    private String implicitQuery;
    private String explicitQuery;
    private String action;

    public ServiceAddressBuilder() {
        this.cleanedBaseUrl = "";
        this.implicitQuery = "";
        this.explicitQuery = "";
        this.action = "";
    }

    public ServiceAddressBuilder withBaseUrlAndImplicitQuery(String pieces) {
        int foundAt = pieces.indexOf('?');
        if (foundAt >= 0) {
            cleanedBaseUrl = pieces.substring(0, foundAt);
            implicitQuery = pieces.substring(foundAt+1);
        } else {
            cleanedBaseUrl = pieces;
            implicitQuery = "";
        }
        return this;
    }

    public ServiceAddressBuilder withAction(String action) {
        this.action = action;
        return this;
    }

    public ServiceAddressBuilder withExplicitQuery(String query) {
        this.explicitQuery = query;
        return this;
    }

    public String build() {
        List<String> queryParts = new ArrayList<>();
        if (!implicitQuery.isEmpty()) {
            queryParts.add(implicitQuery);
        }
        if (!explicitQuery.isEmpty()) {
            queryParts.add(explicitQuery);
        }
        String fullQuery = String.join("&", queryParts);

        String url = cleanedBaseUrl + action;
        if (!fullQuery.isEmpty()) {
            url += '?' + fullQuery;
        }

        return url;
    }
}
