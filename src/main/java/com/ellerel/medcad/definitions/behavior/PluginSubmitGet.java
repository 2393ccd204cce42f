/*
 * Handles a submission that carries no input and returns plugin responses.
 */
package com.ellerel.medcad.definitions.behavior;

import com.ellerel.medcad.definitions.responses.PluginResponse;

import java.util.List;

public interface PluginSubmitGet {
    List<PluginResponse> onSubmit();
}
