/*
 * Holds a hanging-protocol configuration: a set of modalities plus an ordered list of protocol
 * groups, built from conditions keyed by tag strings and from grid layouts of viewports. The outer
 * constructor fills both collections with built-in defaults by chaining the fluent with... methods
 * of the nested types, each of which adds to a collection or field on its receiver and returns
 * that receiver. A group holds device types, group conditions and categories; a category holds
 * study conditions and one layout; a layout holds a column and row count and its viewports; a
 * viewport holds per-cell conditions and display settings. Jakarta Validation annotations state
 * the bounds, and @Valid carries validation from the root down through every nested list.
 * Lombok-generated equals and hashCode compare every field, so two configurations are equal only
 * when all nested values match.
 */
package com.ellerel.meddream.model.resource.hp.v1;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.meddream.model.resource.GlobalSettingsResource;
import com.ellerel.meddream.model.resource.hp.Alignment;
import com.ellerel.meddream.model.resource.hp.DeviceType;
import com.ellerel.meddream.model.resource.hp.ScaleType;

import jakarta.validation.Valid;
import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Lombok builds equals and hashCode from notFetchMetadata and hp. Because hp is a List, the
 * comparison is element by element in order, so the same five groups in a different order make two
 * instances unequal. Both methods read mutable public fields, so an instance used as a hash key
 * must not be changed afterwards.
 */
@EqualsAndHashCode
public class HangingProtocolSettingsResource {
    /**
     * An EnumSet starts empty here and the constructor fills it. It ignores duplicate adds,
     * iterates in enum declaration order rather than insertion order, and throws
     * NullPointerException on a null element.
     */
    @NotNull
    public Set<GlobalSettingsResource.Modality> notFetchMetadata = EnumSet.noneOf(GlobalSettingsResource.Modality.class);
    @NotNull
    @Valid
    public List<HangingProtocolGroup> hp = new LinkedList<>();


