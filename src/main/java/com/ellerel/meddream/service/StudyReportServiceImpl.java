package com.ellerel.meddream.service;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.api.AttachmentContent;
import com.ellerel.meddream.api.AttachmentResponse;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.api.ReportResponse;
import com.ellerel.meddream.api.StudyReportService;
import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.configuration.ReportProperties;
import com.ellerel.meddream.exception.ReportException;
import com.ellerel.meddream.model.report.ReportId;
import com.ellerel.meddream.model.resource.SystemFileSettingsResource;
import com.ellerel.meddream.util.AttributeFormat;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.report.service.ReportService;
import com.ellerel.report.util.CommonUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Report related application logic.
 * Acts as a middle layer between a generic report service, controllers and the template engine.
 * Responsible for print content preparation.
 */
@Service
public class StudyReportServiceImpl implements StudyReportService {

    private static final Logger LOG = LoggerFactory.getLogger(StudyReportServiceImpl.class);
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String PRINT_TEMPLATE_FILE_EXTENSION = ".html";
    private static final String PRINT_TEMPLATE_DEFAULT = "default";

    public static final List<Integer> METADATA_ATTRIBUTES = Collections.unmodifiableList(Arrays.asList(
            Tags.STUDY_ID.getTag(),
            Tags.ACCESSION_NUMBER.getTag(),
            Tags.STUDY_DATE.getTag(),
            Tags.STUDY_TIME.getTag(),
            Tags.MODALITY.getTag(),
            Tags.MODALITIES_IN_STUDY.getTag(),
            Tags.STUDY_DESCRIPTION.getTag(),
            Tags.REFERRING_PHYSICIAN_NAME.getTag(),
            Tags.PATIENT_ID.getTag(),
            Tags.PATIENT_NAME.getTag(),
            Tags.PATIENT_BIRTH_DATE.getTag(),
            Tags.ADDITIONAL_PATIENT_HISTORY.getTag()));

    private ReportService reportService;
    private ReportProperties reportProperties;
    private GatewayWrapper gatewayWrapper;
    private SystemSettingsService systemSettingsService;

    @Autowired(required = false)
    public void setReportService(ReportService reportService) {
        this.reportService = reportService;
    }

    @Autowired(required = false)
    public void setReportProperties(ReportProperties reportProperties) {
        this.reportProperties = reportProperties;
    }

    @Autowired
    public void setPacsGatewayWrapper(GatewayWrapper gatewayWrapper) {
        this.gatewayWrapper = gatewayWrapper;
    }

    @Autowired
    public void setSystemSettingsService(SystemSettingsService systemSettingsService) {
        this.systemSettingsService = systemSettingsService;
    }

    /**
     * @return TRUE when report plugin is present, when find-by-uid returns completed results.
     */
    public boolean hasStudyReport(String studyUid, String storageId) {
        if (!isReportEnabled()) {
            return false;
        }

        long start = 0;
        if (LOG.isDebugEnabled()) {
            start = System.currentTimeMillis();
        }

        boolean hasReport = reportService.hasStudyReport(studyUid, storageId);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Duration to read study report data {} ms", System.currentTimeMillis() - start);
        }

