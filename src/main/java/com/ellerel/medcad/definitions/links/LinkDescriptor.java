/*
 * Describes a link plugin as a Link plus optional close behaviour, and updates both from one
 * parameter map. The link takes and removes its own keys first. The close.* keys are read but left
 * in the map, so the base descriptor gets them along with every other key that was not consumed.
 */
package com.ellerel.medcad.definitions.links;

import com.ellerel.medcad.definitions.BaseDescriptor;
import com.ellerel.medcad.definitions.PluginType;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public final class LinkDescriptor extends BaseDescriptor {

    public LinkDescriptor(String name, String actionDisplayName, Link link) {
        super(name, actionDisplayName, PluginType.LINK);
        this.link = link;
    }

    private Link link;

    private CloseParams close;

    public void updateFromParameters(Map<String, String> parameters) {
        link.updateFromParameters(parameters);
        updateCloseParameters(parameters);

        super.updateFromParameters(parameters);
    }

    public void updateCloseParameters(Map<String, String> parameters) {

        boolean confirm = Boolean.parseBoolean(parameters.getOrDefault("close.confirm", "false"));

        String url = parameters.getOrDefault("close.url", "");

        // Nothing changes unless confirm is true or close.url is non-blank, so {"close.confirm":
        // "false"} on its own leaves an existing confirm of true unchanged. An existing
        // CloseParams takes only the keys that are present; a new one gets false and empty strings
        // for the keys that are missing.
        if (confirm || !url.isBlank()) {

            String urlResult = parameters.getOrDefault("close.urlResult", "");

            if (close == null) {
                close = new CloseParams(confirm, url, urlResult);
            } else {
                if (parameters.containsKey("close.confirm")) {
                    close.setConfirm(confirm);
                }

                if (parameters.containsKey("close.url")) {
                    close.setUrl(url);
                }

                if (parameters.containsKey("close.urlResult")) {
                    close.setUrlResult(urlResult);
                }
            }
        }
    }
}
