/*
 * Holds the result of link generation: an error flag plus the generated tokens, each wrapped in a
 * GeneratedLink.
 */
package com.ellerel.meddream.liveshare.model;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class GeneratedLinks {
    private boolean error;
    /**
     * Starts as an empty list rather than null.
     */
    private List<GeneratedLink> links = new ArrayList<>();

    @Getter
    @Setter
    @AllArgsConstructor
    public static class GeneratedLink {
        private String token;
    }
}
