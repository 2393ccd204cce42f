package com.ellerel.pacs.gateway.plugin.orthancplugin;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Removes a path, possibly throwing {@link IOException}.
 */
@FunctionalInterface
public interface PathRemover {

  /**
   * Returns false when the path is kept; an IOException goes to the caller.
   */
  boolean remove(Path p) throws IOException;

}
