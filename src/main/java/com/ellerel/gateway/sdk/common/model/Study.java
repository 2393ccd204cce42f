/*
 * Top of the element tree. It holds series keyed by their UID in the order added, and stores its
 * own UID under the study instance UID tag.
 */
package com.ellerel.gateway.sdk.common.model;

import java.io.Serializable;
import java.util.Collection;

public class Study extends ParentElement<Series> implements Serializable {

    public Study() {
    }

    public Study(String uid) {
        super(uid);
    }

    public Collection<Series> getSeries() {
        return getChildren();
    }

    public boolean hasSeries(String uid) {
        return hasChild(uid);
    }

    public Series getSeries(String uid) {
        return getChild(uid);
    }

    /**
     * Throws PacsGatewayException if a series with the same UID is already present.
     */
    public void addSeries(Series series) {
        addChild(series);
    }

    @Override
    int getUidTag() {
        return Tags.STUDY_INSTANCE_UID.getTag();
    }

}
