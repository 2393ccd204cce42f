/*
 * Holds ECG annotation settings: annotations as a list of item lists, and schemes mapping a key to
 * its items. Both start empty and are left out of JSON while empty. Unknown input fields are
 * ignored.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.meddream.model.resource.ecg.EcgAnnotationsSettingsItem;
import com.ellerel.meddream.model.resource.ecg.EcgAnnotationsSettingsSchemeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class EcgAnnotationsSettingsResource {

    private List<List<EcgAnnotationsSettingsItem>> annotations = new ArrayList<>();
    private Map<String, List<EcgAnnotationsSettingsSchemeItem>> schemes = new HashMap<>();
}
