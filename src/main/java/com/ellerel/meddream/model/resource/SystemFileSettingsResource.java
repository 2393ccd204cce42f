/*
 * Holds the system-wide settings document with a default for every field, so a newly constructed
 * instance is already a complete configuration. Jackson maps it to and from JSON. It reads public
 * fields directly and private ones through Lombok-generated accessors. Bean Validation checks the
 * annotated constraints and cascades into nested objects marked for it. Related options are
 * grouped into nested config classes, each with its own defaults, and the outer object owns one
 * instance of each. Lombok-generated equals and hashCode on every class make two settings trees
 * compare by value, all the way down.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Unknown JSON properties are skipped rather than failing deserialization, so stored settings with
 * keys not declared here still load. Equality covers every non-static field, including the nested
 * config objects.
 */
@EqualsAndHashCode
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemFileSettingsResource {
    @Valid
    public boolean disableMultiFrameVideoAutoLoad = false;
    @Valid
    public boolean preloadVtkNatives = false;
    /**
     * Cascades validation into Features, where most flags are NotNull; the NotNull here rejects a
     * settings object whose features reference was set to null.
     */
    @Valid
    @NotNull
    @Getter
    @Setter
    private Features features = new Features();

    @Getter
    @Setter
    private List<String> blackListedSopClasses = new ArrayList<>();

    @Getter
    @Setter
    private List<ForwardPacs> forwardPacs = new ArrayList<>();

    /**
     * The default is a one-element immutable list, so callers must replace it through the setter
     * instead of editing it; add or set on the default throws UnsupportedOperationException.
     */
    @Valid
    @NotNull
    @Getter
    @Setter
    public List<String> languages = Collections.singletonList("en");

    /**
     * Only a getter is generated; reassignment goes through the public field itself. All four
     * fields of the default DlConfiguration start null.
     */
    @Getter
    public DlConfiguration dicomLibraryConfiguration = new DlConfiguration();

    public boolean formatIntegrationLinkInViewer = false;

    /**
     * Validation limits this to 0 through 5 inclusive, and the default 1 is inside that range. The
     * bounds are checked only when a validator runs, so direct assignment can store any int.
     */
    @Valid
    @Min(0)
    @Max(5)
    public int textureInterpolationType = 1;
    /**
     * These config groups have no accessors and no Valid, so each is replaced whole or edited
     * field by field, and validation does not descend into them.
     */
    public RequestsConfig requestsConfig = new RequestsConfig();
    public WorkersConfig workersConfig = new WorkersConfig();
    public CacheSupervisorConfig cacheSupervisorConfig = new CacheSupervisorConfig();
    public StructureListenerConfig structureListenerConfig = new StructureListenerConfig();
    public ScrollingConfig scrollingConfig = new ScrollingConfig();
    public FusionConfig fusionConfig = new FusionConfig();
    public NotificationsConfig notificationsConfig = new NotificationsConfig();
    /**
     * PersonNameConfiguration is a non-static inner class, so this initializer creates it bound to
     * the enclosing settings instance; both format strings start null.
     */
    @Getter
    @Setter
    public PersonNameConfiguration personNameConfiguration = new PersonNameConfiguration();
    @Getter
    @Setter
    public boolean searchHistoryByPatientId = true;
    @Getter
    @Setter
    public SegmentationConfig segmentationConfig = new SegmentationConfig();
    @Getter
    @Setter
    public InstancesProgressivePreloadConfig instancesProgressivePreloadConfig = new InstancesProgressivePreloadConfig();
    public MistMprConfig mistMprConfig = new MistMprConfig();
    @Getter
    @Setter
    public DentalConfig dentalConfig = new DentalConfig();
    /**
     * Defaults to 20 with no range constraint, so zero or negative values pass validation.
     */
    @Getter
    @Setter
    public int multiframeCacheRetention = 20;
    /**
     * Starts as an empty mutable list, so entries can be added in place, unlike the fixed-size
     * defaults elsewhere in this class.
     */
    @Getter
    @Setter
    private List<String> dontAutoOpenTheseAnnotations = new ArrayList<>();

    @Getter
    @Setter
    public List<WindowPosition> windowPosition = new ArrayList<>();

    @EqualsAndHashCode
    public static class RequestsConfig {
        /**
         * Stream limits and batch sizes are boxed Integers, so they can hold null, unlike the
         * primitive ints elsewhere.
         */
        public Integer maximumMetadataStreams = 5;
        public Integer maximumPixelStreams = 15;
        public Integer maximumMultiFrameStreams = 4;
        public Integer batchSizeMb = 5;
        public Integer multiFrameBatchSizeMb = 2;
    }

    @EqualsAndHashCode
    public static class SegmentationConfig {
        /**
         * Both defaults are constants of enums declared in FeatureResource.
         */
        public FeatureResource.SmartPaintRenderOptions smartPaintPreloadOptions = FeatureResource.SmartPaintRenderOptions.WAIT_FOR_TOOLBAR;
        public FeatureResource.AnnotationMessagingLevel messagingLevel = FeatureResource.AnnotationMessagingLevel.MINIMAL;

        /**
         * Arrays.asList gives a fixed-size list: elements can be replaced, but adding or removing
         * throws, so grow it by assigning a new list.
         */
        public List<String> modality = Arrays.asList("MR", "CT", "PT", "NM", "MG", "CR", "DX", "US");
        public List<String> sopClass = new ArrayList<>();
    }

    @EqualsAndHashCode
    public static class DentalConfig {
        public String dentalAPIUrl = "";
    }

    @EqualsAndHashCode
    public static class WorkersConfig {
        /**
         * Limits are kept as percentage text such as "50%" and are neither parsed nor checked
         * here; Jph workers alone default to "0%".
         */
        public String maxWorkers = "50%";
        public String maxSegmentationWorkers = "50%";
        public String maxJphWorkers = "0%";
        public String maxMeasurementWorkers = "50%";
    }

    @EqualsAndHashCode
    public static class CacheSupervisorConfig {
        /**
         * Disabled by default; the 10-second interval value stays set even while disabled.
         */
        public boolean enabled = false;
        public int runFrequencyInSec = 10;
    }

    @EqualsAndHashCode
    public static class StructureListenerConfig {
        /**
         * Same shape as the cache supervisor, but with a 30-second default interval.
         */
        public boolean enabled = false;
        public int runFrequencyInSec = 30;
    }

    @EqualsAndHashCode
    public static class ScrollingConfig {
        public List<String> modality = Arrays.asList("CT", "MR", "PT", "OPT", "NM", "MG", "OCT");
        /**
         * Empty fixed-size list, so nothing can be added to it in place.
         */
        public List<String> sopClass = Arrays.asList();
    }

    @EqualsAndHashCode
    public static class FusionConfig {
        /**
         * Unlike the fixed-size modality list, the sopClass list starts empty and mutable.
         */
        public List<String> modality = Arrays.asList("CT", "MR", "PT");
        public List<String> sopClass = new ArrayList<>();
        public boolean ignoreMissingSliceThickness = false;
    }

    @EqualsAndHashCode
    public static class NotificationsConfig {
        public int autoCloseAfterSec = 10;
    }

    @EqualsAndHashCode
    public static class InstancesProgressivePreloadConfig {

        public int preloadCount = 10;
        /**
         * List.of yields an immutable list, so any change to supported modalities must assign a
         * new list.
         */
        public List<String> supportedModalities = List.of("CT", "MR", "PT", "NM");
        public List<String> supportedSOPClasses = new ArrayList<>();
        public Boolean enableSeriesManualPreload = true;
    }

    @EqualsAndHashCode
    public static class Features {
        /**
         * Boxed flags marked NotNull fail validation when null; boxed ones without it, such as
         * liveShare and batchImageRequests, accept null.
         */
        @NotNull
        public Boolean patientHistory = false;
        @NotNull
        public Boolean keyObjectAndPresentationStateQuickSave = true;
        @NotNull
        public Boolean keyObjects = true;
        @NotNull
        public Boolean presentationState = true;
        @NotNull
        public Boolean searchSettings = true;
        @NotNull
        public Boolean viewerSettings = true;
        @NotNull
        public Boolean reportSettings = true;
        @NotNull
        public Boolean panelToolbarSettings = true;
        @NotNull
        public Boolean hangingProtocolsSettings = true;
        @NotNull
        public Boolean export = true;
        @NotNull
        public Boolean archive = true;
        @NotNull
        public Boolean search = true;
        @NotNull
        public Boolean reports = false;
        @NotNull
        public Boolean remoteReports = false;
        public Boolean liveShare = false;
        public boolean allowCopyMeasurementValue = true;
        /**
         * Stored as the enum constant, but the setter below accepts any object and converts it.
         */
        public FeatureResource.HPVersion hangingProtocols = FeatureResource.HPVersion.V2;
        @NotNull
        public FeatureResource.OpenTabsTrackingMethod openTabsTrackingMethod = FeatureResource.OpenTabsTrackingMethod.NONE;
        public Boolean batchImageRequests = true;
        public boolean prepareInstances = false;
        @NotNull
        public FeatureResource.ThumbnailsPerSeries thumbnailsPerSeries = FeatureResource.ThumbnailsPerSeries.FIRST;
        /**
         * Wrapped as unmodifiable, so any in-place change throws; assign a new list instead.
         */
        @NotNull
        public List<String> summaryThumbnailsFor = Collections.unmodifiableList(Arrays.asList("CT", "MR", "PT", "NM"));
        public FeatureResource.PreloadSeries preloadSeries = FeatureResource.PreloadSeries.OFF;
        public boolean preloadAllFrames = false;
        @NotNull
        public Boolean boundingBoxAnnotations = true;
        @NotNull
        public FeatureResource.ViewToClipboard viewToClipboard = FeatureResource.ViewToClipboard.IMAGE;
        @NotNull
        public FeatureResource.PngPSToClipboard pngPSToClipboard = FeatureResource.PngPSToClipboard.NONE;
        public boolean showCalculatedFps = true;
        public boolean viewToDICOM = false;
        public boolean mistMpr3D = true;
        public boolean mprExport = true;
        public boolean clearCache = false;
        public boolean measurementsPropagation = true;
        public boolean overlay = true;
        public FeatureResource.DigitalSubtraction digitalSubtraction = FeatureResource.DigitalSubtraction.NONE;
        public boolean returnMinMaxPerFrame = true;
        public boolean cad = true;
        public boolean checkKOPRPermissions = false;
        public boolean playVideoInVideoTag = false;
        public boolean callCachedMetadata = true;
        @NotNull
        public List<String> summaryThumbnailsForSopClasses = new ArrayList<>();
        public boolean quadrantZoomEnabled = true;
        public boolean autoAdjustImageRotation = true;
        public boolean browserExtensionIntegration = false;
        public boolean hangingProtocolsQuickSave = true;
        public Workspace workspace = new Workspace();
        public boolean uploadDicomToPacs = false;
        public boolean allowForwardSeriesAndInstanceDicomToPacs = true;
        public boolean dicomPrint = false;
        public boolean dicomPrintSettings = false;
        /**
         * The linked set drops duplicate transfer syntaxes and keeps their insertion order.
         */
        public LinkedHashSet<String> callCachedMetadataForTransferSyntax = new LinkedHashSet<>();
        public boolean largeVolumeMprSplit = false;

        /**
         * Takes an untyped value and stores whatever DigitalSubtraction.getValue returns for it,
         * so raw input passed to this setter ends up as the enum.
         */
        public void setDigitalSubtraction(Object digitalSubtraction) {
            this.digitalSubtraction = FeatureResource.DigitalSubtraction.getValue(digitalSubtraction);
        }

        /**
         * Same conversion path as the setter above, via HPVersion.getValue.
         */
        public void setHangingProtocols(Object hangingProtocols) {
            this.hangingProtocols = FeatureResource.HPVersion.getValue(hangingProtocols);
        }
    }

    /**
     * Only getters are generated, so code can supply these values only through the five-argument
     * constructor.
     */
    @Getter
    @EqualsAndHashCode
    public static class ForwardPacs {
        @Valid
        @NotNull
        private String storeScpIp;

        @Valid
        @NotNull
        private int storeScpPort;

        @Valid
        @NotNull
        private String storeScpAet;

        private String sender;

        private String description;

        /**
         * Leaves every field at its Java default: null strings and port 0.
         */
        public ForwardPacs() { }

        /**
         * Parameter order differs from field order: description comes before sender.
         */
        public ForwardPacs(String storeScpIp, int storeScpPort, String storeScpAet, String description, String sender) {
            this.storeScpIp = storeScpIp;
            this.storeScpPort = storeScpPort;
            this.storeScpAet = storeScpAet;
            this.description = description;
            this.sender = sender;
        }

        /**
         * Lists description before sender, matching the constructor's parameter order.
         */
        @Override
        public String toString() {
            return "ForwardPacs{" +
                    "storeScpIp=" + storeScpIp +
                    ", storeScpPort=" + storeScpPort +
                    ", storeScpAet=" + storeScpAet +
                    ", description=" + description +
                    ", sender=" + sender +
                    '}';
        }
    }

    @EqualsAndHashCode
    public static class DlConfiguration {
        /**
         * No initializers, so all four fields start null.
         */
        public String dicomLibrarySender;
        public String dicomLibrarySubject;
        public List<String> languages;
        public String language;
    }

    @Getter
    @Setter
    @EqualsAndHashCode
    public class PersonNameConfiguration {
        private String formatIn;
        private String formatOut;
    }

    @Getter
    @Setter
    @EqualsAndHashCode
    public static class WindowPosition {
        /**
         * Defaults describe an unnamed window of zero width and height.
         */
        private String name = "";
        private int width = 0;
        private int height = 0;
    }

    @Getter
    @EqualsAndHashCode
    public static class MistMprConfig {
        /**
         * Package-private fields with getters only; modalities is fixed-size and sopClasses is an
         * empty immutable list.
         */
        List<String> modalities = Arrays.asList("CT", "MR", "PT", "NM");
        List<String> sopClasses = Collections.emptyList();
    }
    @Getter
    @Setter
    @EqualsAndHashCode
    public static class Workspace {
        private boolean allowWorkspaceSaving = true;
    }
    
    /**
     * The generated toString includes every field; only getters exist, so values come from a
     * constructor.
     */
    @Getter
    @EqualsAndHashCode
    @ToString
    public static class UploadPacs {
        
        /**
         * Keeps the field defaults: null IP and AET strings, port 0 and a chunk size of 1000.
         */
        public UploadPacs() { }
        
        /**
         * Unlike the no-argument constructor, this always overwrites filesChunkSize, so passing 0
         * replaces the default of 1000.
         */
        public UploadPacs(String storeScpIp, int storeScpPort, String storeScpAet, int filesChunkSize) {
            this.storeScpIp = storeScpIp;
            this.storeScpPort = storeScpPort;
            this.storeScpAet = storeScpAet;
            this.filesChunkSize = filesChunkSize;
        }
        
        
        @Valid
        @NotNull
        private String storeScpIp;

        @Valid
        @NotNull
        private int storeScpPort;

        @Valid
        @NotNull
        private String storeScpAet;
        
        /**
         * The 1000 survives only when the no-argument constructor is used.
         */
        private int filesChunkSize = 1000;
    }
}
