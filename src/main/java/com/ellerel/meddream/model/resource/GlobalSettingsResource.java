/*
 * Holds the application-wide settings as one tree of plain objects that Jackson reads from and
 * writes to JSON and that Jakarta Bean Validation checks. Each section is a public field set to a
 * default, so a newly built instance carries the values written here, and so does one read from
 * JSON that leaves a key out. @NotNull together with @Valid on a nested field makes the validator
 * enter that object and apply its own constraints, such as the ranges on thumbnail size, viewport
 * grid and presenter lines. @JsonProperty on enum constants sets the text used in JSON, and two
 * field-level deserializers widen what the viewer accepts when reading. The settings classes carry
 * Lombok-generated equals and hashCode, so two trees compare field by field.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ellerel.meddream.model.resource.toolbar.ButtonName;
import com.ellerel.meddream.model.resource.toolbar.MainToolbarAction;
import com.ellerel.meddream.model.resource.toolbar.MainToolbarButton;
import com.ellerel.meddream.model.resource.toolbar.MainToolbarGroup;
import com.ellerel.meddream.model.resource.toolbar.PanelButtonAlignment;
import com.ellerel.meddream.model.resource.toolbar.PanelToolbarAction;
import com.ellerel.meddream.model.resource.toolbar.PanelToolbarButton;
import com.ellerel.meddream.model.resource.toolbar.PanelToolbarGroup;
import com.ellerel.meddream.model.resource.toolbar.ShowInMainToolbar;
import com.ellerel.meddream.model.resource.toolbar.ToolbarButtonGroupName;
import com.ellerel.meddream.model.resource.toolbar.ViewType;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Root of the settings tree: six sections, each a required, validated child object with its own
 * defaults. The generated equals compares the sections one after another, so two roots are equal
 * only when every nested value matches. That includes the order of entries in the toolbar and
 * window lists, because List equality is order-sensitive.
 */
@EqualsAndHashCode
public class GlobalSettingsResource {
    private static final int COLUMN_MAX_SIZE = 8;
    private static final int COLUMN_MIN_SIZE = 1;
    /**
     * Row bounds for the same grid. Together with the column bounds, the largest allowed grid is 8
     * columns by 4 rows, 32 cells, and the smallest is 1 by 1.
     */
    private static final int ROW_MAX_SIZE = 4;
    private static final int ROW_MIN_SIZE = 1;

    @NotNull
    @Valid
    public GeneralSettings general = new GeneralSettings();

    @NotNull
    @Valid
    public SearchSettings search = new SearchSettings();

    /**
     * Viewer section, which holds the two toolbars' main part, window presets and measurement
     * styling.
     */
    @NotNull
    @Valid
    public ViewerSettings viewer = new ViewerSettings();

    /**
     * Report section; it is replaced as a whole object when JSON supplies the key, and keys
     * missing inside it keep the defaults of a new ReportSettings.
     */
    @NotNull
    @Valid
    public ReportSettings report = new ReportSettings();

    /**
     * Plugins section; holds only the list of enabled plugin names.
     */
    @NotNull
    @Valid
    public PluginsSettings plugins = new PluginsSettings();

    @NotNull
    @Valid
    public PanelToolbarSettings panelToolbar = new PanelToolbarSettings();

    /**
     * General section. Both fields are checked only for non-null, so any number or any pattern
     * text passes validation.
     */
    @EqualsAndHashCode
    public static class GeneralSettings {
        @NotNull
        public Long logoutTime = 60L;

        /**
         * Kept as pattern text only. Nothing here parses it, so a malformed pattern is not caught
         * by validation.
         */
        @NotNull
        public String dateFormat = "yyyy-MM-dd";
    }

    /**
     * Search defaults: a date range, the preselected modalities, a single-modality flag and the
     * page size.
     */
    @EqualsAndHashCode
    public static class SearchSettings {
        /**
         * Default range is D_3, which appears in JSON as 3d.
         */
        @NotNull
        @Valid
        public DateRange dateRangeSelection = DateRange.D_3;

        /**
         * EnumSet keeps members in Modality declaration order, not insertion order, so this
         * default serializes as CR, CT, DX, MR even though CT is listed first, and duplicates
         * collapse into one. With Jackson's default settings a name that is not a Modality
         * constant fails while reading, before validation runs.
         */
        @NotNull
        public EnumSet<Modality> modalities = EnumSet.of(Modality.CT, Modality.CR, Modality.DX, Modality.MR);

        public boolean singleModalitySupport = false;

        /**
         * Only non-null is enforced; zero or negative page sizes pass validation.
         */
        @NotNull
        public Integer studiesRecordsPerPage = 20;

        /**
         * Each constant carries the short token used in JSON in place of its name; for example W_1
         * is written and read as 1w and ANY as any.
         */
        public enum DateRange {
            @JsonProperty("1d")
            D_1,
            @JsonProperty("3d")
            D_3,
            @JsonProperty("1w")
            W_1,
            @JsonProperty("1m")
            M_1,
            @JsonProperty("1y")
            Y_1,
            @JsonProperty("any")
            ANY;
        }

    }

    public enum Modality {
        CR,
        CT,
        DX,
        ECG,
        EPS,
        ES,
        IO,
        IVUS,
        MG,
        MR,
        NM,
        OCT,
        OT,
        OP,
        OPT,
        OPV,
        OAM,
        PT,
        PX,
        RF,
        RG,
        XA,
        US,
        XC,
        SC,
        SM,
        SR
    }

    @EqualsAndHashCode
    public static class PluginsSettings {
        /**
         * Arrays are compared element by element by the generated equals, so two settings with the
         * same names in a different order are not equal.
         */
        @NotNull
        public String[] enabled = {};
    }

    @EqualsAndHashCode
    public static class ReportSettings {
        @NotNull
        public Boolean openInNewWindow = false;
        public boolean exportReportAsPdf = true;
    }