    /**
     * Every instance built with this constructor starts with fourteen modalities and five groups,
     * added in the order MG, CT, US, XA, OPT. A caller that needs an empty configuration must
     * clear both collections after construction.
     */
    public HangingProtocolSettingsResource() {
        // Adds fourteen modalities, CT through SR. MG is not among them, so MG stays outside this
        // set while US and XA, which also get their own groups below, are inside it.
        notFetchMetadata.add(GlobalSettingsResource.Modality.CT);
        notFetchMetadata.add(GlobalSettingsResource.Modality.ES);
        notFetchMetadata.add(GlobalSettingsResource.Modality.MR);
        notFetchMetadata.add(GlobalSettingsResource.Modality.NM);
        notFetchMetadata.add(GlobalSettingsResource.Modality.OT);
        notFetchMetadata.add(GlobalSettingsResource.Modality.OP);
        notFetchMetadata.add(GlobalSettingsResource.Modality.PT);
        notFetchMetadata.add(GlobalSettingsResource.Modality.PX);
        notFetchMetadata.add(GlobalSettingsResource.Modality.RF);
        notFetchMetadata.add(GlobalSettingsResource.Modality.RG);
        notFetchMetadata.add(GlobalSettingsResource.Modality.XA);
        notFetchMetadata.add(GlobalSettingsResource.Modality.US);
        notFetchMetadata.add(GlobalSettingsResource.Modality.XC);
        notFetchMetadata.add(GlobalSettingsResource.Modality.SR);

        // The MG group is offered on the two desktop device types. Its one group condition and
        // each category's study condition both test tag 00080060 with MATCH against MG. The first
        // category is a 2x2 grid. Because Viewport takes column before row, Viewport(1,1) is
        // column 1 row 1 and holds the MLO/R pair aligned RIGHT, column 2 row 1 holds MLO/L
        // aligned LEFT, and row 2 holds the CC pairs the same way. The second category puts the
        // same four condition pairs into four columns of a single row.
        hp.add(
                new HangingProtocolGroup("1554387299335", "Group for desktop MG", "Group for desktop MG modality")
                        .withDevices(DeviceType.DESKTOP_1_DISPLAY, DeviceType.DESKTOP_2_DISPLAY)
                        .withGroupConditions(new HangingProtocolGroup.Condition(
                                "00080060",
                                HangingProtocolGroup.LogicOperand.MATCH,
                                "MG"
                        ))
                        .withCategories(
                                new HangingProtocolGroup.Category("1554387332620", "Layout 2x2", "Layout 2x2 description")
                                        .withStudyConditions(
                                                new HangingProtocolGroup.Condition(
                                                        "00080060",
                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                        "MG"
                                                )
                                        )
                                        .withLayout(
                                                new HangingProtocolGroup.Layout(
                                                        2, 2
                                                )
                                                        .withViewports(
                                                                new HangingProtocolGroup.Viewport(1, 1)
                                                                        .withAlignment(Alignment.RIGHT)
                                                                        .withInstanceConditions(
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00185101",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "MLO"
                                                                                ),
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00200062",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "R"
                                                                                )
                                                                        ),
                                                                new HangingProtocolGroup.Viewport(2, 1)
                                                                        .withAlignment(Alignment.LEFT)
                                                                        .withInstanceConditions(
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00185101",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "MLO"
                                                                                ),
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00200062",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "L"
                                                                                )
                                                                        ),
                                                                new HangingProtocolGroup.Viewport(1, 2)
                                                                        .withAlignment(Alignment.RIGHT)
                                                                        .withInstanceConditions(
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00185101",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "CC"
                                                                                ),
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00200062",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "R"
                                                                                )
                                                                        ),
                                                                new HangingProtocolGroup.Viewport(2, 2)
                                                                        .withAlignment(Alignment.LEFT)
                                                                        .withInstanceConditions(
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00185101",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "CC"
                                                                                ),
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00200062",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "L"
                                                                                )
                                                                        )
                                                        )
                                        ),
                                new HangingProtocolGroup.Category("1554461073304", "Layout 4x1", "Layout 4x1 description")
                                        .withStudyConditions(
                                                new HangingProtocolGroup.Condition(
                                                        "00080060",
                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                        "MG"
                                                )
                                        ).
                                        withLayout(
                                                new HangingProtocolGroup.Layout(
                                                        4, 1
                                                )
                                                        .withViewports(
                                                                new HangingProtocolGroup.Viewport(1, 1)
                                                                        .withAlignment(Alignment.RIGHT)
                                                                        .withInstanceConditions(
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00185101",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "MLO"
                                                                                ),
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00200062",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "R"
                                                                                )
                                                                        ),
                                                                new HangingProtocolGroup.Viewport(2, 1)
                                                                        .withAlignment(Alignment.LEFT)
                                                                        .withInstanceConditions(
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00185101",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "MLO"
                                                                                ),
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00200062",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "L"
                                                                                )
                                                                        ),
                                                                new HangingProtocolGroup.Viewport(3, 1)
                                                                        .withAlignment(Alignment.RIGHT)
                                                                        .withInstanceConditions(
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00185101",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "CC"
                                                                                ),
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00200062",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "R"
                                                                                )
                                                                        ),
                                                                new HangingProtocolGroup.Viewport(4, 1)
                                                                        .withAlignment(Alignment.LEFT)
                                                                        .withInstanceConditions(
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00185101",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "CC"
                                                                                ),
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00200062",
                                                                                        HangingProtocolGroup.LogicOperand.MATCH,
                                                                                        "L"
                                                                                )
                                                                        )
                                                        )
                                        )
                        )
        );

        // The CT group is offered on all four device types. The group condition uses CONTAIN but
        // the category's study condition uses MATCH, so the two levels test the same tag with
        // different operands. Each of the four cells is centred and needs tag 00200013 EQUAL to
        // "1", while tag 00200011 runs from "1" to "4" in reading order: column 1 row 1, column 2
        // row 1, column 1 row 2, column 2 row 2. Values are strings even for EQUAL; how they are
        // compared is up to the code that reads them.
        hp.add(new HangingProtocolGroup("1554722832754", "Group for CT (all devices)", "Group for CT (all devices) description")
                .withDevices(DeviceType.MOBILE, DeviceType.TABLET, DeviceType.DESKTOP_1_DISPLAY, DeviceType.DESKTOP_2_DISPLAY)
                .withGroupConditions(new HangingProtocolGroup.Condition(
                        "00080060",
                        HangingProtocolGroup.LogicOperand.CONTAIN,

                        "CT"
                ))
                .withCategories(
                        new HangingProtocolGroup.Category("15547228327540", "Layout 2x2", "Layout 2x2 description")
                                .withStudyConditions(
                                        new HangingProtocolGroup.Condition(
                                                "00080060",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "CT"
                                        )
                                )
                                .withLayout(
                                        new HangingProtocolGroup.Layout(
                                                2, 2
                                        )
                                                .withViewports(
                                                        new HangingProtocolGroup.Viewport(1, 1)
                                                                .withAlignment(Alignment.CENTER)
                                                                .withInstanceConditions(
                                                                        new HangingProtocolGroup.Condition(
                                                                                "00200011",
                                                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                                                "1"
                                                                        ),
                                                                        new HangingProtocolGroup.Condition(
                                                                                "00200013",
                                                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                                                "1"
                                                                        )
                                                                ),
                                                        new HangingProtocolGroup.Viewport(2, 1)
                                                                .withAlignment(Alignment.CENTER)
                                                                .withInstanceConditions(
                                                                        new HangingProtocolGroup.Condition(
                                                                                "00200011",
                                                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                                                "2"
                                                                        ),
                                                                        new HangingProtocolGroup.Condition(
                                                                                "00200013",
                                                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                                                "1"
                                                                        )
                                                                ),
                                                        new HangingProtocolGroup.Viewport(1, 2)
                                                                .withAlignment(Alignment.CENTER)
                                                                .withInstanceConditions(
                                                                        new HangingProtocolGroup.Condition(
                                                                                "00200011",
                                                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                                                "3"
                                                                        ),
                                                                        new HangingProtocolGroup.Condition(
                                                                                "00200013",
                                                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                                                "1"
                                                                        )
                                                                ),
                                                        new HangingProtocolGroup.Viewport(2, 2)
                                                                .withAlignment(Alignment.CENTER)
                                                                .withInstanceConditions(
                                                                        new HangingProtocolGroup.Condition(
                                                                                "00200011",
                                                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                                                "4"
                                                                        ),
                                                                        new HangingProtocolGroup.Condition(
                                                                                "00200013",
                                                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                                                "1"
                                                                        )
                                                                )
                                                )
                                )
                )
        );

        // Built once and passed to both the US and the XA category, so the two Category.layout
        // fields refer to the same object and a change made through one shows in the other. Here
        // tag 00200011 stays at "1" while tag 00200013 steps from "1" to "4" in reading order, the
        // opposite of the CT grid above.
        HangingProtocolGroup.Layout layout = new HangingProtocolGroup.Layout(
                2, 2
        )
                .withViewports(
                        new HangingProtocolGroup.Viewport(1, 1)
                                .withAlignment(Alignment.CENTER)
                                .withInstanceConditions(
                                        new HangingProtocolGroup.Condition(
                                                "00200011",
                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                "1"
                                        ),
                                        new HangingProtocolGroup.Condition(
                                                "00200013",
                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                "1"
                                        )
                                ),
                        new HangingProtocolGroup.Viewport(2, 1)
                                .withAlignment(Alignment.CENTER)
                                .withInstanceConditions(
                                        new HangingProtocolGroup.Condition(
                                                "00200011",
                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                "1"
                                        ),
                                        new HangingProtocolGroup.Condition(
                                                "00200013",
                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                "2"
                                        )
                                ),
                        new HangingProtocolGroup.Viewport(1, 2)
                                .withAlignment(Alignment.CENTER)
                                .withInstanceConditions(
                                        new HangingProtocolGroup.Condition(
                                                "00200011",
                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                "1"
                                        ),
                                        new HangingProtocolGroup.Condition(
                                                "00200013",
                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                "3"
                                        )
                                ),
                        new HangingProtocolGroup.Viewport(2, 2)
                                .withAlignment(Alignment.CENTER)
                                .withInstanceConditions(
                                        new HangingProtocolGroup.Condition(
                                                "00200011",
                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                "1"
                                        ),
                                        new HangingProtocolGroup.Condition(
                                                "00200013",
                                                HangingProtocolGroup.LogicOperand.EQUAL,
                                                "4"
                                        )
                                )
                );

        // The US group is offered only on DESKTOP_1_DISPLAY. MATCH against US is applied at both
        // the group and the study level, and the category uses the shared layout.
        hp.add(new HangingProtocolGroup("1555607284978", "Group for desktop US", "Group for desktop US modality")
                .withDevices(DeviceType.DESKTOP_1_DISPLAY)
                .withGroupConditions(new HangingProtocolGroup.Condition(
                        "00080060",
                        HangingProtocolGroup.LogicOperand.MATCH,
                        "US"
                ))
                .withCategories(
                        new HangingProtocolGroup.Category("15556072849780", "Layout 2x2", "Layout 2x2 description")
                                .withStudyConditions(
                                        new HangingProtocolGroup.Condition(
                                                "00080060",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "US"
                                        )
                                )
                                .withLayout(layout)
                )
        );

        // The XA group has the same shape as the US group: one desktop device, MATCH against XA at
        // both levels, and the same shared layout object.
        hp.add(new HangingProtocolGroup("1555666344525", "Group for desktop XA", "Group for desktop XA modality")
                .withDevices(DeviceType.DESKTOP_1_DISPLAY)
                .withGroupConditions(new HangingProtocolGroup.Condition(
                        "00080060",
                        HangingProtocolGroup.LogicOperand.MATCH,
                        "XA"
                ))
                .withCategories(
                        new HangingProtocolGroup.Category("15556663445250", "Layout 2x2", "Layout 2x2 description")
                                .withStudyConditions(
                                        new HangingProtocolGroup.Condition(
                                                "00080060",
                                                HangingProtocolGroup.LogicOperand.MATCH,
                                                "XA"
                                        )
                                )
                                .withLayout(layout)
                )
        );

        // The OPT group has empty descriptions, which pass @NotNull because only null fails. Its
        // category never calls withStudyConditions, so its study condition list stays empty.
        // Layout(2,1) gives two columns in one row. Both centred cells require tag 00200011 EQUAL
        // to "1", and they test tag 00080060 for EQUAL "OPT" in column 1 and EQUAL "OP" in column
        // 2.
        hp.add(
                new HangingProtocolGroup("1633955235857", "Group for desktop OPT", "")
                        .withDevices(DeviceType.DESKTOP_1_DISPLAY)
                        .withGroupConditions(
                                new HangingProtocolGroup.Condition(
                                        "00080060",
                                        HangingProtocolGroup.LogicOperand.CONTAIN,
                                        "OPT"
                                )
                        )
                        .withCategories(
                                new HangingProtocolGroup.Category("1633955303664", "1x2", "")
                                        .withLayout(
                                                new HangingProtocolGroup.Layout(
                                                        2, 1
                                                )
                                                        .withViewports(
                                                                new HangingProtocolGroup.Viewport(1, 1)
                                                                        .withAlignment(Alignment.CENTER)
                                                                        .withInstanceConditions(
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00080060",
                                                                                        HangingProtocolGroup.LogicOperand.EQUAL,
                                                                                        "OPT"
                                                                                ),
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00200011",
                                                                                        HangingProtocolGroup.LogicOperand.EQUAL,
                                                                                        "1"
                                                                                )
                                                                        ),
                                                                new HangingProtocolGroup.Viewport(2, 1)
                                                                        .withAlignment(Alignment.CENTER)
                                                                        .withInstanceConditions(
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00080060",
                                                                                        HangingProtocolGroup.LogicOperand.EQUAL,
                                                                                        "OP"
                                                                                ),
                                                                                new HangingProtocolGroup.Condition(
                                                                                        "00200011",
                                                                                        HangingProtocolGroup.LogicOperand.EQUAL,
                                                                                        "1"
                                                                                )
                                                                        )
                                                        )
                                        )
                        )
        );
    }


    /**
     * A group can come from Lombok's no-arg constructor or from the three-argument one. The no-arg
     * path leaves id, name and description null, so validation fails until they are set, and it
     * keeps the creation time taken when the object was made. equals also compares
     * creationDateTime and active, so groups that differ only in those fields are unequal.
     */
    @EqualsAndHashCode
    @NoArgsConstructor
    public static class HangingProtocolGroup {
        /**
         * Only null is rejected. Nothing here checks that ids are unique within hp, or that a
         * category id differs from its group id.
         */
        @NotNull
        public String id;
        @NotNull
        public String name;
        /**
         * Jackson reads and writes this field as a string in the given pattern: a four-digit year,
         * milliseconds, and an ISO offset written as Z or as something like +02:00. The field
         * initializer runs before any constructor body, so the three-argument constructor
         * overwrites this value, while the no-arg constructor keeps the current time.
         */
        @NotNull
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
        public Date creationDateTime = new Timestamp(System.currentTimeMillis());
        @NotNull
        public String description;
        /**
         * No code here sets this to true, so every built-in group starts inactive. A primitive
         * boolean can never be null.
         */
        @NotNull
        public boolean active = false;
        /**
         * Device types are kept in an EnumSet, so duplicates collapse and iteration follows the
         * DeviceType declaration order.
         */
        @NotNull
        public Set<DeviceType> devices = EnumSet.noneOf(DeviceType.class);

        /**
         * Conditions are kept in insertion order. The built-in groups each add exactly one
         * condition here.
         */
        @NotNull
        @Valid
        public List<Condition> groupConditions = new LinkedList<>();
        /**
         * Categories keep insertion order. The MG group is the only built-in group with two.
         */
        @NotNull
        @Valid
        public List<Category> categories = new LinkedList<>();

        /**
         * Sets the three strings first and then replaces the initializer's timestamp with the
         * fixed instant parsed by makeCreationDateTime. As a result, two groups built with the
         * same arguments and the same chained additions compare equal, whenever they were created.
         */
        public HangingProtocolGroup(String id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
            try {
                this.creationDateTime = makeCreationDateTime();
            } catch (ParseException e) {
                // If parsing throws ParseException, the creation time falls back to the current
                // time, the same value the field initializer gives.
                this.creationDateTime = new Timestamp(System.currentTimeMillis());
            }
        }

        // Built-in groups all get the same fixed creation time
        Date makeCreationDateTime() throws ParseException {
            // A new SimpleDateFormat is made on each call, because the class keeps mutable parse
            // state and an instance here is never shared between threads. The XXX pattern accepts
            // a literal Z as a zero offset, so the parsed instant does not depend on the JVM's
            // default time zone.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").parse("2019-04-04T14:14:59.335Z");
        }

        /**
         * Adds to the existing set rather than replacing it, so calling this twice collects both
         * sets of devices. Passing no arguments adds nothing. A null array makes Arrays.asList
         * throw, and a null element makes the EnumSet throw.
         */
        public HangingProtocolGroup withDevices(DeviceType... devices) {
            this.devices.addAll(Arrays.asList(devices));
            return this;
        }

        /**
         * Appends in argument order and keeps duplicates, because the target is a List. The same
         * condition passed twice appears twice.
         */
        public HangingProtocolGroup withGroupConditions(Condition... conditions) {
            this.groupConditions.addAll(Arrays.asList(conditions));
            return this;
        }

        /**
         * Appends the categories in argument order after any already present. Each category object
         * is stored by reference, not copied.
         */
        public HangingProtocolGroup withCategories(Category... categories) {
            this.categories.addAll(Arrays.asList(categories));
            return this;
        }

        /**
         * A condition is a tag string, an operand and a value. Nothing here checks the tag format
         * or whether the value fits the operand.
         */
        @EqualsAndHashCode
        @NoArgsConstructor
        public static class Condition {
            @NotNull
            public String tag;
            @NotNull
            public LogicOperand logicOperand;
            public String value;

            /**
             * Stores the three arguments as given, with no null checks. Validation happens only
             * when a validator is run on the object.
             */
            public Condition(String tag, LogicOperand logicOperand, String value) {
                this.tag = tag;
                this.logicOperand = logicOperand;
                this.value = value;
            }
        }
        public enum LogicOperand {
            @JsonProperty("match") MATCH,
            @JsonProperty("not_match") NOT_MATCH,
            @JsonProperty("begins_with") BEGINS_WITH,
            /**
             * The wire name is exactly "end_with", and JSON input must use that spelling to map to
             * END_WITH.
             */
            @JsonProperty("end_with") END_WITH,
            @JsonProperty("contain") CONTAIN,
            @JsonProperty("=") EQUAL,
            @JsonProperty(">") GREATER,
            @JsonProperty("<") LESS,
            @JsonProperty(">=") GREATER_OR_EQUAL,
            @JsonProperty("<=") LESS_OR_EQUAL,
            @JsonProperty("!=") NOT_EQUAL,
            @JsonProperty("exist") EXIST,
            @JsonProperty("not_exist") NOT_EXIST,
            @JsonProperty("title_contain") TITLE_CONTAIN
        }

        @EqualsAndHashCode
        @NoArgsConstructor
        public static class Category {
            @NotNull
            public String id;
            @NotNull
            public String name;
            @NotNull
            public String description;

            @NotNull
            @Valid
            public List<Condition> studyConditions = new LinkedList<>();
            @NotNull
            @Valid
            public Layout layout;

            /**
             * Sets only the three strings. studyConditions starts as an empty list and layout
             * stays null.
             */
            public Category(String id, String name, String description) {
                this.id = id;
                this.name = name;
                this.description = description;
            }


            public Category withStudyConditions(Condition... conditions) {
                this.studyConditions.addAll(Arrays.asList(conditions));
                return this;
            }

            /**
             * Replaces any earlier layout, unlike the appending methods. It stores the reference
             * itself, which is how the US and XA categories end up sharing one Layout object.
             */
            public Category withLayout(Layout layout) {
                this.layout = layout;
                return this;
            }
        }

        @EqualsAndHashCode
        @NoArgsConstructor
        public static class Layout {
            @NotNull
            @Min(1)
            public int columns;
            /**
             * Same bound as columns. The 4x1 MG layout has rows equal to 1, the smallest value
             * allowed.
             */
            @NotNull
            @Min(1)
            public int rows;
            /**
             * Viewports keep insertion order. Each viewport's own column and row, not its index in
             * this list, give its cell.
             */
            @NotNull
            @Valid
            public List<Viewport> viewports = new LinkedList<>();

            /**
             * The argument order is columns then rows, so Layout(4,1) is four columns in one row
             * and Layout(2,1) is two columns in one row.
             */
            public Layout(int columns, int rows) {
                this.columns = columns;
                this.rows = rows;
            }


            /**
             * Appends the given viewports after any existing ones, in argument order, and returns
             * this layout for chaining.
             */
            public Layout withViewports(Viewport... viewports) {
                this.viewports.addAll(Arrays.asList(viewports));
                return this;
            }
        }

        /**
         * A viewport holds one grid cell's matching conditions at several levels, plus display
         * settings with defaults. Only instanceConditions and alignment have builder methods. The
         * built-in defaults set those two and leave every other list empty and every other field
         * at its initial value.
         */
        @EqualsAndHashCode
        @NoArgsConstructor
        public static class Viewport {
            @NotNull
            @Valid
            public List<Condition> priorStudyConditions = new LinkedList<>();

            @NotNull
            @Min(1)
            public int column;
            /**
             * Same lower bound as column. No upper bound is checked against the layout's row
             * count.
             */
            @NotNull
            @Min(1)
            public int row;

            /**
             * Starts empty and stays empty in every built-in viewport, because no builder method
             * here adds to it.
             */
            @NotNull
            @Valid
            public List<Condition> seriesConditions = new LinkedList<>();
            /**
             * The only condition list that the built-in defaults fill. Each default viewport gets
             * exactly two conditions through withInstanceConditions.
             */
            @NotNull
            @Valid
            public List<Condition> instanceConditions = new LinkedList<>();

            /**
             * Another condition list that starts empty. No shown code adds to it.
             */
            @NotNull
            @Valid
            public List<Condition> koInstance = new LinkedList<>();

            @Valid
            public Condition autoApplyPR;

            @Valid
            public Windowing windowing;

            /**
             * A new viewport uses FIT_TO_SCREEN scaling, no flips and zero rotation. rotation is a
             * boxed Integer without a constraint, so null also passes validation.
             */
            public ScaleType scale = ScaleType.FIT_TO_SCREEN;
            public boolean flipVertically = false;
            public boolean flipHorizontally = false;
            /**
             * Null until withAlignment sets it. Every built-in viewport sets it to RIGHT, LEFT or
             * CENTER.
             */
            public Alignment alignment;
            public Integer rotation = 0;
            @NotNull
            @DecimalMin("0.02")
            public Double customScaleValue = 1.0d;


            /**
             * The argument order is column then row, the same as Layout's columns then rows, so
             * Viewport(2,1) is the second column of the first row.
             */
            public Viewport(int column, int row) {
                this.column = column;
                this.row = row;
            }


            /**
             * Appends to any instance conditions already present. Calling it twice with the same
             * pair leaves four entries.
             */
            public Viewport withInstanceConditions(Condition... conditions) {
                this.instanceConditions.addAll(Arrays.asList(conditions));
                return this;
            }

            /**
             * Replaces the current alignment. Passing null clears it, since the field has no
             * constraint.
             */
            public Viewport withAlignment(Alignment alignment) {
                this.alignment = alignment;
                return this;
            }
        }

        /**
         * Declares no constructor, so Java supplies a public no-arg one and both fields start
         * null. Validation then fails until both are set.
         */
        @EqualsAndHashCode
        public static class Windowing {
            /**
             * Must be non-null whenever a Windowing is attached. No range is checked.
             */
            @NotNull
            public Double windowCenter;
            /**
             * Must be non-null like windowCenter. No lower bound is checked, so zero or a negative
             * width passes validation.
             */
            @NotNull
            public Double windowWidth;
        }
    }

}
