package com.ellerel.meddream.model.property;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.PositiveOrZero;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@Getter
@Setter
@ConfigurationProperties(prefix = "com.ellerel.meddream")
public class MedDreamProperties {

    /**
     * a Config root folder that MedDream will use.
     */
    @NotNull
    private Path configRoot;

    /**
     * a Temp folder that MedDream will use.
     */
    @NotNull
    private Path tempDir;

    /**
     * Enables patient `number of studies` to be listed in patient list area
     */
    @NotNull
    private boolean patientStudyCountEnabled = true;

    @NotNull
    private boolean loginEnabled = false;

    private String googleAnalyticsId;


    private boolean stateless = false;

    @NotNull
    private boolean searchPatientHistoryInAllStorages = false;

    @NotNull
    private Boolean newObjectsUseMetadataFromPacs = true;

    private int secToWaitAfterCreatedDICOMSend = 0;

    /**
     * Starts empty rather than null, so it can be iterated without a null check.
     */
    private List<String> enabledColorPalettes = new ArrayList<>();

    private boolean toolbarButtonsOrderingEnabled = true;

    private String alternativeViewerUrl;

    private String encryptionPassword;

    private String encryptionSalt;

    /**
     * Reset and disable the possibility of viewing multiple patient studies in one view
     */
    private boolean onePatientViewEnabled = false;

    /**
     * Limits the days in Patient History
     * Specify zero to have no limit
     */
    @PositiveOrZero(message = "Must be zero or positive")
    private int patientHistoryDaysLimit = 0;

    /**
     * Allows measurements axes labels to be customized and saved separately for each frame.
     * `true` by default
     */
    private boolean separateFrameMeasurements = true;

}