    @EqualsAndHashCode
    public static class PanelToolbarSettings {
        public boolean enabled = true;
        /**
         * Eleven default buttons: the first four are aligned LEFT and the rest RIGHT, and each
         * takes true and a ShowInMainToolbar value. withGroups attaches PanelToolbarGroup entries,
         * which may hold PanelToolbarAction items. Arrays.asList returns a fixed-size list, so it
         * is copied into an ArrayList to allow adding and removing buttons. When JSON supplies
         * this key, Jackson by default builds a new list from it, replacing the defaults instead
         * of merging. The LAYOUT group lists fourteen layouts; the OVERVIEW group lists thirteen,
         * with no 3x1 entry.
         */
        @NotNull
        @Valid
        public List<PanelToolbarButton> toolbarButtons = new ArrayList<>(Arrays.asList(
            // Hanging protocols
                new PanelToolbarButton(ButtonName.HANGING_PROTOCOLS, PanelButtonAlignment.LEFT, true, ShowInMainToolbar.YES)
                        .withGroups(
                            new PanelToolbarGroup(ToolbarButtonGroupName.APPLIED_HANGING_PROTOCOLS)
                        ),
                new PanelToolbarButton(ButtonName.HANGING_PROTOCOLS_PREVIOUS, PanelButtonAlignment.LEFT, true, ShowInMainToolbar.YES),
                new PanelToolbarButton(ButtonName.HANGING_PROTOCOLS_NEXT, PanelButtonAlignment.LEFT, true, ShowInMainToolbar.YES),
                new PanelToolbarButton(ButtonName.HANGING_PROTOCOLS_NAVIGATION, PanelButtonAlignment.LEFT, true, ShowInMainToolbar.NOT_APPLICABLE)
                        .withGroups(
                                new PanelToolbarGroup(ToolbarButtonGroupName.STUDY_COMPARISON_NAVIGATION,
                                        new PanelToolbarAction(ButtonName.HANGING_PROTOCOLS_PREVIOUS_CP, true, ShowInMainToolbar.NOT_APPLICABLE),
                                        new PanelToolbarAction(ButtonName.STUDY_COMPARISON_PAGES, true, ShowInMainToolbar.NOT_APPLICABLE),
                                        new PanelToolbarAction(ButtonName.HANGING_PROTOCOLS_NEXT_CP, true, ShowInMainToolbar.YES)
                                )
                        ),
                // Quadrant zoom
                new PanelToolbarButton(ButtonName.QUADRANT_ZOOM, PanelButtonAlignment.RIGHT, true, ShowInMainToolbar.NOT_APPLICABLE)
                        .withGroups(
                                new PanelToolbarGroup(ToolbarButtonGroupName.QUADRANT_ZOOM)
                        ),
                new PanelToolbarButton(ButtonName.SHOW_QUADRANT_LAYOUT, PanelButtonAlignment.RIGHT, true, ShowInMainToolbar.YES)
                        .withGroups(
                                new PanelToolbarGroup(ToolbarButtonGroupName.SHOW_QUADRANT_LAYOUT)
                        ),
                new PanelToolbarButton(ButtonName.ENABLE_BOUNDING_BOX, PanelButtonAlignment.RIGHT, true, ShowInMainToolbar.YES)
                        .withGroups(
                                new PanelToolbarGroup(ToolbarButtonGroupName.ENABLE_BOUNDING_BOX)
                        ),
                new PanelToolbarButton(ButtonName.QUADRANT_ZOOM_NAVIGATION, PanelButtonAlignment.RIGHT, true, ShowInMainToolbar.NOT_APPLICABLE)
                        .withGroups(
                                new PanelToolbarGroup(ToolbarButtonGroupName.QUADRANT_ZOOM_NAVIGATION,
                                        new PanelToolbarAction(ButtonName.QUADRANT_ZOOM_PREV, true, ShowInMainToolbar.NOT_APPLICABLE),
                                        new PanelToolbarAction(ButtonName.QUADRANT_ZOOM_PAGES, true, ShowInMainToolbar.NOT_APPLICABLE),
                                        new PanelToolbarAction(ButtonName.QUADRANT_ZOOM_NEXT, true, ShowInMainToolbar.NOT_APPLICABLE)
                                )
                        ),
                // Layout
                new PanelToolbarButton(ButtonName.LAYOUT, PanelButtonAlignment.RIGHT, true, ShowInMainToolbar.YES)
                        .withGroups(
                                new PanelToolbarGroup(ToolbarButtonGroupName.LAYOUT,
                                        new PanelToolbarAction(ButtonName.LAYOUT_1_X_1, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_1_X_2, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_1_X_3, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_1_X_4, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_2_X_1, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_2_X_2, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_2_X_3, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_2_X_4, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_2_X_6, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_3_X_1, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_3_X_2, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_3_X_3, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_4_X_2, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.LAYOUT_4_X_4, true, ShowInMainToolbar.YES)
                                )
                        ),
                // Overview
                new PanelToolbarButton(ButtonName.OVERVIEW, PanelButtonAlignment.RIGHT, true, ShowInMainToolbar.YES)
                        .withGroups(
                                new PanelToolbarGroup(ToolbarButtonGroupName.OVERVIEW,
                                        new PanelToolbarAction(ButtonName.OVERVIEW_1_X_1, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_1_X_2, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_1_X_3, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_1_X_4, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_2_X_1, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_2_X_2, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_2_X_3, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_2_X_4, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_2_X_6, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_3_X_2, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_3_X_3, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_4_X_2, true, ShowInMainToolbar.YES),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_4_X_4, true, ShowInMainToolbar.YES)
                                )
                        ),
                new PanelToolbarButton(ButtonName.OVERVIEW_NAVIGATION, PanelButtonAlignment.RIGHT, true, ShowInMainToolbar.NOT_APPLICABLE)
                        .withGroups(
                                new PanelToolbarGroup(ToolbarButtonGroupName.OVERVIEW_NAVIGATION,
                                        new PanelToolbarAction(ButtonName.OVERVIEW_PREV, true, ShowInMainToolbar.NOT_APPLICABLE),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_PAGES, true, ShowInMainToolbar.NOT_APPLICABLE),
                                        new PanelToolbarAction(ButtonName.OVERVIEW_NEXT, true, ShowInMainToolbar.NOT_APPLICABLE)
                                )
                        )
        ));
    }

    @EqualsAndHashCode
    public static class ViewerSettings {
        /**
         * Defaults to AUTO. The JSON tokens are AUTO, MOBILE and MOBILE-DISABLED, and the last one
         * maps to DISABLED.
         */
        @NotNull
        public LayoutType layoutType = LayoutType.AUTO;

        /**
         * Only non-null is checked; no lower or upper bound applies, so zero or a negative rate
         * passes validation.
         */
        @NotNull
        /**
         * Number of images per second to render in cine mode
         */
        public Integer cineModeFPS = 7;

        /**
         * FIRST is written as first; the three accepted tokens are none, first and always.
         */
        @NotNull
        public ImageType autoOpenImageType = ImageType.FIRST;

        @NotNull
        public Boolean autoStartMultiFrame = false;

        @NotNull
        public Boolean autoShowCadMarkers = true;

        @NotNull
        public Boolean autoOpenAnnotation = false;

        @NotNull
        @JsonDeserialize(using = PreloadTypeWithBooleansDeserializer.class)
        public PreloadType preloadStudyImages = PreloadType.MANUAL;

        @NotNull
        public Boolean preloadDroppedSeries = false;

        @NotNull
        public Boolean saveKeyObjectWithAnnotation = false;

        /**
         * Same split as preloadStudyImages: the field-level deserializer handles reading, while
         * writing emits all-series, disabled or modality. A stored false comes back as DISABLED
         * and is written again as disabled.
         */
        @NotNull
        @JsonDeserialize(using = AutoScrollSeriesWithBooleansDeserializer.class)
        public AutoScrollSeries autoScrollSeriesEnabled = AutoScrollSeries.DISABLED;

        /**
         * The default is an immutable empty list, so calling add on it throws
         * UnsupportedOperationException; assign a new list to change it. Entries are free-form
         * strings with no check against Modality.
         */
        @NotNull
        public List<String> autoScrollSeriesModalities = Collections.emptyList();

        @NotNull
        public Boolean alignLabelsControlsOnAlignLockEnabled = true;

        @NotNull
        @Valid
        public ThumbnailsSettings thumbnails = new ThumbnailsSettings();

        @NotNull
        @Valid
        public ViewPortsLayout viewportsLayout = new ViewPortsLayout();

        @NotNull
        @Valid
        public VirtualPaneSettings virtualPaneSettings = new VirtualPaneSettings();

        @NotNull
        public Boolean showUserDetails = true;

        /**
         * The two boxed display flags above default to true and, like the other boxed flags,
         * reject a JSON null.
         */
        @NotNull
        public Boolean showToolbarLabels = true;

        /**
         * Main toolbar defaults. Each MainToolbarButton takes a ButtonName and three ViewType
         * values. withGroups attaches MainToolbarGroup entries, each with a group name, two
         * ViewType values and any number of MainToolbarAction items that carry two ViewType values
         * of their own. The list is copied into an ArrayList so it can grow and shrink. Some names
         * repeat: LAYOUT, OVERVIEW and QUADRANT_ZOOM also occur in the panel toolbar,
         * SINGLE_OBJECT names a group under both MULTI_IMAGE and PRESENTER_MODE, and
         * EXPORT_FROM_VIEWER is both a button and an action in its own group.
         */
        @NotNull
        @Valid
        public List<MainToolbarButton> toolbarButtons = new ArrayList<>(Arrays.asList(
                // Mobile buttons
                new MainToolbarButton(ButtonName.MOBILE_THUMBNAIL, ViewType.MOBILE, ViewType.NONE, ViewType.MOBILE),
                new MainToolbarButton(ButtonName.SERIES_PRELOADER, ViewType.MOBILE, ViewType.NONE, ViewType.MOBILE),
                new MainToolbarButton(ButtonName.REPORT, ViewType.MOBILE, ViewType.NONE, ViewType.NONE),
                // Main toolbar
                new MainToolbarButton(ButtonName.WINDOWING, ViewType.ALL, ViewType.ALL, ViewType.MOBILE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.DICOM_WINDOWING, ViewType.DESKTOP, ViewType.ALL),
                                new MainToolbarGroup(ToolbarButtonGroupName.VOI_LUT_WINDOWING, ViewType.DESKTOP, ViewType.ALL),
                                new MainToolbarGroup(ToolbarButtonGroupName.COLOR_LUT_WINDOWING, ViewType.DESKTOP, ViewType.ALL),
                                new MainToolbarGroup(ToolbarButtonGroupName.CUSTOM_WINDOWING, ViewType.DESKTOP, ViewType.ALL),
                                new MainToolbarGroup(ToolbarButtonGroupName.OTHER_WINDOWING, ViewType.DESKTOP, ViewType.ALL,
                                        new MainToolbarAction(ButtonName.INVERT, ViewType.DESKTOP, ViewType.ALL),
                                        new MainToolbarAction(ButtonName.SHOW_DICOM_OVERLAY, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SYNC_WINDOWING_SAME_SERIES, ViewType.DESKTOP, ViewType.ALL),
                                        new MainToolbarAction(ButtonName.COLOR_PALETTE_MENU, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.HISTOGRAM, ViewType.DESKTOP, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.PAN, ViewType.ALL, ViewType.ALL, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.PAN, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.ALIGN_LEFT, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.ALIGN_RIGHT, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.ALIGN_CENTER, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.ALIGN_LEFT_LOCK, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.ALIGN_RIGHT_LOCK, ViewType.ALL, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.ZOOM, ViewType.ALL, ViewType.ALL, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.ZOOM, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.FIT_TO_SCREEN, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.ORIGINAL_RESOLUTION, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.ZOOM_TO_SELECTION, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.ZOOM_TO_IMAGE, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.QUADRANT_ZOOM, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.QUADRANT_ZOOM, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SHOW_QUADRANT_LAYOUT, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.ENABLE_BOUNDING_BOX, ViewType.DESKTOP, ViewType.NONE))
                        ),
                new MainToolbarButton(ButtonName.MEASURE, ViewType.ALL, ViewType.NONE, ViewType.MOBILE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.MEASUREMENTS, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.MEASURE_LINE, ViewType.ALL, ViewType.ALL),
                                        new MainToolbarAction(ButtonName.MEASURE_ANGLE, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_COBB_ANGLE, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_POLYLINE, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_AREA, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_OVAL, ViewType.DESKTOP, ViewType.ALL),
                                        new MainToolbarAction(ButtonName.MEASURE_RECT_AREA, ViewType.DESKTOP, ViewType.ALL),
                                        new MainToolbarAction(ButtonName.MEASURE_VOLUME, ViewType.NONE, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_CARDIAC_VOLUME, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_HEIGHT, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_VTI, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_VELOCITY, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_CARDIO_THORACIC_RATIO, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_TIBIAL_PLATEAU_ANGLE, ViewType.NONE, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_NORBERG_ANGLE, ViewType.NONE, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_VERTEBRAL_HEART_SIZE, ViewType.NONE, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_FLAT_FOOT, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_GONIOMETRY, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_TT_TG_DISTANCE, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_HTO_ANGLES, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_VERTEBRA_ANGLE, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_SPINE_LABELING, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_HIP_DI, ViewType.NONE, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_TTA, ViewType.NONE, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_SERIES_WIDE_MEASUREMENTS, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_ROI, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_CLOSED_POLYGON, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_FLEXPOLY, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_PENCIL, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_ARROW_POINTER, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_TEXT, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_ECG_MVS, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_ECG_QT, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_ECG_HR, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_ECG_QRS, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_MYOCARDIUM_ROI, ViewType.ALL, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.MYOCARDIUM_MEASUREMENT_TOOLS, ViewType.DESKTOP, ViewType.ALL),
                                new MainToolbarGroup(ToolbarButtonGroupName.OTHER_MEASUREMENTS, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.MEASURE_PIN, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_REPULSOR, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_INTENSITY, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_SHOW_ANGLES, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_AUTO_RULER, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_AUTO_RULER_REFERENCE_LINE, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_CALIBRATION, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_RECTANGLE_MASK, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_DELETE_SELECTED, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MEASURE_DELETE_ALL, ViewType.ALL, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.PRESENTATION_STATES, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.SAVE_PRESENTATION_STATE, ViewType.DESKTOP, ViewType.NONE))
                        ),
                new MainToolbarButton(ButtonName.ROTATE, ViewType.ALL, ViewType.NONE, ViewType.MOBILE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.SIDE_ROTATION, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.ROTATE_RIGHT, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.ROTATE_LEFT, ViewType.ALL, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.FLIPS, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.FLIP_HORIZONTAL, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.FLIP_VERTICAL, ViewType.ALL, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.OTHER_ROTATION, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.CLEAR_ROTATE, ViewType.DESKTOP, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.AZIMUTH_ROTATE, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.AUTO_ROTATION, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.AUTO_ROTATE_FORWARD, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.AUTO_ROTATE_BACKWARD, ViewType.DESKTOP, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.SWITCH_VIEWPORT, ViewType.ALL, ViewType.ALL, ViewType.NONE),
                new MainToolbarButton(ButtonName.SEGMENTATION_TOOLS, ViewType.NONE, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.SEGMENTATION_TOOLS, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.SEGMENTATION_SEGMENTING_TOOL, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SEGMENTATION_ANNOTATING_TOOL, ViewType.DESKTOP, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.MAGNIFIER, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.SCROLL, ViewType.ALL, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.SCROLL, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.SCROLL_PREVIOUS_SERIES, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SCROLL_NEXT_SERIES, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.AUTO_SCROLL_SERIES_ENABLE, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.PRELOAD_SERIES_ENABLE, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.DISABLE_SCROLLBAR, ViewType.ALL, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.HANGING_PROTOCOLS_PREVIOUS, ViewType.NONE, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.HANGING_PROTOCOLS, ViewType.ALL, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.APPLIED_HANGING_PROTOCOLS, ViewType.ALL, ViewType.NONE),
                                new MainToolbarGroup(ToolbarButtonGroupName.HANGING_PROTOCOLS, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.HANGING_PROTOCOLS_SAVE_SNAPSHOTS_AUTOMATICALLY, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.HANGING_PROTOCOLS_APPLY, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SAVE_WORKSPACE, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.QUICK_SAVE_HANGING_PROTOCOL, ViewType.ALL, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.HANGING_PROTOCOLS_NEXT, ViewType.NONE, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.HANGING_PROTOCOLS_NEXT_CP, ViewType.NONE, ViewType.NONE, ViewType.NONE),

                new MainToolbarButton(ButtonName.LINK, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.LINK_SCROLLED_SERIES_MANUAL, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.APPLY_LINK_SCROLLED_SERIES_NONE, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.APPLY_LINK_SCROLLED_SERIES_MANUAL, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.APPLY_LINK_SCROLLED_SERIES_AUTO, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.APPLY_LINK_SCROLLED_SERIES_DISTANCE, ViewType.ALL, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.LINK_SCROLLED_SERIES, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.APPLY_LINK_SCROLLED_SERIES, ViewType.ALL, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.SYNC_ACTIONS, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.SYNC_ACTIONS_TOGGLE_ALL, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_ALL_AUTO, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_ALL_LINKED, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_ALL_MANUAL, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.SYNC_ACTIONS_TOGGLE_WINDOWING, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_WINDOWING_AUTO, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_WINDOWING_LINKED, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_WINDOWING_MANUAL, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.SYNC_ACTIONS_TOGGLE_COLOR_PALETTE, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_PALETTE_AUTO, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_PALETTE_LINKED, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_PALETTE_MANUAL, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.SYNC_ACTIONS_TOGGLE_PAN, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_PAN_AUTO, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_PAN_LINKED, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_PAN_MANUAL, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.SYNC_ACTIONS_TOGGLE_ZOOM, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_ZOOM_AUTO, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_ZOOM_LINKED, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_ZOOM_MANUAL, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.SYNC_ACTIONS_TOGGLE_MULTIFRAME_PLAY, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_MULTIFRAME_PLAY_SYNC_START, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_MULTIFRAME_PLAY_SYNC_PLAYBACK, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.SYNC_ACTIONS_TOGGLE_MIST, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.SYNC_ACTIONS_TOGGLE_MIP_MANUAL, ViewType.DESKTOP, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.REFERENCE_LINE, ViewType.ALL, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.REFERENCE_LINE, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.REFERENCE_LINE_LESS_STRICT, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SHOW_FIRST_LAST_IMAGES_REF_LINES, ViewType.ALL, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.INFO_LABELS, ViewType.ALL, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.FUSION, ViewType.ALL, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.DIGITAL_SUBTRACTION, ViewType.ALL, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.CINE_MODE, ViewType.ALL, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.MONTAGE, ViewType.NONE, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.CHANNELS, ViewType.ALL, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.CHANNELS, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.CHANNELS_DEFAULT, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.CHANNELS_RED, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.CHANNELS_GREEN, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.CHANNELS_BLUE, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.CHANNELS_RED_GREEN, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.CHANNELS_RED_BLUE, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.CHANNELS_GREEN_BLUE, ViewType.ALL, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.PANEL_LAYOUT, ViewType.ALL, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.PANEL_LAYOUT, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.PANEL_LAYOUT_1_X_1, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.PANEL_LAYOUT_1_X_2, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.PANEL_LAYOUT_1_X_3, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.PANEL_LAYOUT_2_X_1, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.PANEL_LAYOUT_2_X_2, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.PANEL_LAYOUT_2_X_3, ViewType.ALL, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.LAYOUT, ViewType.ALL, ViewType.NONE, ViewType.MOBILE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.LAYOUT, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.LAYOUT_1_X_1, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_1_X_2, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_1_X_3, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_1_X_4, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_2_X_1, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_2_X_2, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_2_X_3, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_2_X_4, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_2_X_6, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_3_X_1, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_3_X_2, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_3_X_3, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_4_X_2, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LAYOUT_4_X_4, ViewType.DESKTOP, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.THUMBNAIL, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.THUMBNAIL, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.THUMBNAIL_LEFT, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.THUMBNAIL_TOP, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.THUMBNAIL_BOTTOM, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.THUMBNAIL_TOP_BETA, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.THUMBNAIL_BOTTOM_BETA, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.THUMBNAIL_RIGHT, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.THUMBNAIL_QUICK_MENU, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.THUMBNAIL_AUTO_HIDE, ViewType.DESKTOP, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.FORWARD_FROM_VIEWER, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.EXPORT_FROM_VIEWER, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.EXPORT_FROM_VIEWER, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.EXPORT_FROM_VIEWER, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.RECENT_EXPORT_JOBS, ViewType.DESKTOP, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.LIVE_SHARE, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.PRINT, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.PRINT, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.PRINT_VIEWPORT, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.PRINT_OPEN_VIEWPORTS, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.PRINT_ECG, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.PRINT_DICOM, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.PRINT_DICOM_ACTIVE_SERIES, ViewType.DESKTOP, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.FULL_SCREEN, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.RESET, ViewType.ALL, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.RESET, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.RESET_SELECTED, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.RESET_ALL, ViewType.DESKTOP, ViewType.ALL)
                                )
                        ),
                new MainToolbarButton(ButtonName.MPR, ViewType.ALL, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.MPR, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.MPR_MULTIPLANAR, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MPR_AXIAL, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MPR_CORONAL, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MPR_SAGITTAL, ViewType.ALL, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.MIST, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.MPR_MIST_OBLIQUE, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MPR_MIST_AXIAL, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MPR_MIST_CORONAL, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MPR_MIST_SAGITTAL, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MPR_MIST_ORTHOGONAL, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MPR_MIST_ADVANCED_PET, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MPR_MIST_DENTAL, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MPR_MIST_MAMMOGRAPHY, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.MPR_ACTIONS, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.CLOSE_MPR, ViewType.ALL, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.DICOM_TAG_LIST, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.THEME, ViewType.ALL, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.KEY_OBJECT_SELECTION, ViewType.ALL, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.KEY_OBJECTS_CREATE, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.KEY_OBJECT_MARK, ViewType.ALL, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.SAVED_KEY_OBJECTS_CREATE, ViewType.ALL, ViewType.NONE),
                                new MainToolbarGroup(ToolbarButtonGroupName.NOT_SAVED_KEY_OBJECTS_CREATE, ViewType.ALL, ViewType.NONE),
                                new MainToolbarGroup(ToolbarButtonGroupName.KEY_OBJECTS_MANAGER, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.KEY_OBJECT_SAVE, ViewType.ALL, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.SHARE_TO_DL, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.MULTI_IMAGE, ViewType.DESKTOP, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.SINGLE_OBJECT, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.MULTI_IMAGE_1_X_1, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.MULTI_IMAGE, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.MULTI_IMAGE_1_X_2, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MULTI_IMAGE_2_X_1, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MULTI_IMAGE_2_X_2, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MULTI_IMAGE_2_X_3, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.MULTI_IMAGE_3_X_3, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.OVERVIEW, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.OVERVIEW_1_X_1, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.OVERVIEW_1_X_2, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.OVERVIEW_1_X_3, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.OVERVIEW_1_X_4, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.OVERVIEW_2_X_1, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.OVERVIEW_2_X_2, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.OVERVIEW_2_X_3, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.OVERVIEW_2_X_4, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.OVERVIEW_2_X_6, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.OVERVIEW_3_X_2, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.OVERVIEW_3_X_3, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.OVERVIEW_4_X_2, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.OVERVIEW_4_X_4, ViewType.DESKTOP, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.CAD_MARKERS, ViewType.ALL, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.CAD_MARKERS, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.CAD_MARKERS_SHOW_GRAPHICS, ViewType.ALL, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.PLUGINS, ViewType.ALL, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.PLUGINS, ViewType.DESKTOP, ViewType.NONE)
                        ),
                new MainToolbarButton(ButtonName.CROSSHAIR, ViewType.ALL, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.TOOLS_4D, ViewType.ALL, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.TOOLS_4D, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.TOOLS_4D_CONSTRUCT_SERIES, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.TOOLS_4D_SHOW_SLIDER_WHEN_AVAILABLE, ViewType.ALL, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.PRESENTER_MODE, ViewType.ALL, ViewType.ALL, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.PRESENTER_MODE, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.FADING_PRESENTER_LINES, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.FADING_PRESENTER_ARROWS, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.STICKY_PRESENTER_LINES, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.STICKY_PRESENTER_ARROWS, ViewType.DESKTOP, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.DELETE_ALL_PRESENTER_LINES, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.SINGLE_OBJECT, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.PRESENTER_LASER_POINTER, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.PRESENTER_WHITEBOARD, ViewType.DESKTOP, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.PRESENTER_WHITEBOARD, ViewType.DESKTOP, ViewType.NONE)
                                ),
                                new MainToolbarGroup(ToolbarButtonGroupName.PRESENTER_COLORS, ViewType.ALL, ViewType.NONE)
                        ),
                new MainToolbarButton(ButtonName.SYSTEM_FUNCTIONS, ViewType.ALL, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.SYSTEM_FUNCTIONS, ViewType.ALL, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.ABOUT, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.LICENSE_AGREEMENT, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.HELP, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SHORTCUTS, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.CLEAR_CACHE, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.SETTINGS, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.BROWSER_EXTENSION_SETTINGS, ViewType.ALL, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.CLOSE, ViewType.ALL, ViewType.NONE)
                                )
                        ),
                new MainToolbarButton(ButtonName.HELP_BUTTON, ViewType.MOBILE, ViewType.NONE, ViewType.MOBILE),
                new MainToolbarButton(ButtonName.UPLOAD_FILES_TO_PACS, ViewType.NONE, ViewType.NONE, ViewType.NONE),
                new MainToolbarButton(ButtonName.INTERPOLATION_TYPE, ViewType.NONE, ViewType.NONE, ViewType.NONE)
                        .withGroups(
                                new MainToolbarGroup(ToolbarButtonGroupName.INTERPOLATION_TYPE, ViewType.NONE, ViewType.NONE,
                                        new MainToolbarAction(ButtonName.INTERPOLATION_LINEAR, ViewType.NONE, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.INTERPOLATION_BICUBIC, ViewType.NONE, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.INTERPOLATION_BICUBIC_SPLINE, ViewType.NONE, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.INTERPOLATION_LINEAR_WEBGL_API, ViewType.NONE, ViewType.NONE),
                                        new MainToolbarAction(ButtonName.INTERPOLATION_LANCZOS, ViewType.NONE, ViewType.NONE)
                                )
                        )
        ));

        @NotNull
        @Valid
        public ViewportsLabel viewportsLabel = new ViewportsLabel();

        /**
         * Windowing behaviour; its single field is private and reached through Lombok-generated
         * accessors.
         */
        @NotNull
        @Valid
        public WindowingSettings windowingSettings = new WindowingSettings();

        /**
         * Eight default presets, all for CT. The Window constructor turns each int pair into
         * BigDecimal values of scale zero, so CT Lung becomes width 1500 and center -600. Labels
         * are not checked for uniqueness, and CT Abdomen and CT Pelvis share 400 and 50. A JSON
         * array for this key replaces the whole list.
         */
        @NotNull
        @Valid
        public List<Window> windowing = new ArrayList<>(Arrays.asList(
                new Window("CT Abdomen", 400, 50, Modality.CT),
                new Window("CT Bone", 1500, 300, Modality.CT),
                new Window("CT Brain", 80, 40, Modality.CT),
                new Window("CT Liver", 150, 30, Modality.CT),
                new Window("CT Lung", 1500, -600, Modality.CT),
                new Window("CT Mediastinum", 350, 50, Modality.CT),
                new Window("CT Pelvis", 400, 50, Modality.CT),
                new Window("CT Posterior Fossa", 250, 80, Modality.CT)
        ));

        /**
         * The arguments map by position: regular #FFA500, active #33CCFF, marked #009BFF, line
         * width 2, then the pencil style with width 6, then the auto-ruler settings. After those
         * come showFlexpolyMeasurementValues false, textBoxBorderEnabled true,
         * textBoxBackgroundEnabled true and showClosedPolygonMeasurementValues false.
         * SingleMeasurementSettings orders its flags differently, with closed-polygon right after
         * flexpoly, so moving a boolean here changes a different setting without any compile
         * error.
         */
        @NotNull
        @Valid
        public MeasurementsSettings measurementsSettings = new MeasurementsSettings("#FFA500", "#33CCFF", "#009BFF", 2,
                new SingleMeasurementSettings("#FF10F0", "#FF1333", "#FF1999", 6, false, false),
                new AutoRulerSettings(new String[] {"CT", "MR"}, AutoRulerSettings.AUTO_RULER_REFERENCE_LINE_MODALITIES),
                false, true, true, false);

        /**
         * Built with the no-argument constructor, so the field initializers apply: zoom and pan
         * are synchronized for CT, MR, PT and NM.
         */
        @NotNull
        @Valid
        public SynchronizationSettings synchronizationSettings = new SynchronizationSettings();

        /**
         * Starts disabled with a null label index. The index has no constraint, so it may stay
         * null or hold any integer.
         */
        @NotNull
        @Valid
        public HighlightComparisonStudies highlightComparisonStudies = new HighlightComparisonStudies(false, null);

        public CustomStudyLabel customStudyLabel = new CustomStudyLabel();

        /**
         * Line width 2 and fade-out time 5 sit inside the 1 to 10 and 1 to 30 ranges enforced on
         * PresenterSettings. The five colour strings are not checked for format.
         */
        @NotNull
        @Valid
        public PresenterSettings presenterSettings = new PresenterSettings(2, 5, new String[] {"#F41800", "#FBD500", "#3AA4FF", "#52FF00", "#C45AFF"});

        /**
         * Quick-save options with an empty, mutable description list by default.
         */
        @NotNull
        @Valid
        public PresentationStates presentationStates = new PresentationStates();

        @NotNull
        @Valid
        public String[] overviewModalities = {"CR", "DX", "US", "XA", "RX"};

        @NotNull
        @Valid
        public String[] centeredZoomModalities = {};

        /**
         * No annotations, so validation neither requires this object nor looks inside it; the same
         * holds for ecgSettings below.
         */
        public MontageSettings montageSettings = new MontageSettings();

        public EcgSettings ecgSettings = new EcgSettings();

        /**
         * Preset names as free text; an empty array is allowed.
         */
        @NotNull
        @Valid
        public String[] vtkViewportPresets = {};

        /**
         * Not checked against vtkViewportPresets, so any string is accepted, including one that
         * list does not contain.
         */
        public String vtkViewportDefaultPreset = "CT Surface";

        /**
         * Primitive flags like these three cannot be null and keep their initial value when JSON
         * omits them.
         */
        public boolean generateMprViewportButton = true;

        public boolean firstLastReferenceLinesActive = true;

        public boolean autoOpenPatientStudies = false;

        @EqualsAndHashCode
        @NoArgsConstructor
        public static class AutoRulerSettings {
            /**
             * One shared array. The field initializer and the defaults in ViewerSettings and
             * MeasurementsSettings all hold this same object rather than a copy, so change a
             * setting by assigning a new array, not by writing into its elements.
             */
            public static final String[] AUTO_RULER_REFERENCE_LINE_MODALITIES = new String[] {"PT", "NM", "SC"};
            @NotEmpty
            public String[] modalities;

            /**
             * Kept when a constructor does not set it, so new instances point at the shared
             * constant unless told otherwise.
             */
            @NotEmpty
            public String[] referenceLineModalities = AUTO_RULER_REFERENCE_LINE_MODALITIES;

            /**
             * Keeps the default reference-line list, so new AutoRulerSettings(new String[] {"MR"})
             * has MR as its only ruler modality and the shared PT, NM, SC array for reference
             * lines.
             */
            public AutoRulerSettings(String[] modalities) {
                this.modalities = modalities;
            }

            /**
             * Stores both arrays as given, without copying or checking; validation runs only when
             * the tree is validated.
             */
            public AutoRulerSettings(String[] modalities, String[] referenceLineModalities) {
                this.modalities = modalities;
                this.referenceLineModalities = referenceLineModalities;
            }
        }

        /**
         * Synchronisation rules. The no-argument constructor keeps the initializer defaults, and
         * the four-argument constructor overwrites every field.
         */
        @EqualsAndHashCode
        @NoArgsConstructor
        public static class SynchronizationSettings {
            public boolean autoSynchronizeRelatedSeries = true;
            public boolean alwaysApplyWhenOpeningViewer = false;
            @NotEmpty
            public String[] listOfActionsToSynchronize = new String[] {"zoom", "pan"};
            @NotEmpty
            public String[] autoSynchronizeForModalities = new String[] {"CT", "MR", "PT", "NM"};

            /**
             * Assigns the arrays by reference, so later changes to the caller's arrays show up in
             * these settings.
             */
            public SynchronizationSettings(boolean autoSynchronizeRelatedSeries, boolean alwaysApplyWhenOpeningViewer, String[] listOfActionsToSynchronize, String[] autoSynchronizeForModalities) {
                this.autoSynchronizeRelatedSeries = autoSynchronizeRelatedSeries;
                this.alwaysApplyWhenOpeningViewer = alwaysApplyWhenOpeningViewer;
                this.listOfActionsToSynchronize = listOfActionsToSynchronize;
                this.autoSynchronizeForModalities = autoSynchronizeForModalities;
            }
        }

        @EqualsAndHashCode
        @NoArgsConstructor
        public static class SingleMeasurementSettings {
            @NotBlank
            @NotNull
            public String regularColor;
            @NotBlank
            @NotNull
            public String activeColor;
            @NotBlank
            @NotNull
            public String markedObjectColor;

            /**
             * Boxed so that a missing value can be reported; the int constructor argument is
             * autoboxed. No range applies.
             */
            @NotNull
            public Integer lineWidth;

            /**
             * Primitive display flags; they are false after the no-argument constructor and when
             * JSON omits them.
             */
            public boolean showFlexpolyMeasurementValues;
            public boolean showClosedPolygonMeasurementValues;

            public SingleMeasurementSettings(String regularColor, String activeColor, String markedObjectColor, int lineWidth,
                                             boolean showFlexpolyMeasurementValues, boolean showClosedPolygonMeasurementValues) {
                this.regularColor = regularColor;
                this.activeColor = activeColor;
                this.markedObjectColor = markedObjectColor;
                this.lineWidth = lineWidth;
                this.showFlexpolyMeasurementValues = showFlexpolyMeasurementValues;
                this.showClosedPolygonMeasurementValues = showClosedPolygonMeasurementValues;
            }
        }

        /**
         * Measurement style for general drawings, plus a separate pencil style and auto-ruler
         * settings. callSuper = true makes equals include the inherited colours, width and flags;
         * without it, two instances that differ only in those would compare equal. Lombok's
         * canEqual also keeps a plain SingleMeasurementSettings from equalling a
         * MeasurementsSettings.
         */
        @EqualsAndHashCode(callSuper = true)
        @NoArgsConstructor
        public static class MeasurementsSettings extends SingleMeasurementSettings {
            @NotNull
            @Valid
            public SingleMeasurementSettings pencil;
            /**
             * Primitive text-box flags default to true here but are overwritten by the long
             * constructor.
             */
            public boolean textBoxBorderEnabled = true;
            public boolean textBoxBackgroundEnabled = true;

            /**
             * This initializer matters only on the no-argument path. The long constructor replaces
             * it with its autoRulerSettings argument, because field initializers run before the
             * constructor body.
             */
            @Valid
            @NotNull
            public AutoRulerSettings autoRuler = new AutoRulerSettings(new String[] {"CT", "MR"}, AutoRulerSettings.AUTO_RULER_REFERENCE_LINE_MODALITIES);

            /**
             * Hands the shared style to the parent in the parent's order, which places
             * showClosedPolygonMeasurementValues right after showFlexpolyMeasurementValues, then
             * sets the four fields of this class. The arguments are stored as given; a null pencil
             * or autoRuler is caught only at validation.
             */
            public MeasurementsSettings(String regularColor, String activeColor, String markedObjectColor, int lineWidth,
                                        SingleMeasurementSettings pencilSettings, AutoRulerSettings autoRulerSettings,
                                        boolean showFlexpolyMeasurementValues, boolean textBoxBorderEnabled,
                                        boolean textBoxBackgroundEnabled, boolean showClosedPolygonMeasurementValues) {
                super(regularColor, activeColor, markedObjectColor, lineWidth, showFlexpolyMeasurementValues, showClosedPolygonMeasurementValues);
                this.pencil = pencilSettings;
                this.autoRuler = autoRulerSettings;
                this.textBoxBorderEnabled = textBoxBorderEnabled;
                this.textBoxBackgroundEnabled = textBoxBackgroundEnabled;
            }
        }

        @EqualsAndHashCode
        @NoArgsConstructor
        public static class PresenterSettings {
            @NotNull
            @Min(1)
            @Max(10)
            public Integer lineWidth;
            @NotNull
            @Min(1)
            @Max(30)
            public Integer fadeOutTime;

            /**
             * Must hold at least one colour; the strings themselves are not format-checked.
             */
            @NotEmpty
            public String[] lineColors;

            /**
             * The int arguments are autoboxed into the Integer fields; ranges are enforced only at
             * validation, not here.
             */
            public PresenterSettings(int lineWidth, int fadeOutTime, String[] lineColors) {
                this.lineWidth = lineWidth;
                this.fadeOutTime = fadeOutTime;
                this.lineColors = lineColors;
            }
        }

        /**
         * Comparison highlighting. isEnabled is a public field without a getter, so Jackson uses
         * the field name itself, isEnabled, as the JSON key. comparisonLabelIndex is nullable and
         * unconstrained.
         */
        @EqualsAndHashCode
        @NoArgsConstructor
        public static class HighlightComparisonStudies {
            public boolean isEnabled;
            public Integer comparisonLabelIndex;

            public HighlightComparisonStudies(boolean isEnabled, Integer comparisonLabelIndex) {
                this.isEnabled = isEnabled;
                this.comparisonLabelIndex = comparisonLabelIndex;
            }
        }

        @EqualsAndHashCode
        @ToString
        @NoArgsConstructor
        public static class Window {
            @NotBlank
            @NotNull
            public String label;
            @NotNull
            public BigDecimal windowWidth;
            @NotNull
            public BigDecimal windowCenter;
            @NotNull
            public EnumSet<Modality> modalities = EnumSet.noneOf(Modality.class);
            /**
             * Left out of JSON output when null, which is the case for every built-in preset,
             * since the constructor does not set it; the center below behaves the same way.
             */
            @JsonInclude(JsonInclude.Include.NON_NULL)
            public BigDecimal suvWindowWidth;
            @JsonInclude(JsonInclude.Include.NON_NULL)
            public BigDecimal suvWindowCenter;

            /**
             * Builds a single-modality preset from whole numbers. BigDecimal.valueOf widens the
             * int to long and gives scale zero, and EnumSet.of makes a set with exactly one
             * modality.
             */
            public Window(String label, int windowWidth, int windowCenter, Modality modality) {
                this.label = label;
                this.windowWidth = BigDecimal.valueOf(windowWidth);
                this.windowCenter = BigDecimal.valueOf(windowCenter);
                this.modalities = EnumSet.of(modality);
            }
        }


        /**
         * Holds a mutable, initially empty list of description strings and a primitive flag;
         * neither field is constrained.
         */
        @EqualsAndHashCode
        public static class PresentationStates {

            public List<String> descriptions = new ArrayList<>();

            public boolean showModalDialogOnQuickSaveAction = false;

        }

        public enum LayoutType {
            AUTO,
            MOBILE,
            /**
             * Overrides only this constant's JSON token; AUTO and MOBILE use their own names.
             */
            @JsonProperty("MOBILE-DISABLED")
            DISABLED;
        }

        // Accepts legacy boolean values besides the enum names
        static class PreloadTypeWithBooleansDeserializer extends JsonDeserializer<PreloadType> {

            @Override
            public PreloadType deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JacksonException {
                String value = p.getText();
                // Lowercasing makes the match case-insensitive, so AUTO, Auto and auto all give
                // AUTO. true maps to AUTO and false to MANUAL, not to OFF.
                switch (value.toLowerCase()) {
                    case "true":
                    case "auto":
                        return PreloadType.AUTO;
                    case "false":
                    case "manual":
                        return PreloadType.MANUAL;
                    case "off":
                        return PreloadType.OFF;
                    // Any other text, such as the number 1 read as "1" or an unknown word, stops
                    // reading with an IOException that quotes the original, un-lowered value.
                    default:
                        throw new IOException("Unrecognized PreloadType '" + value + "'");
                }
            }
        }

        /**
         * Written to JSON as auto, manual and off. Reading for the viewer field goes through the
         * deserializer above, which accepts the same words in any case.
         */
        public enum PreloadType {
            @JsonProperty("auto")
            AUTO,
            @JsonProperty("manual")
            MANUAL,
            @JsonProperty("off")
            OFF,
        }

        // Accepts legacy boolean values besides the enum names
        static class AutoScrollSeriesWithBooleansDeserializer extends JsonDeserializer<AutoScrollSeries> {

            /**
             * Mirrors the preload deserializer: the value's text is lowercased and matched against
             * fixed words, and a JSON null is handled by Jackson before this method is called.
             */
            @Override
            public AutoScrollSeries deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JacksonException {
                String value = p.getText();
                // true maps to ALL_SERIES and false to DISABLED. The hyphenated all-series must
                // match exactly after lowercasing, so ALL_SERIES with an underscore lowercases to
                // all_series and is rejected.
                switch (value.toLowerCase()) {
                    case "true":
                    case "all-series":
                        return AutoScrollSeries.ALL_SERIES;
                    case "false":
                    case "disabled":
                        return AutoScrollSeries.DISABLED;
                    case "modality":
                        return AutoScrollSeries.MODALITY;
                    default:
                        throw new IOException("Unrecognized AutoScrollSeries '" + value + "'");
                }
            }
        }

        /**
         * Tokens used when writing; the deserializer accepts these same three words, in any case,
         * when reading.
         */
        public enum AutoScrollSeries {
            @JsonProperty("all-series")
            ALL_SERIES,
            @JsonProperty("disabled")
            DISABLED,
            @JsonProperty("modality")
            MODALITY;

        }

        /**
         * Tokens none, first and always; FIRST is the default for autoOpenImageType.
         */
        public enum ImageType {
            @JsonProperty("none")
            NONE,
            @JsonProperty("first")
            FIRST,
            @JsonProperty("always")
            ALWAYS
        }

        @EqualsAndHashCode
        public static class ThumbnailsSettings {
            public static final int MIN_SIZE = 50;
            public static final int MAX_SIZE = 150;

            @NotNull
            public Position position = Position.LEFT;

            /**
             * SINGLE by default, written as single; the other token is double.
             */
            @NotNull
            public ClickType clickType = ClickType.SINGLE;

            @NotNull
            @Min(MIN_SIZE)
            @Max(MAX_SIZE)
            public Integer size = 100;

            /**
             * Primitive flags in this class cannot be null and keep their initial value when JSON
             * omits them.
             */
            public boolean openImageInEmptyViewport = true;

            public boolean studyMarkers = true;

            /**
             * LAST by default, written as last.
             */
            @NotNull
            public ExpandedStudy expandedStudy = ExpandedStudy.LAST;

            @NotNull
            public StudyCloseMode studyCloseMode = StudyCloseMode.YES;

            public boolean autoHide = false;

            /**
             * Seven positions. QUICKMENU is written as quick-menu, and the two beta positions as
             * bottom-beta and top-beta.
             */
            public enum Position {
                @JsonProperty("left")
                LEFT,
                @JsonProperty("right")
                RIGHT,
                @JsonProperty("top")
                TOP,
                @JsonProperty("bottom")
                BOTTOM,
                @JsonProperty("quick-menu")
                QUICKMENU,
                @JsonProperty("bottom-beta")
                BOTTOM_BETA,
                @JsonProperty("top-beta")
                TOP_BETA,
            }

            public enum ClickType {
                @JsonProperty("double")
                DOUBLE,
                @JsonProperty("single")
                SINGLE,
            }

            public enum ExpandedStudy {
                @JsonProperty("first")
                FIRST,
                @JsonProperty("last")
                LAST,
            }

            /**
             * YES is the default; the JSON tokens are yes, confirmation and hide-buttons.
             */
            public enum StudyCloseMode{
                @JsonProperty("yes")
                YES,
                @JsonProperty("confirmation")
                CONFIRMATION,
                @JsonProperty("hide-buttons")
                HIDE_BUTTONS,
            }
        }

        @EqualsAndHashCode
        public static class VirtualPaneSettings {
            @NotNull
            public NumberOfVirtualPanes numberOfVirtualPanes = NumberOfVirtualPanes.ONE;

            public enum NumberOfVirtualPanes {
                ONE,
                TWO;
            }
        }

        @EqualsAndHashCode
        public static class ViewPortsLayout {
            @NotNull
            @Min(COLUMN_MIN_SIZE)
            @Max(COLUMN_MAX_SIZE)
            public Integer columns = 2;
            @NotNull
            @Min(ROW_MIN_SIZE)
            @Max(ROW_MAX_SIZE)
            public Integer rows = 1;
        }

        @EqualsAndHashCode
        public static class ViewportsLabel {
            /**
             * Each default entry is a string of parenthesised items; some combine two items with a
             * space or with an x between them. Lists supplied in JSON replace these defaults.
             */
            @NotNull
            @Size(max = 10)
            public List<String> right = new ArrayList<>(Arrays.asList("(0010,0010)",
                    "(0010,0020)",
                    "(0008,103E)",
                    "(0008,0020) (0008,0030)"));
            @NotNull
            @Size(max = 10)
            public List<String> left = new ArrayList<>(Arrays.asList("(0020,0010)",
                    "(0028,0011) x (0028,0010)"));
            /**
             * Empty and mutable by default, and capped at 20 entries.
             */
            @NotNull
            @Size(max = 20)
            public List<String> mandatory = new ArrayList<>();
            /**
             * Primitive, so it defaults to false and cannot be null.
             */
            public boolean calculateAndShowScanDirection;
        }

        @Data
        public static class WindowingSettings {
            /**
             * Default DOWN; the JSON tokens are up and down.
             */
            @Setter
            @Getter
            private MouseDragDirection increaseWindowCenterOnMouseDrag = MouseDragDirection.DOWN;

            enum MouseDragDirection {
                @JsonProperty("up")
                UP,
                @JsonProperty("down")
                DOWN,
            }
        }
    }

    @Setter
    @EqualsAndHashCode
    public static class CustomStudyLabel {

        @Getter
        private boolean enabled = false;

        @Getter
        private String value = "";

    }

    @Setter
    @EqualsAndHashCode
    public static class MontageSettings {
        @Getter
        private String backgroundColor = "#000000";

    }

    /**
     * Groups the ECG display layout with its print options. The nested print settings start as a
     * new instance for each EcgSettings, so two settings objects do not share one unless a setter
     * makes them.
     */
    @Setter
    @EqualsAndHashCode
    public static class EcgSettings {

        /**
         * Default LAYOUT_2X5, written to JSON as layout-2x5.
         */
        @Getter
        private EcgPresentationType presentation = EcgPresentationType.LAYOUT_2X5;

        @Getter
        private EcgPrintSettings ecgPrintSettings = new EcgPrintSettings();

    }

    /**
     * Each token is mapped explicitly because tokens contain characters such as + and - that Java
     * names cannot. LAYOUT_1x10 keeps a lowercase x in its Java name, while its token is
     * layout-1x10.
     */
    public enum EcgPresentationType {
        @JsonProperty("layout-4x25+1")
        LAYOUT_4X25_1,
        @JsonProperty("layout-4x25+3")
        LAYOUT_4X25_3,
        @JsonProperty("layout-4x25")
        LAYOUT_4X25,
        @JsonProperty("layout-2x5")
        LAYOUT_2X5,
        @JsonProperty("layout-1x10")
        LAYOUT_1x10;
    }

    @Setter
    @EqualsAndHashCode
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EcgPrintSettings {

        /**
         * The three print flags are primitive, false by default and cannot be null.
         */
        @Getter
        private boolean largeGridOnly;

        @Getter
        private boolean printViewportAsShown;

        @Getter
        private boolean highQualityPrint;

        @Getter
        private String dateTimeFormat = "";

        @Getter
        private String customMonthAbbreviations = "";

    }

}
