/*
 * Holds what happens when a link is closed: a confirm flag, a URL and a result URL. The shorter
 * constructors delegate to the three-argument one, and the URLs default to empty strings.
 */
package com.ellerel.medcad.definitions.links;

import lombok.Data;

@Data
public final class CloseParams {

    public CloseParams() {
    }

    public CloseParams(boolean confirm) {
        this(confirm, "", "");
    }

    public CloseParams(String url, String urlResult) {
        this(false, url, urlResult);
    }

    public CloseParams(boolean confirm, String url, String urlResult) {
        this.confirm = confirm;
        this.url = url;
        this.urlResult = urlResult;
    }

    private boolean confirm;

    private String url = "";

    private String urlResult = "";

}
