/*
 * Builds the stock hanging protocol settings into one HangingProtocolSettingsResourceV2 held by
 * the builder. buildDefault fills that object from six private nested factories, and build hands
 * the same object back untouched. Five factories build modality groups, and they nest the same
 * way: a group carries device types, a group condition and categories. A category carries optional
 * study conditions and a panels layout with one panel. The panel wraps one viewport layout, and
 * each viewport carries series and/or instance conditions made of rules. The sixth factory builds
 * one drag group. The factories share no state and are called only from buildDefault, in a fixed
 * order, and every id, name, value and grid size is a literal.
 */
package com.ellerel.meddream.model.resource.hp.v2;

import com.ellerel.meddream.model.resource.hp.Alignment;
import com.ellerel.meddream.model.resource.hp.DeviceType;
import com.ellerel.meddream.model.resource.hp.v2.category.HPCategory;
import com.ellerel.meddream.model.resource.hp.v2.condition.Condition;
import com.ellerel.meddream.model.resource.hp.v2.condition.InputType;
import com.ellerel.meddream.model.resource.hp.v2.condition.Operation;
import com.ellerel.meddream.model.resource.hp.v2.condition.Rule;
import com.ellerel.meddream.model.resource.hp.v2.group.HPDragGroup;
import com.ellerel.meddream.model.resource.hp.v2.group.HPGroup;
import com.ellerel.meddream.model.resource.hp.v2.layout.Layout;
import com.ellerel.meddream.model.resource.hp.v2.layout.Panel;
import com.ellerel.meddream.model.resource.hp.v2.layout.PanelsLayout;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Assembles a hanging protocol settings resource. Each default is a private static nested class
 * whose create() returns freshly built groups, so no state is shared between calls.
 */
public class HPSettingsResourceV2Builder {

    /**
     * The single resource every call writes into. build and buildDefault both return this same
     * instance, never a copy.
     */
    private final HangingProtocolSettingsResourceV2 resource = new HangingProtocolSettingsResourceV2();

    /**
     * Returns the internal instance as is. If buildDefault is called later on this builder, the
     * object returned here changes too.
     */
    public HangingProtocolSettingsResourceV2 build() {
        // This class adds nothing to the resource here. Calling build before buildDefault returns
        // the resource as its own field initializer left it, with none of the default groups.
        return resource;
    }

    /**
     * Appends the stock hanging protocols to the shared resource and returns it. Nothing is
     * cleared first, so a second call on the same builder runs every addAll again on the object
     * already handed out.
     */
    public HangingProtocolSettingsResourceV2 buildDefault() {

        // Groups are appended in this order: MG, CT, US, XA, OPT. Any consumer that walks getHp()
        // in order sees them that way.
        resource.getHp().addAll(HPSettingsResourceV2Builder.DefaultMGHangingProtocol.create());
        // The CT group is the first whose device set goes beyond desktops: it also lists MOBILE
        // and TABLET. After this call the hp collection can serve devices the MG group does not
        // list. Each create returns an unmodifiable List.of, and addAll copies its element
        // references into whatever collection getHp() returns.
        resource.getHp().addAll(HPSettingsResourceV2Builder.DefaultCTHangingProtocol.create());
        // The US, XA and OPT groups appended by this line and the next two each list only
        // DESKTOP_1_DISPLAY.
        resource.getHp().addAll(HPSettingsResourceV2Builder.DefaultUSHangingProtocol.create());
        // The XA factory has the same shape as the US one but shares no helper with it. Editing
        // the US layout leaves the XA layout as it is, and the reverse also holds.
        resource.getHp().addAll(HPSettingsResourceV2Builder.DefaultXAHangingProtocol.create());
        // OPT is appended last. Its group has an empty description, and its single category sets
        // no study conditions, unlike the four groups before it.
        resource.getHp().addAll(HPSettingsResourceV2Builder.DefaultOPTHangingProtocol.create());
        // The drag protocol goes into its own collection, separate from the modality groups.
        resource.getHpDrag().addAll(HPSettingsResourceV2Builder.DefaultDragHangingProtocol.create());

        // Reached only when every create and addAll call succeeded. If a later factory throws,
        // groups appended by the earlier lines stay in the shared resource, because nothing here
        // removes them. Each create uses fixed literal ids, so a second buildDefault call appends
        // objects carrying the same ids as the first.
        return resource;
    }

    /**
     * The one default drag group. It is switched on and has an empty description. No devices or
     * conditions are set on it.
     */
    private static class DefaultDragHangingProtocol {
        /**
         * Builds a fresh one-element unmodifiable list on each call. buildDefault copies it into
         * getHpDrag rather than getHp.
         */
        static List<HPDragGroup> create() {
            // active(true) is the only active(...) call in this class. The modality groups never
            // call it, so their flag is whatever HPGroup.Builder leaves by default. List.of also
            // throws NullPointerException if an element is null, so build() must return an object
            // here.
            return List.of(
                    new HPDragGroup.Builder(
                            "study_drag_hp_group_1",
                            "HP for Study drag",
                            "")
                            .active(true)
                            .build()
            );
        }
    }

    /**
     * Default mammography protocol for one- and two-display desktops. It offers two categories, a
     * 2x2 grid and a 4x1 strip. Each viewport selects one view (MLO or CC) of one breast (R or L).
     */
    private static class DefaultMGHangingProtocol {

        /**
         * The group rule is built once here. It is a MODALITIES_IN_STUDY CONTAIN "MG" string rule,
         * the pattern every modality group in this class follows with its own value. The two
         * categories keep list order, 2x2 first and 4x1 second. In the device set, a DeviceType
         * repeated inside the List.of would be collapsed by the LinkedHashSet rather than
         * rejected.
         */
        static List<HPGroup> create() {
            // The LinkedHashSet keeps the devices in the order listed and stays mutable. The US,
            // XA and OPT groups use Set.of instead, which has no defined iteration order, rejects
            // nulls and duplicates, and cannot be changed.
            return List.of(new HPGroup.Builder("1554387299335", "Group for desktop MG", "Group for desktop MG modality")
                    .devices(new LinkedHashSet<>(List.of(DeviceType.DESKTOP_1_DISPLAY, DeviceType.DESKTOP_2_DISPLAY)))
                    .groupConditions(new Condition.Builder("d18171e8-0ded-432d-bd31-8046c19690ad")
                            .addRule(new Rule.Builder()
                                    .setId("04e190e0-f175-4a86-8f5e-b0f815acf051")
                                    .setField(CustomTagName.MODALITIES_IN_STUDY.toString())
                                    .setValue("MG")
                                    .setOperator(Operation.CONTAIN)
                                    .setInputType(InputType.STRING)
                                    .build())
                            .build())
                    .categories(List.of(
                            createCategory1(),
                            createCategory2()
                    ))
                    .build());
        }

