/*
 * Leaf element whose UID is stored under the SOP instance UID tag; it has no children.
 */
package com.ellerel.gateway.sdk.common.model;

import java.io.Serializable;

public class Image extends Element implements Serializable {

    public Image() {
    }

    public Image(String uid) {
        super(uid);
    }

    @Override
    int getUidTag() {
        return Tags.SOP_INSTANCE_UID.getTag();
    }
}
