/*
 * Builds and carries the set of condition definitions a hanging protocol configuration offers,
 * split into six lists by scope: group, study, prior study, other study, viewport series and
 * viewport instance. createDefault fills each list through its own init method, and every entry
 * comes from ConditionBuilder, either inline or through one of its static factories. The builder
 * turns the level into a lowercase name prefix (none for CUSTOM). It takes the allowed operations
 * from the input type unless some were added explicitly, and it copies operations and paths into
 * fresh insertion-ordered sets. The resulting Condition objects keep only name, input type,
 * operations and paths.
 */
package com.ellerel.meddream.model.resource.hp.v2;

import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createAqcuisitionDeviceProcessingDescription;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createLaterality;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createLateralityAll;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createMainStudyModality;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createManufacturer;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createModalitiesInStudy;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createOpenStudiesModalityCount;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createPatientStudiesCount;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createPatientStudiesModalityCount;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createSeriesCount;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createSopInstanceUid;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createStudyDescription;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createStudyInstancesCount;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createViewCodeSequence;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createViewPosition;
import static com.ellerel.meddream.model.resource.hp.v2.HangingProtocolConfigResource.ConditionBuilder.createViewPositionAny;
import static com.ellerel.meddream.model.resource.hp.v2.condition.Operation.getDateTimeOperations;
import static com.ellerel.meddream.model.resource.hp.v2.condition.Operation.getNumericOperations;
import static com.ellerel.meddream.model.resource.hp.v2.condition.Operation.getStringOperations;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.meddream.model.resource.hp.v2.condition.InputType;
import com.ellerel.meddream.model.resource.hp.v2.condition.Operation;
import com.ellerel.meddream.model.resource.hp.validation.constraint.ConditionName;
import com.ellerel.meddream.model.resource.hp.validation.constraint.ConditionPath;
import com.ellerel.meddream.model.resource.hp.validation.constraint.OperationsByInputType;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates getters, setters, equals and hashCode over the six lists. List equality is
 * element by element in order, so two resources holding the same conditions in a different order
 * are not equal.
 */
@Getter
@Setter
@EqualsAndHashCode
public class HangingProtocolConfigResource {

  /**
   * These four path strings are shared by createViewCodeSequence and createViewPositionAny, so
   * both factories list identical entries for them.
   */
  private static final String ATTRIBUTE_00540220_00080121 = "attribute.00540220/00080121";
  private static final String ATTRIBUTE_00540220_00540222 = "attribute.00540220/00540222";
  private static final String ATTRIBUTE_00540220_00540222_00080121 = "attribute.00540220/00540222/00080121";
  private static final String ATTRIBUTE_00540220 = "attribute.00540220";
  /**
   * Shared by createLaterality and createLateralityAll as their second path.
   */
  private static final String ATTRIBUTE_00200060 = "attribute.00200060";

  @Valid
  @NotNull
  private List<Condition> groupConditions = new ArrayList<>();
  /**
   * Filled by initStudyConditions; compared with the group list it adds, among others, institution
   * name, transfer syntax, laterality and SOP instance UID entries.
   */
  @Valid
  @NotNull
  private List<Condition> studyConditions = new ArrayList<>();
  /**
   * Filled by initPriorStudyConditions with four custom entries, two of which are narrowed to a
   * single operation.
   */
  @Valid
  @NotNull
  private List<Condition> priorStudyConditions = new ArrayList<>();
  /**
   * Filled by initOtherStudyConditions; same shape as the prior-study list, but with open-study
   * modality and description names in place of the patient-study ones.
   */
  @Valid
  @NotNull
  private List<Condition> otherStudyConditions = new ArrayList<>();
  /**
   * Filled by initViewportSeriesConditions; metadata entries here use Level.SERIES, so their names
   * carry the series prefix.
   */
  @Valid
  @NotNull
  private List<Condition> viewportSeriesConditions = new ArrayList<>();
  /**
   * Filled by initViewportInstanceConditions; for names both viewport lists share, the paths match
   * and only the instance prefix tells the entries apart.
   */
  @Valid
  @NotNull
  private List<Condition> viewportInstanceConditions = new ArrayList<>();

