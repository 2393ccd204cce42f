/*
 * Holds one eye-measurement record: identifying and descriptive fields as strings, plus nested
 * value types for keratometry, axial-length measurements and intraocular lens calculations. The
 * outer class has getters but no setters, and its constructor is private, so instances come from
 * the nested Builder. The Builder creates one instance up front, writes the private fields
 * directly and returns that same instance from build. The nested types are mutable beans, filled
 * separately through their setters and then handed to the Builder. Left-eye and right-eye data sit
 * in parallel fields.
 */
package com.ellerel.meddream.model.resource.eye;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The generated toString prints nested objects through their own toString. Among the nested types
 * only StatusCodeSequence generates one, so the keratometry, axial and lens objects show only
 * their default Object form.
 */
@Getter
@ToString
public class EyeMeasurementsStorageResource {
    /**
     * These three identifiers are set only by the Builder constructor, so every built instance
     * carries them, even when they are passed as null.
     */
    private String studyInstanceUid;
    private String seriesInstanceUid;
    private String sopInstanceUid;
    private String performedProcedureStepDescription;
    private String stationName;
    /**
     * Dates and times stay as raw strings; nothing here parses or checks their format.
     */
    private String contentDate;
    private String contentTime;
    private String patientName;
    private String patientID;
    private String patientBirthDate;
    private String patientSex;
    private String studyDate;
    private String studyTime;
    private String studyID;
    private String accessionNumber;
    private String referringPhysicianName;
    /**
     * Laterality is a free string, and nothing here ties it to which of the left or right fields
     * below are filled.
     */
    private String measurementLaterality;
    private String imageComments;
    private String deviceType;
    /**
     * This is a coded concept, unlike the anteriorChamber inside IntraOcularLens, which holds a
     * numeric value with a unit.
     */
    private StatusCodeSequence anteriorChamber;
    private EyeKeratometry rightEyeKeratometry;
    private EyeKeratometry leftEyeKeratometry;
    /**
     * Each eye has a single axial-measurement object but a list of lens entries, so one record can
     * carry several lens calculations per eye.
     */
    private OphthalmicAxialMeasurements leftEyeOam;
    private OphthalmicAxialMeasurements rightEyeOam;
    private List<IntraOcularLens> leftEyeIOL;
    private List<IntraOcularLens> rightEyeIOL;

    /**
     * Being private, this constructor can only be reached from inside this class, which in
     * practice means the Builder.
     */
    private EyeMeasurementsStorageResource() {
    }

    /**
     * Boxed Double fields let null mean "not measured", which a primitive zero could not express.
     */
    @Getter
    @Setter
    public static class EyeKeratometry {
        private Double flatRadiusOfCurvature;
        private Double flatKeratometricPower;
        private Double flatKeratometricAxis;
        private Double steepRadiusOfCurvature;
        private Double steepKeratometricPower;
        private Double steepKeratometricAxis;
    }

    /**
     * One shape is reused for every coded concept in this model, such as lens status, vitreous
     * status, segment names and quality-metric names.
     */
    @Getter
    @Setter
    @ToString
    public static class StatusCodeSequence {
        private String codeMeaning;
        private String codingSchemeDesignator;
        private String codeSchemeVersion;
        private String codeValue;
    }

    @Getter
    @Setter
    public static class OphthalmicAxialMeasurements {
        private String pupilDilated;
        private StatusCodeSequence lensStatus;
        private StatusCodeSequence vitreousStatus;
        /**
         * The full measurement lists are kept apart from the selected lists. The selected entries
         * carry quality metrics, while the full entries carry a modified flag and a description.
         */
        private List<AxialLengthMeasurement> totalLengthMeasurements;
        private List<AxialLengthMeasurement> segmentalLengthMeasurements;
        private List<SelectedAxialLengthMeasurement> selectedTotalLengthMeasurements;
        private List<SelectedAxialLengthMeasurement> selectedSegmentalLengthMeasurements;
    }

