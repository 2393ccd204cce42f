/*
 * Identifies one item by its study, series and instance UIDs, with Lombok accessors and
 * hand-written equality over all three UIDs.
 */
package com.ellerel.meddream.forward.model;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ForwardItem {
    private String studyUid;
    private String seriesUid;
    private String instanceUid;

    @Override
    public boolean equals(Object o) {
        // The getClass() check means a subclass is never equal to a ForwardItem; two null UIDs
        // compare equal, and hashCode hashes the same three fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ForwardItem that = (ForwardItem) o;
        return Objects.equals(studyUid, that.studyUid) &&
                Objects.equals(seriesUid, that.seriesUid) &&
                Objects.equals(instanceUid, that.instanceUid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyUid, seriesUid, instanceUid);
    }
}
