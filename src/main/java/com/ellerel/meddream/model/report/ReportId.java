/*
 * Identifies a report by its uid together with a storage id. Two ids are equal when their uids
 * match and their storage ids match ignoring case. Hashing folds case in the same way, so ids that
 * are equal also hash alike.
 */
package com.ellerel.meddream.model.report;

import java.util.Objects;

public class ReportId {

    private String uid;
    private String storageId;

    public ReportId() {}

    public ReportId(String uid, String storageId) {
        this.uid = uid;
        this.storageId = storageId;
    }

    public String getUid() {
        return uid;
    }

    public String getStorageId() {
        return storageId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, storageIdHash(storageId));
    }

    /**
     * Runs the usual multiply-by-31 string hash, but folds each char to upper and then lower case
     * first, the same way equalsIgnoreCase compares. So "Pacs" and "PACS" give equal hashes; null
     * gives 0.
     */
    private static int storageIdHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ReportId reportId = (ReportId) obj;
        return Objects.equals(uid, reportId.uid)
                && storageId != null && storageId.equalsIgnoreCase(reportId.getStorageId());
    }

    @Override
    public String toString() {
        return "ReportId{" +
                "uid='" + uid + '\'' +
                ", storageId='" + storageId + '\'' +
                '}';
    }
}