    @Getter
    @Setter
    public static class AxialLengthMeasurement {
        private Float axialLength;
        /**
         * The flag is a string, not a boolean, so its value is passed through exactly as received.
         */
        private String isModified;
        private String codeDescription;
        private StatusCodeSequence code;
        private StatusCodeSequence segmentNameCode;
    }

    @Getter
    @Setter
    public static class SelectedAxialLengthMeasurement {
        private Float axialLength;
        private StatusCodeSequence segmentNameCode;
        private List<AxialLengthQualityMetric> qualityMetrics;
    }

    @Getter
    @Setter
    public static class AxialLengthQualityMetric {
        private MeasurementUnitsCodeSequence measurementUnitsCode;
        private StatusCodeSequence conceptNameCode;
        /**
         * The value is kept as text and never converted to a number here, so callers must parse it
         * themselves.
         */
        private String numericValue;
    }

    /**
     * Like StatusCodeSequence but without a scheme version, and without a generated toString.
     */
    @Getter
    @Setter
    public static class MeasurementUnitsCodeSequence {
        private String codeValue;
        private String codingSchemeDesignator;
        private String codeMeaning;
    }

    @Getter
    @Setter
    public static class IntraOcularLens {
        /**
         * This type mixes Float and Double fields, so values copied between it and the
         * Double-based keratometry types may need widening or narrowing.
         */
        private Float targetRefraction;
        private String refractiveProcedure;
        private Float keratometerIndex;
        private String typeOfOpticalCorrection;
        private String iolManufacturer;
        private String implantName;
        private Float iolPowerForExactEmmetropia;
        private Float iolPowerForExactTargetRefraction;

        private MeasurementValueWithUnit lensThickness;
        private MeasurementValueWithUnit anteriorChamber;
        private MeasurementValueWithUnit cornealSize;
        private MeasurementUnitsCodeSequence keratometryMeasurementType;

        private EyeKeratometry eyeKeratometry;
        private CorneaMeasurement corneaMeasurements;

        private IolAxialLength ophthalmicAxialLength;
        private MeasurementUnitsCodeSequence iolFormulaCode;

        private SurgicallyInducedAstigmatism surgicallyInducedAstigmatism;

        /**
         * Each entry is one candidate lens power together with its predicted refractive error.
         */
        private List<IolPower> iolPowerSequence;

        private List<LensConstant> lensConstants;

        private StatusCodeSequence refractiveSurgeryType;
        private StatusCodeSequence refractiveErrBeforeRefractiveSurgery;
    }

    @Getter
    @Setter
    public static class SurgicallyInducedAstigmatism {
        private Float cylinderAxis;
        private Double cylinderPower;
    }

    @Getter
    @Setter
    public static class MeasurementValueWithUnit {
        private Double value;
        private MeasurementUnitsCodeSequence dataCode;
    }

    @Getter
    @Setter
    public static class CorneaMeasurement {
        private Float keratometerIndex;
        private MeasurementUnitsCodeSequence dataCode;
        private CornealAxis steepAxis;
        private CornealAxis flatAxis;
        private MeasurementUnitsCodeSequence measurementMethodCode;
    }

    @Getter
    @Setter
    public static class CornealAxis {
        private Double radiusOfCurvature;
        private Double power;
        private Double axis;
    }

    @Getter
    @Setter
    public static class IolAxialLength {
        private Float axialLength;
        private MeasurementUnitsCodeSequence axialLengthCode;
        private MeasurementUnitsCodeSequence axialLengthSelectionMethodCode;
    }

    @Getter
    @Setter
    public static class IolPower {
        private Float predictiveRefractiveError;
        private String implantPartNumber;
        /**
         * Kept as a string, like the other yes/no style fields in this model.
         */
        private String preSelectedForImplantation;
        private Float iolPowerValue;
    }

    @Getter
    @Setter
    public static class LensConstant {
        private StatusCodeSequence conceptNameCode;
        private String numericValue;
    }

    /**
     * Each Builder owns exactly one instance, created in its constructor. build hands back that
     * object without copying it, so a setter call after build changes an object that has already
     * been returned, and calling build twice gives the same object. Setters can be called in any
     * order, and a repeated call overwrites the earlier value.
     */
    public static class Builder {
        private EyeMeasurementsStorageResource resource;

