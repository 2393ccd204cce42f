/*
 * Pairs a report id with a passed flag: createPassed sets it true and createLatest sets it false.
 * ReportDao.save uses the id to find the version whose attachments it carries over, and it logs a
 * missing version only when the flag is true.
 */
package com.ellerel.report.dto;

import java.util.Objects;

public final class HistoryReportId {
    private final long id;
    private final boolean passed;

    /**
     * Private, so instances come only from the two factory methods.
     */
    private HistoryReportId(long id, boolean passed) {
        this.id = id;
        this.passed = passed;
    }

    /**
     * Equal only when both id and flag match, so createPassed(5) differs from createLatest(5).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HistoryReportId that = (HistoryReportId) o;
        return id == that.id && passed == that.passed;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, passed);
    }

    public long getId() {
        return id;
    }

    public boolean isPassed() {
        return passed;
    }

    public static HistoryReportId createPassed(long id) {
        return new HistoryReportId(id, true);
    }

    public static HistoryReportId createLatest(long id) {
        return new HistoryReportId(id, false);
    }

    @Override
    public String toString() {
        return "HistoryReportId{" +
                "id=" + id +
                ", passed=" + passed +
                '}';
    }
}
