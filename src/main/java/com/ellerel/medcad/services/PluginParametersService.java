package com.ellerel.medcad.services;

import java.util.Map;

/**
 * All values come back as strings, so callers must convert any numeric or boolean parameters
 * themselves.
 */
public interface PluginParametersService {
  /**
   * Fetches plugin parameter names and values for selected plugin.
   * 
   * @param pluginName name of the plugin that should be fetched
   * @return map containing plugin parameters
   */
  public Map<String, String> getParameters(String pluginName);
}
