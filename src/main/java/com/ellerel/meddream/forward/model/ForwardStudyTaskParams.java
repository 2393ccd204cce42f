/*
 * Bundles the studies to forward with the target PACS entries for one task, and gives each params
 * object its own random task id.
 */
package com.ellerel.meddream.forward.model;

import com.ellerel.meddream.model.resource.SystemFileSettingsResource;

import java.util.List;
import java.util.UUID;

import lombok.Getter;

@Getter
public class ForwardStudyTaskParams {

    /**
     * The id is generated anew for each construction, so two params objects built from the same
     * lists still get different task ids.
     */
    final String taskId = UUID.randomUUID().toString();
    final List<ForwardStudy> forwardStudies;
    final List<SystemFileSettingsResource.ForwardPacs> forwardPacs;

    public ForwardStudyTaskParams(List<ForwardStudy> forwardStudies, List<SystemFileSettingsResource.ForwardPacs> forwardPacs) {
        this.forwardStudies = forwardStudies;
        this.forwardPacs = forwardPacs;
    }

    @Override
    public String toString() {
        return "ForwardStudyTaskParams{" +
                "taskId='" + taskId + '\'' +
                ", forwardStudies=" + forwardStudies +
                ", forwardPacs=" + forwardPacs +
                '}';
    }
}