  /**
   * Each init method appends only to its own list, so their call order does not change the result.
   * A second call to any of them would append all its entries again, because the lists are plain
   * ArrayLists with no duplicate check.
   */
  public static HangingProtocolConfigResource createDefault() {
    var resource = new HangingProtocolConfigResource();
    resource.initGroupConditions();
    resource.initStudyConditions();
    resource.initPriorStudyConditions();
    resource.initOtherStudyConditions();
    resource.initViewportSeriesConditions();
    resource.initViewportInstanceConditions();

    return resource;
  }

  /**
   * The order of these add calls is the order the list exposes. OPEN_STUDIES_COUNT is built inline
   * as a numeric CUSTOM entry, so it gets every numeric operation, no path and an unprefixed name.
   */
  private void initGroupConditions() {
    groupConditions.add(createMainStudyModality());
    groupConditions.add(createModalitiesInStudy());
    groupConditions.add(new ConditionBuilder()
        .name(CustomTagName.OPEN_STUDIES_COUNT.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.CUSTOM)
        .build());
    groupConditions.add(createPatientStudiesCount());
    groupConditions.add(createPatientStudiesModalityCount());
    groupConditions.add(createOpenStudiesModalityCount());
    groupConditions.add(createSeriesCount());
    groupConditions.add(createStudyDescription());
    groupConditions.add(createStudyInstancesCount());
    // The two device serial number paths are kept in insertion order, the bare attribute first.
    // With Level.STUDY the stored name becomes study. followed by the tag name.
    groupConditions.add(new ConditionBuilder()
        .name(MetadataTagName.DEVICE_SERIAL_NUMBER.toString())
        .inputName(InputType.STRING)
        .level(Level.STUDY)
        .addPath("attribute.00081000")
        .addPath("attribute.00500010/00081000")
        .build());
    groupConditions.add(createManufacturer(Level.STUDY));
    groupConditions.add(new ConditionBuilder()
        .name(MetadataTagName.MANUFACTURER_MODEL_NAME.toString())
        .inputName(InputType.STRING)
        .level(Level.STUDY)
        .addPath("attribute.00081090")
        .addPath("attribute.00500010/00081090")
        .build());
    groupConditions.add(new ConditionBuilder()
        .name(MetadataTagName.STATION_NAME.toString())
        .inputName(InputType.STRING)
        .level(Level.STUDY)
        .addPath("attribute.00081010")
        .build());
    groupConditions.add(new ConditionBuilder()
        .name(CustomTagName.SERIES_DESCRIPTION.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    // These two use Level.SERIES although they sit in the group list, so their names take the
    // series. prefix rather than study.
    groupConditions.add(createViewCodeSequence(Level.SERIES));
    groupConditions.add(createViewPosition(Level.SERIES));
    groupConditions.add(new ConditionBuilder()
        .name(CustomTagName.SERIES_SOP_CLASS_UID.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
  }

  /**
   * Starts with the same custom and count entries as the group list. Each one is built anew, so no
   * Condition object is shared between lists, and editing one list's entry leaves the other
   * untouched.
   */
  private void initStudyConditions() {
    studyConditions.add(createMainStudyModality());
    studyConditions.add(createModalitiesInStudy());
    studyConditions.add(new ConditionBuilder()
        .name(CustomTagName.OPEN_STUDIES_COUNT.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.CUSTOM)
        .build());
    studyConditions.add(createPatientStudiesCount());
    studyConditions.add(createPatientStudiesModalityCount());
    studyConditions.add(createOpenStudiesModalityCount());
    studyConditions.add(createSeriesCount());
    studyConditions.add(new ConditionBuilder()
        .name(CustomTagName.SERIES_DESCRIPTION.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    studyConditions.add(new ConditionBuilder()
        .name(CustomTagName.SERIES_SOP_CLASS_UID.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    studyConditions.add(new ConditionBuilder()
        .name(CustomTagName.SERIES_TRANSFER_SYNTAX_UID.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    studyConditions.add(createStudyDescription());
    studyConditions.add(createStudyInstancesCount());
    // The same factory is reused later at SERIES and INSTANCE with identical paths; only the name
    // prefix differs.
    studyConditions.add(createAqcuisitionDeviceProcessingDescription(Level.STUDY));
    studyConditions.add(new ConditionBuilder()
        .name(MetadataTagName.DEVICE_SERIAL_NUMBER.toString())
        .inputName(InputType.STRING)
        .level(Level.STUDY)
        .addPath("attribute.00081000")
        .addPath("attribute.00500010/00081000")
        .build());
    studyConditions.add(new ConditionBuilder()
        .name(MetadataTagName.INSTITUTION_NAME.toString())
        .inputName(InputType.STRING)
        .level(Level.STUDY)
        .addPath("attribute.00080080")
        .build());
    studyConditions.add(createManufacturer(Level.STUDY));
    studyConditions.add(new ConditionBuilder()
        .name(MetadataTagName.MANUFACTURER_MODEL_NAME.toString())
        .inputName(InputType.STRING)
        .level(Level.STUDY)
        .addPath("attribute.00081090")
        .addPath("attribute.00500010/00081090")
        .build());
    studyConditions.add(new ConditionBuilder()
        .name(MetadataTagName.STATION_NAME.toString())
        .inputName(InputType.STRING)
        .level(Level.STUDY)
        .addPath("attribute.00081010")
        .build());
    // The frame and image laterality entries below, along with the combined laterality and view
    // factories that follow, are scoped to Level.SERIES even inside this study list.
    studyConditions.add(new ConditionBuilder()
        .name(MetadataTagName.FRAME_LATERALITY.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addPath(CustomPath.FRAME_LATERALITY.toString())
        .build());
    studyConditions.add(new ConditionBuilder()
        .name(MetadataTagName.IMAGE_LATERALITY.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addPath(CustomPath.IMAGE_LATERALITY.toString())
        .build());
    // createLaterality and createLateralityAll differ only in the frame laterality path that the
    // latter appends as its third entry.
    studyConditions.add(createLaterality(Level.SERIES));
    studyConditions.add(createViewCodeSequence(Level.SERIES));
    studyConditions.add(createLateralityAll(Level.SERIES));
    studyConditions.add(createViewPositionAny(Level.SERIES));
    studyConditions.add(createSopInstanceUid());
  }

  /**
   * All four entries are CUSTOM, so each keeps its bare name and has no path.
   */
  private void initPriorStudyConditions() {
    priorStudyConditions.add(new ConditionBuilder()
        .name(CustomTagName.MODALITIES_IN_PATIENT_STUDY.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    priorStudyConditions.add(new ConditionBuilder()
        .name(CustomTagName.PATIENT_STUDY_DESCRIPTION.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    // An explicit operation replaces the numeric defaults entirely, so SCROLL_STEP allows EQUAL
    // alone.
    priorStudyConditions.add(new ConditionBuilder()
        .name(CustomTagName.SCROLL_STEP.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.CUSTOM)
        .addOperation(Operation.EQUAL)
        .build());
    // The date filter likewise accepts only LESS_OR_EQUAL instead of the whole datetime operation
    // set.
    priorStudyConditions.add(new ConditionBuilder()
        .name(CustomTagName.STUDY_DATE_FILTER.toString())
        .inputName(InputType.DATETIME)
        .level(Level.CUSTOM)
        .addOperation(Operation.LESS_OR_EQUAL)
        .build());
  }

  /**
   * Matches initPriorStudyConditions entry for entry except for the first two names, including the
   * single-operation SCROLL_STEP and STUDY_DATE_FILTER entries.
   */
  private void initOtherStudyConditions() {
    otherStudyConditions.add(new ConditionBuilder()
        .name(CustomTagName.MODALITIES_IN_OPEN_STUDY.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    otherStudyConditions.add(new ConditionBuilder()
        .name(CustomTagName.OPEN_STUDY_DESCRIPTION.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    otherStudyConditions.add(new ConditionBuilder()
        .name(CustomTagName.SCROLL_STEP.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.CUSTOM)
        .addOperation(Operation.EQUAL)
        .build());
    otherStudyConditions.add(new ConditionBuilder()
        .name(CustomTagName.STUDY_DATE_FILTER.toString())
        .inputName(InputType.DATETIME)
        .level(Level.CUSTOM)
        .addOperation(Operation.LESS_OR_EQUAL)
        .build());
  }

  /**
   * Custom series entries come first, then metadata entries at Level.SERIES, then the shared
   * factories.
   */
  private void initViewportSeriesConditions() {
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(CustomTagName.MATCHED_SERIES_NUMBER.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.CUSTOM)
        .build());
    // Narrowed to EQUAL, like the scroll step entries of the study lists.
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(CustomTagName.SCROLL_MATCHED_SERIES.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.CUSTOM)
        .addOperation(Operation.EQUAL)
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(CustomTagName.SERIES_DESCRIPTION.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(CustomTagName.SERIES_INSTANCES_COUNT.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.CUSTOM)
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(CustomTagName.SERIES_MODALITY.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(CustomTagName.SERIES_NUMBER.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.CUSTOM)
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(CustomTagName.SERIES_SOP_CLASS_UID.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(CustomTagName.SERIES_TRANSFER_SYNTAX_UID.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    viewportSeriesConditions.add(createAqcuisitionDeviceProcessingDescription(Level.SERIES));
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(MetadataTagName.ANATOMIC_REGION_SEQUENCE.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addPath(CustomPath.ANATOMIC_REGION.toString())
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(MetadataTagName.BODY_PART_EXAMINED.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addPath(CustomPath.BODY_PART_EXAMINED.toString())
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(MetadataTagName.BREAST_IMPLANT_PRESENT.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addPath("attribute.00281300")
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(MetadataTagName.CONTRAST_BOLUS_AGENT.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addPath("attribute.00180010")
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(MetadataTagName.FRAME_LATERALITY.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addPath(CustomPath.FRAME_LATERALITY.toString())
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(MetadataTagName.IMAGE_LATERALITY.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addPath(CustomPath.IMAGE_LATERALITY.toString())
        .build());
    viewportSeriesConditions.add(createLaterality(Level.SERIES));
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(MetadataTagName.IMAGE_TYPE.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addPath(CustomPath.IMAGE_TYPE.toString())
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(MetadataTagName.PATIENT_ORIENTATION.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addPath(CustomPath.PATIENT_ORIENTATION.toString())
        .build());
    // Narrowed to CONTAIN and NOT_CONTAIN, kept in that order, instead of all string operations.
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(MetadataTagName.PRIMARY_ANATOMIC_STRUCTURE_SEQUENCE.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addOperation(Operation.CONTAIN)
        .addOperation(Operation.NOT_CONTAIN)
        .addPath("attribute.00082228")
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(MetadataTagName.PROTOCOL_NAME.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addPath(CustomPath.PROTOCOL_NAME.toString())
        .build());
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(MetadataTagName.ROTATION_DIRECTION.toString())
        .inputName(InputType.STRING)
        .level(Level.SERIES)
        .addPath(CustomPath.ROTATION_DIRECTION.toString())
        .build());
    // Series number appears twice in this list without clashing. The custom entry keeps its bare
    // name and has no path, while this metadata entry carries the series prefix and reads
    // CustomPath.SERIES_NUMBER.
    viewportSeriesConditions.add(new ConditionBuilder()
        .name(MetadataTagName.SERIES_NUMBER.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.SERIES)
        .addPath(CustomPath.SERIES_NUMBER.toString())
        .build());
    // createViewCodeSequence and createViewPositionAny share four view code paths, but only the
    // former is narrowed to CONTAIN and NOT_CONTAIN.
    viewportSeriesConditions.add(createViewCodeSequence(Level.SERIES));
    viewportSeriesConditions.add(createViewPosition(Level.SERIES));
    viewportSeriesConditions.add(createLateralityAll(Level.SERIES));
    viewportSeriesConditions.add(createViewPositionAny(Level.SERIES));
    viewportSeriesConditions.add(createSopInstanceUid());
  }

  /**
   * Mirrors the series list at Level.INSTANCE with instance-specific custom entries. It has no
   * frame laterality entry of its own, though the createLateralityAll entry still includes that
   * path.
   */
  private void initViewportInstanceConditions() {
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(CustomTagName.INSTANCE_NUMBER.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.CUSTOM)
        .build());
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(CustomTagName.INSTANCE_SOP_CLASS_UID.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(CustomTagName.INSTANCE_TRANSFER_SYNTAX_UID.toString())
        .inputName(InputType.STRING)
        .level(Level.CUSTOM)
        .build());
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(CustomTagName.NUMBER_OF_FRAMES.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.CUSTOM)
        .build());
    viewportInstanceConditions.add(createAqcuisitionDeviceProcessingDescription(Level.INSTANCE));
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(MetadataTagName.ANATOMIC_REGION_SEQUENCE.toString())
        .inputName(InputType.STRING)
        .level(Level.INSTANCE)
        .addPath(CustomPath.ANATOMIC_REGION.toString())
        .build());
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(MetadataTagName.BODY_PART_EXAMINED.toString())
        .inputName(InputType.STRING)
        .level(Level.INSTANCE)
        .addPath(CustomPath.BODY_PART_EXAMINED.toString())
        .build());
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(MetadataTagName.BREAST_IMPLANT_PRESENT.toString())
        .inputName(InputType.STRING)
        .level(Level.INSTANCE)
        .addPath("attribute.00281300")
        .build());
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(MetadataTagName.CONTRAST_BOLUS_AGENT.toString())
        .inputName(InputType.STRING)
        .level(Level.INSTANCE)
        .addPath("attribute.00180010")
        .build());
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(MetadataTagName.IMAGE_LATERALITY.toString())
        .inputName(InputType.STRING)
        .level(Level.INSTANCE)
        .addPath(CustomPath.IMAGE_LATERALITY.toString())
        .build());
    viewportInstanceConditions.add(createLaterality(Level.INSTANCE));
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(MetadataTagName.IMAGE_TYPE.toString())
        .inputName(InputType.STRING)
        .level(Level.INSTANCE)
        .addPath(CustomPath.IMAGE_TYPE.toString())
        .build());
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(MetadataTagName.PATIENT_ORIENTATION.toString())
        .inputName(InputType.STRING)
        .level(Level.INSTANCE)
        .addPath(CustomPath.PATIENT_ORIENTATION.toString())
        .build());
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(MetadataTagName.PRIMARY_ANATOMIC_STRUCTURE_SEQUENCE.toString())
        .inputName(InputType.STRING)
        .level(Level.INSTANCE)
        .addOperation(Operation.CONTAIN)
        .addOperation(Operation.NOT_CONTAIN)
        .addPath("attribute.00082228")
        .build());
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(MetadataTagName.PROTOCOL_NAME.toString())
        .inputName(InputType.STRING)
        .level(Level.INSTANCE)
        .addPath(CustomPath.PROTOCOL_NAME.toString())
        .build());
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(MetadataTagName.ROTATION_DIRECTION.toString())
        .inputName(InputType.STRING)
        .level(Level.INSTANCE)
        .addPath(CustomPath.ROTATION_DIRECTION.toString())
        .build());
    // The only numeric metadata entry in this list, so it receives the numeric default operations.
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(MetadataTagName.SAMPLES_PER_PIXEL.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.INSTANCE)
        .addPath("attribute.00280002")
        .build());
    viewportInstanceConditions.add(createViewCodeSequence(Level.INSTANCE));
    viewportInstanceConditions.add(createViewPosition(Level.INSTANCE));
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(CustomTagName.MATCHED_INSTANCE_NUMBER.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.CUSTOM)
        .build());
    // Narrowed to EQUAL, matching the series-level scroll entry.
    viewportInstanceConditions.add(new ConditionBuilder()
        .name(CustomTagName.SCROLL_MATCHED_INSTANCES.toString())
        .inputName(InputType.NUMERIC)
        .level(Level.CUSTOM)
        .addOperation(Operation.EQUAL)
        .build());
    viewportInstanceConditions.add(createLateralityAll(Level.INSTANCE));
    viewportInstanceConditions.add(createViewPositionAny(Level.INSTANCE));
  }

  /**
   * The class-level constraint annotations are applied to the whole Condition when it is
   * validated. Because operations and paths are sets, equality ignores their insertion order.
   */
  @OperationsByInputType
  @ConditionName
  @ConditionPath
  @Getter
  @Setter
  @EqualsAndHashCode
  public static class Condition {
    /**
     * Holds the name composed by the builder: the bare tag name for CUSTOM entries, otherwise a
     * lowercase level and a dot in front of it.
     */
    @NotNull
    private String name;
    @NotNull
    private InputType inputType;
    /**
     * LinkedHashSet keeps insertion order and drops repeats. The field is declared with the
     * concrete type, so a setter caller must pass a LinkedHashSet.
     */
    @NotNull
    private LinkedHashSet<Operation> operations = new LinkedHashSet<>();
    /**
     * Empty for every CUSTOM entry created in this class, since none of them add a path.
     */
    @NotNull
    private LinkedHashSet<String> path = new LinkedHashSet<>();
  }

  /**
   * Helper builder class for Condition.
   */
  static class ConditionBuilder {
    /**
     * Each factory and each inline use creates a new builder, so no state carries over from one
     * condition to the next. The two sets are final and only grow through addOperation and
     * addPath.
     */
    private String name;
    private InputType inputType;
    /**
     * Used only to compose the name in getName; Condition stores no level. It must be set before
     * build, because a null level fails the CUSTOM check and then reaches level.toString(), which
     * throws NullPointerException.
     */
    private Level level;
    private final LinkedHashSet<Operation> operations = new LinkedHashSet<>();
    private final LinkedHashSet<String> path = new LinkedHashSet<>();

    public ConditionBuilder name(String name) {
      this.name = name;
      return this;
    }

    /**
     * Stores the input type, which chooses the default operations in getOperations when none were
     * added.
     */
    public ConditionBuilder inputName(InputType inputType) {
      this.inputType = inputType;
      return this;
    }

    public ConditionBuilder level(Level level) {
      this.level = level;
      return this;
    }

    /**
     * Any call here replaces the type's default set at build time rather than narrowing it; an
     * operation added twice is kept once.
     */
    public ConditionBuilder addOperation(Operation operation) {
      this.operations.add(operation);
      return this;
    }

    /**
     * Paths keep the order of these calls; adding the same path twice leaves a single entry at its
     * first position.
     */
    public ConditionBuilder addPath(String path) {
      this.path.add(path);
      return this;
    }

    /**
     * Can be called repeatedly. Each call makes a fresh Condition with its own copies of the sets,
     * so later changes to the builder or to one Condition never reach another.
     */
    public Condition build() {
      var condition = new Condition();
      condition.setName(getName());
      condition.setInputType(this.inputType);
      // Example: a NUMERIC entry with no added operations gets a new set holding
      // getNumericOperations(), while SCROLL_STEP, which added EQUAL, gets a set containing EQUAL
      // alone.
      condition.setOperations(operations.isEmpty() ? new LinkedHashSet<>(getOperations()) : new LinkedHashSet<>(operations));
      condition.setPath(new LinkedHashSet<>(path));
      return condition;
    }

    /**
     * Example: Level.STUDY gives "STUDY".toLowerCase(), which is "study", then a dot, so the name
     * becomes study. followed by the supplied name. Level.CUSTOM returns the supplied name
     * unchanged.
     */
    private String getName() {
      return level == Level.CUSTOM ? name : level.toString().toLowerCase() + "." + name;
    }

    /**
     * Only reached when no operation was added. The switch expression has no default, so it covers
     * every InputType constant; a null inputType makes it throw NullPointerException.
     */
    private Set<Operation> getOperations() {
      return switch (this.inputType) {
        case STRING -> getStringOperations();
        case NUMERIC -> getNumericOperations();
        case DATETIME -> getDateTimeOperations();
      };
    }

    /**
     * Used by both the group and study lists. Like the other factories that take no argument, it
     * fixes Level.CUSTOM, so the name stays bare and no path is set.
     */
    public static Condition createMainStudyModality() {
      return new ConditionBuilder()
          .name(CustomTagName.MAIN_STUDY_MODALITY.toString())
          .inputName(InputType.STRING)
          .level(Level.CUSTOM)
          .build();
    }

    public static Condition createModalitiesInStudy() {
      return new ConditionBuilder()
          .name(CustomTagName.MODALITIES_IN_STUDY.toString())
          .inputName(InputType.STRING)
          .level(Level.CUSTOM)
          .build();
    }

    public static Condition createStudyDescription() {
      return new ConditionBuilder()
          .name(CustomTagName.STUDY_DESCRIPTION.toString())
          .inputName(InputType.STRING)
          .level(Level.CUSTOM)
          .build();
    }

    public static Condition createSeriesCount() {
      return new ConditionBuilder()
          .name(CustomTagName.SERIES_COUNT.toString())
          .inputName(InputType.NUMERIC)
          .level(Level.CUSTOM)
          .build();
    }

    public static Condition createStudyInstancesCount() {
      return new ConditionBuilder()
          .name(CustomTagName.STUDY_INSTANCES_COUNT.toString())
          .inputName(InputType.NUMERIC)
          .level(Level.CUSTOM)
          .build();
    }

    public static Condition createPatientStudiesCount() {
      return new ConditionBuilder()
          .name(CustomTagName.PATIENT_STUDIES_COUNT.toString())
          .inputName(InputType.NUMERIC)
          .level(Level.CUSTOM)
          .build();
    }

    public static Condition createPatientStudiesModalityCount() {
      return new ConditionBuilder()
          .name(CustomTagName.PATIENT_STUDIES_MODALITY_COUNT.toString())
          .inputName(InputType.NUMERIC)
          .level(Level.CUSTOM)
          .build();
    }

    public static Condition createOpenStudiesModalityCount() {
      return new ConditionBuilder()
          .name(CustomTagName.OPEN_STUDIES_MODALITY_COUNT.toString())
          .inputName(InputType.NUMERIC)
          .level(Level.CUSTOM)
          .build();
    }

    /**
     * The four paths stay in this order: the bare attribute first, then three forms prefixed by
     * other attribute segments. The level argument only changes the name prefix.
     */
    public static Condition createAqcuisitionDeviceProcessingDescription(Level level) {
      return new ConditionBuilder()
          .name(MetadataTagName.ACQUISITION_DEVICE_PROCESSING_DESCRIPTION.toString())
          .inputName(InputType.STRING)
          .level(level)
          .addPath("attribute.00181400")
          .addPath("attribute.00189506/00181400")
          .addPath("attribute.52009229/00189412/00181400")
          .addPath("attribute.52009230/00189412/00181400")
          .build();
    }

    /**
     * The only factory taking a level that also narrows the operations, here to CONTAIN and
     * NOT_CONTAIN.
     */
    public static Condition createViewCodeSequence(Level level) {
      return new ConditionBuilder()
          .name(MetadataTagName.VIEW_CODE_SEQUENCE.toString())
          .inputName(InputType.STRING)
          .level(level)
          .addOperation(Operation.CONTAIN)
          .addOperation(Operation.NOT_CONTAIN)
          .addPath(ATTRIBUTE_00540220)
          .addPath(ATTRIBUTE_00540220_00080121)
          .addPath(ATTRIBUTE_00540220_00540222)
          .addPath(ATTRIBUTE_00540220_00540222_00080121)
          .build();
    }

    /**
     * Worked example: createManufacturer(Level.STUDY) yields name study. plus the tag name, type
     * STRING, every string operation, and paths attribute.00080070 then
     * attribute.00500010/00080070.
     */
    public static Condition createManufacturer(Level level) {
      return new ConditionBuilder()
          .name(MetadataTagName.MANUFACTURER.toString())
          .inputName(InputType.STRING)
          .level(level)
          .addPath("attribute.00080070")
          .addPath("attribute.00500010/00080070")
          .build();
    }

    /**
     * The image laterality path comes first, then attribute.00200060; the entry keeps all string
     * operations.
     */
    public static Condition createLaterality(Level level) {
      return new ConditionBuilder()
          .name(MetadataTagName.LATERALITY.toString())
          .inputName(InputType.STRING)
          .level(level)
          .addPath(CustomPath.IMAGE_LATERALITY.toString())
          .addPath(ATTRIBUTE_00200060)
          .build();
    }

    /**
     * A single path; createViewPositionAny starts with this same path and appends more.
     */
    public static Condition createViewPosition(Level level) {
      return new ConditionBuilder()
          .name(MetadataTagName.VIEW_POSITION.toString())
          .inputName(InputType.STRING)
          .level(level)
          .addPath(CustomPath.VIEW_POSITION.toString())
          .build();
    }

    /**
     * Holds createLaterality's two paths in the same order, with frame laterality appended third.
     */
    public static Condition createLateralityAll(Level level) {
      return new ConditionBuilder()
          .name(MetadataTagName.LATERALITY_ALL.toString())
          .inputName(InputType.STRING)
          .level(level)
          .addPath(CustomPath.IMAGE_LATERALITY.toString())
          .addPath(ATTRIBUTE_00200060)
          .addPath(CustomPath.FRAME_LATERALITY.toString())
          .build();
    }

    /**
     * Seven paths in order: view position, protocol name, attribute.0008103E, then the four view
     * code constants. Unlike createViewCodeSequence, it keeps every string operation.
     */
    public static Condition createViewPositionAny(Level level) {
      return new ConditionBuilder()
          .name(MetadataTagName.VIEW_POSITION_ANY.toString())
          .inputName(InputType.STRING)
          .level(level)
          .addPath(CustomPath.VIEW_POSITION.toString())
          .addPath(CustomPath.PROTOCOL_NAME.toString())
          .addPath("attribute.0008103E")
          .addPath(ATTRIBUTE_00540220)
          .addPath(ATTRIBUTE_00540220_00080121)
          .addPath(ATTRIBUTE_00540220_00540222)
          .addPath(ATTRIBUTE_00540220_00540222_00080121)
          .build();
    }

    /**
     * CUSTOM and without paths, yet narrowed to CONTAIN and NOT_CONTAIN; used by both the study
     * list and the viewport series list.
     */
    public static Condition createSopInstanceUid() {
      return new ConditionBuilder()
          .name(CustomTagName.SOP_INSTANCE_UID.toString())
          .inputName(InputType.STRING)
          .level(Level.CUSTOM)
          .addOperation(Operation.CONTAIN)
          .addOperation(Operation.NOT_CONTAIN)
          .build();
    }
  }

  /**
   * Selects the name prefix in ConditionBuilder.getName. The lowercase JSON names equal the
   * prefixes getName produces, since lowercasing each constant name gives the same text. The enum
   * has no access modifier, so only code in this package can pass a level.
   */
  enum Level {
    @JsonProperty("custom")
    CUSTOM,
    @JsonProperty("study")
    STUDY,
    @JsonProperty("series")
    SERIES,
    @JsonProperty("instance")
    INSTANCE
  }

}
