/*
 * Extends the ColorLut model with a name and a thumbnail URL, held through plain accessors.
 * Unknown JSON properties are ignored when it is read.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ellerel.meddream.model.resource.instance.ColorLut;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomColorLutResource extends ColorLut {

    private String name;
    private String thumbnailUrl;

    public String getName() {
        return name;
    }
    public void setName(String n) {
        this.name = n;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
    public void setThumbnailUrl(String u) {
        this.thumbnailUrl = u;
    }
}
