package com.ellerel.pacs.gateway.plugin.dicomweb;

/**
 * A configured base URL (possibly with a query and {study}/{series}/{image} placeholders) and the
 * path appended to it for one kind of request.
 */
public final class UrlWithAction {
    public final String url;
    public final String action;

    public UrlWithAction(String url, String action) {
        this.url = url;
        this.action = action;
    }
}
