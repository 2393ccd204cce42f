/*
 * Holds the settings of one PACS connection. These are its type and id, flags for which of its
 * APIs are enabled, the STORE SCP endpoint and AE titles, and options for preparing instances in a
 * local DICOM cache.
 */
package com.ellerel.meddream.model.property;

import jakarta.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;

public class PacsProperties {

    @NotNull
    @Getter
    @Setter
    private String type;

    @NotNull
    @Getter
    @Setter
    private String id;

    /**
     * The API flags are boxed Booleans, so an unset flag is null rather than false, and callers
     * must handle null.
     */
    @Getter
    @Setter
    private Boolean searchApiEnabled;

    @Getter
    @Setter
    private Boolean storageApiEnabled;

    @Getter
    @Setter
    private Boolean imageApiEnabled;

    @Getter
    @Setter
    private Boolean eventApiEnabled;

    @Getter
    @Setter
    private Boolean forwardApiEnabled;

    // ---- STORE SCP options ----

    @Getter
    @Setter
    private String storeScpIp;

    /**
     * A primitive int, so an unset port reads as 0.
     */
    @Getter
    @Setter
    private int storeScpPort;

    @Getter
    @Setter
    private String storeScpAet;

    @Getter
    @Setter
    private String storeScuAet;

    // ---- PREPARE INSTANCES options ----

    @Getter
    @Setter
    private String dicomCacheDirectory;

    /**
     * Defaults to false when not configured.
     */
    @Getter
    @Setter
    private Boolean prepareFromPacsMetadata = false;

    /**
     * Defaults to true when not configured.
     */
    @Getter
    @Setter
    private Boolean clearPrepareReceivedFile = true;

    @Override
    public String toString() {
        // String values are wrapped in single quotes, and null fields print as null.
        return "PacsProperties{" +
                "type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", searchApiEnabled=" + searchApiEnabled +
                ", storageApiEnabled=" + storageApiEnabled +
                ", imageApiEnabled=" + imageApiEnabled +
                ", eventApiEnabled=" + eventApiEnabled +
                ", forwardApiEnabled=" + forwardApiEnabled +
                ", storeScpIp='" + storeScpIp + '\'' +
                ", storeScpPort=" + storeScpPort +
                ", storeScpAet='" + storeScpAet + '\'' +
                ", storeScuAet='" + storeScuAet + '\'' +
                ", dicomCacheDirectory='" + dicomCacheDirectory + '\'' +
                ", clearPrepareReceivedFile=" + clearPrepareReceivedFile +
                '}';
    }
}
