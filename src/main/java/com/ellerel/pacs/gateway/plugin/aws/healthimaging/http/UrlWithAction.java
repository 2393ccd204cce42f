/*
 * Immutable pair of a base URL, possibly with a query, and the action path appended after it.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.http;

public final class UrlWithAction {
    public final String url;
    public final String action;
    
    public UrlWithAction(String url, String action) {
        this.url = url;
        this.action = action;
    }
}
