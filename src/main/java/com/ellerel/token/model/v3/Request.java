package com.ellerel.token.model.v3;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;

/**
 * Adds the user, the storage configurations and the segmentation flag to the v1 fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Request extends com.ellerel.token.model.v1.Request {

    private static final long serialVersionUID = 7751029946418311843L;

    protected String user;
    protected List<Map<String, String>> storageConfigurations;
    protected Boolean segmentation;

    public Request() {
        super(3);
    }

    public Request(int version) {
        super(version);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public List<Map<String, String>> getStorageConfigurations() {
        return storageConfigurations;
    }

    public void setStorageConfigurations(List<Map<String, String>> storageConfigurations) {
        this.storageConfigurations = storageConfigurations;
    }

    public Boolean getSegmentation() {
        return segmentation;
    }

    public void setSegmentation(Boolean segmentation) {
        this.segmentation = segmentation;
    }
}
