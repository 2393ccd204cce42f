package com.ellerel.toolkit.jdt.model;

import java.io.Serializable;

import lombok.Data;

/**
 * Represents a DICOM private tag to search for.
 * If inEveryLevel is {@code true}, the tag tree may match at any level; otherwise it must match from the start.
 */
@Data
public class PrivateTag implements Serializable {
    /**
     * Tag tree (e.g. "(0032,0002)")
     */
    private String tagTree;

    /**
     * If need to check every inner object in the tree, if false, then the search of the object tree is strict.
     */
    private boolean inEveryLevel = false;

    public PrivateTag() {
    }

    public PrivateTag(String tagTree) {
        this.tagTree = tagTree;
    }

    public PrivateTag(String tagTree, boolean inEveryLevel) {
        this.tagTree = tagTree;
        this.inEveryLevel = inEveryLevel;
    }
}
