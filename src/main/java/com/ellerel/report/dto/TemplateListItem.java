package com.ellerel.report.dto;

import lombok.Getter;

/**
 * A template in the list: its id, group and name (no content).
 */
@Getter
public class TemplateListItem {
    private final Long id;
    private final String group;
    private final String name;

    public TemplateListItem(Long id, String group, String name) {
        this.id = id;
        this.group = group;
        this.name = name;
    }
}
