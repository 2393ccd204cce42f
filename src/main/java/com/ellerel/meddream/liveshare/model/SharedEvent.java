/*
 * Holds one shared event: its key, a persist flag, an integer category and the event string.
 */
package com.ellerel.meddream.liveshare.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SharedEvent {
    private String key;
    private boolean persist;
    private int category;
    private String event;
}
