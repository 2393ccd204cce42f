/*
 * Holds JPQL text and parameter names shared by the DAOs in this package, so query strings and
 * setParameter names stay in step.
 */
package com.ellerel.report.dao;

class Constants {
    static final String STORAGE_JPQL_PARAM_NAME = "storage";
    static final String STUDY_UID_JPQL_PARAM_NAME = "uid";
    static final String FIND_REPORT_BY_ID_JPQL = "from ReportEntity r where r.id = :id";
    static final String FIND_REPORT_BY_ID_AND_USER_JPQL = "from ReportEntity r where r.id = :id and r.user = :user";
    /**
     * Newest version first by created, attachments fetched in the same query; storageId is
     * compared exactly here, without lowercasing.
     */
    static final String FIND_REPORTS_BY_UID_JPQL = "from ReportEntity r " +
            "left join fetch r.attachments a " +
            "where r.studyUid = :uid and r.storageId = :storage " +
            "order by r.created desc";

    private Constants() {
    }
}
