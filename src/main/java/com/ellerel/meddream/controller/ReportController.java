/*
 * Serves the /report HTTP endpoints that read study metadata, reports, versions, statuses,
 * templates and attachments, and that save or change them, by passing each request to
 * ReportService or StudyReportService. Read endpoints accept either report role. Every endpoint
 * limited to ROLE_REPORT_UPLOAD checks the license first and, without premium, skips the service
 * call and returns an empty body or 204. Template, save and attachment-change calls also pass the
 * user name read from the security context. The only shared state is the set of
 * constructor-injected services and the list of valid storage ids.
 */
package com.ellerel.meddream.controller;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.api.AttachmentContent;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.api.ReportResponse;
import com.ellerel.meddream.api.StudyReportService;
import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.configuration.ReportProperties;
import com.ellerel.meddream.exception.ReportException;
import com.ellerel.meddream.model.report.ReportId;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.meddream.util.CommonUtil;
import com.ellerel.report.dto.AttachmentPayload;
import com.ellerel.report.dto.AttachmentResponseImpl;
import com.ellerel.report.dto.ReportPayload;
import com.ellerel.report.dto.StudyMetadata;
import com.ellerel.report.dto.TemplateGroupRemoveParams;
import com.ellerel.report.dto.TemplateGroupRenameParams;
import com.ellerel.report.dto.TemplatePayload;
import com.ellerel.report.service.ReportService;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Conditional;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import static com.ellerel.meddream.service.StudyReportServiceImpl.extractStudyMetadataAttribute;
import static com.ellerel.meddream.util.AttributeFormat.formatPN;

@RestController
@RequestMapping("/report")
@Validated
@Conditional(ReportControllerCondition.class)
@EnableConfigurationProperties(ReportProperties.class)
public class ReportController {
    private final ReportService reportService;
    /**
     * Checked only by validateStorageIds for the statuses endpoint; the other endpoints pass
     * storageId to the services without checking it here.
     */
    private final Collection<String> validStorageIds;
    private final StudyReportService studyReportService;
    private final SystemSettingsService systemSettingsService;
    private final LicensingService licensingService;

    public ReportController(ReportService reportService,
                            Collection<String> validStorageIds,
                            StudyReportService studyReportService,
                            SystemSettingsService systemSettingsService,
                            LicensingService licensingService
    ) {
        this.reportService = reportService;
        this.validStorageIds = validStorageIds;
        this.studyReportService = studyReportService;
        this.systemSettingsService = systemSettingsService;
        this.licensingService = licensingService;
    }

    @Secured({"ROLE_REPORT_VIEW", "ROLE_REPORT_UPLOAD"})
    @GetMapping(value = "/study/metadata", produces = MediaType.APPLICATION_JSON_VALUE)
    public Object getStudyMetadata(
            @RequestParam("uid") String studyUid,
            @RequestParam("storageId") String storageId
    ) {
        // Study attributes come from the study service, while person-name formatting rules come
        // from the system file settings loaded on each call.
        StudyResponse metadata = studyReportService.readStudyMetadata(studyUid, storageId);
        SystemFileSettingsResource.PersonNameConfiguration personConfig
            = systemSettingsService.loadFileSettings().personNameConfiguration;
        StudyMetadata response = new StudyMetadata();
        response.setStudyUid(metadata.getStudy().getUid());
        response.setStudyId(extractStudyMetadataAttribute(metadata, Tags.STUDY_ID));
        // Date and time are joined with a single space, e.g. "20200101" and "120000" give
        // "20200101 120000".
        response.setStudyDateTime(
            extractStudyMetadataAttribute(metadata, Tags.STUDY_DATE)
            + " "
            + extractStudyMetadataAttribute(metadata, Tags.STUDY_TIME)
        );
        response.setPatientId(extractStudyMetadataAttribute(metadata, Tags.PATIENT_ID));
        response.setPatientName(formatPN(extractStudyMetadataAttribute(metadata, Tags.PATIENT_NAME), personConfig));
        response.setPatientHistory(extractStudyMetadataAttribute(metadata, Tags.ADDITIONAL_PATIENT_HISTORY));
        response.setPatientBirthdate(extractStudyMetadataAttribute(metadata, Tags.PATIENT_BIRTH_DATE));
        response.setPhysician(formatPN(extractStudyMetadataAttribute(metadata, Tags.REFERRING_PHYSICIAN_NAME), personConfig));
        // The result depends on the caller's roles and the license, so two users can get different
        // values for the same study.
        response.setReportSupport(getReportSupport());
        return ResponseEntity.ok().body(response);
    }

