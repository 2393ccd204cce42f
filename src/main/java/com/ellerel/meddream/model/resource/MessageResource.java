/*
 * Describes a message with a code, a type and a description, plus optional named description
 * parameters. It is built through one of two constructors and read through getters. The storage id
 * has a getter but is kept out of JSON. The parameters are left out when null or empty.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
public class MessageResource {

    @JsonIgnore
    private String storageId;
    private String code;
    private MessageType type;
    private String description;

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private Map<String, String> descriptionParameters;

    /**
     * The constant names are lowercase, so name() gives, e.g., "error".
     */
    public static enum MessageType {
        error, success, warning, info
    }

    /**
     * Leaves descriptionParameters null, which NON_EMPTY leaves out of JSON.
     */
    public MessageResource(String storageId, String code, MessageType type, String description) {
        this.storageId = storageId;
        this.code = code;
        this.type = type;
        this.description = description;
    }

    public MessageResource(String storageId, String code, MessageType type, String description, Map<String, String> descriptionParameters) {
        this.storageId = storageId;
        this.code = code;
        this.type = type;
        this.description = description;
        this.descriptionParameters = descriptionParameters;
    }
}
