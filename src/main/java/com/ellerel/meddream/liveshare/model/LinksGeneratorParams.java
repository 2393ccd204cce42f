/*
 * Carries a single study string as the parameter for link generation.
 */
package com.ellerel.meddream.liveshare.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class LinksGeneratorParams {
    private String study;
}
