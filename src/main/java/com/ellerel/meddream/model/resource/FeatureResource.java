/*
 * Holds the per-session feature switches and viewer options as a mutable bean whose fields are
 * exposed through Lombok-generated getters and setters and serialized by Jackson. Instances can
 * only be created through the nested Builder, because the constructor is private. The builder
 * writes straight into one hidden instance, and build hands that same instance back. Nested enums
 * give the allowed values for the multi-valued options. HPVersion and DigitalSubtraction also turn
 * loosely typed input, a Boolean or a name in any case, into a constant.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * Lombok adds a public getter and setter for every field, with boolean getters named isX, so the
 * builder is not the only way to change a value once an instance exists.
 */
@Getter
@Setter
public class FeatureResource {
    /**
     * Fields with no initializer start as false, or null for object types, and stay so unless a
     * builder method or setter changes them.
     */
    private boolean showLimitedUserMessage;
    private boolean exportARCH;
    private boolean exportISO;
    private boolean exportIHEPDI;
    private boolean forward;
    /**
     * The explicit false here matches the language default and changes nothing at run time.
     */
    private boolean reportEdit = false;
    private boolean reportView = false;
    /**
     * This field stays null unless withDicomLibrary is called, so readers must handle a missing
     * value as well as the four constants.
     */
    private UploadDicomLibrary dicomLibrary;
    private boolean patientHistory;
    private boolean keyObjects;
    private boolean presentationState;
    private boolean keyObjectAndPresentationStateQuickSave;
    private boolean boundingBoxView;
    private boolean boundingBoxEdit;
    private boolean freeDrawView;
    private boolean freeDrawEdit;
    private boolean smartPaintView;
    private boolean smartPaintEdit;
    private boolean shortcutsEdit;
    private boolean settings;
    private boolean registerLicense;
    private boolean reportSettings;
    private boolean searchSettings;
    private boolean viewerSettings;
    private boolean panelToolbarSettings;
    private boolean hangingProtocolsSettings;
    private boolean generalSettings;
    private boolean settingsPerUser;
    private boolean searchWindow;
    private boolean liveShare = false;
    /**
     * Fields initialized to true stay on unless a builder call passes false, so a builder that
     * skips them still enables the option.
     */
    private boolean allowCopyMeasurementValue = true;

    /**
     * Defaults to V2, which is also what HPVersion.getValue returns for Boolean.TRUE.
     */
    private HPVersion hangingProtocols = HPVersion.V2;
    private OpenTabsTrackingMethod openTabsTrackingMethod = OpenTabsTrackingMethod.NONE;
    private ThumbnailsPerSeries thumbnailsPerSeries = ThumbnailsPerSeries.FIRST;
    /**
     * Both thumbnail lists default to null rather than empty, and the builder stores whatever
     * reference it is given.
     */
    private List<String> summaryThumbnailsFor = null;
    private List<String> summaryThumbnailsForSopClasses = null;
    private boolean batchImageRequests = true;
    private boolean prepareInstances = true;
    /**
     * The default is OFF, not NONE, even though both constants exist in PreloadSeries.
     */
    private PreloadSeries preloadSeries = PreloadSeries.OFF;
    private boolean preloadAllFrames = false;
    /**
     * FALSE is written to JSON as "none", and its getEncodingHeader result is null.
     */
    private PixelsCompression compressPixelsBeforeSave = PixelsCompression.FALSE;
    private PixelsCompression compressPixelsInStepsBeforeSave = PixelsCompression.FALSE;
    private ViewToClipboard viewToClipboard = ViewToClipboard.IMAGE;
    private PngPSToClipboard pngPSToClipboard = PngPSToClipboard.NONE;
    private boolean skipExpandedFrameThumbnailPreparation = false;
    private boolean showCalculatedFps = true;
    private boolean viewToDICOM = false;
    private boolean mistMpr3D;
    private boolean mprExport;
    private boolean clearCache = false;
    private boolean measurementsPropagation = true;
    private boolean callCachedMetadata = true;
    /**
     * Defaults to NONE, which is also what DigitalSubtraction.getValue returns for null, false or
     * an unknown name.
     */
    private DigitalSubtraction digitalSubtraction = DigitalSubtraction.NONE;
    /**
     * Both long timing fields default to 0 and are not range-checked, so negative values pass
     * through unchanged.
     */
    private long fileAliveTimeInSec = 0;
    private List<String> dontAutoOpenTheseAnnotations = null;
    private boolean remoteReports = false;
    private boolean overlay = true;
    private boolean returnMinMaxPerFrame = true;
    private boolean cad = true;
    private boolean playVideoInVideoTag = false;
    /**
     * Jackson leaves this property out of the output entirely while it is null, instead of writing
     * a null value.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String alternativeViewerUrl = null;
    private boolean koPrEdit;
    private boolean koPrView;
    private boolean onePatientView = false;
    private long loadingMessageTime = 0;
    private boolean dentalMpr = false;
    private boolean studyStructureQueryRefresh = false;
    private boolean quadrantZoomEnabled = true;
    private boolean autoAdjustImageRotation = true;
    private boolean browserExtensionIntegration = false;
    private boolean hangingProtocolsQuickSave = true;
    /**
     * Each resource gets its own new Workspace, so this field starts non-null, and withWorkspace
     * keeps it that way.
     */
    private SystemFileSettingsResource.Workspace workspace = new SystemFileSettingsResource.Workspace();
    private boolean uploadDicomToPacs = false;
    private boolean allowForwardSeriesAndInstanceDicomToPacs = true;
    private boolean dicomPrint = false;
    private boolean dicomPrintSettings = false;
    /**
     * Starts as an empty LinkedHashSet, which keeps entries in insertion order.
     * withCallCachedMetadataForTransferSyntax replaces the whole set, and may replace it with
     * null.
     */
    private Set<String> callCachedMetadataForTransferSyntax = new LinkedHashSet<>();
    private boolean largeVolumeMprSplit = false;

