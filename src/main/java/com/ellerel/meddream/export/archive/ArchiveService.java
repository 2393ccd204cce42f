/*
 * Turns an archive request for studies, one series or one instance into ArchiveTaskParameters and
 * hands them to ArchiveTask. Each request gets a new task id from TaskIdService, a format from
 * Format.get and a fresh temp directory from DirectoryService with the "_archive" prefix.
 * startArchiveTask then passes the parameters with the caller's authentication and returns the
 * encrypted task id that the controller sends back.
 */
package com.ellerel.meddream.export.archive;

import com.ellerel.meddream.export.archive.model.ArchiveTaskParameters;
import com.ellerel.meddream.export.service.DirectoryService;
import com.ellerel.meddream.export.service.TaskIdService;
import com.ellerel.meddream.model.archive.Format;
import com.ellerel.meddream.model.export.ExportStudy;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class ArchiveService {

    /**
     * Prefix passed to DirectoryService when allocating each task's temp directory.
     */
    public static final String ARCHIVE_DIR_PREFIX = "_archive";

    private final ArchiveTask archiveTask;
    private final DirectoryService directoryService;
    private final TaskIdService taskIdService;


    public ArchiveService(ArchiveTask archiveTask, DirectoryService directoryService, TaskIdService taskIdService) {
        this.archiveTask = archiveTask;
        this.directoryService = directoryService;
        this.taskIdService = taskIdService;
    }

    public String archiveStudies(String format, List<ExportStudy> partialStudies) throws InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {
        // For this action only the study list and format describe what to export; storage id and
        // UIDs stay unset.
        ArchiveTaskParameters archiveTaskParameters = new ArchiveTaskParameters(ArchiveTaskParameters.Action.EXPORT_STUDIES, taskIdService.createTaskId());

        archiveTaskParameters.setStudiesList(partialStudies);
        archiveTaskParameters.setFormat(Format.get(format));
        // Each task gets its own directory, which the builders check exists at construction and
        // which is deleted on failure or when the job is cleaned.
        archiveTaskParameters.setTempDir(directoryService.getNextTempDir(ARCHIVE_DIR_PREFIX));

        return startArchiveTask(archiveTaskParameters);
    }

    public String archiveSeries(String storageId, String studyUid, String seriesUid, String format) throws InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {
        ArchiveTaskParameters archiveTaskParameters = new ArchiveTaskParameters(ArchiveTaskParameters.Action.EXPORT_SERIES, taskIdService.createTaskId());

        // Series scope: storage, study and series identify the data, and the image UID stays
        // unset.
        archiveTaskParameters.setStorageId(storageId);
        archiveTaskParameters.setStudyUid(studyUid);
        archiveTaskParameters.setSeriesUid(seriesUid);
        archiveTaskParameters.setFormat(Format.get(format));
        archiveTaskParameters.setTempDir(directoryService.getNextTempDir(ARCHIVE_DIR_PREFIX));

        return startArchiveTask(archiveTaskParameters);
    }

    public String archiveInstance(String storageId, String studyUid, String seriesUid, String imageUid, String format) throws InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {
        ArchiveTaskParameters archiveTaskParameters = new ArchiveTaskParameters(ArchiveTaskParameters.Action.EXPORT_INSTANCE, taskIdService.createTaskId());

        // Instance scope adds the image UID to the series-level fields.
        archiveTaskParameters.setStorageId(storageId);
        archiveTaskParameters.setStudyUid(studyUid);
        archiveTaskParameters.setSeriesUid(seriesUid);
        archiveTaskParameters.setImageUid(imageUid);
        archiveTaskParameters.setFormat(Format.get(format));
        archiveTaskParameters.setTempDir(directoryService.getNextTempDir(ARCHIVE_DIR_PREFIX));

        return startArchiveTask(archiveTaskParameters);
    }

    private String startArchiveTask(ArchiveTaskParameters archiveTaskParameters) throws InvalidAlgorithmParameterException, NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException, InvalidKeyException, NoSuchProviderException {
        // Read here on the request thread, because SecurityContextHolder's default strategy keeps
        // the context per thread; passing it explicitly gives execute the caller's identity.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        archiveTask.execute(archiveTaskParameters, authentication);
        // The client receives only the encrypted form of the task id, produced after execute
        // returns.
        return taskIdService.encrypt(archiveTaskParameters.getTaskId());
    }
}
