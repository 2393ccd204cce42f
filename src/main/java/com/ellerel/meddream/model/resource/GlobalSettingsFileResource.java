/*
 * Gives global settings their stored-file form, adding a version written to JSON as "version".
 * toFileResource and fromFileResource convert between the two forms by copying the six settings
 * sections, adding or dropping the version. Equality adds the version to the parent's comparison.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * File model of global settings. Inherits and extends global settings class.
 */
public class GlobalSettingsFileResource extends GlobalSettingsResource {

    /**
     * Starts empty, but toFileResource stores whatever version it is given, so a null argument
     * replaces this default.
     */
    @Valid
    @NotNull
    @JsonProperty("version")
    public String mdVersion = "";

    /**
     * Format settings for file.
     * (Adds missing version.)
     * @param resource Global settings resource
     * @param version Preferably MD version.
     */
    public static GlobalSettingsFileResource toFileResource(GlobalSettingsResource resource, String version) {
        // Only references are copied, so the new file resource and its source share the same
        // section objects, and a later change to a section shows through both.
        GlobalSettingsFileResource file = new GlobalSettingsFileResource();
        file.mdVersion = version;
        file.general = resource.general;
        file.search = resource.search;
        file.viewer = resource.viewer;
        file.report = resource.report;
        file.plugins = resource.plugins;
        file.panelToolbar = resource.panelToolbar;
        return file;
    }

    /**
     * Strip metadata for application process. (Removes version.)
     * @param resource Global settings file resource
     */
    public static GlobalSettingsResource fromFileResource(GlobalSettingsFileResource resource) {
        // A plain GlobalSettingsResource is built, not the subclass, so the result has no version
        // field at all. The sections are still shared with the file resource.
        GlobalSettingsResource appResource = new GlobalSettingsResource();
        appResource.general = resource.general;
        appResource.search = resource.search;
        appResource.viewer = resource.viewer;
        appResource.report = resource.report;
        appResource.plugins = resource.plugins;
        appResource.panelToolbar = resource.panelToolbar;
        return appResource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass check means a file resource never equals a plain GlobalSettingsResource,
        // even one holding the same sections.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        GlobalSettingsFileResource that = (GlobalSettingsFileResource) o;
        return Objects.equals(mdVersion, that.mdVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mdVersion);
    }
}
