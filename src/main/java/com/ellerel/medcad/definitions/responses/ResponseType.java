package com.ellerel.medcad.definitions.responses;

/**
 * Type of plugin response
 */
public enum ResponseType {
  /**
   * Response contains object that may be of any type but should match what plugin
   * form UI expects from the endpoint that was queried
   */
  REQUEST_OBJECT,

  /**
   * Response contains message that should be shown to the user
   */
  SHOW_MESSAGE,

  /**
   * Response contains measurements that should be sent to PACS system
   */
  SHOW_MEASUREMENTS,

  /**
   * Response contains message that should be shown to the user
   * And the message should be shown in the form
   */
  SHOW_FORM_MESSAGE,

  /**
   * Response contains specification if form should close.
   */
  CLOSE_FORM,

  /**
   * Response contains specification to open a link.
   */
  OPEN_LINK
}
