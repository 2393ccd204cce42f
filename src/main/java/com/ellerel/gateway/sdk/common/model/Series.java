/*
 * Element for a series that holds images keyed by their SOP instance UID through ParentElement,
 * and stores its own UID under the series instance UID tag.
 */
package com.ellerel.gateway.sdk.common.model;

import java.io.Serializable;
import java.util.Collection;

public class Series extends ParentElement<Image> implements Serializable {

    public Series() {
    }

    public Series(String uid) {
        super(uid);
    }

    /**
     * Live view of the images in the order they were added.
     */
    public Collection<Image> getImages() {
        return getChildren();
    }

    public boolean hasImage(String uid) {
        return hasChild(uid);
    }

    public Image getImage(String uid) {
        return getChild(uid);
    }

    public void addImage(Image image) {
        addChild(image);
    }

    @Override
    int getUidTag() {
        return Tags.SERIES_INSTANCE_UID.getTag();
    }
}
