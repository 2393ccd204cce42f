/*
 * Names a template group to remove and the user asking for it.
 */
package com.ellerel.report.dto;

import com.ellerel.report.validation.validator.FieldValue;

public class TemplateGroupRemoveParams {
    /**
     * Validated by FieldValue with length = 64 and the default illegal-character setting.
     */
    @FieldValue(length = 64)
    private String groupName;

    /**
     * The user keeps FieldValue but with checkIllegalCharacters set to false, unlike groupName.
     */
    @FieldValue(checkIllegalCharacters = false)
    private String user;

    public TemplateGroupRemoveParams(String groupName, String user) {
        this.groupName = groupName;
        this.user = user;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "TemplateGroupRemoveParams{" +
                "groupName='" + groupName + '\'' +
                ", user='" + user + '\'' +
                '}';
    }
}
