package com.ellerel.meddream.model.archive;

import lombok.Getter;
import lombok.Setter;

/**
 * A simple DTO for endpoints taking a storage and a format
 */
public class ParamsRequestBody {

    @Getter
    @Setter
    private String storageId;

    @Setter
    private String format;

    /**
     * Returns the format as set; Format.get also accepts "jpeg" as JPEG.
     */
    public String getFormat() {
        if ("jpg".equals(format)) return Format.JPEG.getString();
        return format;
    }
}
