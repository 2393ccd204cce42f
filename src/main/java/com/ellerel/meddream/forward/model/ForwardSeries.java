/*
 * Holds a series UID with the list of its instance UIDs; equality and hashing cover both fields.
 */
package com.ellerel.meddream.forward.model;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ForwardSeries {
    private String uid;
    private List<String> instances;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instance lists are compared with List equality, so the same UIDs in a different
        // order make two series unequal.
        if (o instanceof ForwardSeries that) {
            return Objects.equals(uid, that.uid) &&
                    Objects.equals(instances, that.instances);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, instances);
    }


}
