/*
 * Holds request data naming an image by storage, study, series and image identifiers; Lombok
 * generates its getters, setters and toString.
 */
package com.ellerel.medcad.controllers.common;

import com.ellerel.medcad.definitions.modal.FormGroup;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Setter
@Getter
public class RequestObject {
    private String storageId;
    private String studyUid;
    private String seriesUid;
    private String imageUid;
    /**
     * Values are typed only as Object, so readers must cast them.
     */
    private Map<String,Object> measurementsDicom;
    private List<FormGroup> modalSubmitContent;
}
