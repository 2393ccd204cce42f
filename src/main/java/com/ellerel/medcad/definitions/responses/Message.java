package com.ellerel.medcad.definitions.responses;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Fields are final and have getters only, but the links list is returned as stored and can still
 * be modified.
 */
@Getter
public class Message {
  /**
   * Type of the message
   */
  public enum MessageType {
    ERROR,
    SUCCESS,
    WARNING,
    INFO
  }

  /**
   * Type of the message
   */
  private final MessageType type;

  /**
   * Message content in HTML format
   */
  private final String content;

  /**
   * Links shown in expandable section of the message
   */
  private final List<URL> links;

  /**
   * Constructs a message with links
   * 
   * @param type    type of the message
   * @param content message content in HTML format
   * @param links   list of links shown in expandable section of the message
   */
  public Message(MessageType type, String content, List<URL> links) {
    this.type = type;
    this.content = content;
    // Links are kept by reference and are null if null is passed.
    this.links = links;
  }

  /**
   * Constructs a message using default parameters
   * 
   * @param type    type of the message
   * @param content message content in HTML format
   */
  public Message(MessageType type, String content) {
    // Gives an empty mutable list, so messages built this way never have null links.
    this(type, content, new ArrayList<>());
  }
}
