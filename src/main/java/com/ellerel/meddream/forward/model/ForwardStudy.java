/*
 * Describes one study to forward: its UID, storage id, patient name and ID, the receiving
 * application entity title, and its series. Equality, hashing and toString look only at uid,
 * storageId and series.
 */
package com.ellerel.meddream.forward.model;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ForwardStudy {
    String uid;
    String storageId;
    String patientName;
    String patientID;
    String receivingApplicationEntityTitle;
    List<ForwardSeries> series;

    /**
     * Leaves the patient fields, receiving title and series null; series can be set later through
     * the Lombok setter.
     */
    public ForwardStudy(String uid, String storageId) {
        this.uid = uid;
        this.storageId = storageId;
    }


    public ForwardStudy(String uid, String storageId, String patientName, String patientID, String receivingApplicationEntityTitle) {
        this.uid = uid;
        this.storageId = storageId;
        this.patientName = patientName;
        this.patientID = patientID;
        this.receivingApplicationEntityTitle = receivingApplicationEntityTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Two studies that differ only in patient name, patient ID or receiving title are equal,
        // because those fields are not compared.
        if (o instanceof ForwardStudy that) {
            return Objects.equals(uid, that.uid) &&
                    Objects.equals(storageId, that.storageId) &&
                    Objects.equals(series, that.series);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, storageId, series);
    }


    @Override
    public String toString() {
        return "ForwardStudy{" +
                "uid='" + uid + '\'' +
                ", storageId='" + storageId + '\'' +
                ", series=" + series +
                '}';
    }
}