    /**
     * Returns EDIT, VIEW or an empty string. Roles match by prefix, so any authority starting with
     * a report role name counts. Traces: premium with upload gives EDIT; premium with view only
     * gives VIEW; no premium with view gives VIEW; no premium with upload only gives ""; no report
     * roles gives "".
     */
    private String getReportSupport() {
        boolean hasView = false;
        boolean hasEdit = false;
        for (var grantedAuthority : extractRoles()) {
            if (grantedAuthority.getAuthority().startsWith("ROLE_REPORT_UPLOAD")) {
                hasEdit = true;
            }

            if (grantedAuthority.getAuthority().startsWith("ROLE_REPORT_VIEW")) {
                hasView = true;
            }

            // Once both flags are set, later authorities cannot change the result, so the scan
            // stops.
            if (hasView && hasEdit) {
                break;
            }
        }

        // editing is only offered with a premium license
        if (licensingService.isPremium()) {
            if(hasEdit) {
                return StudyMetadata.ReportSupport.EDIT.toString();
            } else if(hasView) {
                return StudyMetadata.ReportSupport.VIEW.toString();
            }
        } else {
            // Without premium the upload role alone yields nothing; only the view role gives VIEW.
            if (hasView) {
                return StudyMetadata.ReportSupport.VIEW.toString();
            }
        }

        return "";
    }

    @Secured({"ROLE_REPORT_VIEW", "ROLE_REPORT_UPLOAD"})
    @GetMapping(value = "/print", produces = MediaType.TEXT_HTML_VALUE)
    public Object getPrintContent(
            @RequestParam("uid") String studyUid,
            @RequestParam("storageId") String storageId,
            @RequestParam(value = "id", required = false) @Min(1) Long reportId
    ) throws IOException {
        // The report id is optional; a null id is passed on and the service decides which report
        // to return.
        ReportResponse report = studyReportService.getReport(studyUid, storageId, reportId);
        return ResponseEntity.ok().body(studyReportService.getReportPrintContent(studyUid, storageId, report));
    }

    @Secured({"ROLE_REPORT_VIEW", "ROLE_REPORT_UPLOAD"})
    @GetMapping(value = "/get", produces = MediaType.APPLICATION_JSON_VALUE)
    public Object getReport(
            @RequestParam("uid") String studyUid,
            @RequestParam("storageId") String storageId,
            @RequestParam(value = "id", required = false) @Min(1) Long reportId
    ) {
        ReportResponse report = studyReportService.getReport(studyUid, storageId, reportId);
        // When the service returns null, the body becomes the literal text "{}", so the client
        // still gets an empty JSON object.
        return ResponseEntity.ok().body(Objects.requireNonNullElse(report, "{}"));
    }

    @Secured({"ROLE_REPORT_VIEW", "ROLE_REPORT_UPLOAD"})
    @GetMapping(value = "/versions", produces = MediaType.APPLICATION_JSON_VALUE)
    public Object getVersions(
            @RequestParam("uid") String studyUid,
            @RequestParam("storageId") String storageId
    ) {
        return ResponseEntity.ok().body(reportService.getReportVersions(studyUid, storageId));
    }

