/*
 * Wraps a job identifier, set through the constructor and exposed through a getter.
 */
package com.ellerel.meddream.model.resource;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class JobResource {

    @Getter
    String jobId;
}
