/*
 * Holds three lists of column definitions, each starting as an empty list. Unknown JSON fields are
 * ignored on read. Empty lists and strings are left out on write, so untouched defaults never
 * appear in the output.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Patient history columns, search columns.
 */
@Getter
@Setter
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class ColumnsSettingsResource {

    private List<ColumnItem> patientHistoryColumns = new ArrayList<>();
    private List<ColumnItem> patientStudiesColumns = new ArrayList<>();
    private List<ColumnItem> searchColumns = new ArrayList<>();

    /**
     * One column's definition. Its strings start empty, not null, so NON_EMPTY drops them from
     * JSON until they are set.
     */
    @Data
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    public static class ColumnItem {
        public String name = "";
        public List<String> parameters = new ArrayList<>();
        public String type = "";
        public String customClass = "";
        public String labelTranslation = "";
    }
}