    /**
     * Private, so code outside this class has to go through Builder to get an instance.
     */
    private FeatureResource() { }

    /**
     * No constant is given a JSON name, so Jackson reads and writes these by their exact constant
     * names.
     */
    public enum UploadDicomLibrary {
        YES, NO_UPDATES, NOT_CONFIGURED, NOT_ALLOWED
    }

    public enum OpenTabsTrackingMethod {
        NONE, UNLOAD, SOCKETS
    }

    public enum ThumbnailsPerSeries {
        ALL, FIRST, MIDDLE
    }

    /**
     * Three constants with OFF used as the field default.
     */
    public enum PreloadSeries {
        NONE, ON, OFF
    }

    /**
     * ViewToClipboard and PngPSToClipboard have the same three constants but are separate types,
     * so a value of one cannot be assigned to a field of the other.
     */
    public enum ViewToClipboard {
        NONE, IMAGE, JSON_IMAGE
    }

    public enum PngPSToClipboard {
        NONE, IMAGE, JSON_IMAGE
    }

    /**
     * The JsonProperty names replace the constant names in JSON, so "load-on-open" maps to
     * LOAD_ON_OPEN in both directions.
     */
    public enum SmartPaintRenderOptions {
        @JsonProperty("wait-for-toolbar") WAIT_FOR_TOOLBAR,
        @JsonProperty("load-on-open") LOAD_ON_OPEN
    }

    /**
     * Serialized by Jackson as the lowercase names "minimal" and "medium".
     */
    public enum AnnotationMessagingLevel {
        @JsonProperty("minimal") MINIMAL,
        @JsonProperty("medium") MEDIUM
    }

    /**
     * JSON names differ from constant names. FALSE is "none", GZIP is "gzip" and LZ4 is "lz4".
     */
    public enum PixelsCompression {
        @JsonProperty("none") FALSE,
        /**
         * JsonAlias lets Jackson also read the string "true" as GZIP, while writing still produces
         * "gzip".
         */
        @JsonProperty("gzip") @JsonAlias("true") GZIP,
        @JsonProperty("lz4") LZ4;

        /**
         * Maps the constant to a content-encoding token. GZIP gives "gzip", LZ4 gives "lz4", and
         * FALSE falls to the default branch and gives null, so callers must check for null before
         * setting a header.
         */
        public String getEncodingHeader() {
            return switch (this) {
                case GZIP -> "gzip";
                case LZ4 -> "lz4";
                default -> null;
            };
        }
    }

    public enum HPVersion {
        V1, V2, NONE;

