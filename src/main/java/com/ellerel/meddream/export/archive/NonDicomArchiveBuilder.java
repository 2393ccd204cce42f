/*
 * Copies the documents of the non-DICOM studies in the task's studies list into per-patient
 * folders under a "tmp" subfolder of the task temp directory. For each study it first checks for
 * termination, then loads the document through the gateway. Each patient gets an index in order of
 * first appearance, the archive file name is set in its ArchiveResult, and each content stream is
 * written to a numbered file. The file extension comes from the content type. The single-study
 * fields of the parameters are not read.
 */
package com.ellerel.meddream.export.archive;

import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.export.archive.model.ArchiveResult;
import com.ellerel.meddream.export.archive.model.ArchiveTaskParameters;
import com.ellerel.meddream.model.export.ExportStudy;
import com.ellerel.meddream.model.resource.NonDicomStructureResource;
import com.ellerel.meddream.util.PathUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tika.mime.MimeType;
import org.apache.tika.mime.MimeTypeException;
import org.apache.tika.mime.MimeTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NonDicomArchiveBuilder {
    private static final Logger log = LoggerFactory.getLogger(NonDicomArchiveBuilder.class);
    private static final MimeTypes MIME_TYPES = MimeTypes.getDefaultMimeTypes();
    private final GatewayWrapper gatewayWrapper;
    private final CacheStorage cacheStorage;
    private final ArchiveTaskParameters archiveTaskParameters;
    /**
     * Filled in by makeArchiveFileName during build and read afterwards through getArchiveResult.
     */
    private final ArchiveResult archiveResult = new ArchiveResult();
    private final Path tmp;
    private final SystemSettingsService systemSettingsService;

    public NonDicomArchiveBuilder(GatewayWrapper gatewayWrapper, CacheStorage cacheStorage,
                                  ArchiveTaskParameters archiveTaskParameters, SystemSettingsService systemSettingsService) {
        this.gatewayWrapper = gatewayWrapper;
        this.cacheStorage = cacheStorage;
        this.archiveTaskParameters = archiveTaskParameters;
        this.systemSettingsService = systemSettingsService;
        // The temp dir is resolved at construction, so getTempDir must already be non-null when
        // the builder is created.
        tmp = archiveTaskParameters.getTempDir().resolve("tmp");
    }

    public void build() throws IOException {
        if(archiveTaskParameters.getStudiesList() == null || archiveTaskParameters.getStudiesList().isEmpty()) {
            //nothing to do
            return;
        }

        // Termination is checked once per study, so a stop request takes effect between studies,
        // not while contents are being copied.
        final AbstractArchiveBuilder.TerminationChecker terminationChecker = new AbstractArchiveBuilder.TerminationChecker(cacheStorage, archiveTaskParameters.getTaskId());

        Map<String, Integer> patientNames = new HashMap<>();
        for (ExportStudy exportStudy : archiveTaskParameters.getStudiesList()) {
            terminationChecker.checkTerminate();
            NonDicomStructureResource structureResource = getNonDicomStructureResource(exportStudy);
            // The current map size becomes the index of each new name; for patients A, B, A this
            // gives 0, 1, 0, and so folders other-0000, other-0001, other-0000.
            patientNames.putIfAbsent(structureResource.getPatientName(), patientNames.size());
            AbstractArchiveBuilder.makeArchiveFileName(structureResource.getPatientName(),
                    "zip",
                    systemSettingsService,
                    archiveResult,
                    archiveTaskParameters,
                    patientNames.size() == 1);
            String dir = String.format("other-%04d", patientNames.get(structureResource.getPatientName()));

            for (NonDicomStructureResource.Content content : structureResource.getContents()) {
                exportContent(content, structureResource.getStorageId(), dir);
            }
        }
    }

    public ArchiveResult getArchiveResult() {
        return archiveResult;
    }

    private NonDicomStructureResource getNonDicomStructureResource(ExportStudy exportStudy) {
        StudyResponse study = gatewayWrapper.findDocument(exportStudy.getStorageId(), exportStudy.getUid())
                .orElseThrow(() -> new UncheckedException("Document not found."));
        return new NonDicomStructureResource.Builder().withStudyResponse(study)
                .build();
    }

    private void exportContent(NonDicomStructureResource.Content content, String storageId, String dir) throws IOException {
        Path targetDir = tmp.resolve(dir);
        if(!PathUtils.existPath(targetDir)){
            PathUtils.createDirectory(targetDir);
        }
        // Numbering counts the entries already in the folder, so files continue across all studies
        // of one patient; the first file gets number 1.
        int counter = targetDir.toFile().listFiles().length;
        String fileName = AbstractArchiveBuilder.makeTargetFileName(counter + 1, getFileExtension(content.getContentType()), "document");
        try (InputStream inputStream = gatewayWrapper.getDocumentContent(storageId, content.getUid());
             OutputStream outputStream = new FileOutputStream(targetDir.resolve(fileName).toFile())){
            IOUtils.copy(inputStream, outputStream);
        }
    }

    /**
     * Uses Tika's default registry. For example, "application/pdf" gives ".pdf" and then "pdf". An
     * unparseable type, or a known type with no extension, falls back to "unknown".
     */
    String getFileExtension(String contentType) {
        String ret = "unknown";
        try {
            MimeType mimeType = MIME_TYPES.forName(contentType);
            ret = mimeType.getExtension().replace(".", "");
        } catch (MimeTypeException e) {
            log.debug(e.getMessage(), e);
        }

        return StringUtils.isNotEmpty(ret) ? ret : "unknown";
    }
}
