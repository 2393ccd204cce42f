/*
 * Study list filter failure that keeps the search filters involved. The constructor copies the
 * list, so later changes to the caller's list are not seen, and a null list makes it throw.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions;

import java.util.ArrayList;
import java.util.List;

import software.amazon.awssdk.services.medicalimaging.model.SearchFilter;

public class StudyListFilterException extends AwsHealthImagingPluginException {

  private final List<SearchFilter> filter;

  public StudyListFilterException(String message, List<SearchFilter> filter) {
    super(message);
    this.filter = new ArrayList<>(filter);
  }

  /**
   * Returns the stored copy itself, which callers can change.
   */
  public List<SearchFilter> getFilter() {
    return filter;
  }
}