        /**
         * Never returns null. For example, null gives NONE, Boolean.TRUE gives V2, Boolean.FALSE
         * gives NONE, the string "v1" gives V1, and "yes" matches nothing and gives NONE.
         */
        public static HPVersion getValue(Object value) {
            if (value != null) {
                // A Boolean never reaches the name loop, so false returns NONE rather than
                // matching a constant. The string "true" is not a Boolean and also ends as NONE.
                if (value instanceof Boolean hpBoolean) {
                    if (Boolean.TRUE.equals(hpBoolean)) {
                        return V2;
                    }
                } else {
                    // Compares toString of the input to each constant name ignoring case, in
                    // declaration order, and returns the first match.
                    for (HPVersion item : HPVersion.values()) {
                        if (item.name().equalsIgnoreCase(value.toString())) {
                            return item;
                        }
                    }
                }
            }
            // Shared fallback for null, false and unmatched text.
            return NONE;
        }
    }

    public enum DigitalSubtraction {
        NONE, AUTO, MANUAL;

        /**
         * Same scheme as HPVersion.getValue, except that Boolean.TRUE gives AUTO. For example
         * "manual" gives MANUAL, false gives NONE, and null gives NONE.
         */
        public static DigitalSubtraction getValue(Object value) {
            if (value != null) {
                if (value instanceof Boolean hpBoolean) {
                    if (Boolean.TRUE.equals(hpBoolean)) {
                        return AUTO;
                    }
                } else {
                    for (DigitalSubtraction item : DigitalSubtraction.values()) {
                        if (item.name().equalsIgnoreCase(value.toString())) {
                            return item;
                        }
                    }
                }
            }
            return NONE;
        }
    }

    /**
     * Fluent builder in which every with method writes one field of the held resource and returns
     * this, so calls can be chained in any order. A later call on the same field overwrites an
     * earlier one.
     */
    public static class Builder {
        /**
         * The single instance being filled in. build returns this same object rather than a copy.
         */
        private final FeatureResource resource;

        /**
         * Starts from the field initializers above, so options that are never set keep their
         * defaults.
         */
        public Builder() {
            resource = new FeatureResource();
        }

        /**
         * Like every with method here, this assigns the argument directly with no validation.
         */
        public Builder withShowLimitedUserMessage(boolean b) {
            this.resource.showLimitedUserMessage = b;
            return this;
        }

        public Builder withExportARCH(boolean b) {
            this.resource.exportARCH = b;
            return this;
        }

        public Builder withExportISO(boolean b) {
            this.resource.exportISO = b;
            return this;
        }

        public Builder withExportIHEPDI(boolean b) {
            this.resource.exportIHEPDI = b;
            return this;
        }

        public Builder withForward(boolean b) {
            this.resource.forward = b;
            return this;
        }

        public Builder withReportEdit(boolean b) {
            this.resource.reportEdit = b;
            return this;
        }

        public Builder withReportView(boolean b) {
            this.resource.reportView = b;
            return this;
        }

        /**
         * Enum-valued with methods accept null and store it, replacing any non-null default.
         */
        public Builder withDicomLibrary(UploadDicomLibrary b) {
            this.resource.dicomLibrary = b;
            return this;
        }

        public Builder withStudyStructureQueryRefresh(boolean b) {
            this.resource.studyStructureQueryRefresh = b;
            return this;
        }

        public Builder withPatientHistory(boolean b) {
            this.resource.patientHistory = b;
            return this;
        }

        public Builder withKeyObjects(boolean b) {
            this.resource.keyObjects = b;
            return this;
        }

        /**
         * Writes keyObjectAndPresentationStateQuickSave, the field whose name differs from this
         * method's name.
         */
        public Builder withKeyObjectsAndPresentationStateQuickSave(boolean b) {
            this.resource.keyObjectAndPresentationStateQuickSave = b;
            return this;
        }

        public Builder withPresentationState(boolean b) {
            this.resource.presentationState = b;
            return this;
        }

        public Builder withBoundingBoxView(boolean b) {
            this.resource.boundingBoxView = b;
            return this;
        }

        public Builder withBoundingBoxEdit(boolean b) {
            this.resource.boundingBoxEdit = b;
            return this;
        }

        public Builder withFreeDrawView(boolean b) {
            this.resource.freeDrawView = b;
            return this;
        }

        public Builder withFreeDrawEdit(boolean b) {
            this.resource.freeDrawEdit = b;
            return this;
        }

        public Builder withSmartPaintView(boolean b) {
            this.resource.smartPaintView = b;
            return this;
        }

        public Builder withSmartPaintEdit(boolean b) {
            this.resource.smartPaintEdit = b;
            return this;
        }

        public Builder withShortcutsEdit(boolean b) {
            this.resource.shortcutsEdit = b;
            return this;
        }

        public Builder withSettings(boolean b) {
            this.resource.settings = b;
            return this;
        }

