/*
 * Carries a template: optional id, group, name, HTML content and user. Validation annotations sit
 * on each field. Content is never null after construction, and toString prints its size rather
 * than the text.
 */
package com.ellerel.report.dto;

import com.ellerel.report.util.CommonUtil;
import com.ellerel.report.validation.validator.FieldValue;
import com.ellerel.report.validation.validator.HtmlContent;

import jakarta.validation.constraints.Min;

public class TemplatePayload {

    @Min(1)
    private Long id;

    @FieldValue(length = 64)
    private String group;

    @FieldValue(length = 64)
    private String name;

    @HtmlContent
    private String content;

    /**
     * The user keeps FieldValue but with checkIllegalCharacters set to false, unlike group and
     * name.
     */
    @FieldValue(checkIllegalCharacters = false)
    private String user;

    public TemplatePayload(Long id, String group, String name, String content, String user) {
        this.id = id;
        this.group = group;
        this.name = name;
        // A null content becomes an empty string, so getContent never returns null.
        this.content = content == null ? "" : content;
        this.user = user;
    }

    public Long getId() {
        return id;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "TemplatePayload{" +
                "id=" + id +
                ", group='" + group + '\'' +
                ", name='" + name + '\'' +
                ", content size='" + CommonUtil.calculateContentSize(content) + '\'' +
                ", user='" + user + '\'' +
                '}';
    }
}
