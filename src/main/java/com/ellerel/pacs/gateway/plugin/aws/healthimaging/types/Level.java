package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;

/**
 * Hierarchical level of the study structure a tag mapping applies to.
 */
public enum Level {

    STUDY,

    SERIES,

    IMAGE;

    /**
     * Matches the constant name ignoring case, e.g. "series" gives SERIES. Null, empty or unknown
     * names give null.
     */
    public static Level getLevelByName(final String name) {
        if (!DataHelper.isEmpty(name)) {
            for (Level item : values()) {
                if (item.name().equalsIgnoreCase(name)) {
                    return item;
                }
            }
        }
        return null;
    }
}
