/*
 * Lists every toolbar button identifier along with the exact JSON string for each. Jackson reads
 * and writes the @JsonProperty value on each constant instead of the Java constant name, so those
 * strings are the external contract and the constant names are only used inside the code. One
 * constant also accepts a second spelling on input through @JsonAlias. The enum has no fields or
 * methods, and all conversion behaviour comes from Jackson's handling of these annotations.
 * Renaming a constant leaves the JSON unchanged, while editing a string changes which input is
 * accepted and what is written.
 */
package com.ellerel.meddream.model.resource.toolbar;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum ButtonName {

    @JsonProperty("windowing")
    WINDOWING,

    @JsonProperty("invert")
    INVERT,

    /**
     * For most constants the string is the constant name in lower case with underscores turned
     * into hyphens, as here. Each pair is written out by hand rather than derived, though, so
     * several pairs further down do not follow that pattern.
     */
    @JsonProperty("sync-windowing-same-series")
    SYNC_WINDOWING_SAME_SERIES,

    @JsonProperty("histogram")
    HISTOGRAM,

    @JsonProperty("color-palette-menu")
    COLOR_PALETTE_MENU,

    @JsonProperty("zoom")
    ZOOM,

    @JsonProperty("presenter-mode")
    PRESENTER_MODE,

    @JsonProperty("fading-presenter-lines")
    FADING_PRESENTER_LINES,

    @JsonProperty("fading-presenter-arrows")
    FADING_PRESENTER_ARROWS,

    @JsonProperty("sticky-presenter-lines")
    STICKY_PRESENTER_LINES,

    @JsonProperty("sticky-presenter-arrows")
    STICKY_PRESENTER_ARROWS,

    @JsonProperty("delete-all-presenter-lines")
    DELETE_ALL_PRESENTER_LINES,

    /**
     * The JSON string ends in "laser-arrow" while the constant ends in LASER_POINTER. Jackson goes
     * only by the annotation, so input must say "presenter-laser-arrow", and
     * "presenter-laser-pointer" fails to deserialize.
     */
    @JsonProperty("presenter-laser-arrow")
    PRESENTER_LASER_POINTER,

    @JsonProperty("presenter-whiteboard")
    PRESENTER_WHITEBOARD,

    @JsonProperty("fit-to-screen")
    FIT_TO_SCREEN,

    @JsonProperty("original-resolution")
    ORIGINAL_RESOLUTION,

    @JsonProperty("zoom-to-selection")
    ZOOM_TO_SELECTION,

    @JsonProperty("zoom-to-image")
    ZOOM_TO_IMAGE,

    /**
     * "measure" and every "measure-..." value are independent constants. The shared prefix exists
     * only in the strings, and nothing in this enum ties a group entry to its sub-entries.
     */
    @JsonProperty("measure")
    MEASURE,

    @JsonProperty("measure-line")
    MEASURE_LINE,

    @JsonProperty("measure-show-angles")
    MEASURE_SHOW_ANGLES,

    @JsonProperty("measure-angle")
    MEASURE_ANGLE,

    @JsonProperty("measure-polyline")
    MEASURE_POLYLINE,

    @JsonProperty("measure-area")
    MEASURE_AREA,

    @JsonProperty("measure-volume")
    MEASURE_VOLUME,

    @JsonProperty("measure-cardiac-volume")
    MEASURE_CARDIAC_VOLUME,

    @JsonProperty("measure-height")
    MEASURE_HEIGHT,

    @JsonProperty("measure-vti")
    MEASURE_VTI,

    @JsonProperty("measure-velocity")
    MEASURE_VELOCITY,

    @JsonProperty("measure-oval")
    MEASURE_OVAL,

    /**
     * The constant name is shortened but the JSON is not: MEASURE_RECT_AREA is written as
     * "measure-rectangle-area", and "measure-rect-area" is not accepted.
     */
    @JsonProperty("measure-rectangle-area")
    MEASURE_RECT_AREA,

    @JsonProperty("measure-cobb-angle")
    MEASURE_COBB_ANGLE,

    @JsonProperty("measure-tibial-plateau-angle")
    MEASURE_TIBIAL_PLATEAU_ANGLE,

    @JsonProperty("measure-norberg-angle")
    MEASURE_NORBERG_ANGLE,

    @JsonProperty("measure-vertebral-heart-size")
    MEASURE_VERTEBRAL_HEART_SIZE,

    /**
     * "cardiothoracic" is one word in the JSON but split in the constant name. Converting the name
     * mechanically would give "measure-cardio-thoracic-ratio", which does not match.
     */
    @JsonProperty("measure-cardiothoracic-ratio")
    MEASURE_CARDIO_THORACIC_RATIO,

    @JsonProperty("measure-ecg-mvs")
    MEASURE_ECG_MVS,

    @JsonProperty("measure-ecg-qt")
    MEASURE_ECG_QT,

    @JsonProperty("measure-ecg-hr")
    MEASURE_ECG_HR,

    @JsonProperty("measure-ecg-qrs")
    MEASURE_ECG_QRS,

    @JsonProperty("measure-text")
    MEASURE_TEXT,

    @JsonProperty("measure-roi")
    MEASURE_ROI,

    @JsonProperty("measure-flat-foot")
    MEASURE_FLAT_FOOT,

    @JsonProperty("measure-goniometry")
    MEASURE_GONIOMETRY,

    @JsonProperty("measure-tt-tg-distance")
    MEASURE_TT_TG_DISTANCE,

    @JsonProperty("measure-hto-angles")
    MEASURE_HTO_ANGLES,

    @JsonProperty("measure-vertebra-angle")
    MEASURE_VERTEBRA_ANGLE,

    /**
     * The constant is longer than its string here: MEASURE_SPINE_LABELING reads and writes
     * "measure-spine".
     */
    @JsonProperty("measure-spine")
    MEASURE_SPINE_LABELING,

    /**
     * The reverse applies here: the short constant MEASURE_HIP_DI carries the full
     * "measure-hip-distraction-index". The same holds for MEASURE_TTA on the next constant, so
     * "measure-hip-di" or "measure-tta" would be rejected.
     */
    @JsonProperty("measure-hip-distraction-index")
    MEASURE_HIP_DI,

    @JsonProperty("measure-tibial-tuberosity-advancement")
    MEASURE_TTA,

    @JsonProperty("measure-pencil")
    MEASURE_PENCIL,

    @JsonProperty("measure-flexpoly")
    MEASURE_FLEXPOLY,

    @JsonProperty("measure-arrow-pointer")
    MEASURE_ARROW_POINTER,

    @JsonProperty("measure-auto-ruler")
    MEASURE_AUTO_RULER,

    @JsonProperty("measure-auto-ruler-reference-line")
    MEASURE_AUTO_RULER_REFERENCE_LINE,

    @JsonProperty("measure-calibration")
    MEASURE_CALIBRATION,

    @JsonProperty("measure-rectangle-mask")
    MEASURE_RECTANGLE_MASK,

    @JsonProperty("measure-intensity")
    MEASURE_INTENSITY,

    @JsonProperty("measure-delete-selected")
    MEASURE_DELETE_SELECTED,

    @JsonProperty("measure-delete-all")
    MEASURE_DELETE_ALL,

    /**
     * MEASURE_PIN maps to "measure-pin-measurement", not "measure-pin".
     */
    @JsonProperty("measure-pin-measurement")
    MEASURE_PIN,

    @JsonProperty("measure-series-wide-measurements")
    MEASURE_SERIES_WIDE_MEASUREMENTS,

    @JsonProperty("measure-closed-polygon")
    MEASURE_CLOSED_POLYGON,

    @JsonProperty("measure-repulsor")
    MEASURE_REPULSOR,

    @JsonProperty("measure-myocardium-roi")
    MEASURE_MYOCARDIUM_ROI,

    @JsonProperty("save-presentation-state")
    SAVE_PRESENTATION_STATE,

    @JsonProperty("rotate")
    ROTATE,

    @JsonProperty("rotate-right")
    ROTATE_RIGHT,

    @JsonProperty("rotate-left")
    ROTATE_LEFT,

    @JsonProperty("azimuth-rotate")
    AZIMUTH_ROTATE,

    @JsonProperty("auto-rotate-forward")
    AUTO_ROTATE_FORWARD,

    @JsonProperty("auto-rotate-backward")
    AUTO_ROTATE_BACKWARD,

    @JsonProperty("flip-horizontal")
    FLIP_HORIZONTAL,

    @JsonProperty("flip-vertical")
    FLIP_VERTICAL,

    @JsonProperty("clear-rotate")
    CLEAR_ROTATE,

    @JsonProperty("multi-image")
    MULTI_IMAGE,

    /**
     * Grid sizes are written as digits around "x" in JSON and as _X_ in the name, so
     * "multi-image-2x3" corresponds to MULTI_IMAGE_2_X_3. Each size is its own constant, so an
     * unlisted size such as "multi-image-4x4" fails to deserialize, even though "overview-4x4" and
     * "layout-4x4" exist below.
     */
    @JsonProperty("multi-image-1x1")
    MULTI_IMAGE_1_X_1,

    @JsonProperty("multi-image-1x2")
    MULTI_IMAGE_1_X_2,

    @JsonProperty("multi-image-2x1")
    MULTI_IMAGE_2_X_1,

    @JsonProperty("multi-image-2x2")
    MULTI_IMAGE_2_X_2,

    @JsonProperty("multi-image-2x3")
    MULTI_IMAGE_2_X_3,

    @JsonProperty("multi-image-3x3")
    MULTI_IMAGE_3_X_3,

    @JsonProperty("overview-navigation")
    OVERVIEW_NAVIGATION,

    @JsonProperty("quadrant-zoom")
    QUADRANT_ZOOM,

    @JsonProperty("show-quadrant-layout")
    SHOW_QUADRANT_LAYOUT,

    @JsonProperty("enable-bounding-box")
    ENABLE_BOUNDING_BOX,

    @JsonProperty("quadrant-zoom-navigation")
    QUADRANT_ZOOM_NAVIGATION,

    @JsonProperty("quadrant-zoom-prev")
    QUADRANT_ZOOM_PREV,

    @JsonProperty("quadrant-zoom-pages")
    QUADRANT_ZOOM_PAGES,

    @JsonProperty("quadrant-zoom-next")
    QUADRANT_ZOOM_NEXT,

    @JsonProperty("overview-pages")
    OVERVIEW_PAGES,

    @JsonProperty("overview-prev")
    OVERVIEW_PREV,

    @JsonProperty("overview-next")
    OVERVIEW_NEXT,

    @JsonProperty("overview")
    OVERVIEW,

    /**
     * The overview, panel-layout and layout families list different sets of sizes. For example,
     * "overview-1x4" exists but "panel-layout-1x4" does not, and "layout-3x1" exists but
     * "overview-3x1" does not. Each family accepts only its own listed sizes.
     */
    @JsonProperty("overview-1x1")
    OVERVIEW_1_X_1,

    @JsonProperty("overview-1x2")
    OVERVIEW_1_X_2,

    @JsonProperty("overview-1x3")
    OVERVIEW_1_X_3,

    @JsonProperty("overview-1x4")
    OVERVIEW_1_X_4,

    @JsonProperty("overview-2x1")
    OVERVIEW_2_X_1,

    @JsonProperty("overview-2x2")
    OVERVIEW_2_X_2,

    @JsonProperty("overview-2x3")
    OVERVIEW_2_X_3,

    @JsonProperty("overview-2x4")
    OVERVIEW_2_X_4,

    @JsonProperty("overview-2x6")
    OVERVIEW_2_X_6,

    @JsonProperty("overview-3x2")
    OVERVIEW_3_X_2,

    @JsonProperty("overview-3x3")
    OVERVIEW_3_X_3,

    @JsonProperty("overview-4x2")
    OVERVIEW_4_X_2,

    @JsonProperty("overview-4x4")
    OVERVIEW_4_X_4,

    @JsonProperty("panel-layout")
    PANEL_LAYOUT,

    @JsonProperty("panel-layout-1x1")
    PANEL_LAYOUT_1_X_1,

    @JsonProperty("panel-layout-1x2")
    PANEL_LAYOUT_1_X_2,

    @JsonProperty("panel-layout-1x3")
    PANEL_LAYOUT_1_X_3,

    @JsonProperty("panel-layout-2x1")
    PANEL_LAYOUT_2_X_1,

    @JsonProperty("panel-layout-2x2")
    PANEL_LAYOUT_2_X_2,

    @JsonProperty("panel-layout-2x3")
    PANEL_LAYOUT_2_X_3,

    @JsonProperty("layout")
    LAYOUT,

    @JsonProperty("layout-1x1")
    LAYOUT_1_X_1,

    @JsonProperty("layout-1x2")
    LAYOUT_1_X_2,

    @JsonProperty("layout-1x3")
    LAYOUT_1_X_3,

    @JsonProperty("layout-1x4")
    LAYOUT_1_X_4,

    @JsonProperty("layout-2x1")
    LAYOUT_2_X_1,

    @JsonProperty("layout-2x2")
    LAYOUT_2_X_2,

    @JsonProperty("layout-2x3")
    LAYOUT_2_X_3,

    @JsonProperty("layout-2x4")
    LAYOUT_2_X_4,

    @JsonProperty("layout-2x6")
    LAYOUT_2_X_6,

    @JsonProperty("layout-3x1")
    LAYOUT_3_X_1,

    @JsonProperty("layout-3x2")
    LAYOUT_3_X_2,

    @JsonProperty("layout-3x3")
    LAYOUT_3_X_3,

    @JsonProperty("layout-4x2")
    LAYOUT_4_X_2,

    @JsonProperty("layout-4x4")
    LAYOUT_4_X_4,

    @JsonProperty("thumbnail")
    THUMBNAIL,

    @JsonProperty("thumbnail-left")
    THUMBNAIL_LEFT,

    @JsonProperty("thumbnail-top")
    THUMBNAIL_TOP,

    @JsonProperty("thumbnail-bottom")
    THUMBNAIL_BOTTOM,

    /**
     * The "-beta" thumbnail values are separate constants from "thumbnail-top" and
     * "thumbnail-bottom". Neither spelling falls back to the other when deserialized.
     */
    @JsonProperty("thumbnail-top-beta")
    THUMBNAIL_TOP_BETA,

    @JsonProperty("thumbnail-bottom-beta")
    THUMBNAIL_BOTTOM_BETA,

    @JsonProperty("thumbnail-right")
    THUMBNAIL_RIGHT,

    @JsonProperty("thumbnail-quick-menu")
    THUMBNAIL_QUICK_MENU,

    @JsonProperty("thumbnail-auto-hide")
    THUMBNAIL_AUTO_HIDE,

    @JsonProperty("reset")
    RESET,

    @JsonProperty("reset-selected")
    RESET_SELECTED,

    @JsonProperty("reset-all")
    RESET_ALL,

    @JsonProperty("mpr")
    MPR,

    @JsonProperty("mpr-multiplanar")
    MPR_MULTIPLANAR,

    @JsonProperty("mpr-axial")
    MPR_AXIAL,

    @JsonProperty("mpr-coronal")
    MPR_CORONAL,

    @JsonProperty("mpr-sagittal")
    MPR_SAGITTAL,

    @JsonProperty("mpr-mist-oblique")
    MPR_MIST_OBLIQUE,

    @JsonProperty("mpr-mist-axial")
    MPR_MIST_AXIAL,

    @JsonProperty("mpr-mist-coronal")
    MPR_MIST_CORONAL,

    @JsonProperty("mpr-mist-sagittal")
    MPR_MIST_SAGITTAL,

    @JsonProperty("mpr-mist-orthogonal")
    MPR_MIST_ORTHOGONAL,

    @JsonProperty("mpr-mist-advanced-pet")
    MPR_MIST_ADVANCED_PET,

    @JsonProperty("mpr-mist-dental")
    MPR_MIST_DENTAL,

    @JsonProperty("mpr-mist-mammography")
    MPR_MIST_MAMMOGRAPHY,

    @JsonProperty("close-mpr")
    CLOSE_MPR,

    @JsonProperty("key-object-selection")
    KEY_OBJECT_SELECTION,

    @JsonProperty("key-object-mark")
    KEY_OBJECT_MARK,

    @JsonProperty("key-object-save")
    KEY_OBJECT_SAVE,

    @JsonProperty("channels")
    CHANNELS,

    @JsonProperty("channels-default")
    CHANNELS_DEFAULT,

    @JsonProperty("channels-red")
    CHANNELS_RED,

    @JsonProperty("channels-green")
    CHANNELS_GREEN,

    @JsonProperty("channels-blue")
    CHANNELS_BLUE,

    @JsonProperty("channels-red-green")
    CHANNELS_RED_GREEN,

    @JsonProperty("channels-red-blue")
    CHANNELS_RED_BLUE,

    @JsonProperty("channels-green-blue")
    CHANNELS_GREEN_BLUE,

    @JsonProperty("system-functions")
    SYSTEM_FUNCTIONS,

    @JsonProperty("about")
    ABOUT,

    @JsonProperty("license-agreement")
    LICENSE_AGREEMENT,

    @JsonProperty("help")
    HELP,

    @JsonProperty("shortcuts")
    SHORTCUTS,

    @JsonProperty("settings")
    SETTINGS,

    @JsonProperty("browser-extension-settings")
    BROWSER_EXTENSION_SETTINGS,

    @JsonProperty("close")
    CLOSE,

    @JsonProperty("print")
    PRINT,

    @JsonProperty("print-viewport")
    PRINT_VIEWPORT,

    @JsonProperty("print-open-viewports")
    PRINT_OPEN_VIEWPORTS,

    @JsonProperty("print-ecg")
    PRINT_ECG,

    @JsonProperty("print-dicom")
    PRINT_DICOM,

    @JsonProperty("print-dicom-active-series")
    PRINT_DICOM_ACTIVE_SERIES,

    @JsonProperty("pan")
    PAN,

    @JsonProperty("align-left")
    ALIGN_LEFT,

    @JsonProperty("align-right")
    ALIGN_RIGHT,

    @JsonProperty("align-center")
    ALIGN_CENTER,

    /**
     * This constant and the next drop "and" from the name: ALIGN_LEFT_LOCK is
     * "align-left-and-lock" and ALIGN_RIGHT_LOCK is "align-right-and-lock". "align-left-lock" is
     * not accepted.
     */
    @JsonProperty("align-left-and-lock")
    ALIGN_LEFT_LOCK,

    @JsonProperty("align-right-and-lock")
    ALIGN_RIGHT_LOCK,

    @JsonProperty("magnifier")
    MAGNIFIER,

    @JsonProperty("scroll")
    SCROLL,

    @JsonProperty("scroll-previous-series")
    SCROLL_PREVIOUS_SERIES,

    @JsonProperty("scroll-next-series")
    SCROLL_NEXT_SERIES,

    @JsonProperty("auto-scroll-series-enable")
    AUTO_SCROLL_SERIES_ENABLE,

    @JsonProperty("preload-series-enable")
    PRELOAD_SERIES_ENABLE,

    @JsonProperty("disable-scrollbar")
    DISABLE_SCROLLBAR,

    @JsonProperty("hanging-protocols-previous")
    HANGING_PROTOCOLS_PREVIOUS,

    @JsonProperty("hanging-protocols-next")
    HANGING_PROTOCOLS_NEXT,

    @JsonProperty("study-comparison-pages")
    STUDY_COMPARISON_PAGES,

    /**
     * The "-cp" previous and next values are distinct constants from the plain
     * "hanging-protocols-previous" and "hanging-protocols-next" values declared just above. Each
     * string resolves only to its own constant.
     */
    @JsonProperty("hanging-protocols-previous-cp")
    HANGING_PROTOCOLS_PREVIOUS_CP,

    @JsonProperty("hanging-protocols-next-cp")
    HANGING_PROTOCOLS_NEXT_CP,

    @JsonProperty("hanging-protocols")
    HANGING_PROTOCOLS,

    @JsonProperty("hanging-protocols-navigation")
    HANGING_PROTOCOLS_NAVIGATION,

    @JsonProperty("hanging-protocols-apply")
    HANGING_PROTOCOLS_APPLY,

    @JsonProperty("hanging-protocols-save-snapshots-automatically")
    HANGING_PROTOCOLS_SAVE_SNAPSHOTS_AUTOMATICALLY,

    @JsonProperty("quick-save-hanging-protocol")
    QUICK_SAVE_HANGING_PROTOCOL,

    @JsonProperty("link")
    LINK,

    @JsonProperty("cine-mode")
    CINE_MODE,

    @JsonProperty("montage")
    MONTAGE,

    @JsonProperty("cad-markers")
    CAD_MARKERS,

    @JsonProperty("cad-markers-show-graphics")
    CAD_MARKERS_SHOW_GRAPHICS,

    @JsonProperty("plugins")
    PLUGINS,

    @JsonProperty("full-screen")
    FULL_SCREEN,

    @JsonProperty("theme")
    THEME,

    @JsonProperty("crosshair")
    CROSSHAIR,

    @JsonProperty("reference-line")
    REFERENCE_LINE,

    /**
     * The word order differs between the two spellings: REFERENCE_LINE_LESS_STRICT is read and
     * written as "less-strict-reference-line-mode".
     */
    @JsonProperty("less-strict-reference-line-mode")
    REFERENCE_LINE_LESS_STRICT,

    @JsonProperty("show-first-last-images-ref-lines")
    SHOW_FIRST_LAST_IMAGES_REF_LINES,

    @JsonProperty("info-labels")
    INFO_LABELS,

    @JsonProperty("mobile-thumbnail")
    @JsonAlias("series-menu")
    MOBILE_THUMBNAIL,

    @JsonProperty("series-preloader")
    SERIES_PRELOADER,

    @JsonProperty("report")
    REPORT,

    @JsonProperty("forward-from-viewer")
    FORWARD_FROM_VIEWER,

    @JsonProperty("export-from-viewer")
    EXPORT_FROM_VIEWER,

    @JsonProperty("recent-export-jobs")
    RECENT_EXPORT_JOBS,

    @JsonProperty("live-share")
    LIVE_SHARE,

    @JsonProperty("dicom-tag-list")
    DICOM_TAG_LIST,

    @JsonProperty("share-to-dl")
    SHARE_TO_DL,

    @JsonProperty("fusion")
    FUSION,

    @JsonProperty("digital-subtraction")
    DIGITAL_SUBTRACTION,

    @JsonProperty("segmentation-tools")
    SEGMENTATION_TOOLS,

    @JsonProperty("segmentation-annotating-tool")
    SEGMENTATION_ANNOTATING_TOOL,

    @JsonProperty("segmentation-segmenting-tool")
    SEGMENTATION_SEGMENTING_TOOL,

    /**
     * The base value and its none, manual, auto and distance variants are five separate constants.
     * Picking one variant is a matter of which string appears in the JSON, not a field on a shared
     * constant.
     */
    @JsonProperty("apply-link-scrolled-series")
    APPLY_LINK_SCROLLED_SERIES,

    @JsonProperty("apply-link-scrolled-series-none")
    APPLY_LINK_SCROLLED_SERIES_NONE,

    @JsonProperty("apply-link-scrolled-series-manual")
    APPLY_LINK_SCROLLED_SERIES_MANUAL,

    @JsonProperty("apply-link-scrolled-series-auto")
    APPLY_LINK_SCROLLED_SERIES_AUTO,

    @JsonProperty("apply-link-scrolled-series-distance")
    APPLY_LINK_SCROLLED_SERIES_DISTANCE,

    @JsonProperty("clear-cache")
    CLEAR_CACHE,

    /**
     * Most sync properties (all, windowing, palette, pan, zoom) get auto, manual and linked
     * variants. Multiframe play has only sync-start and sync-playback, and mip has only manual, so
     * a string such as "sync-actions-toggle-mip-auto" fails to deserialize.
     */
    @JsonProperty("sync-actions")
    SYNC_ACTIONS,

    @JsonProperty("sync-actions-toggle-all-auto")
    SYNC_ACTIONS_TOGGLE_ALL_AUTO,

    @JsonProperty("sync-actions-toggle-all-manual")
    SYNC_ACTIONS_TOGGLE_ALL_MANUAL,

    @JsonProperty("sync-actions-toggle-all-linked")
    SYNC_ACTIONS_TOGGLE_ALL_LINKED,

    @JsonProperty("sync-actions-toggle-windowing-auto")
    SYNC_ACTIONS_TOGGLE_WINDOWING_AUTO,

    @JsonProperty("sync-actions-toggle-windowing-manual")
    SYNC_ACTIONS_TOGGLE_WINDOWING_MANUAL,

    @JsonProperty("sync-actions-toggle-windowing-linked")
    SYNC_ACTIONS_TOGGLE_WINDOWING_LINKED,

    @JsonProperty("sync-actions-toggle-palette-auto")
    SYNC_ACTIONS_TOGGLE_PALETTE_AUTO,

    @JsonProperty("sync-actions-toggle-palette-manual")
    SYNC_ACTIONS_TOGGLE_PALETTE_MANUAL,

    @JsonProperty("sync-actions-toggle-palette-linked")
    SYNC_ACTIONS_TOGGLE_PALETTE_LINKED,

    @JsonProperty("sync-actions-toggle-pan-auto")
    SYNC_ACTIONS_TOGGLE_PAN_AUTO,

    @JsonProperty("sync-actions-toggle-pan-manual")
    SYNC_ACTIONS_TOGGLE_PAN_MANUAL,

    @JsonProperty("sync-actions-toggle-pan-linked")
    SYNC_ACTIONS_TOGGLE_PAN_LINKED,

    @JsonProperty("sync-actions-toggle-zoom-auto")
    SYNC_ACTIONS_TOGGLE_ZOOM_AUTO,

    @JsonProperty("sync-actions-toggle-zoom-manual")
    SYNC_ACTIONS_TOGGLE_ZOOM_MANUAL,

    @JsonProperty("sync-actions-toggle-zoom-linked")
    SYNC_ACTIONS_TOGGLE_ZOOM_LINKED,

    @JsonProperty("sync-actions-toggle-multiframe-play-sync-start")
    SYNC_ACTIONS_TOGGLE_MULTIFRAME_PLAY_SYNC_START,

    @JsonProperty("sync-actions-toggle-multiframe-play-sync-playback")
    SYNC_ACTIONS_TOGGLE_MULTIFRAME_PLAY_SYNC_PLAYBACK,

    @JsonProperty("sync-actions-toggle-mip-manual")
    SYNC_ACTIONS_TOGGLE_MIP_MANUAL,

    @JsonProperty("tools-4d")
    TOOLS_4D,

    @JsonProperty("tools-4d-construct-series")
    TOOLS_4D_CONSTRUCT_SERIES,

    @JsonProperty("tools-4d-show-slider-when-available")
    TOOLS_4D_SHOW_SLIDER_WHEN_AVAILABLE,

    @JsonProperty("show-dicom-overlay")
    SHOW_DICOM_OVERLAY,

    @JsonProperty("switch-viewport")
    SWITCH_VIEWPORT,

    @JsonProperty("help-button")
    HELP_BUTTON,

    @JsonProperty("save-workspace")
    SAVE_WORKSPACE,

    @JsonProperty("upload-files-to-pacs")
    UPLOAD_FILES_TO_PACS,

    /**
     * The base "interpolation-type" value and each named interpolation variant are independent
     * constants, like the other groups in this enum.
     */
    @JsonProperty("interpolation-type")
    INTERPOLATION_TYPE,

    @JsonProperty("interpolation-linear")
    INTERPOLATION_LINEAR,

    @JsonProperty("interpolation-bicubic")
    INTERPOLATION_BICUBIC,

    @JsonProperty("interpolation-bicubic-spline")
    INTERPOLATION_BICUBIC_SPLINE,

    @JsonProperty("interpolation-linear-webgl-api")
    INTERPOLATION_LINEAR_WEBGL_API,

    /**
     * The trailing comma after the last constant is legal Java. Adding a field, constructor or
     * method would require a semicolon after the final constant. A constant appended here takes
     * the next ordinal without shifting the ordinals of existing ones.
     */
    @JsonProperty("interpolation-lanczos")
    INTERPOLATION_LANCZOS,
}