        public Builder withRegisterLicense(boolean b) {
            this.resource.registerLicense = b;
            return this;
        }

        public Builder withReportSettings(boolean b) {
            this.resource.reportSettings = b;
            return this;
        }

        public Builder withSearchSettings(boolean b) {
            this.resource.searchSettings = b;
            return this;
        }

        public Builder withViewerSettings(boolean b) {
            this.resource.viewerSettings = b;
            return this;
        }

        public Builder withPanelToolbarSettings(boolean b) {
            this.resource.panelToolbarSettings = b;
            return this;
        }

        public Builder withHangingProtocolsSettings(boolean b) {
            this.resource.hangingProtocolsSettings = b;
            return this;
        }

        public Builder withGeneralSettings(boolean b) {
            this.resource.generalSettings = b;
            return this;
        }

        public Builder withSettingsPerUser(boolean b) {
            this.resource.settingsPerUser = b;
            return this;
        }

        public Builder withSearchWindow(boolean b) {
            this.resource.searchWindow = b;
            return this;
        }

        public Builder withLiveShare(boolean b) {
            this.resource.liveShare = b;
            return this;
        }

        public Builder withAllowCopyMeasurementValue(boolean b) {
            this.resource.allowCopyMeasurementValue = b;
            return this;
        }

        /**
         * Takes a ready constant. Loosely typed input can be turned into one first with
         * HPVersion.getValue.
         */
        public Builder withHangingProtocols(HPVersion v) {
            this.resource.hangingProtocols = v;
            return this;
        }

        public Builder withOpenTabsTrackingMethod(OpenTabsTrackingMethod method) {
            this.resource.openTabsTrackingMethod = method;
            return this;
        }

        public Builder withThumbnailsPerSeries(ThumbnailsPerSeries t) {
            this.resource.thumbnailsPerSeries = t;
            return this;
        }

        /**
         * Stores the given list reference, not a copy, so later changes to the caller's list show
         * up in the resource.
         */
        public Builder withSummaryThumbnailsFor(List<String> t) {
            this.resource.summaryThumbnailsFor = t;
            return this;
        }

        public Builder withSummaryThumbnailsForSopClasses(List<String> t) {
            this.resource.summaryThumbnailsForSopClasses = t;
            return this;
        }

        public Builder withBatchImageRequests(boolean b) {
            this.resource.batchImageRequests = b;
            return this;
        }

        public Builder withPrepareInstances(boolean b) {
            this.resource.prepareInstances = b;
            return this;
        }

        public Builder withPreloadSeries(PreloadSeries b) {
            this.resource.preloadSeries = b;
            return this;
        }

        public Builder withPreloadAllFrames(boolean b) {
            this.resource.preloadAllFrames = b;
            return this;
        }

        /**
         * Stores the constant given, or null. With FALSE the value serializes as "none" and has no
         * encoding header.
         */
        public Builder withCompressPixelsBeforeSave(PixelsCompression b) {
            this.resource.compressPixelsBeforeSave = b;
            return this;
        }

        public Builder withCompressPixelsInStepsBeforeSave(PixelsCompression b) {
            this.resource.compressPixelsInStepsBeforeSave = b;
            return this;
        }

        public Builder withViewToClipboard(ViewToClipboard viewToClipboard) {
            this.resource.viewToClipboard = viewToClipboard;
            return this;
        }

        public Builder withPngPSToClipboard(PngPSToClipboard pngPSToClipboard) {
            this.resource.pngPSToClipboard = pngPSToClipboard;
            return this;
        }

        public Builder withSkipExpandedFrameThumbnailPreparation(boolean skipExpandedFrameThumbnailPreparation) {
            this.resource.skipExpandedFrameThumbnailPreparation = skipExpandedFrameThumbnailPreparation;
            return this;
        }

        public Builder withShowCalculatedFps(boolean showCalculatedFps) {
            this.resource.showCalculatedFps = showCalculatedFps;
            return this;
        }

        public Builder withViewToDICOM(boolean viewToDICOM) {
            this.resource.viewToDICOM = viewToDICOM;
            return this;
        }

        public Builder withMistMpr3D(boolean mistMpr3D) {
            this.resource.mistMpr3D = mistMpr3D;
            return this;
        }

        public Builder withMprExport(boolean mprExport) {
            this.resource.mprExport = mprExport;
            return this;
        }

        public Builder withClearCache(boolean clearCache) {
            this.resource.clearCache = clearCache;
            return this;
        }

