/*
 * Turns report, template and attachment requests into calls on three DAOs and maps the returned
 * entities into response DTOs. Its only state is the four collaborators given to the constructor.
 * Every public method wraps its work in a try block and rethrows failures as ReportException. The
 * save paths first check content size against the configured maximum, then run payload validation;
 * validation messages are thrown as IllegalArgumentException so their text carries into the
 * ReportException. Report reads pass through asReport, which formats the creation time with
 * DATE_TIME_FORMAT, and a latest-report read falls back to the first default template when no
 * report is stored.
 */
package com.ellerel.report.service;

import com.ellerel.meddream.api.AttachmentContent;
import com.ellerel.meddream.api.AttachmentResponse;
import com.ellerel.meddream.configuration.ReportProperties;
import com.ellerel.meddream.exception.ReportException;
import com.ellerel.meddream.model.report.ReportId;
import com.ellerel.meddream.util.CommonUtil;
import com.ellerel.report.dao.AttachmentDao;
import com.ellerel.report.dao.ReportDao;
import com.ellerel.report.dao.TemplateDao;
import com.ellerel.report.dto.AttachmentContentImpl;
import com.ellerel.report.dto.AttachmentPayload;
import com.ellerel.report.dto.AttachmentResponseImpl;
import com.ellerel.report.dto.HistoryReportId;
import com.ellerel.report.dto.ReportPayload;
import com.ellerel.report.dto.ReportResponseImpl;
import com.ellerel.report.dto.ReportStatusResponse;
import com.ellerel.report.dto.ReportVersion;
import com.ellerel.report.dto.TemplateGroupRemoveParams;
import com.ellerel.report.dto.TemplateGroupRenameParams;
import com.ellerel.report.dto.TemplateListItem;
import com.ellerel.report.dto.TemplatePayload;
import com.ellerel.report.entity.AttachmentEntity;
import com.ellerel.report.entity.ReportEntity;
import com.ellerel.report.entity.TemplateEntity;
import com.ellerel.report.validation.ValidationUtil;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportService {

    private static final Logger LOG = LoggerFactory.getLogger(ReportService.class);

    /**
     * Public and shared by report responses and version lists; renders a timestamp as
     * year-month-day and 24-hour time to the second, with no zone and no fraction of a second.
     */
    public static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ReportDao reportDao;
    private final TemplateDao templateDao;
    private final AttachmentDao attachmentDao;
    /**
     * Supplies the maximum content size that both saveReport and saveTemplate check before any
     * other validation.
     */
    private final ReportProperties reportProperties;

    public ReportService(
            ReportDao reportDao,
            TemplateDao templateDao,
            AttachmentDao attachmentDao,
            ReportProperties reportProperties) {
        this.reportDao = reportDao;
        this.templateDao = templateDao;
        this.attachmentDao = attachmentDao;
        this.reportProperties = reportProperties;
    }

    /**
     * Save a new version of a report
     * @param report a new version represented by {@link ReportPayload}
     * @return a new version represented by {@link ReportResponseImpl}
     */
    public ReportResponseImpl saveReport(ReportPayload report) {
        try {
            // Runs before field validation, so oversized content fails here whatever else is
            // wrong; if it throws IllegalArgumentException its message reaches the caller, while
            // any other exception becomes the generic "Failed to save a report".
            ValidationUtil.validateContentSize(report.getContent(), reportProperties.getMaxContentSize());
            List<String> validationMessages = ValidationUtil.validate(report);
            // A null or empty list means the payload passed. Messages are joined with "; ", so
            // ["a", "b"] becomes "a; b", and the IllegalArgumentException catch below forwards
            // that text unchanged.
            if (validationMessages != null && !validationMessages.isEmpty()) {
                throw new IllegalArgumentException(String.join("; ", validationMessages));
            }

            Long reportVersionId = report.getReportVersionId();
            HistoryReportId historyReportId;
            // A positive reportVersionId names the version the client edited and is passed as is.
            // Otherwise the id of the latest stored entity is used, or 0 when the study has no
            // report. For example, a null id with a stored latest version 17 gives
            // createLatest(17), and with nothing stored gives createLatest(0).
            if (reportVersionId != null && reportVersionId > 0) {
                historyReportId = HistoryReportId.createPassed(reportVersionId);
            } else {
                ReportEntity oldReportEntity = reportDao.find(report.getStudyUid(), report.getStorageId());
                historyReportId = (oldReportEntity != null)
                        ? HistoryReportId.createLatest(oldReportEntity.getId())
                        : HistoryReportId.createLatest(0L);
            }
            // Id and creation time are not set here; the response is built from the entity that
            // reportDao.save returns, so asReport reads them from that entity.
            final ReportEntity reportEntity = new ReportEntity();
            reportEntity.setStudyUid(report.getStudyUid());
            reportEntity.setStorageId(report.getStorageId());
            reportEntity.setContent(report.getContent());
            reportEntity.setUser(report.getUser());
            return asReport(reportDao.save(reportEntity, historyReportId));
        } catch (IllegalArgumentException e) {
            LOG.error("Failed to save a report. {}}", report);
            throw new ReportException(e.getMessage(), e);
        } catch (Exception e) {
            // The payload string is sanitized before logging; a failure there would escape this
            // catch block unwrapped.
            String sanitizedReport = CommonUtil.sanitize(report.toString());
            LOG.error("Failed to save a report. {}}", sanitizedReport);
            throw new ReportException("Failed to save a report", e);
        }
    }

    /**
     * Get the specific version of a report
     * @param studyUid study ID
     * @param storageId storage ID
     * @param id version of the report
     * @return {@link ReportResponseImpl}
     */
    public ReportResponseImpl getReport(String studyUid, String storageId, Long id) {
        try {
            // When no version matches, asReport yields null, so the caller gets null rather than
            // an exception.
            return asReport(reportDao.find(studyUid, storageId, id));
        } catch (Exception e) {
            throw new ReportException("Failed to get the specific report's version", e);
        }
    }

    /**
     * Get the latest version of a report
     * @param studyUid study ID
     * @param storageId storage ID
     * @return {@link ReportResponseImpl}
     */
    public ReportResponseImpl getReport(String studyUid, String storageId) {
        try {
            ReportResponseImpl report = asReport(reportDao.find(studyUid, storageId));
            // With no stored report, the caller gets the default template's content with null id,
            // creation time and user. If there is no default template either, the result stays
            // null.
            if (report == null) {
                report = useDefaultTemplate();
            }
            return report;
        } catch (Exception e) {
            throw new ReportException("Failed to get the latest report's version", e);
        }
    }

    /**
     * Takes the first entry of whatever order templateDao.getDefaultTemplate returns. It returns
     * null for a null or empty list, so getReport can return null.
     */
    private ReportResponseImpl useDefaultTemplate() {
        List<TemplateEntity> defaultTemplates = templateDao.getDefaultTemplate();
        if (defaultTemplates != null && !defaultTemplates.isEmpty()) {
            return new ReportResponseImpl(
                    null, defaultTemplates.get(0).getContent(), null, null);
        }
        return null;
    }

    /**
     * Null in, null out; callers read null as "not found". A null creation time would throw in
     * format, which each calling method wraps as ReportException.
     */
    private ReportResponseImpl asReport(ReportEntity reportEntity) {
        if (reportEntity != null) {
            return new ReportResponseImpl(
                    reportEntity.getId(),
                    reportEntity.getContent(),
                    reportEntity.getCreated().format(DATE_TIME_FORMAT),
                    reportEntity.getUser());
        }
        return null;
    }

    /**
     * Get current reports' statuses
     * @param reportIds study ID with storage ID
     * @param canEdit editing permissions flag
     * @return list of {@link ReportStatusResponse}
     */
    public List<ReportStatusResponse> getReportStatuses(List<ReportId> reportIds, boolean canEdit) {
        try {
            // An empty request returns without a DAO call; a null list throws here and is wrapped
            // as ReportException.
            if (reportIds.isEmpty()) {
                return List.of();
            }

            // Each row holds the study UID in column 0 and the storage ID in column 1, as the
            // comparisons below read them.
            List<Object[]> distinctReportList = reportDao.getDistinctReportList(reportIds);
            // Yields one status per requested id, in request order and keeping duplicates. An id
            // exists when some row has an equal UID (case-sensitive) and a String storage ID equal
            // ignoring case. For example, request ("1.2", "Main") against row {"1.2", "MAIN"}
            // gives true. Cost is requests times rows.
            return reportIds.stream().map(reportId -> {
                boolean reportExists = distinctReportList.stream().anyMatch(reportItem -> {
                    if (reportItem[0].equals(reportId.getUid())) {
                        if (reportItem[1] instanceof String storageId &&
                                storageId.equalsIgnoreCase(reportId.getStorageId())) {
                            return true;
                        }
                    }
                    return false;
                });
                return new ReportStatusResponse(reportId.getUid(), reportId.getStorageId(), reportExists, canEdit);
            }).toList();
        } catch (Exception e) {
            LOG.error("Failed to get reports' statuses. Request: {}", reportIds);
            throw new ReportException("Failed to get reports' statuses", e);
        }
    }

    /**
     * Get a list of existing reports
     * @param reportIds request list of studies with storage IDs
     * @return list of existing reports represented by {@link ReportId}
     */
    public List<ReportId> getExistingReports(List<ReportId> reportIds) {
        try {
            if (reportIds.isEmpty()) {
                return Collections.emptyList();
            }
            // Unlike getReportStatuses, the output follows DAO row order and keeps only rows whose
            // pair equals a requested ReportId under ReportId.equals. Columns that are not Strings
            // fail the cast and are wrapped as ReportException.
            return reportDao.getDistinctReportList(reportIds).stream()
                    .filter(item ->
                            reportIds.stream().anyMatch(reportId ->
                                    reportId.equals(new ReportId((String) item[0], (String) item[1]))))
                    .map(item -> new ReportId((String) item[0], (String) item[1]))
                    .toList();
        } catch (Exception e) {
            LOG.error("Failed to get existing reports. Request: {}", reportIds);
            throw new ReportException("Failed to get existing reports", e);
        }
    }

    /**
     * Get all versions of a report
     * @param studyUid study ID
     * @param storageId storage ID
     * @return list of {@link ReportVersion}
     */
    public List<ReportVersion> getReportVersions(String studyUid, String storageId) {
        try {
            // Keeps the order getVersions returns; each entry pairs the version id with its
            // formatted creation time.
            List<ReportVersion> results = new ArrayList<>();
            List<ReportEntity> versions = reportDao.getVersions(studyUid, storageId);
            versions.forEach(item -> results.add(
                    new ReportVersion(item.getId(), item.getCreated().format(DATE_TIME_FORMAT))));
            return results;
        } catch (Exception e) {
            LOG.error("Failed to get report's versions. Uid: {}, storageId: {}", studyUid, storageId);
            throw new ReportException("Failed to get report's versions", e);
        }
    }

    /**
     * Get a list of templates grouped by group name
     * @param user user's name
     * @return a list of {@link TemplateListItem} grouped by group name
     */
    public Map<String, List<TemplateListItem>> getTemplatesList(String user) {
        try {
            return asTemplateList(templateDao.list(user));
        } catch (Exception e) {
            throw new ReportException("Failed to get a list of templates", e);
        }
    }

    /**
     * Groups by node into a LinkedHashMap, so groups appear in order of first occurrence and items
     * keep list order. For example, nodes A, B, A give {A: [first, third], B: [second]}. A null
     * node makes groupingBy throw NullPointerException, which getTemplatesList wraps.
     */
    private Map<String, List<TemplateListItem>> asTemplateList(List<TemplateEntity> templateEntityList) {
        if (templateEntityList == null) {
            return Collections.emptyMap();
        }
        return templateEntityList.stream()
                .collect(Collectors.groupingBy(
                        TemplateEntity::getNode,
                        LinkedHashMap::new,
                        Collectors.mapping(
                                entity -> new TemplateListItem(entity.getId(), entity.getNode(), entity.getName()),
                                Collectors.toList())));
    }

    /**
     * Save a new or change an existing template
     * @param template {@link TemplatePayload}
     * @return template's ID
     */
    public Long saveTemplate(TemplatePayload template) {
        try {
            ValidationUtil.validateContentSize(template.getContent(), reportProperties.getMaxContentSize());
            List<String> validationMessages = ValidationUtil.validate(template);
            if (validationMessages != null && !validationMessages.isEmpty()) {
                throw new IllegalArgumentException(String.join("; ", validationMessages));
            }

            TemplateEntity templateEntity = new TemplateEntity();
            // Only a positive id is copied, so a null, zero or negative id sends the entity to
            // save with no id.
            if (template.getId() != null && template.getId() > 0) {
                templateEntity.setId(template.getId());
            }
            templateEntity.setName(template.getName());
            // The payload's group is stored as the node, which asTemplateList uses as the grouping
            // key.
            templateEntity.setNode(template.getGroup());
            templateEntity.setContent(template.getContent());
            templateEntity.setUser(template.getUser());

            return templateDao.save(templateEntity);
        } catch (IllegalArgumentException e) {
            LOG.error("Failed to save a template. {}}", template);
            throw new ReportException(e.getMessage(), e);
        } catch (Exception e) {
            String sanitizedTemplate = CommonUtil.sanitize(template.toString());
            LOG.error("Failed to save a template. {}}", sanitizedTemplate);
            throw new ReportException("Failed to save a template", e);
        }
    }

    /**
     * Get the template
     * @param id the template's DB ID
     * @param user the template owner's name
     * @return the template's content, or an empty string if none
     */
    public String getTemplate(Long id, String user) {
        try {
            TemplateEntity templateEntity = templateDao.find(id, user);
            // A missing template and a template with null content both yield "", so callers cannot
            // tell them apart.
            if (templateEntity == null || templateEntity.getContent() == null) {
                return "";
            }
            return templateEntity.getContent();
        } catch (Exception e) {
            LOG.error("Failed to get a content of the template. id: {},  user: {}", id, user);
            throw new ReportException("Failed to get a content of the template", e);
        }
    }

    /**
     * Delete a template
     * @param id the template's DB ID
     * @param user user's name
     */
    public void removeTemplate(Long id, String user) {
        try {
            templateDao.delete(id, user);
        } catch (Exception e) {
            LOG.error("Failed to delete a template. id: {},  user: {}", id, user);
            throw new ReportException("Failed to delete a template", e);
        }
    }

    /**
     * Rename a group of templates
     * @param renameParams {@link TemplateGroupRenameParams}
     */
    public void renameTemplateGroupName(TemplateGroupRenameParams renameParams) {
        try {
            // Unlike the save methods, there is no content-size check here, only field validation;
            // validation failures get the generic rename message, not their own text.
            List<String> validationMessages = ValidationUtil.validate(renameParams);
            if (validationMessages != null && !validationMessages.isEmpty()) {
                throw new IllegalArgumentException(String.join("; ", validationMessages));
            }
            templateDao.renameTemplateGroupName(
                    renameParams.getOldGroupName(), renameParams.getNewGroupName(), renameParams.getUser());
        } catch (Exception e) {
            String sanitizedOldGroupName = CommonUtil.sanitize(renameParams.getOldGroupName());
            String sanitizedNewGroupName = CommonUtil.sanitize(renameParams.getNewGroupName());
            LOG.error("Failed to rename group of templates. OldGroupName: {}, NewGroupName: {}, User: {}",
                    sanitizedOldGroupName, sanitizedNewGroupName, renameParams.getUser());
            throw new ReportException("Failed to rename group of templates", e);
        }
    }

    /**
     * Remove a group of templates
     * @param groupRemoveParams {@link TemplateGroupRemoveParams}
     */
    public void removeTemplateGroup(TemplateGroupRemoveParams groupRemoveParams) {
        try {
            // Validation failures land in the single catch below, so the caller sees only the
            // generic removal message.
            List<String> validationMessages = ValidationUtil.validate(groupRemoveParams);
            if (validationMessages != null && !validationMessages.isEmpty()) {
                throw new IllegalArgumentException(String.join("; ", validationMessages));
            }
            templateDao.removeTemplateGroup(groupRemoveParams.getGroupName(), groupRemoveParams.getUser());
        } catch (Exception e) {
            String sanitizedGroupName = CommonUtil.sanitize(groupRemoveParams.getGroupName());
            LOG.error("Failed to remove group of templates. Group: {}, User: {}",
                    sanitizedGroupName, groupRemoveParams.getUser());
            throw new ReportException("Failed to remove group of templates", e);
        }
    }

    /**
     * Save a set of report's attachments
     * @param reportId the report's DB ID
     * @param attachments set of {@link AttachmentPayload}
     * @param user user's name
     * @return set of {@link AttachmentResponseImpl}
     */
    public Set<AttachmentResponseImpl> addAttachment(
            Long reportId, Set<AttachmentPayload> attachments, String user) {
        try {
            // A null or empty set returns an empty set with no validation and no DAO call.
            if (attachments == null || attachments.isEmpty()) {
                return Collections.emptySet();
            }

            List<String> validationMessages = ValidationUtil.validate(attachments);
            // Unlike the other methods, this one has no null check on the returned list.
            if (!validationMessages.isEmpty()) {
                throw new IllegalArgumentException(String.join("; ", validationMessages));
            }

            // Collectors.toSet drops entities that AttachmentEntity.equals treats as equal and
            // fixes no order.
            Set<AttachmentEntity> attachmentEntities = attachments.stream()
                    .map(item -> {
                        AttachmentEntity entity = new AttachmentEntity();
                        entity.setFileName(item.getFileName());
                        entity.setMimeType(item.getMimeType());
                        entity.setSize(item.getSize());
                        entity.setData(item.getData());
                        return entity;
                    })
                    .collect(Collectors.toSet());
            // The LinkedHashSet keeps the order in which the DAO returns the saved attachments.
            return attachmentDao.addAttachment(reportId, attachmentEntities, user).stream()
                    .map(item -> new AttachmentResponseImpl(item.getId(), item.getFileName()))
                    .collect(Collectors.toCollection(LinkedHashSet::new));
        } catch (IllegalArgumentException | ReportException e) {
            LOG.error("Failed to add attachments. Report id: {}, user: {}, attachments: {}",
                    reportId, user, attachments);
            throw new ReportException(e.getMessage(), e);
        } catch (Exception e) {
            // Attachment and user strings are sanitized before logging; a null set is logged as
            // the sanitized empty string.
            String sanitizedAttachments = CommonUtil.sanitize((attachments != null) ? attachments.toString() : "");
            String sanitizedUser = CommonUtil.sanitize(user);
            LOG.error("Failed to add attachments. Report id: {}, user: {}, attachments: {}",
                    reportId, sanitizedUser, sanitizedAttachments);
            throw new ReportException("Failed to add attachments", e);
        }
    }

    /**
     * Get a list of the report's attachments
     * @param reportId the report's DB ID
     * @return {@link AttachmentResponse}
     */
    public List<AttachmentResponse> getAttachmentList(Long reportId) {
        try {
            return asAttachmentResponseList(attachmentDao.getAttachments(reportId));
        } catch (Exception e) {
            throw new ReportException("Failed to get a list of attachments", e);
        }
    }

    /**
     * Null maps to an empty list; otherwise each entity becomes an id and file-name pair, in DAO
     * order, in a LinkedList.
     */
    private List<AttachmentResponse> asAttachmentResponseList(List<AttachmentEntity> attachmentEntities) {
        if (attachmentEntities == null) {
            return Collections.emptyList();
        }
        return attachmentEntities.stream()
                .map(item -> new AttachmentResponseImpl(item.getId(), item.getFileName()))
                .collect(Collectors.toCollection(LinkedList::new));
    }

    /**
     * Delete an attachment from a report
     * @param reportId the report's DB ID
     * @param attachmentId the attachment's DB ID
     * @param user user's name
     */
    public void removeAttachment(Long reportId, Long attachmentId, String user) {
        try {
            attachmentDao.deleteAttachment(reportId, attachmentId, user);
        } catch (ReportException e) {
            LOG.error("Failed to remove an attachment. Report id: {}, attachmentId: {}, user: {}",
                    reportId, attachmentId, user);
            throw new ReportException(e.getMessage(), e);
        } catch (Exception e) {
            LOG.error("Failed to remove an attachment. Report id: {}, attachmentId: {}, user: {}",
                    reportId, attachmentId, user);
            throw new ReportException("Failed to remove an attachment", e);
        }
    }

    /**
     * Download an attachment
     * @param id the attachment's DB ID
     * @return {@link AttachmentContent}
     */
    public AttachmentContent downloadAttachment(Long id) {
        try {
            AttachmentEntity attachmentEntity = attachmentDao.getAttachment(id);
            // A missing attachment does not throw: it is logged at warn level and returned with an
            // empty MIME type and a zero-length body.
            if (attachmentEntity != null) {
                return new AttachmentContentImpl(
                        attachmentEntity.getMimeType(), attachmentEntity.getData());
            }
            LOG.warn("Attachment not found, id: {}", id);
            return new AttachmentContentImpl("", new byte[]{});
        } catch (Exception e) {
            throw new ReportException("Failed to download an attachment", e);
        }
    }

    /**
     * Has the specific study a report?
     * @param studyUid study's UID
     * @param storageId storage ID
     * @return <b>true</b> if exists else <b>false</b>
     */
    public boolean hasStudyReport(String studyUid, String storageId) {
        try {
            // True only when a stored report exists; unlike getReport(studyUid, storageId), the
            // default template is not considered.
            return asReport(reportDao.find(studyUid, storageId)) != null;
        } catch (Exception e) {
            throw new ReportException("Failed to get the latest report's version", e);
        }
    }

}
