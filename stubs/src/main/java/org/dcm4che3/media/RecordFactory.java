package org.dcm4che3.media;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Stand-in for dcm4che3's org.dcm4che3.media.RecordFactory (library not served by any registry):
 * makes DICOMDIR directory records holding the record type's keys (PS3.3 F.5) taken from a data
 * set, and for instance records the file reference (Referenced File ID and the SOP class,
 * instance and transfer syntax of the file).
 */
public class RecordFactory {

    private static final int[] PATIENT_KEYS = {Tag.SpecificCharacterSet, Tag.PatientName, Tag.PatientID,
        Tag.PatientBirthDate, Tag.PatientSex};
    private static final int[] STUDY_KEYS = {Tag.SpecificCharacterSet, Tag.StudyDate, Tag.StudyTime,
        Tag.AccessionNumber, Tag.ReferringPhysicianName, Tag.StudyDescription, Tag.StudyInstanceUID, Tag.StudyID};
    private static final int[] SERIES_KEYS = {Tag.SpecificCharacterSet, Tag.Modality, Tag.SeriesDescription,
        Tag.SeriesInstanceUID, Tag.SeriesNumber};
    private static final int[] IMAGE_KEYS = {Tag.SpecificCharacterSet, Tag.ImageType, Tag.InstanceNumber,
        Tag.Rows, Tag.Columns, Tag.NumberOfFrames};
    private static final int[] SR_KEYS = {Tag.SpecificCharacterSet, Tag.ContentDate, Tag.ContentTime,
        Tag.InstanceNumber, Tag.CompletionFlag, Tag.VerificationFlag, Tag.ConceptNameCodeSequence};
    private static final int[] PRESENTATION_KEYS = {Tag.SpecificCharacterSet, Tag.InstanceNumber, Tag.ContentLabel,
        Tag.ContentDescription, Tag.PresentationCreationDate, Tag.PresentationCreationTime};
    private static final int[] DOCUMENT_KEYS = {Tag.SpecificCharacterSet, Tag.ContentDate, Tag.ContentTime,
        Tag.InstanceNumber, Tag.DocumentTitle, Tag.MIMETypeOfEncapsulatedDocument};
    private static final int[] INSTANCE_KEYS = {Tag.SpecificCharacterSet, Tag.ContentDate, Tag.ContentTime,
        Tag.InstanceNumber};

    private static int[] keys(RecordType type) {
        return switch (type) {
            case PATIENT -> PATIENT_KEYS;
            case STUDY -> STUDY_KEYS;
            case SERIES -> SERIES_KEYS;
            case IMAGE -> IMAGE_KEYS;
            case SR_DOCUMENT, KEY_OBJECT_DOC -> SR_KEYS;
            case PRESENTATION -> PRESENTATION_KEYS;
            case ENCAP_DOC -> DOCUMENT_KEYS;
            default -> INSTANCE_KEYS;
        };
    }

    /**
     * The record type that the SOP class of an instance is listed under.
     */
    public RecordType getRecordType(String cuid) {
        if (cuid == null) {
            return RecordType.IMAGE;
        }
        if (cuid.equals("1.2.840.10008.5.1.4.1.1.88.59")) {
            return RecordType.KEY_OBJECT_DOC;
        }
        if (cuid.startsWith("1.2.840.10008.5.1.4.1.1.88.")) {
            return RecordType.SR_DOCUMENT;
        }
        if (cuid.startsWith("1.2.840.10008.5.1.4.1.1.11.")) {
            return RecordType.PRESENTATION;
        }
        if (cuid.startsWith("1.2.840.10008.5.1.4.1.1.104.")) {
            return RecordType.ENCAP_DOC;
        }
        if (cuid.startsWith("1.2.840.10008.5.1.4.1.1.9.")) {
            return RecordType.WAVEFORM;
        }
        if (cuid.equals("1.2.840.10008.5.1.4.1.1.66")) {
            return RecordType.RAW_DATA;
        }
        if (cuid.equals("1.2.840.10008.5.1.4.1.1.481.2")) {
            return RecordType.RT_DOSE;
        }
        if (cuid.equals("1.2.840.10008.5.1.4.1.1.481.3")) {
            return RecordType.RT_STRUCTURE_SET;
        }
        if (cuid.equals("1.2.840.10008.5.1.4.1.1.481.5")) {
            return RecordType.RT_PLAN;
        }
        return RecordType.IMAGE;
    }

    /**
     * An instance record of the type that the file's SOP class calls for.
     */
    public Attributes createRecord(Attributes dataset, Attributes fmi, String[] fileIDs) {
        String cuid = fmi.getString(Tag.MediaStorageSOPClassUID, dataset.getString(Tag.SOPClassUID, null));
        return createRecord(getRecordType(cuid), null, dataset, fmi, fileIDs);
    }

    /**
     * A record of the given type with its keys from the data set; with fileIDs, also the
     * reference to the file. privRecUID names a PRIVATE record's kind.
     */
    public Attributes createRecord(RecordType type, String privRecUID, Attributes dataset, Attributes fmi,
                                   String[] fileIDs) {
        Attributes rec = new Attributes();
        rec.setInt(Tag.OffsetOfTheNextDirectoryRecord, VR.UL, 0);
        rec.setInt(Tag.RecordInUseFlag, VR.US, 0xFFFF);
        rec.setInt(Tag.OffsetOfReferencedLowerLevelDirectoryEntity, VR.UL, 0);
        rec.setString(Tag.DirectoryRecordType, VR.CS, type.code());
        if (privRecUID != null) {
            rec.setString(0x00041432, VR.UI, privRecUID);
        }
        if (fileIDs != null) {
            rec.setString(Tag.ReferencedFileID, VR.CS, fileIDs);
            rec.setString(Tag.ReferencedSOPClassUIDInFile, VR.UI,
                    fmi.getString(Tag.MediaStorageSOPClassUID, dataset.getString(Tag.SOPClassUID, null)));
            rec.setString(Tag.ReferencedSOPInstanceUIDInFile, VR.UI,
                    fmi.getString(Tag.MediaStorageSOPInstanceUID, dataset.getString(Tag.SOPInstanceUID, null)));
            rec.setString(Tag.ReferencedTransferSyntaxUIDInFile, VR.UI, fmi.getString(Tag.TransferSyntaxUID, null));
        }
        rec.addSelected(dataset, keys(type));
        return rec;
    }
}
