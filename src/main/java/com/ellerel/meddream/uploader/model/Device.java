/*
 * Describes a device that files are sent to, by address, port and AE title, plus how many files
 * one send thread handles. validate clamps that count, and isValid checks the connection fields.
 */
package com.ellerel.meddream.uploader.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@ToString
public class Device {
    private String id;
    private String storeScpIp;
    private int storeScpPort;
    private String storeScpAet;
    /**
     * WRITE_ONLY lets JSON input set this count but keeps it out of serialized output.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private Integer sendFilesInOneThread = 1000;

    @JsonIgnore
    public void validate() {
        if (sendFilesInOneThread < 1) {
            sendFilesInOneThread = 1;
        }
    }

    @JsonIgnore
    public boolean isValid() {
        // Null or empty strings fail, and the port must be above zero.
        return StringUtils.isNotEmpty(id)
                && StringUtils.isNotEmpty(storeScpIp)
                && StringUtils.isNotEmpty(storeScpAet)
                && storeScpPort > 0;
    }
}
