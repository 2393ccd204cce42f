/*
 * Carries a template group rename: the current group name, the new one and the user asking for it.
 */
package com.ellerel.report.dto;

import com.ellerel.report.validation.validator.FieldValue;

public class TemplateGroupRenameParams {
    /**
     * Both names use the same FieldValue settings, so the new name is held to the same length = 64
     * setting as the old.
     */
    @FieldValue(length = 64)
    private String oldGroupName;

    @FieldValue(length = 64)
    private String newGroupName;

    /**
     * The user keeps FieldValue but with checkIllegalCharacters set to false, unlike the two
     * names.
     */
    @FieldValue(checkIllegalCharacters = false)
    private String user;

    public TemplateGroupRenameParams(String oldGroupName, String newGroupName, String user) {
        this.oldGroupName = oldGroupName;
        this.newGroupName = newGroupName;
        this.user = user;
    }

    public String getOldGroupName() {
        return oldGroupName;
    }

    public String getNewGroupName() {
        return newGroupName;
    }

    public String getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "TemplateGroupRenameParams{" +
                "oldGroupName='" + oldGroupName + '\'' +
                ", newGroupName='" + newGroupName + '\'' +
                ", user='" + user + '\'' +
                '}';
    }
}
