/*
 * An immutable holder that ties a task id to its target device id and its directory of files.
 */
package com.ellerel.meddream.uploader.model;

import java.nio.file.Path;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class TaskParameters {

    private final String taskId;
    private final String deviceId;
    private final Path directoryPath;

    public TaskParameters(String taskId, String deviceId, Path directoryPath) {
        this.taskId = taskId;
        this.deviceId = deviceId;
        this.directoryPath = directoryPath;
    }
}
