package com.ellerel.medcad.definitions.responses;

import com.ellerel.medcad.definitions.links.Link;
import com.ellerel.medcad.definitions.links.SearchParam;

import java.util.LinkedList;
import java.util.List;

/**
 * An utility to easily add multiple responses.
 */
public class PluginResponsesBuilder {
  /**
   * Responses keep insertion order, since every add method appends to the end.
   */
  private final List<PluginResponse> list = new LinkedList<>();

  /**
   * Adds plugin response to the list.
   * 
   * @param responseAction plugin response to be added to the list
   * @return plugin responses buider
   */
  public PluginResponsesBuilder add(PluginResponse responseAction) {
    list.add(responseAction);

    // Returns this so calls can be chained.
    return this;
  }

  /**
   * Adds response to show provided message to the list. Use this for responses if
   * you want to display the message in modal.
   * 
   * @param type    message level (affects its color)
   * @param content message content (may be in html)
   * @return plugin responses buider
   */
  public PluginResponsesBuilder addFormMessageResponse(Message.MessageType type, String content) {
    // The message gets an empty link list; its type tag is SHOW_FORM_MESSAGE, unlike
    // addMessageResponse.
    list.add(new ResponseFormMessage(new Message(type, content)));

    return this;
  }

  /**
   * Adds response to show provided message to the list. Use this for responses if
   * you want to display the message in snackbar.
   * 
   * @param type    message level (affects its color)
   * @param content message content (may be in html)
   * @return plugin responses buider
   */
  public PluginResponsesBuilder addMessageResponse(Message.MessageType type, String content) {
    // Same Message payload as the form variant; only the SHOW_MESSAGE response type differs.
    list.add(new ResponseMessage(new Message(type, content)));

    return this;
  }

  /**
   * Adds response to close modal.
   * 
   * Note: this will work only when plugin's modal is open
   * 
   * @return plugin responses buider
   */
  public PluginResponsesBuilder addCloseModalResponse() {
    list.add(new ResponseCloseForm());

    return this;
  }
  
  /**
   * Adds response to open provided URL with provided search parameters.
   * 
   * @param url          URL that supports passing search parameters
   * @param searchParams search parameters that will be opened in provided URL
   * @return plugin responses buider
   */
  public PluginResponsesBuilder addOpenLinkResponse(String url, List<SearchParam> searchParams) {
    // The URL and parameters are passed to Link as given, with no checks here.
    list.add(new ResponseOpenLink(new Link(url, searchParams)));

    return this;
  }

  /**
   * Build list of all responses added to this object.
   * 
   * @return list of responses
   */
  public List<PluginResponse> build() {
    // Returns the internal list itself, not a copy. Later adds change lists already returned, and
    // changes made by callers change the builder.
    return list;
  }
}
