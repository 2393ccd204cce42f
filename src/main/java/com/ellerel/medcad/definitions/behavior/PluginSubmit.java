/*
 * Handles a submission from its information and answers with a list of plugin responses.
 */
package com.ellerel.medcad.definitions.behavior;

import com.ellerel.medcad.definitions.SubmitInformation;
import com.ellerel.medcad.definitions.responses.PluginResponse;

import java.util.List;

public interface PluginSubmit {

    List<PluginResponse> onSubmit(SubmitInformation context);

}
