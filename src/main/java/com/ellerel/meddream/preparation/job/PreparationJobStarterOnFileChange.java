/*
 * Starts cache preparation for DICOM files modified in watched storage directories. The
 * constructor registers one listener on StorageDirectoryFilesWatcher and then starts it, but only
 * when the watcher has registered directories; with none, no listener is added and watching is not
 * started. For each modify event the listener reads the file and builds an InstanceId through
 * getInstance. It passes that InstanceId to PreparationService.prepare with the log name
 * preparation.log. Files that cannot be parsed, or that carry a non-acceptable SOP class, yield
 * null and are skipped.
 */
package com.ellerel.meddream.preparation.job;

import com.garberex.dicom.CustomDicomReader;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.Tag;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.SoapAcceptanceValidator;
import com.ellerel.meddream.preparation.service.PreparationService;
import com.ellerel.meddream.preparation.service.StorageDirectoryFilesWatcher;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardWatchEventKinds;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PreparationJobStarterOnFileChange {
  private static final Logger log = LoggerFactory.getLogger(PreparationJobStarterOnFileChange.class);

  public PreparationJobStarterOnFileChange(StorageDirectoryFilesWatcher filesWatcher,
                                           PreparationService preparationService,
                                           SoapAcceptanceValidator soapAcceptanceValidator) {
    // The listener is added before startWatching, so no event arrives before it is in place.
    if(!filesWatcher.getRegisteredDirs().isEmpty()) {
      filesWatcher.addListener(storageFileEvent -> {
        // Create and delete events are ignored; only modifications trigger preparation.
        if (storageFileEvent.getEventKind() == StandardWatchEventKinds.ENTRY_MODIFY) {
          log.debug("Got event: {}", storageFileEvent);
          InstanceId instanceId = getInstance(storageFileEvent, soapAcceptanceValidator);
          try {
            // All three UIDs must be non-empty, while the storage id is not checked. Exceptions
            // from prepare are logged here so they do not escape into the watcher callback.
            if (instanceId != null && StringUtils.isNotEmpty(instanceId.getStudyUid()) &&
                    StringUtils.isNotEmpty(instanceId.getSeriesUid()) && StringUtils.isNotEmpty(instanceId.getInstanceUid())) {
              preparationService.prepare(instanceId, "preparation.log");
            }
          } catch (Exception e) {
            log.error("Failed to run preparation for: " + instanceId, e);
          }
        }
      });
      filesWatcher.startWatching();
    }
  }

  private InstanceId getInstance(StorageDirectoryFilesWatcher.StorageFileEvent storageFileEvent
          , SoapAcceptanceValidator soapAcceptanceValidator) {
    try {
      // Opening the file also sits inside the outer try, so a missing or unreadable file ends in
      // the same debug log and null result as a parse failure.
      try (InputStream fileInput = Files.newInputStream(storageFileEvent.getFilePath()) ) {
        CustomDicomReader dicomReader = new CustomDicomReader();
        DicomObject dicom = dicomReader.customRead(fileInput, false).getDicomObject();
        // (0020,000D) Study Instance UID
        String studyUid = dicom.getString(2097165, 0);
        // (0020,000E) Series Instance UID
        String seriesUid = dicom.getString(2097166, 0);
        // (0008,0018) SOP Instance UID
        String instanceUid = dicom.getString(Tag.SOPInstanceUID, 0);
        // (0008,0016) SOP Class UID
        String sopClassUid = dicom.getString(Tag.SOPClassUID, 0);
        // A null return here makes the listener skip the event without logging an error.
        if (!soapAcceptanceValidator.isAcceptable(sopClassUid)) {
          log.debug("Storage event {} relates to file with non-acceptable sop class {}", storageFileEvent, sopClassUid);
          return null;
        }

        return new InstanceId(studyUid, seriesUid, instanceUid, storageFileEvent.getStorageId());
      }
    } catch (Exception e) {
      log.debug("Failed to parse instanceId for: " + storageFileEvent, e);
      return null;
    }
  }
}
