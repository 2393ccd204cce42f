/*
 * Turns an export request into a parameter set, hands it to the asynchronous ISO task and returns
 * the encrypted task id to the caller. makeIsoTaskParameters gathers a fresh task id, a new temp
 * directory, the build version and the studies, then resolves the media size and the report kind.
 * Size resolution reads getSizes, which merges four built-in media sizes with any configured ones.
 * The report kind depends on the caller's roles and on a global setting, and both are read at
 * request time on the calling thread.
 */
package com.ellerel.meddream.export.iso;

import com.ellerel.meddream.api.GlobalSettingsService;
import com.ellerel.meddream.export.configuration.ExportProperties;
import com.ellerel.meddream.export.iso.model.ExportData;
import com.ellerel.meddream.export.iso.model.ExportType;
import com.ellerel.meddream.export.iso.model.ISOSize;
import com.ellerel.meddream.export.iso.model.IsoTaskParameters;
import com.ellerel.meddream.export.iso.model.ReportType;
import com.ellerel.meddream.export.service.DirectoryService;
import com.ellerel.meddream.export.service.TaskIdService;
import com.ellerel.meddream.util.RoleUtils;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.info.BuildProperties;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class IsoService {

    public static final String EXPORT_DIR_PREFIX = "_export";
    /**
     * Built-in sizes in bytes, filled once by the static block; index 0 is the unlimited entry
     * that size lookups fall back to.
     */
    private final static List<ISOSize> ISO_SIZE_LIST = new ArrayList<>();
    private static final int UNLIMITED_SIZE = 0;

    static {
        ISO_SIZE_LIST.add(new ISOSize("unlimited", "Unlimited volume", UNLIMITED_SIZE));
        // 650 × 1024 × 1024 = 681,574,400 fits in int; the DVD sizes do not, so they are computed
        // as doubles and truncated to long, e.g. 4.7 × 1,073,741,824 gives 5,046,586,572.
        ISO_SIZE_LIST.add(new ISOSize("cd", "CD", 650 * 1024 * 1024));
        ISO_SIZE_LIST.add(new ISOSize("dvd", "DVD", (long) (4.7 * 1024 * 1024 * 1024)));
        ISO_SIZE_LIST.add(new ISOSize("dl_dvd", "Dual-Layer DVD", (long) (8.5 * 1024 * 1024 * 1024)));
    }

    private final ExportProperties configuration;
    private final IsoTask isoTask;
    private final BuildProperties buildProperties;
    private final DirectoryService directoryService;
    private final TaskIdService taskIdService;
    private final GlobalSettingsService globalSettingsService;

    public IsoService(
        ExportProperties configuration,
        IsoTask isoTask,
        BuildProperties buildProperties,
        DirectoryService directoryService,
        TaskIdService taskIdService,
        GlobalSettingsService globalSettingsService
    ) {
        this.configuration = configuration;
        this.isoTask = isoTask;
        this.buildProperties = buildProperties;
        this.directoryService = directoryService;
        this.taskIdService = taskIdService;
        this.globalSettingsService = globalSettingsService;
    }

    /**
     * With no configured sizes the built-in list is returned; otherwise the configured sizes are
     * returned, preceded by the built-in ones only when appending is enabled.
     */
    public List<ISOSize> getSizes() {
        List<ISOSize> sizesConfig = configuration.getIsoSizes();

        if (!sizesConfig.isEmpty()) {
            List<ISOSize> ret = new ArrayList<>();

            if (configuration.isAppendIsoSizes()) {
                ret.addAll(ISO_SIZE_LIST);
            }

            ret.addAll(sizesConfig);

            return ret;
        }

        return ISO_SIZE_LIST;
    }

    public String startIsoTask(ExportData exportData) throws Exception {
        // The authentication is captured on the request thread and passed along, so the worker
        // thread that runs execute can install it.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        IsoTaskParameters isoTaskParameters = makeIsoTaskParameters(exportData);

        isoTask.execute(isoTaskParameters, authentication);

        // execute may return before the build finishes, so the caller gets only the encrypted id
        // with which to follow the task.
        return taskIdService.encrypt(isoTaskParameters.getTaskId());
    }

    private IsoTaskParameters makeIsoTaskParameters(ExportData exportData) {
        IsoTaskParameters parameters = new IsoTaskParameters(taskIdService.createTaskId());
        parameters.setTime(Instant.now().toEpochMilli());
        parameters.setVersion(buildProperties.getVersion());
        parameters.setDirectory(directoryService.getNextTempDir(EXPORT_DIR_PREFIX));
        parameters.setStudies(exportData.getStudies());
        parameters.setAdditionalSoftwarePath(configuration.getAdditionalSoftwarePath());

        ExportType exportType = ExportType.get(exportData.getMedia().getType());

        parameters.setExportType(exportType);
        parameters.setIsoSize(getSizeByIdAndType(exportData.getMedia().getSize(), exportType));
        parameters.setReportType(getReportType(exportData));

        return parameters;
    }

    private long getSizeByIdAndType(String sizeId, ExportType exportType) {
        // ZIP exports and requests without a size id get 0, the unlimited size, without consulting
        // the size list.
        if (exportType == ExportType.ZIP || StringUtils.isEmpty(sizeId)) {
            return UNLIMITED_SIZE;
        }
        // Ids match case-insensitively and the first match wins, so with built-ins appended a
        // configured id "DVD" is shadowed by the built-in "dvd"; an unknown id falls back to the
        // unlimited entry and gives 0.
        var size = getSizes().stream()
            .filter(item -> item.getId().equalsIgnoreCase(sizeId))
            .findFirst()
            .orElse(ISO_SIZE_LIST.get(0));
        return size.getSize();
    }

    private ReportType getReportType(ExportData exportData) {
        ReportType reportType = ReportType.NONE;
        // Without either report role the request's report choice is ignored and NONE is kept.
        if (RoleUtils.hasRole("ROLE_REPORT_VIEW") || RoleUtils.hasRole("ROLE_REPORT_UPLOAD")) {
            reportType = ReportType.get(exportData.getMedia().getReport());
        }

        // PDF is dropped to NONE when the global setting disables PDF report export; other report
        // kinds pass through unchanged.
        if (!globalSettingsService.getGlobalSettingsResource().report.exportReportAsPdf && reportType == ReportType.PDF) {
            reportType = ReportType.NONE;
        }

        return reportType;
    }
}