    @Secured({"ROLE_REPORT_VIEW", "ROLE_REPORT_UPLOAD"})
    @PostMapping(value = "/statuses", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public Object getReportStatuses(
            @RequestBody List<ReportId> reportIds
    ) {
        // Runs before any service call; one bad storage id rejects the whole list. An empty list
        // passes, since anyMatch on an empty stream is false.
        validateStorageIds(reportIds);

        var reportStatusResponses = reportService.getReportStatuses(
                reportIds,
                licensingService.isPremium() && extractRoles().stream().anyMatch(authority->authority.getAuthority().startsWith("ROLE_REPORT_UPLOAD"))
        );
        if (reportStatusResponses.isEmpty()) {
            // An empty result is sent as the literal text "[]", so the client always receives a
            // JSON array.
            return ResponseEntity.ok().body("[]");
        } else {
            return ResponseEntity.ok().body(reportStatusResponses);
        }
    }

    @Secured("ROLE_REPORT_UPLOAD")
    @PostMapping(value = "/save", produces = MediaType.APPLICATION_JSON_VALUE)
    public Object saveReport(
            @RequestParam("uid") String studyUid,
            @RequestParam("storageId") String storageId,
            @RequestParam(name = "reportVersionId", required = false) Long reportVersionId,
            @RequestBody(required = false) String content
    ) {
        // return empty object when there is no license
        if (!licensingService.isPremium()) {
            return ResponseEntity.ok().body("{}");
        }

        // Content and reportVersionId are optional and may reach the payload as null; the user
        // name comes from the security context and throws if it is missing.
        return ResponseEntity.ok().body(reportService.saveReport(new ReportPayload(studyUid, storageId, content, readUserIdentity(), reportVersionId)));
    }

    @Secured({"ROLE_REPORT_VIEW", "ROLE_REPORT_UPLOAD"})
    @GetMapping(value = "/template/list", produces = MediaType.APPLICATION_JSON_VALUE)
    public Object getTemplatesList() {
        // Templates are listed per user, so the same request returns different lists for different
        // users.
        return ResponseEntity.ok().body(reportService.getTemplatesList(readUserIdentity()));
    }

    @Secured("ROLE_REPORT_UPLOAD")
    @PostMapping(value = "/template/save", produces = MediaType.APPLICATION_JSON_VALUE)
    public Object saveTemplate(
        @RequestParam(value = "id", required = false) Long id,
        @RequestParam("group") String group,
        @RequestParam("name") String name,
        @RequestBody(required = false) String content
    ) {
        // Without premium the map stays empty and the client receives {}; with it the body is
        // {"id": n} holding the saved template's id.
        Map<String, Long> result = new HashMap<>();

        if (licensingService.isPremium()) {
            result.put("id", reportService.saveTemplate(new TemplatePayload(id, group, name, content, readUserIdentity())));
        }

        return ResponseEntity.ok().body(result);
    }

    @Secured({"ROLE_REPORT_VIEW", "ROLE_REPORT_UPLOAD"})
    @GetMapping(value = "/template/get", produces = MediaType.TEXT_PLAIN_VALUE)
    public Object getTemplate(@RequestParam("id") @NotNull @Min(1) Long id) {
        // The template is looked up together with the caller's identity, not by id alone.
        return ResponseEntity.ok().body(reportService.getTemplate(id, readUserIdentity()));
    }

    @Secured("ROLE_REPORT_UPLOAD")
    @PostMapping(value = "/template/remove", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.TEXT_PLAIN_VALUE)
    public Object removeTemplate(@RequestParam("id") @NotNull @Min(1) Long id) {
        // Without premium this silently does nothing but still answers 204.
        if (licensingService.isPremium()) {
            reportService.removeTemplate(id, readUserIdentity());
        }
        return ResponseEntity.noContent().build();
    }

    @Secured("ROLE_REPORT_UPLOAD")
    @PostMapping(value = "/template/group/rename", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.TEXT_PLAIN_VALUE)
    public Object renameTemplateGroupName(
        @RequestParam("oldName") String oldName,
        @RequestParam(name = "newName") String newName
    ) {
        if (licensingService.isPremium()) {
            // Both group names are passed as received; the service applies the rename for the
            // calling user.
            reportService.renameTemplateGroupName(new TemplateGroupRenameParams(oldName, newName, readUserIdentity()));
        }
        return ResponseEntity.noContent().build();
    }

    @Secured("ROLE_REPORT_UPLOAD")
    @PostMapping(value = "/template/group/remove", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE, produces = MediaType.TEXT_PLAIN_VALUE)
    public Object removeTemplateGroup(@RequestParam("groupName") String groupName) {
        if (licensingService.isPremium()) {
            // The group name goes through CommonUtil.sanitize before it reaches the service.
            reportService.removeTemplateGroup(new TemplateGroupRemoveParams(CommonUtil.sanitize(groupName), readUserIdentity()));
        }
        return ResponseEntity.noContent().build();
    }

    @Secured({"ROLE_REPORT_VIEW", "ROLE_REPORT_UPLOAD"})
    @GetMapping(value = "/attachment/list", produces = MediaType.APPLICATION_JSON_VALUE)
    public Object getAttachmentList(@RequestParam("id") @NotNull @Min(1) Long reportId) {
        // Listing needs only the report id and does not pass the user identity.
        return ResponseEntity.ok().body(reportService.getAttachmentList(reportId));
    }

    @Secured("ROLE_REPORT_UPLOAD")
    @PostMapping(value = "/attachment/add", consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public Object addAttachment(
        @RequestParam("id") @NotNull @Min(1) Long reportId,
        @RequestParam("files") MultipartFile[] files
    ) throws IOException {
        // Stays an empty set when the license is not premium, so the client receives [].
        Set<AttachmentResponseImpl> result = new HashSet<>();
        if (licensingService.isPremium()) {
            Set<AttachmentPayload> attachments = new HashSet<>();
            // Each file is read fully into memory with getBytes; an IOException from any file
            // aborts the whole upload before the service is called.
            for (MultipartFile file : files) {
                attachments.add(new AttachmentPayload(
                        file.getOriginalFilename(),
                        file.getContentType(),
                        file.getSize(),
                        file.getBytes()));
            }
            // Files are collected first and sent to the service in one call, with the uploading
            // user's name.
            result = reportService.addAttachment(reportId, attachments, readUserIdentity());
        }
        return ResponseEntity.ok().body(result);
    }

    @Secured("ROLE_REPORT_UPLOAD")
    @PostMapping(value = "/attachment/remove", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
    public Object removeAttachment(
        @RequestParam("reportId") @NotNull @Min(1) Long reportId,
        @RequestParam("id") @NotNull @Min(1) Long attachmentId
    ) {
        if (licensingService.isPremium()) {
            // Both the report id and the attachment id go to the service with the user name.
            reportService.removeAttachment(reportId, attachmentId, readUserIdentity());
        }
        return ResponseEntity.noContent().build();
    }

    @Secured({"ROLE_REPORT_VIEW", "ROLE_REPORT_UPLOAD"})
    @GetMapping(value = "/attachment/download")
    public Object downloadAttachment(@RequestParam("id") @NotNull @Min(1) Long id) {
        // Content is fetched by attachment id alone; the stored MIME type becomes the response
        // Content-Type.
        AttachmentContent attachmentContent = reportService.downloadAttachment(id);
        return ResponseEntity.ok()
                .header(HttpHeaders.CONTENT_TYPE, attachmentContent.getMimeType())
                .header(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.attachment().build().toString())
                .header("X-Content-Type-Options", "nosniff")
                .body(attachmentContent.getData());
    }

    /**
     * Used by every endpoint that records or scopes data per user; a missing user name fails the
     * request with ReportException rather than sending a null identity on.
     */
    private String readUserIdentity() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        String userName = AuthenticationTokenUtils.getUsername(authentication);
        if (userName == null) {
            throw new ReportException("Failed to read user identity");
        }
        return userName;
    }

    /**
     * With no authentication in the context this returns an empty list, so getReportSupport yields
     * "" and the statuses flag is false instead of failing.
     */
    private Collection<? extends GrantedAuthority> extractRoles() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null) {
            return Collections.emptyList();
        }
        return authentication.getAuthorities();
    }

    private void validateStorageIds(List<ReportId> reportIds) {
        // A null storage id counts as invalid unless the injected collection contains null.
        boolean hasInvalidStorage = reportIds.stream()
            .anyMatch(item -> !validStorageIds.contains(item.getStorageId()));

        if (hasInvalidStorage) {
            // The message reads "Invalid value. Field: [storageId]".
            throw new ReportException(String.format("%s. Field: [%s]", "Invalid value", "storageId"));
        }
    }
}