        return hasReport;
    }

    /**
     * @return predicate which filters studies by a specified report filter ('all', 'reported' or 'not-reported');
     * a predicate accepting every study when reporting is disabled, there are no studies,
     * or {@code reportFilter} equals 'all', is empty or unknown.
     */
    public Predicate<StudyResponse> getReportingFilter(final Map<String, Object> filters, final List<StudyResponse> studies) {
        if (!isReportEnabled() || CollectionUtils.isEmpty(studies)) {
            return (studyResponse) -> true;
        }

        final String reportFilter = (String) filters.get("reportFilter");
        if (!StringUtils.hasText(reportFilter) || reportFilter.equals("all")) {
            return (studyResponse) -> true;
        }

        if (reportFilter.equals("reported")) {
            List<ReportId> existingReports = getExistingReports(studies);
            return (studyResponse) -> existingReports.stream().anyMatch(
                    reportId -> reportId.equals(new ReportId(studyResponse.getStudy().getUid(), studyResponse.getPacsId())));
        }

        if (reportFilter.equals("not-reported")) {
            List<ReportId> existingReports = getExistingReports(studies);
            return (studyResponse) -> existingReports.stream().noneMatch(
                    reportId -> reportId.equals(new ReportId(studyResponse.getStudy().getUid(), studyResponse.getPacsId())));
        }

        return (studyResponse) -> true;
    }

    /**
     * Retrieves report information for given list of studies.
     */
    private List<ReportId> getExistingReports(List<StudyResponse> studies) {
        return reportService.getExistingReports(
                studies.stream()
                        .map(study -> new ReportId(study.getStudy().getUid(), study.getPacsId()))
                        .toList());
    }

    /**
     * Determines if current user can edit report.
     *
     * @return TRUE when report plugin is present and user has REPORT_UPLOAD role.
     */
    public boolean canEditReport() {
        return isReportEnabled() && getReportRoles().contains("ROLE_REPORT_UPLOAD");
    }

    /**
     * Retrieves report roles from current authentication.
     */
    private Set<String> getReportRoles() {
        Authentication authentication = getAuthentication();
        if (authentication == null) {
            return new HashSet<>();
        }

        return authentication.getAuthorities()
                .stream()
                .filter(item -> item.getAuthority().equals("ROLE_REPORT_UPLOAD") ||
                        item.getAuthority().equals("ROLE_REPORT_VIEW"))
                .map(GrantedAuthority::getAuthority)
                .collect(Collectors.toSet());
    }

    /**
     * Determines report status: enabled when a report bean is present and remote reports are not in use.
     */
    private boolean isReportEnabled() {
        return reportService != null && !isRemoteReport();
    }

    /**
     * Retrieves authentication from security context.
     */
    private Authentication getAuthentication() {
        return SecurityContextHolder.getContext().getAuthentication();
    }

    /**
     * Retrieves report from Report service.
     */
    @Override
    public ReportResponse getReport(String studyUid, String storageId, Long reportId) {
        if (!isReportEnabled()) {
            return null;
        }

        if (reportId == null) {
            return reportService.getReport(studyUid, storageId);
        }
        return reportService.getReport(studyUid, storageId, reportId);
    }

    /**
     * Returns the print content for the report.
     */
    @Override
    public String getReportPrintContent(String studyUid, String storageId, ReportResponse report) throws IOException {
        StudyResponse studyMetadata = readStudyMetadata(studyUid, storageId);
        String printContent = readPrintContent(Path.of(getPrintTemplatesDir()), getModality(studyMetadata));
        return replacePlaceholders(printContent, studyMetadata, report);
    }

    /**
     *
     * @param studyUid The DICOM Study Instance UID
     * @param storageId The ID of the storage where the study resides
     * @return A {@link StudyResponse} containing the study metadata
     * @throws ReportException if the study metadata cannot be found
     */
    @Override
    public StudyResponse readStudyMetadata(String studyUid, String storageId) {
        Optional<StudyResponse> studyResponse = gatewayWrapper.findStudy(storageId, studyUid, METADATA_ATTRIBUTES);
        return studyResponse.orElseThrow(() -> new ReportException("Study metadata not found"));
    }

    /**
     * Extracts the specified DICOM attribute from the study metadata.
     * @param metadata The study metadata.
     * @param attribute The DICOM attribute for which the value is to be extracted.
     * @return The extracted value.
     */
    public static String extractStudyMetadataAttribute(StudyResponse metadata, Tags attribute) {
        if (metadata.getStudy().hasAttribute(attribute)) {
            String value = metadata.getStudy().getAttribute(attribute, String.class);
            if (value == null) {
                return "";
            }
            return value;
        } else {
            return "";
        }
    }

    public static String getModality(StudyResponse studyMetadata) {
        String[] modalities = extractStudyMetadataAttribute(studyMetadata, Tags.MODALITY).split(",");
        return modalities.length > 0 ? modalities[0] : "";
    }

    /**
     * Reads the print content from a file.
     * @param dir The directory where the file is located
     * @param modality The modality of the study
     * @return The content of the file as a {@link String}
     * @throws IOException if the file cannot be read
     */
    private String readPrintContent(Path dir, String modality) throws IOException {
        Path userTemplateFile = getUserPrintTemplate(dir, modality);
        if (userTemplateFile != null && Files.exists(userTemplateFile)) {
            return readTemplateFromFile(userTemplateFile);
        }

        Path groupTemplateFile = getUserGroupPrintTemplate(dir, modality);
        if (groupTemplateFile != null && Files.exists(groupTemplateFile)) {
            return readTemplateFromFile(groupTemplateFile);
        }

        if (StringUtils.hasText(modality)) {
            Path modalityTemplateFile = dir.resolve(modality + PRINT_TEMPLATE_FILE_EXTENSION);
            if (Files.exists(modalityTemplateFile)) {
                return readTemplateFromFile(modalityTemplateFile);
            }
        }

        return readTemplateFromFile(dir.resolve(PRINT_TEMPLATE_DEFAULT + PRINT_TEMPLATE_FILE_EXTENSION));
    }

    private String readTemplateFromFile(Path file) throws IOException {
        LOG.debug("Report print template file selected: {}", file);
        return Files.readString(file);
    }

    private Path getUserPrintTemplate(Path dir, String modality) {
        String user = AuthenticationTokenUtils.getUsername(getAuthentication());
        if (StringUtils.hasText(user)) {
            if (StringUtils.hasText(modality)) {
                Path userModalityTemplateFile = dir.resolve(user + "_" + modality + PRINT_TEMPLATE_FILE_EXTENSION);
                if (Files.exists(userModalityTemplateFile)) {
                    return userModalityTemplateFile;
                }
            }
            Path userTemplateFile = dir.resolve(user + "_" + PRINT_TEMPLATE_DEFAULT + PRINT_TEMPLATE_FILE_EXTENSION);
            if (Files.exists(userTemplateFile)) {
                return userTemplateFile;
            }
        }
        return null;
    }

    private Path getUserGroupPrintTemplate(Path dir, String modality) {
        List<String> userGroups = AuthenticationTokenUtils.getUserGroups(getAuthentication());
        if (userGroups != null && !userGroups.isEmpty()) {

            if (StringUtils.hasText(modality)) {
                Optional<Path> file = userGroups.stream()
                        .map(group -> dir.resolve(group + "_g_" + modality + PRINT_TEMPLATE_FILE_EXTENSION))
                        .filter(Files::exists)
                        .findFirst();
                if (file.isPresent()) {
                    return file.get();
                }
            }

            Optional<Path> file = userGroups.stream()
                    .map(group -> dir.resolve(group + "_g_" + PRINT_TEMPLATE_DEFAULT + PRINT_TEMPLATE_FILE_EXTENSION))
                    .filter(Files::exists)
                    .findFirst();
            if (file.isPresent()) {
                return file.get();
            }
        }
        return null;
    }

    /**
     * Replaces placeholders in the given HTML content with study metadata and report information.
     * The placeholders include user-specific information (like stamps) and study attributes such as patient details, modality, and dates.
     * If the {@code stamp} placeholder is present, it checks for user-specific stamp paths.
     * @param content The HTML content with placeholders to be replaced.
     * @param studyMetadata The study metadata containing attributes such as study ID, modality, and patient details.
     * @param report The report response containing user information and report details.
     * @return The updated HTML content with placeholders replaced by actual values from study metadata and report.
     */
    private String replacePlaceholders(String content, StudyResponse studyMetadata, ReportResponse report) {
        String user = report != null ? report.getUser() : "";
        String stamp = "";
        if (content.contains("{stamp}")) {
            String stampPath = getStampPath(user);
            if (!stampPath.isEmpty()) {
                stamp = "<img src=\"" + escapeHtml(stampPath) + "\"/>";
            }
        }

        SystemFileSettingsResource.PersonNameConfiguration personConfig = systemSettingsService.loadFileSettings().personNameConfiguration;

        return content.replace("{stamp}", stamp)
                .replace("{todayDateTime}", LocalDateTime.now().format(DATE_TIME_FORMAT))
                .replace("{created}", escapeHtml(report != null ? report.getCreated() : ""))
                .replace("{notes}", report != null ? report.getContent() : "")
                .replace("{user}", escapeHtml(user))
                .replace("{uid}", escapeHtml(studyMetadata.getStudy().getUid()))
                .replace("{studyId}", escapeHtml(extractStudyMetadataAttribute(studyMetadata, Tags.STUDY_ID)))
                .replace("{accessionNo}", escapeHtml(extractStudyMetadataAttribute(studyMetadata, Tags.ACCESSION_NUMBER)))
                .replace("{patientId}", escapeHtml(extractStudyMetadataAttribute(studyMetadata, Tags.PATIENT_ID)))
                .replace("{patientName}", escapeHtml(AttributeFormat.formatPN(extractStudyMetadataAttribute(studyMetadata, Tags.PATIENT_NAME), personConfig)))
                .replace("{patientBirthDate}", escapeHtml(extractStudyMetadataAttribute(studyMetadata, Tags.PATIENT_BIRTH_DATE)))
                .replace("{patientHistory}", escapeHtml(extractStudyMetadataAttribute(studyMetadata, Tags.ADDITIONAL_PATIENT_HISTORY)))
                .replace("{refPhysician}", escapeHtml(AttributeFormat.formatPN(extractStudyMetadataAttribute(studyMetadata, Tags.REFERRING_PHYSICIAN_NAME), personConfig)))
                .replace("{modality}", escapeHtml(getModality(studyMetadata)))
                .replace("{description}", escapeHtml(extractStudyMetadataAttribute(studyMetadata, Tags.STUDY_DESCRIPTION)))
                .replace("{studyDate}", escapeHtml(extractStudyMetadataAttribute(studyMetadata, Tags.STUDY_DATE)))
                .replace("{studyTime}", escapeHtml(extractStudyMetadataAttribute(studyMetadata, Tags.STUDY_TIME)));
    }

    private static String escapeHtml(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    private String getStampPath(String user) {
        String fileName = user + ".jpg";
        Path stampFile = Paths.get(getPrintTemplatesDir(), Constants.REPORT_STAMP_REL_PATH + fileName);
        if (Files.exists(stampFile)) {
            return Constants.REPORT_STAMP_REL_PATH + fileName;
        }
        LOG.warn("Stamp file not found: {}", stampFile);
        return "";
    }

    /**
     * @return report print template directory.
     */
    public String getPrintTemplatesDir() {
        if (reportProperties == null) {
            return "";
        }
        String templatesDir = reportProperties.getPrintTemplatesDir();
        if (templatesDir.startsWith("file:")) {
            return CommonUtil.resolvePathFromUri(templatesDir);
        }
        return templatesDir;
    }

    /**
     * @return list of attachments.
     */
    public List<AttachmentResponse> getAttachmentList(Long reportId) {
        return reportService.getAttachmentList(reportId);
    }

    /**
     * @return attachment content.
     */
    public AttachmentContent downloadAttachment(Long attachmentId) {
        return reportService.downloadAttachment(attachmentId);
    }

    /**
     * @return true - when remote service is used for report management, false - otherwise.
     */
    public boolean isRemoteReport() {
        return systemSettingsService != null && systemSettingsService.loadFileSettings().getFeatures().remoteReports &&
               getReportRoles().contains("ROLE_REPORT_VIEW");
    }
}
