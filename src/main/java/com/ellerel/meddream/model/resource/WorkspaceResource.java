/*
 * Holds a viewer workspace snapshot that Jackson can serialize and rebuild: a unique id, a
 * creation time, the opened studies and free-form layout maps. Unknown JSON properties are
 * skipped, and each nested study carries its own viewport and virtual-series maps.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkspaceResource implements Serializable {

    private String uid;
    private Long dataTime;
    private List<OpenedStudy> openedStudies = new ArrayList<>();
    private Map<String, Serializable> viewportsLayout;
    private List<Map<String, Serializable>> subLayouts;

    /**
     * Jackson builds through this no-arg constructor before calling setters, so values read from
     * JSON overwrite the generated ones and absent ones keep them.
     */
    public WorkspaceResource() {
        updateUniqueData();
    }

    /**
     * Fills only fields that are still null, so repeated calls keep an existing id and time;
     * dataTime is epoch milliseconds.
     */
    public void updateUniqueData() {
        if (this.uid == null) {
            this.uid = UUID.randomUUID().toString();
        }
        if (this.dataTime == null) {
            this.dataTime = System.currentTimeMillis();
        }
    }


    @Getter
    @Setter
    @ToString
    public static class OpenedStudy implements Serializable {

        private String studyUid;
        private String studyDbUid;
        private String storageId;
        private String type;
        private List<Map<String, Serializable>> createdViewports;
        private List<Map<String, Serializable>> createdVirtualSeries;

    }

}
