/*
 * Exposes the editable DICOM print device settings at /dicom-print/devicesSettings, registered
 * only when DicomPrintSettingsCondition holds. GET returns the combined user and global settings
 * from DicomPrintSettingsService; POST stores the posted settings and echoes back what was stored.
 * Both delegate all work to the service and turn any failure into a log-reference
 * DicomPrintException through DicomPrintController.wrapNonRecoverableError.
 */
package com.ellerel.meddream.print;

import com.ellerel.meddream.print.model.DicomPrintSettingsResource;
import com.ellerel.meddream.util.ResponseEntityUtils;

import org.springframework.context.annotation.Conditional;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dicom-print")
@Conditional(DicomPrintSettingsCondition.class)
public class DicomPrintSettingsController {

    private final DicomPrintSettingsService dicomPrintSettingsService;

    public DicomPrintSettingsController(DicomPrintSettingsService dicomPrintSettingsService) {
        this.dicomPrintSettingsService = dicomPrintSettingsService;
    }

    /**
     * Returns the DICOM print settings
     *
     * @response.representation.200.body DicomPrintSettingsResource
     */
    @Secured({"ROLE_USER"})
    @GetMapping(value = "/devicesSettings", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<byte[]> getDevicesSettings() {
        try {
            // Unlike the print dialog endpoint, this returns the raw DicomPrintSettingsResource,
            // and callers need ROLE_USER.
            return ResponseEntityUtils.create(dicomPrintSettingsService.getSettings(), HttpStatus.OK);
        } catch (Exception e) {
            throw DicomPrintController.wrapNonRecoverableError(e);
        }
    }

    /**
     * Stores the DICOM print settings and returns the stored settings
     *
     * @response.representation.200.body DicomPrintSettingsResource
     */
    @Secured({"ROLE_ADMIN", "ROLE_USER_SETTINGS"})
    @PostMapping(value = "/devicesSettings", produces = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<byte[]> setDevicesSettings(@RequestBody final DicomPrintSettingsResource settings) {
        try {
            // Callers need ROLE_ADMIN or ROLE_USER_SETTINGS; even then the service refuses to save
            // when no save repository is available, and that refusal reaches the client as a
            // wrapped error.
            return ResponseEntityUtils.create(dicomPrintSettingsService.storeSettings(settings), HttpStatus.OK);
        } catch (Exception e) {
            throw DicomPrintController.wrapNonRecoverableError(e);
        }
    }
}
