/*
 * Collects PrivateTag patterns in a set and tests whether a tag path matches any of them. A strict
 * pattern must match at the start of the path, while an every-level pattern may match anywhere in
 * it.
 */
package com.ellerel.toolkit.jdt.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PrivateTags {
    private final Set<PrivateTag> privateTagsItems;

    public PrivateTags() {
        // PrivateTag's generated equals keys on both tagTree and inEveryLevel, so the same path
        // added with both flag values is kept twice.
        privateTagsItems = new HashSet<>();
    }

    public Set<PrivateTag> getPrivateTagsItems() {
        return privateTagsItems;
    }

    public void addTag(String... tagsTree) {
        for (String tag : tagsTree) {
            privateTagsItems.add(new PrivateTag(tag));
        }
    }

    public void addTag(PrivateTag... tagsTree) {
        Collections.addAll(privateTagsItems, tagsTree);
    }

    /**
     * Each pattern is cut to the query's length before the test, so a query that is a prefix of a
     * deeper pattern also matches; for example pattern "(0032,0002)(0010,0010)" with query
     * "(0032,0002)" is cut to "(0032,0002)" and matches. An empty set returns false, while an
     * empty query matches whenever at least one pattern exists.
     */
    public boolean includesTag(String tag) {
        for (PrivateTag existingItem : privateTagsItems) {
            int len = Math.min(tag.length(), existingItem.getTagTree().length());
            String value = existingItem.getTagTree().substring(0, len);
            if (existingItem.isInEveryLevel()) {
                // An every-level pattern matches anywhere, so "(0032,0002)" matches
                // "(0040,0100)(0032,0002)" here but would not match it under the strict startsWith
                // test.
                if (tag.contains(value)) {
                    return true;
                }
            } else {
                if (tag.startsWith(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "PrivateTags{" +
                "privateTagsItems=" + privateTagsItems +
                '}';
    }
}
