package com.ellerel.medcad.definitions.links;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One search parameter of a link: its name, its value and a note on where the value comes from.
 */
@Data
@AllArgsConstructor
public class SearchParam {
    private String name;
    private String value;
    private String info;
}
