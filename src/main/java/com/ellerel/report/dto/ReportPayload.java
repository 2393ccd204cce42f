/*
 * Carries a report submission: study UID, storage id, HTML content, user and an optional version
 * id. Validation annotations sit on every field except the version id. Content is never null after
 * construction, and toString prints the content's size instead of its text.
 */
package com.ellerel.report.dto;

import com.ellerel.report.util.CommonUtil;
import com.ellerel.report.validation.validator.FieldValue;
import com.ellerel.report.validation.validator.HtmlContent;

public class ReportPayload {

    @FieldValue
    private String studyUid;

    @FieldValue
    private String storageId;

    @HtmlContent
    private String content;

    /**
     * The user field keeps FieldValue but with checkIllegalCharacters set to false, unlike
     * studyUid and storageId.
     */
    @FieldValue(checkIllegalCharacters = false)
    private String user;

    /**
     * Unannotated, so no field validator looks at it.
     */
    private Long reportVersionId;

    public ReportPayload(String studyUid, String storageId, String content, String user, Long reportVersionId) {
        this.studyUid = studyUid;
        this.storageId = storageId;
        // A null content becomes an empty string, so getContent never returns null.
        this.content = content == null ? "" : content;
        this.user = user;
        this.reportVersionId = reportVersionId;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String getStorageId() {
        return storageId;
    }

    public String getContent() {
        return content;
    }

    public String getUser() {
        return user;
    }

    public Long getReportVersionId() {
        return reportVersionId;
    }

    /**
     * Prints CommonUtil.calculateContentSize of the content rather than the text itself.
     */
    @Override
    public String toString() {
        return "ReportPayload{" +
                "studyUid='" + studyUid + '\'' +
                ", storageId='" + storageId + '\'' +
                ", content size='" + CommonUtil.calculateContentSize(content) + '\'' +
                ", user='" + user + '\'' +
                ", reportVersionId=" + reportVersionId +
                '}';
    }
}