        public Builder withMeasurementsPropagation(boolean measurementsPropagation) {
            this.resource.measurementsPropagation = measurementsPropagation;
            return this;
        }

        /**
         * Takes a ready constant. Boolean or text input can be turned into one first with
         * DigitalSubtraction.getValue.
         */
        public Builder withDigitalSubtraction(DigitalSubtraction newValue) {
            this.resource.digitalSubtraction = newValue;
            return this;
        }

        public Builder withFileAliveTimeInSec(long fileAliveTimeInSec) {
            this.resource.fileAliveTimeInSec = fileAliveTimeInSec;
            return this;
        }

        /**
         * Stores the list reference as given, and null stays null.
         */
        public Builder withDontAutoOpenTheseAnnotations(List<String> dontAutoOpenTheseAnnotations) {
            this.resource.dontAutoOpenTheseAnnotations = dontAutoOpenTheseAnnotations;
            return this;
        }

        public Builder withRemoteReports(boolean b) {
            this.resource.remoteReports = b;
            return this;
        }

        /**
         * Passing null keeps the property out of the serialized JSON because of the NON_NULL rule
         * on the field.
         */
        public Builder withAlternativeViewerUrl(String s) {
            this.resource.alternativeViewerUrl = s;
            return this;
        }

        public Builder withOverlay(boolean value) {
            this.resource.overlay = value;
            return this;
        }

        public Builder withReturnMinMaxPerFrame(boolean value) {
            this.resource.returnMinMaxPerFrame = value;
            return this;
        }

        public Builder withCad(boolean value) {
            this.resource.cad = value;
            return this;
        }

        public Builder withKOPREdit(boolean value) {
            this.resource.koPrEdit = value;
            return this;
        }

        public Builder withKOPRView(boolean value) {
            this.resource.koPrView = value;
            return this;
        }

        public Builder withPlayVideoInVideoTag(boolean value) {
            this.resource.playVideoInVideoTag = value;
            return this;
        }

        public Builder withOnePatientView(boolean value) {
            this.resource.onePatientView = value;
            return this;
        }

        public Builder withLoadingMessageTime(long value) {
            this.resource.loadingMessageTime = value;
            return this;
        }

        public Builder withDentalMpr(boolean value) {
            this.resource.dentalMpr = value;
            return this;
        }

        public Builder withCallCachedMetadata(boolean value) {
            this.resource.callCachedMetadata = value;
            return this;
        }

        public Builder withQuadrantZoomEnabled(boolean value) {
            this.resource.quadrantZoomEnabled = value;
            return this;
        }

        public Builder withAutoAdjustImageRotation(boolean value) {
            this.resource.autoAdjustImageRotation = value;
            return this;
        }

        public Builder withBrowserExtensionIntegration(boolean value) {
            this.resource.browserExtensionIntegration = value;
            return this;
        }

        public Builder withHangingProtocolsQuickSave(boolean value) {
            this.resource.hangingProtocolsQuickSave = value;
            return this;
        }

        /**
         * Substitutes a new Workspace for null, so the field cannot become null through the
         * builder.
         */
        public Builder withWorkspace(SystemFileSettingsResource.Workspace value) {
            this.resource.workspace = value != null ? value : new SystemFileSettingsResource.Workspace();
            return this;
        }

        public Builder withUploadDicomToPacs(boolean value) {
            this.resource.uploadDicomToPacs = value;
            return this;
        }

        public Builder withAllowForwardSeriesAndInstanceDicomToPacs(boolean value) {
            this.resource.allowForwardSeriesAndInstanceDicomToPacs = value;
            return this;
        }

        public Builder withDicomPrint(boolean value) {
            this.resource.dicomPrint = value;
            return this;
        }

        public Builder withDicomPrintSettings(boolean value) {
            this.resource.dicomPrintSettings = value;
            return this;
        }

        /**
         * Replaces the default empty set with the given reference, including null, without copying
         * it.
         */
        public Builder withCallCachedMetadataForTransferSyntax(Set<String> value) {
            this.resource.callCachedMetadataForTransferSyntax = value;
            return this;
        }

        public Builder withLargeVolumeMprSplit(boolean value) {
            this.resource.largeVolumeMprSplit = value;
            return this;
        }

        /**
         * Returns the same instance on every call, so with calls made after build still change
         * objects already returned, and two build calls give the same object.
         */
        public FeatureResource build() {
            return resource;
        }

    }
}