        /**
         * Repeats the group's "modalities in study contain MG" test as this category's study
         * condition. Changing the modality in one place does not change the other.
         */
        private static HPCategory createCategory1() {
            // The category id, the condition id and the rule id are all literals, and none is
            // derived from the group. Editing the group id or its rule leaves them unchanged. The
            // panels layout comes from a fresh call, so this category and the 4x1 one never share
            // a layout object.
            return new HPCategory.Builder("1554387332620", "Layout 2x2", "Layout 2x2 description")
                    .studyConditions(
                            new Condition.Builder("40409d07-ca7d-4987-9141-83d27817c952")
                                    .addRule(new Rule.Builder()
                                            .setId("9c9b8a87-9717-45df-8f53-d6a7eec64301")
                                            .setField(CustomTagName.MODALITIES_IN_STUDY.toString())
                                            .setValue("MG")
                                            .setOperator(Operation.CONTAIN)
                                            .setInputType(InputType.STRING)
                                            .build())
                                    .build())
                    .panelsLayout(createCategory1PanelsLayout())
                    .build();
        }

        /**
         * One panel at (1,1) fills a 1x1 panel grid, and all viewports live inside it.
         */
        private static PanelsLayout createCategory1PanelsLayout() {
            // The PanelsLayout factory of every default in this class uses this same call shape:
            // 1, 1 and a one-entry List.of. Only the panel passed in differs.
            return new PanelsLayout(1, 1, List.of(createCategory1Panel1()));
        }

        /**
         * Called only from createCategory1PanelsLayout, so each category build creates a new Panel
         * and a new 2x2 Layout.
         */
        private static Panel createCategory1Panel1() {
            // The false flag and the two 1s are passed literally, and no Panel in this class uses
            // other values.
            return new Panel(
                    false,
                    1,
                    1,
                    createCategory1Layout());
        }

        /**
         * The first viewport coordinate runs 1..2 across the first layout dimension and varies
         * fastest in the list: (1,1), (2,1), (1,2), (2,2). Right-breast images go at first
         * coordinate 1 and left-breast at 2. The MLO views are in row 1 and the CC views in row 2.
         */
        private static Layout createCategory1Layout() {
            // The two 2 arguments equal the largest first and second coordinates among the four
            // viewports, (2,2). Every viewport therefore sits inside the declared size. Each
            // viewport is created by its own method call, so no Viewport object is reused across
            // cells.
            return new Layout(
                    2,
                    2,
                    List.of(
                            createCategory1LayoutViewport11(),
                            createCategory1LayoutViewport21(),
                            createCategory1LayoutViewport12(),
                            createCategory1LayoutViewport22()
                    ));
        }

