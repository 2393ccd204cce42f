package com.ellerel.medcad.services;

import java.nio.file.Path;

public interface ConfigurationService {
  /**
   * @return folder holding the plugin bundle jars
   */
  Path getPluginsDirectory();

  /**
   * @return folder the plugins' frontend files are copied to
   */
  Path getFrontendPluginsDirectory();
}