        /**
         * The instance is created eagerly, so there is always an object to write into and build
         * can never return null.
         */
        public Builder(String studyInstanceUid, String seriesInstanceUid, String sopInstanceUid) {
            this.resource = new EyeMeasurementsStorageResource();
            this.resource.studyInstanceUid = studyInstanceUid;
            this.resource.seriesInstanceUid = seriesInstanceUid;
            this.resource.sopInstanceUid = sopInstanceUid;
        }

        public Builder setPerformedProcedureStepDescription(String performedProcedureStepDescription) {
            this.resource.performedProcedureStepDescription = performedProcedureStepDescription;
            return this;
        }

        public Builder setStationName(String stationName) {
            this.resource.stationName = stationName;
            return this;
        }

        public Builder setContentDate(String contentDate) {
            this.resource.contentDate = contentDate;
            return this;
        }

        public Builder setContentTime(String contentTime) {
            this.resource.contentTime = contentTime;
            return this;
        }

        public Builder setPatientName(String patientName) {
            this.resource.patientName = patientName;
            return this;
        }

        public Builder setPatientID(String patientID) {
            this.resource.patientID = patientID;
            return this;
        }

        public Builder setPatientBirthDate(String patientBirthDate) {
            this.resource.patientBirthDate = patientBirthDate;
            return this;
        }

        public Builder setPatientSex(String patientSex) {
            this.resource.patientSex = patientSex;
            return this;
        }

        public Builder setStudyDate(String studyDate) {
            this.resource.studyDate = studyDate;
            return this;
        }

        public Builder setStudyTime(String studyTime) {
            this.resource.studyTime = studyTime;
            return this;
        }

        public Builder setStudyID(String studyID) {
            this.resource.studyID = studyID;
            return this;
        }

        public Builder setAccessionNumber(String accessionNumber) {
            this.resource.accessionNumber = accessionNumber;
            return this;
        }

        public Builder setReferringPhysicianName(String referringPhysicianName) {
            this.resource.referringPhysicianName = referringPhysicianName;
            return this;
        }

        public Builder setMeasurementLaterality(String measurementLaterality) {
            this.resource.measurementLaterality = measurementLaterality;
            return this;
        }

        public Builder setImageComments(String imageComments) {
            this.resource.imageComments = imageComments;
            return this;
        }

        public Builder setDeviceType(String deviceType) {
            this.resource.deviceType = deviceType;
            return this;
        }

        /**
         * Nested objects are stored by reference. Later changes through their own setters show up
         * in the built record.
         */
        public Builder setAnteriorChamber(StatusCodeSequence anteriorChamber) {
            this.resource.anteriorChamber = anteriorChamber;
            return this;
        }

        public Builder setRightEyeKeratometry(EyeKeratometry rightEyeKeratometry) {
            this.resource.rightEyeKeratometry = rightEyeKeratometry;
            return this;
        }

        public Builder setLeftEyeKeratometry(EyeKeratometry lefttEyeKeratometry) {
            this.resource.leftEyeKeratometry = lefttEyeKeratometry;
            return this;
        }

        public Builder setLeftEyeOam(OphthalmicAxialMeasurements oam) {
            this.resource.leftEyeOam = oam;
            return this;
        }

        public Builder setRightEyeOam(OphthalmicAxialMeasurements oam) {
            this.resource.rightEyeOam = oam;
            return this;
        }

        /**
         * The list is stored as given, not copied. Elements the caller adds or removes afterwards
         * appear in the built record.
         */
        public Builder setRightEyeIOL(List<IntraOcularLens> iol) {
            this.resource.rightEyeIOL = iol;
            return this;
        }

        public Builder setLeftEyeIOL(List<IntraOcularLens> iol) {
            this.resource.leftEyeIOL = iol;
            return this;
        }

        /**
         * No field is validated here, so any field never set stays null in the result.
         */
        public EyeMeasurementsStorageResource build() {
            return this.resource;
        }
    }
}