        /**
         * Both rules must hold: view position MLO and laterality R. The "and" entry between them
         * is the connector, so the order is rule, "and", rule. Right-side images use
         * RIGHT_AND_LOCK and left-side ones LEFT_AND_LOCK.
         */
        private static Layout.Viewport createCategory1LayoutViewport11() {
            // No MG viewport sets seriesConditions, so only instance rules narrow the choice.
            // Worked case: an instance with view position MLO and laterality R passes both rules
            // here. One with MLO and L passes the view-position rule but fails the laterality
            // rule, and its rules match the (2,1) cell instead.
            return new Layout.Viewport.Builder(1, 1)
                    .align(Alignment.RIGHT_AND_LOCK)
                    .instanceConditions(new Condition.Builder("7ef20a9d-561e-46b8-a018-fa2e1a2a42ad")
                            .addRule(new Rule.Builder()
                                    .setId("def84fa7-2325-437c-9c86-a38b576ccb94")
                                    .setField(getFieldName(MetadataTagName.VIEW_POSITION, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("MLO")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.VIEW_POSITION.toString())
                                    .build())
                            .addRule("and")
                            .addRule(new Rule.Builder()
                                    .setId("98323bf4-c64e-4771-bb55-4e0b001846bb")
                                    .setField(getFieldName(MetadataTagName.IMAGE_LATERALITY, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("R")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.IMAGE_LATERALITY.toString())
                                    .build())
                            .build())
                    .build();
        }

        /**
         * MLO of the left breast, next to the right MLO at (1,1), aligned to the left.
         */
        private static Layout.Viewport createCategory1LayoutViewport21() {
            // This cell differs from (1,1) only in laterality value L, the LEFT_AND_LOCK alignment
            // and the ids. The MLO view-position rule, its field and its path are identical.
            return new Layout.Viewport.Builder(2, 1)
                    .align(Alignment.LEFT_AND_LOCK)
                    .instanceConditions(new Condition.Builder("83739b33-02cc-4c6a-bbbf-42eeb1adea96")
                            .addRule(new Rule.Builder()
                                    .setId("7d1cb71d-a306-4975-9e1b-bacb55db1a0b")
                                    .setField(getFieldName(MetadataTagName.VIEW_POSITION, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("MLO")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.VIEW_POSITION.toString())
                                    .build())
                            .addRule("and")
                            .addRule(new Rule.Builder()
                                    .setId("015bc9b3-47c3-4ae2-8976-60a52d14f201")
                                    .setField(getFieldName(MetadataTagName.IMAGE_LATERALITY, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("L")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.IMAGE_LATERALITY.toString())
                                    .build())
                            .build())
                    .build();
        }

        /**
         * CC of the right breast, second row under the right MLO.
         */
        private static Layout.Viewport createCategory1LayoutViewport12() {
            // The view position changes to CC while laterality R and RIGHT_AND_LOCK match (1,1).
            // Worked case: a CC, R instance fits this cell, and a CC, L instance fits (2,2).
            return new Layout.Viewport.Builder(1, 2)
                    .align(Alignment.RIGHT_AND_LOCK)
                    .instanceConditions(new Condition.Builder("75e8c3d7-9e8d-4176-8d37-7bc25047cbff")
                            .addRule(new Rule.Builder()
                                    .setId("f1a66aab-2b6e-4e3e-913a-71773a0f1621")
                                    .setField(getFieldName(MetadataTagName.VIEW_POSITION, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("CC")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.VIEW_POSITION.toString())
                                    .build())
                            .addRule("and")
                            .addRule(new Rule.Builder()
                                    .setId("b879773a-a34e-49d0-ba70-a324ba514370")
                                    .setField(getFieldName(MetadataTagName.IMAGE_LATERALITY, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("R")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.IMAGE_LATERALITY.toString())
                                    .build())
                            .build())
                    .build();
        }

        /**
         * CC of the left breast, completing the 2x2 grid.
         */
        private static Layout.Viewport createCategory1LayoutViewport22() {
            // With this cell the four viewports cover each pairing of MLO or CC with R or L
            // exactly once. No two cells of this category ask for the same pair.
            return new Layout.Viewport.Builder(2, 2)
                    .align(Alignment.LEFT_AND_LOCK)
                    .instanceConditions(new Condition.Builder("b56a89f4-8d3d-4926-b4f9-72eedf38fd70")
                            .addRule(new Rule.Builder()
                                    .setId("9fd03202-2574-4c32-bddf-ef0a89f46085")
                                    .setField(getFieldName(MetadataTagName.VIEW_POSITION, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("CC")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.VIEW_POSITION.toString())
                                    .build())
                            .addRule("and")
                            .addRule(new Rule.Builder()
                                    .setId("84ccd041-357f-4fa5-afca-15b2f74a4a22")
                                    .setField(getFieldName(MetadataTagName.IMAGE_LATERALITY, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("L")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.IMAGE_LATERALITY.toString())
                                    .build())
                            .build())
                    .build();
        }

        /**
         * Same study condition as the 2x2 category, using its own condition and rule ids.
         */
        private static HPCategory createCategory2() {
            // The category id literal differs from the 2x2 category's. The two categories of this
            // group each carry their own copy of the same MG study rule, built from separate
            // Condition and Rule builders.
            return new HPCategory.Builder("1554461073304", "Layout 4x1", "Layout 4x1 description")
                    .studyConditions(new Condition.Builder("7dc999cd-9e0a-49ec-b231-3ebedcc51fbe")
                            .addRule(new Rule.Builder()
                                            .setId("0bad1105-669b-4840-81ec-6951fc62fcf0")
                                            .setField(CustomTagName.MODALITIES_IN_STUDY.toString())
                                            .setValue("MG")
                                            .setOperator(Operation.CONTAIN)
                                            .setInputType(InputType.STRING)
                                            .build())
                                    .build())
                    .panelsLayout(createCategory2PanelsLayout())
                    .build();
        }

        /**
         * Mirrors createCategory1PanelsLayout, with the same 1, 1 arguments and one panel, but
         * wraps the 4x1 panel.
         */
        private static PanelsLayout createCategory2PanelsLayout() {
            // A new Panel is created on each call, so the 4x1 and 2x2 categories hold distinct
            // panel objects.
            return new PanelsLayout(1, 1, List.of(createCategory2Panel1()));
        }

        /**
         * Uses the same false, 1, 1 arguments as the 2x2 panel. Only the wrapped layout differs.
         */
        private static Panel createCategory2Panel1() {
            // The wrapped layout is the 4x1 strip, the only MG layout whose second coordinate
            // never exceeds 1.
            return new Panel(
                    false,
                    1,
                    1,
                    createCategory2Layout());
        }

        /**
         * A Layout of 4 by 1 with first coordinates 1..4. The order is CC R, CC L, MLO R, MLO L,
         * so each R/L pair sits side by side with right then left.
         */
        private static Layout createCategory2Layout() {
            // The 4 and 1 match the viewport coordinates, where the first runs up to 4 and the
            // second stays 1. The two MG layouts order their views differently. (1,1) asks for CC
            // R here but for MLO R in createCategory1Layout, so cells must be compared across
            // categories by their rule values, not by their coordinates.
            return new Layout(
                    4,
                    1,
                    List.of(
                            createCategory2LayoutViewport11(),
                            createCategory2LayoutViewport21(),
                            createCategory2LayoutViewport31(),
                            createCategory2LayoutViewport41()
                    ));
        }

        /**
         * The same MG rule pattern: view position and laterality joined by "and", each rule with a
         * path that matches its field.
         */
        private static Layout.Viewport createCategory2LayoutViewport11() {
            // Worked case: a CC, R instance fits this cell in the 4x1 strip. The same instance
            // fits (1,2) in the 2x2 grid, so one image has a different coordinate in each MG
            // category.
            return new Layout.Viewport.Builder(1, 1)
                    .align(Alignment.RIGHT_AND_LOCK)
                    .instanceConditions(new Condition.Builder("a4d6a3d7-83f0-46ba-be3b-8c432eedd2bb")
                            .addRule(new Rule.Builder()
                                    .setId("46a04231-7e1e-464e-bf7c-c9a4a7f34715")
                                    .setField(getFieldName(MetadataTagName.VIEW_POSITION, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("CC")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.VIEW_POSITION.toString())
                                    .build())
                            .addRule("and")
                            .addRule(new Rule.Builder()
                                    .setId("0f6302e6-7315-400d-b3a0-4c5ec7e99941")
                                    .setField(getFieldName(MetadataTagName.IMAGE_LATERALITY, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("R")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.IMAGE_LATERALITY.toString())
                                    .build())
                            .build())
                    .build();
        }

        /**
         * CC left, paired with the CC right at (1,1).
         */
        private static Layout.Viewport createCategory2LayoutViewport21() {
            // Shares view position CC with (1,1). Only laterality L, the LEFT_AND_LOCK alignment
            // and the ids differ.
            return new Layout.Viewport.Builder(2, 1)
                    .align(Alignment.LEFT_AND_LOCK)
                    .instanceConditions(new Condition.Builder("bbd2837b-afb1-4b31-8351-7d589622781b")
                            .addRule(new Rule.Builder()
                                    .setId("8ce42ed2-c469-4744-ab93-03f8a34c8cd8")
                                    .setField(getFieldName(MetadataTagName.VIEW_POSITION, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("CC")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.VIEW_POSITION.toString())
                                    .build())
                            .addRule("and")
                            .addRule(new Rule.Builder()
                                    .setId("1995e8e7-b192-47de-a2ec-33e52777cea7")
                                    .setField(getFieldName(MetadataTagName.IMAGE_LATERALITY, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("L")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.IMAGE_LATERALITY.toString())
                                    .build())
                            .build())
                    .build();
        }

        /**
         * MLO right. It opens the second pair.
         */
        private static Layout.Viewport createCategory2LayoutViewport31() {
            // The second half of the strip starts here with MLO. The 2x2 grid uses the opposite
            // order and puts MLO in row 1, ahead of CC.
            return new Layout.Viewport.Builder(3, 1)
                    .align(Alignment.RIGHT_AND_LOCK)
                    .instanceConditions(new Condition.Builder("1060a96d-163b-4d88-b129-d3a9552a18a0")
                            .addRule(new Rule.Builder()
                                    .setId("aa97c6dc-07b7-4a6a-965f-e84d9500b2f0")
                                    .setField(getFieldName(MetadataTagName.VIEW_POSITION, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("MLO")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.VIEW_POSITION.toString())
                                    .build())
                            .addRule("and")
                            .addRule(new Rule.Builder()
                                    .setId("702a15ce-9224-46ff-acf7-f38c48631d67")
                                    .setField(getFieldName(MetadataTagName.IMAGE_LATERALITY, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("R")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.IMAGE_LATERALITY.toString())
                                    .build())
                            .build())
                    .build();
        }

        /**
         * MLO left, the last slot of the strip.
         */
        private static Layout.Viewport createCategory2LayoutViewport41() {
            // Completes the strip. Across (1,1) to (4,1), each view and laterality pair appears
            // once, matching the four pairs of the 2x2 category.
            return new Layout.Viewport.Builder(4, 1)
                    .align(Alignment.LEFT_AND_LOCK)
                    .instanceConditions(new Condition.Builder("365d12d4-c7b3-4555-a8a7-16ad9f35e87a")
                            .addRule(new Rule.Builder()
                                    .setId("61679196-3679-4ab5-b844-a3bccc1a8246")
                                    .setField(getFieldName(MetadataTagName.VIEW_POSITION, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("MLO")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.VIEW_POSITION.toString())
                                    .build())
                            .addRule("and")
                            .addRule(new Rule.Builder()
                                    .setId("4785c53b-7510-4d35-8185-3b2ba7b10d33")
                                    .setField(getFieldName(MetadataTagName.IMAGE_LATERALITY, HangingProtocolConfigResource.Level.INSTANCE))
                                    .setValue("L")
                                    .setOperator(Operation.MATCH)
                                    .setInputType(InputType.STRING)
                                    .addPath(CustomPath.IMAGE_LATERALITY.toString())
                                    .build())
                            .build())
                    .build();
        }

        /**
         * Builds a metadata field key by lowercasing only the level and keeping the tag name's
         * case. With plain enum names, (VIEW_POSITION, INSTANCE) gives "instance.VIEW_POSITION".
         */
        private static String getFieldName(MetadataTagName tagName, HangingProtocolConfigResource.Level level) {
            // Level.INSTANCE is the only level passed in this class, and only the MG instance
            // rules use the result. The CT, US, XA and OPT rules take their field strings straight
            // from CustomTagName. Both parts come from the enums' toString, so if either enum
            // overrides toString, the key follows that override instead of the constant name.
            return level.toString().toLowerCase() + "." + tagName.toString();
        }

    }

    /**
     * Default CT protocol for every device type. It uses a 2x2 grid, and each cell shows the first
     * instance of a different series.
     */
    private static class DefaultCTHangingProtocol {

        /**
         * One group with one category, under a CONTAIN "CT" group rule. This is the only default
         * group that lists MOBILE and TABLET. The drag group sets no devices, and every other
         * modality group names desktop types only.
         */
        static List<HPGroup> create() {
            // This group applies on mobile and tablet as well as on both desktop setups. The
            // LinkedHashSet keeps that listed order.
            return List.of(new HPGroup.Builder("1554722832754", "Group for CT (all devices)", "Group for CT (all devices) description")
                    .devices(new LinkedHashSet<>(List.of(DeviceType.MOBILE, DeviceType.TABLET, DeviceType.DESKTOP_1_DISPLAY, DeviceType.DESKTOP_2_DISPLAY)))
                    .groupConditions(new Condition.Builder("5bfaddaa-afcd-4dac-be4e-cfebab033d90")
                            .addRule(new Rule.Builder()
                                    .setId("fd43ac8d-ec52-4b20-a9d4-51462e4f7ebb")
                                    .setField(CustomTagName.MODALITIES_IN_STUDY.toString())
                                    .setValue("CT")
                                    .setOperator(Operation.CONTAIN)
                                    .setInputType(InputType.STRING)
                                    .build())
                            .build())
                    .categories(List.of(createCategory()))
                    .build());
        }

        /**
         * The category id is the group id with a "0" appended: "1554722832754" becomes
         * "15547228327540". Changing the group id leaves this literal unchanged. US and XA follow
         * the same pattern.
         */
        private static HPCategory createCategory() {
            // The study rule repeats the group's CT test with its own condition and rule ids, the
            // same pattern as the MG categories.
            return new HPCategory.Builder("15547228327540", "Layout 2x2", "Layout 2x2 description")
                    .studyConditions(new Condition.Builder("5d48b884-ce8f-4b7b-8a3b-4ecac9e1abc6")
                            .addRule(new Rule.Builder()
                                    .setId("b8b98cab-30f1-42c5-8215-9f50cd7ef90f")
                                    .setField(CustomTagName.MODALITIES_IN_STUDY.toString())
                                    .setValue("CT")
                                    .setOperator(Operation.CONTAIN)
                                    .setInputType(InputType.STRING)
                                    .build())
                            .build())
                    .panelsLayout(createCategoryPanelsLayout())
                    .build();
        }

        /**
         * One panel in a one-by-one panel grid, as in every default here.
         */
        private static PanelsLayout createCategoryPanelsLayout() {
            // Each call builds a new panel, and through it a new layout with four new viewports.
            return new PanelsLayout(1, 1, List.of(createCategoryPanel()));
        }

        /**
         * The panel wraps the 2x2 series grid. Its arguments match every other Panel in this
         * class.
         */
        private static Panel createCategoryPanel() {
            // Written on one line, with the same false, 1, 1 values the MG panels spread over
            // several lines.
            return new Panel(false, 1, 1, createCategoryLayout());
        }

        /**
         * Viewports (1,1), (2,1), (1,2), (2,2) take series 1, 2, 3 and 4 in that order. A study
         * with fewer series leaves the later cells without a matching series rule.
         */
        private static Layout createCategoryLayout() {
            // Two by two, matching the highest viewport coordinate (2,2). Unlike MG, each cell
            // here carries both a series rule and an instance rule.
            return new Layout(2, 2, List.of(
                    createCategoryLayoutViewport11(),
                    createCategoryLayoutViewport21(),
                    createCategoryLayoutViewport12(),
                    createCategoryLayoutViewport22()));
        }

        /**
         * The series rule picks the series by number, and the instance rule then picks instance 1
         * within it. Values are passed as text even though the input type is NUMERIC.
         */
        private static Layout.Viewport createCategoryLayoutViewport11() {
            // CENTER alignment is used for every CT, US, XA and OPT viewport. Only MG uses the
            // locking right and left alignments. Both rules here use EQUAL with NUMERIC input, not
            // the STRING MATCH rules of MG.
            return new Layout.Viewport.Builder(1, 1)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("1ff47808-a53e-41bb-aefe-301c4316dee3")
                                    .addRule(new Rule.Builder()
                                            .setId("7e063737-2bab-465e-bb07-101cd579e8c3")
                                            .setField(CustomTagName.SERIES_NUMBER.toString())
                                            .setValue("1")
                                            .setOperator(Operation.EQUAL)
                                            .setInputType(InputType.NUMERIC)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("f2b3edfa-bfab-462a-8e30-7a81e3f48ab2")
                            .addRule(new Rule.Builder()
                                    .setId("6191b138-6fa9-42a9-b285-00f767e0d723")
                                    .setField(CustomTagName.INSTANCE_NUMBER.toString())
                                    .setValue("1")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

        /**
         * Series 2, instance 1.
         */
        private static Layout.Viewport createCategoryLayoutViewport21() {
            // Differs from (1,1) only in series value "2" and the ids. The instance rule still
            // asks for instance 1.
            return new Layout.Viewport.Builder(2, 1)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("7093c26a-c46c-4cd5-80e3-5ef632746428")
                                    .addRule(new Rule.Builder()
                                            .setId("589a2f6b-71b3-4be3-9df9-3b84ae648d29")
                                            .setField(CustomTagName.SERIES_NUMBER.toString())
                                            .setValue("2")
                                            .setOperator(Operation.EQUAL)
                                            .setInputType(InputType.NUMERIC)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("bf058565-1941-4c33-aa87-1ce9f8d87978")
                            .addRule(new Rule.Builder()
                                    .setId("12bbfc40-9c80-4d32-82b9-5fd08df4e97f")
                                    .setField(CustomTagName.INSTANCE_NUMBER.toString())
                                    .setValue("1")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

        /**
         * Series 3, instance 1.
         */
        private static Layout.Viewport createCategoryLayoutViewport12() {
            // Series 3 goes to the second row at first coordinate 1, because (1,2) is third in the
            // layout list.
            return new Layout.Viewport.Builder(1, 2)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("0f0e782f-9f52-4e7b-81be-dd7d7f34d18e")
                                    .addRule(new Rule.Builder()
                                            .setId("5a9c3605-ab34-4c8d-84c6-6eef288f1e9e")
                                            .setField(CustomTagName.SERIES_NUMBER.toString())
                                            .setValue("3")
                                            .setOperator(Operation.EQUAL)
                                            .setInputType(InputType.NUMERIC)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("d977d25d-e64e-482e-ae58-60d0d189835e")
                            .addRule(new Rule.Builder()
                                    .setId("7c8f1133-fdba-494c-99e2-f3032c498a65")
                                    .setField(CustomTagName.INSTANCE_NUMBER.toString())
                                    .setValue("1")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

        /**
         * Series 4, instance 1.
         */
        private static Layout.Viewport createCategoryLayoutViewport22() {
            // Worked case: in a study whose series are numbered 1, 2, 3 and 5, the first three
            // cells each find their series, but this cell looks for 4 and finds none. The series
            // number, not the count of series, decides the match.
            return new Layout.Viewport.Builder(2, 2)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("8f172a71-bb36-4b6a-b0a8-f974da977c77")
                                    .addRule(new Rule.Builder()
                                            .setId("4fb0a2bb-24e3-4ee8-a27b-7308095c0336")
                                            .setField(CustomTagName.SERIES_NUMBER.toString())
                                            .setValue("4")
                                            .setOperator(Operation.EQUAL)
                                            .setInputType(InputType.NUMERIC)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("3c0bbd97-46fe-427b-b578-ca326c391fd7")
                            .addRule(new Rule.Builder()
                                    .setId("7192635f-af61-4523-a51d-02620c2fc711")
                                    .setField(CustomTagName.INSTANCE_NUMBER.toString())
                                    .setValue("1")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

    }

    /**
     * Default US protocol, desktop with one display only. All four cells come from series 1, one
     * instance each.
     */
    private static class DefaultUSHangingProtocol {

        /**
         * Set.of throws IllegalArgumentException on a repeated element. A second device added here
         * must differ from the first, or group creation fails at runtime.
         */
        static List<HPGroup> create() {
            // Restricted to DESKTOP_1_DISPLAY. Unlike CT, this group lists neither mobile, tablet
            // nor the two-display desktop. The group rule follows the same CONTAIN string pattern
            // with value "US".
            return List.of(new HPGroup.Builder("1555607284978", "Group for desktop US", "Group for desktop US modality")
                    .devices(Set.of(DeviceType.DESKTOP_1_DISPLAY))
                    .groupConditions(new Condition.Builder("43f8eb93-09a9-4b36-b781-e561126222a3")
                            .addRule(new Rule.Builder()
                                    .setId("a2225675-5bfa-4b11-960e-601b46946d49")
                                    .setField(CustomTagName.MODALITIES_IN_STUDY.toString())
                                    .setValue("US")
                                    .setOperator(Operation.CONTAIN)
                                    .setInputType(InputType.STRING)
                                    .build())
                            .build())
                    .categories(List.of(createCategory()))
                    .build());
        }

        /**
         * The category id is the group id plus a trailing "0".
         */
        private static HPCategory createCategory() {
            // The study rule repeats the group's US test under new condition and rule ids, so the
            // group and the category can be edited apart.
            return new HPCategory.Builder("15556072849780", "Layout 2x2", "Layout 2x2 description")
                    .studyConditions(new Condition.Builder("e60b7369-f45c-452c-8dae-e5d7b3a9e7b4")
                            .addRule(new Rule.Builder()
                                    .setId("1be23b5e-b76c-437f-9cb3-66d755aa7383")
                                    .setField(CustomTagName.MODALITIES_IN_STUDY.toString())
                                    .setValue("US")
                                    .setOperator(Operation.CONTAIN)
                                    .setInputType(InputType.STRING)
                                    .build())
                            .build())
                    .panelsLayout(createCategoryPanelsLayout())
                    .build();
        }

        /**
         * Built fresh on each call. The CT and XA helpers of the same name are separate methods in
         * other nested classes and share nothing with this one.
         */
        private static PanelsLayout createCategoryPanelsLayout() {
            // Same 1, 1 and one-panel list as the other defaults. Only the layout inside the panel
            // differs.
            return new PanelsLayout(1, 1, List.of(createCategoryPanel()));
        }

        /**
         * The panel arguments match every other default. The layout it wraps reads a single
         * series.
         */
        private static Panel createCategoryPanel() {
            // The one-line form matches CT and XA.
            return new Panel(false, 1, 1, createCategoryLayout());
        }

        /**
         * Every viewport below uses series 1. Instances 1, 2, 3 and 4 fill (1,1), (2,1), (1,2),
         * (2,2), in the same order the cells are listed.
         */
        private static Layout createCategoryLayout() {
            // Two by two to cover coordinates up to (2,2). All four viewport methods are called
            // once each, in fill order.
            return new Layout(2, 2, List.of(
                    createCategoryLayoutViewport11(),
                    createCategoryLayoutViewport21(),
                    createCategoryLayoutViewport12(),
                    createCategoryLayoutViewport22()));
        }

        /**
         * Series 1, instance 1, the first of four cells that share the series rule and differ only
         * in instance number.
         */
        private static Layout.Viewport createCategoryLayoutViewport11() {
            // Worked case: if series 1 has instances numbered 1 to 3, cells (1,1), (2,1) and (1,2)
            // each find their instance. (2,2) finds no instance 4. A study without a series
            // numbered 1 leaves all four cells without a series match.
            return new Layout.Viewport.Builder(1, 1)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("27bb76d8-e5c2-4004-9c0e-2bbc0c5f71d9")
                                    .addRule(new Rule.Builder()
                                            .setId("159a32c7-132d-4489-b77e-25c5f9e3214e")
                                            .setField(CustomTagName.SERIES_NUMBER.toString())
                                            .setValue("1")
                                            .setOperator(Operation.EQUAL)
                                            .setInputType(InputType.NUMERIC)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("3f6fcaf6-5905-4624-a51c-94a0a9322cbb")
                            .addRule(new Rule.Builder()
                                    .setId("3ad75583-2d76-4909-9b4f-1744efbeed4e")
                                    .setField(CustomTagName.INSTANCE_NUMBER.toString())
                                    .setValue("1")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

        /**
         * Series 1, instance 2.
         */
        private static Layout.Viewport createCategoryLayoutViewport21() {
            // Only the instance value "2" and the ids set this cell apart from (1,1). The series
            // rule still asks for 1.
            return new Layout.Viewport.Builder(2, 1)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("c27e89b0-6e1d-4fab-b985-8b38b7817bef")
                                    .addRule(new Rule.Builder()
                                            .setId("df264f8a-98b5-47b6-b75e-e0d39d44b193")
                                            .setField(CustomTagName.SERIES_NUMBER.toString())
                                            .setValue("1")
                                            .setOperator(Operation.EQUAL)
                                            .setInputType(InputType.NUMERIC)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("37003aa5-4966-4157-a15b-0dacf21c1cb1")
                            .addRule(new Rule.Builder()
                                    .setId("63b066ad-aef3-467c-8ba4-20817377844a")
                                    .setField(CustomTagName.INSTANCE_NUMBER.toString())
                                    .setValue("2")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

        /**
         * Series 1, instance 3.
         */
        private static Layout.Viewport createCategoryLayoutViewport12() {
            // Instance 3 goes to the second row, because (1,2) is third in the layout list.
            return new Layout.Viewport.Builder(1, 2)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("401b64e9-645c-4f8c-a0bf-30c1c3576e5f")
                                    .addRule(new Rule.Builder()
                                            .setId("d59aa4c8-6500-4e33-974e-b69bf8a917e3")
                                            .setField(CustomTagName.SERIES_NUMBER.toString())
                                            .setValue("1")
                                            .setOperator(Operation.EQUAL)
                                            .setInputType(InputType.NUMERIC)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("c6745dac-6c7e-41df-821a-3c165ed13aba")
                            .addRule(new Rule.Builder()
                                    .setId("d0a52cef-9b9c-4ed7-997c-9c61cf407497")
                                    .setField(CustomTagName.INSTANCE_NUMBER.toString())
                                    .setValue("3")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

        /**
         * Series 1, instance 4.
         */
        private static Layout.Viewport createCategoryLayoutViewport22() {
            // Instance 4 is the highest number any US cell asks for. No rule in this layout names
            // a higher instance.
            return new Layout.Viewport.Builder(2, 2)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("d737d88a-7a18-43e8-9c7a-6325b11375a6")
                                    .addRule(new Rule.Builder()
                                            .setId("6172685d-e841-459c-a31b-56afb87192de")
                                            .setField(CustomTagName.SERIES_NUMBER.toString())
                                            .setValue("1")
                                            .setOperator(Operation.EQUAL)
                                            .setInputType(InputType.NUMERIC)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("6d325617-ec67-4798-98e2-d0d26c559f78")
                            .addRule(new Rule.Builder()
                                    .setId("48384ae1-87d5-43ef-b68b-b9acceb2001e")
                                    .setField(CustomTagName.INSTANCE_NUMBER.toString())
                                    .setValue("4")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

    }

    /**
     * Default XA protocol for a single-display desktop. Its grid and series/instance rules mirror
     * the US default. Only the modality and the ids differ.
     */
    private static class DefaultXAHangingProtocol {

        /**
         * Same structure as the US factory. Only the modality value "XA", the texts and the ids
         * differ.
         */
        static List<HPGroup> create() {
            // The device set is built with Set.of, like US and OPT, so it is unmodifiable and
            // holds the one desktop type.
            return List.of(new HPGroup.Builder("1555666344525", "Group for desktop XA", "Group for desktop XA modality")
                    .devices(Set.of(DeviceType.DESKTOP_1_DISPLAY))
                    .groupConditions(new Condition.Builder("fb8843f6-d4c9-438d-9c84-f64744ce13f6")
                            .addRule(new Rule.Builder()
                                    .setId("a27a7078-2c85-49a3-b042-a0eed191f7a5")
                                    .setField(CustomTagName.MODALITIES_IN_STUDY.toString())
                                    .setValue("XA")
                                    .setOperator(Operation.CONTAIN)
                                    .setInputType(InputType.STRING)
                                    .build())
                            .build())
                    .categories(List.of(createCategory()))
                    .build());
        }

        /**
         * The category id is the group id plus a trailing "0".
         */
        private static HPCategory createCategory() {
            // The XA study rule is rebuilt here with its own condition and rule ids, separate from
            // the group rule.
            return new HPCategory.Builder("15556663445250", "Layout 2x2", "Layout 2x2 description")
                    .studyConditions(new Condition.Builder("21e6c7f5-092f-4b6a-a3a1-294a0ac43524")
                            .addRule(new Rule.Builder()
                                    .setId("35ec485f-fa6f-40fd-93d4-650f2c1fddd2")
                                    .setField(CustomTagName.MODALITIES_IN_STUDY.toString())
                                    .setValue("XA")
                                    .setOperator(Operation.CONTAIN)
                                    .setInputType(InputType.STRING)
                                    .build())
                            .build())
                    .panelsLayout(createCategoryPanelsLayout())
                    .build();
        }

        /**
         * One panel in a one-by-one grid, built fresh on each call.
         */
        private static PanelsLayout createCategoryPanelsLayout() {
            // Same argument values as the US and CT panels layouts.
            return new PanelsLayout(1, 1, List.of(createCategoryPanel()));
        }

        /**
         * The panel arguments match every other default.
         */
        private static Panel createCategoryPanel() {
            // It wraps the series 1 layout built below.
            return new Panel(false, 1, 1, createCategoryLayout());
        }

        /**
         * Series 1, instances 1..4, in the same cell order as the US layout.
         */
        private static Layout createCategoryLayout() {
            // Two by two, matching the highest viewport coordinate (2,2).
            return new Layout(2, 2, List.of(
                    createCategoryLayoutViewport11(),
                    createCategoryLayoutViewport21(),
                    createCategoryLayoutViewport12(),
                    createCategoryLayoutViewport22()));
        }

        /**
         * Series 1, instance 1, with the same NUMERIC EQUAL rules as the US cell at (1,1).
         */
        private static Layout.Viewport createCategoryLayoutViewport11() {
            // Only the condition and rule ids differ from the US cell. A change to the US values
            // is not carried over here, because the two are written out separately.
            return new Layout.Viewport.Builder(1, 1)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("8cc7f829-4217-425f-8d15-26355a2c3283")
                                    .addRule(new Rule.Builder()
                                            .setId("5fc29287-7272-4e8b-b806-551557184530")
                                            .setField(CustomTagName.SERIES_NUMBER.toString())
                                            .setValue("1")
                                            .setOperator(Operation.EQUAL)
                                            .setInputType(InputType.NUMERIC)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("44fc20d1-79b0-40e3-9aee-9cde3aea414a")
                            .addRule(new Rule.Builder()
                                    .setId("d81b6129-69a4-40b3-bea5-789676da831b")
                                    .setField(CustomTagName.INSTANCE_NUMBER.toString())
                                    .setValue("1")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

        /**
         * Series 1, instance 2.
         */
        private static Layout.Viewport createCategoryLayoutViewport21() {
            // Only instance value "2" and the ids differ from (1,1) of this layout.
            return new Layout.Viewport.Builder(2, 1)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("5983a4cc-660c-4251-8ad1-ba4672b86e39")
                                    .addRule(new Rule.Builder()
                                            .setId("feaa2c85-6efe-424f-aa11-3557b33d6c54")
                                            .setField(CustomTagName.SERIES_NUMBER.toString())
                                            .setValue("1")
                                            .setOperator(Operation.EQUAL)
                                            .setInputType(InputType.NUMERIC)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("2b594fdc-93b0-42e9-8e20-b4b01337540d")
                            .addRule(new Rule.Builder()
                                    .setId("8cfaf898-9456-4f8e-845b-a9544e4f4f96")
                                    .setField(CustomTagName.INSTANCE_NUMBER.toString())
                                    .setValue("2")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

        /**
         * Series 1, instance 3.
         */
        private static Layout.Viewport createCategoryLayoutViewport12() {
            // Instance 3 goes to the second row, following the layout list order.
            return new Layout.Viewport.Builder(1, 2)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("acbf6fd6-4ec9-485f-bb10-ccab7bc27b52")
                                    .addRule(new Rule.Builder()
                                            .setId("a294d7c8-8619-4a23-8f69-785a6a11d036")
                                            .setField(CustomTagName.SERIES_NUMBER.toString())
                                            .setValue("1")
                                            .setOperator(Operation.EQUAL)
                                            .setInputType(InputType.NUMERIC)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("3d016f32-4aeb-469e-ab12-04d14a369913")
                            .addRule(new Rule.Builder()
                                    .setId("40c2138a-0b0c-47f5-9fff-1aac87848a83")
                                    .setField(CustomTagName.INSTANCE_NUMBER.toString())
                                    .setValue("3")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

        /**
         * Series 1, instance 4.
         */
        private static Layout.Viewport createCategoryLayoutViewport22() {
            // Instance 4 is the highest instance any XA cell asks for.
            return new Layout.Viewport.Builder(2, 2)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("359636ca-dea1-49fc-926f-3d776ecdb8a6")
                                    .addRule(new Rule.Builder()
                                            .setId("9e5cc030-d4f3-4b62-9082-786b619153c5")
                                            .setField(CustomTagName.SERIES_NUMBER.toString())
                                            .setValue("1")
                                            .setOperator(Operation.EQUAL)
                                            .setInputType(InputType.NUMERIC)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("fd5a8075-37f9-4372-b28f-94b7321ad3b5")
                            .addRule(new Rule.Builder()
                                    .setId("b911fa41-c1e5-48d2-800c-2ad5d5cf7774")
                                    .setField(CustomTagName.INSTANCE_NUMBER.toString())
                                    .setValue("4")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

    }

    /**
     * Default OPT protocol for a single-display desktop. It has one category with two viewports
     * side by side.
     */
    private static class DefaultOPTHangingProtocol {

        /**
         * The group matches studies whose modalities contain "OPT". The viewports below then
         * select series with modality "OP".
         */
        static List<HPGroup> create() {
            // The empty string is the group description, as in the drag group. The MG, CT, US and
            // XA groups all pass non-empty descriptions. The device set is a one-element Set.of.
            return List.of(new HPGroup.Builder("1633955235857", "Group for desktop OPT", "")
                    .devices(Set.of(DeviceType.DESKTOP_1_DISPLAY))
                    .groupConditions(new Condition.Builder("4641285f-79f7-4e64-a905-68999d31c501")
                            .addRule(new Rule.Builder()
                                    .setId("8ba23fa3-7c81-404f-923b-9fc8c9a6a98f")
                                    .setField(CustomTagName.MODALITIES_IN_STUDY.toString())
                                    .setValue("OPT")
                                    .setOperator(Operation.CONTAIN)
                                    .setInputType(InputType.STRING)
                                    .build())
                            .build())
                    .categories(List.of(createCategory()))
                    .build());
        }

        /**
         * Unlike the other defaults, this category sets no study conditions and has an empty
         * description. It carries only its panels layout.
         */
        private static HPCategory createCategory() {
            // The category id is not the group id with a "0" appended, unlike the CT, US and XA
            // categories. Because no study condition is set, only the group's OPT rule applies at
            // study level.
            return new HPCategory.Builder("1633955303664", "1x2", "")
                    .panelsLayout(createCategoryPanelsLayout())
                    .build();
        }

        /**
         * One panel in a one-by-one grid, as in the other defaults.
         */
        private static PanelsLayout createCategoryPanelsLayout() {
            // A new panel, and with it a new two-cell layout, is built on each call.
            return new PanelsLayout(1, 1, List.of(createCategoryPanel()));
        }

        /**
         * The panel arguments match every other default.
         */
        private static Panel createCategoryPanel() {
            // It wraps the two-viewport layout.
            return new Panel(false, 1, 1, createCategoryLayout());
        }

        /**
         * A Layout of 2 by 1 with viewports at first coordinates 1 and 2.
         */
        private static Layout createCategoryLayout() {
            // The 2 and 1 match the coordinates (1,1) and (2,1) of the two viewports, listed in
            // that order.
            return new Layout(2, 1, List.of(
                    createCategoryLayoutViewport11(),
                    createCategoryLayoutViewport21()));
        }

        /**
         * The series must have modality exactly "OP" (MATCH), and series number 1 is checked as a
         * numeric value.
         */
        private static Layout.Viewport createCategoryLayoutViewport11() {
            // This series rule tests SERIES_MODALITY with STRING input. It is the only series rule
            // in this class that does not test a series number. CT, US and XA all use
            // SERIES_NUMBER at series level.
            return new Layout.Viewport.Builder(1, 1)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("f651be88-e308-4312-8a91-2aa84558f7e6")
                                    .addRule(new Rule.Builder()
                                            .setId("e10dfeb9-2d8c-4384-8531-d5a3a0f9f9e3")
                                            .setField(CustomTagName.SERIES_MODALITY.toString())
                                            .setValue("OP")
                                            .setOperator(Operation.MATCH)
                                            .setInputType(InputType.STRING)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("5a3ea426-20da-490e-8bfe-e30fc0adf876")
                            .addRule(new Rule.Builder()
                                    .setId("262bee08-100b-4d6a-a42a-90bfcaf70ccb")
                                    .setField(CustomTagName.SERIES_NUMBER.toString())
                                    .setValue("1")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

        /**
         * The second cell, at (2,1). Its rule values are the same as those at (1,1).
         */
        private static Layout.Viewport createCategoryLayoutViewport21() {
            // The rule values are the same as at (1,1), so any series and instance that satisfy
            // one cell's rules also satisfy the other's. The two cells differ only in coordinates
            // and ids.
            return new Layout.Viewport.Builder(2, 1)
                    .align(Alignment.CENTER)
                    .seriesConditions(
                            new Condition.Builder("098feb27-b7d7-4fa5-91c9-04629f675b0d")
                                    .addRule(new Rule.Builder()
                                            .setId("c100ea22-d3e9-400b-a485-15e8ad192d7c")
                                            .setField(CustomTagName.SERIES_MODALITY.toString())
                                            .setValue("OP")
                                            .setOperator(Operation.MATCH)
                                            .setInputType(InputType.STRING)
                                            .build())
                                    .build())
                    .instanceConditions(new Condition.Builder("57982ee6-d353-4097-becd-66d154e002d8")
                            .addRule(new Rule.Builder()
                                    .setId("7cfc313e-eb9f-4414-9b9f-c2bdc63a3793")
                                    .setField(CustomTagName.SERIES_NUMBER.toString())
                                    .setValue("1")
                                    .setOperator(Operation.EQUAL)
                                    .setInputType(InputType.NUMERIC)
                                    .build())
                            .build())
                    .build();
        }

    }

}
