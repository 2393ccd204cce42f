/*
 * Turns the optional SDK ExtraParameters into the plugin's own settings, with defaults when a
 * parameter or the whole object is absent. These are an empty patient list, meaning no
 * restriction, an empty session id, and justCounter set to false.
 */
package com.ellerel.pacs.gateway.plugin.qr;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class PluginExtraParameters {

    private List<String> patientIds = new ArrayList<>();
    private String sessionId = "";
    private boolean justCounter;

    public PluginExtraParameters(ExtraParameters extraParameters) {
        if (extraParameters != null) {
            if (extraParameters.hasParameter(ExtraParameters.Parameter.RESTRICTIONS_PATIENTS)) {
                //noinspection unchecked
                patientIds = (List<String>) extraParameters.getParameter(ExtraParameters.Parameter.RESTRICTIONS_PATIENTS, List.class);
            }
            if (extraParameters.hasParameter(ExtraParameters.Parameter.SESSION_ID)) {
                sessionId = extraParameters.getParameter(ExtraParameters.Parameter.SESSION_ID, String.class);
            }
            // True only when the parameter is exactly Boolean.TRUE; a missing value or any other
            // value leaves it false.
            justCounter = Boolean.TRUE.equals(extraParameters.getParameter(ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED));
        }
    }

}
