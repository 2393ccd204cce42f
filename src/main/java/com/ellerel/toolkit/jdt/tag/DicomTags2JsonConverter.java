package com.ellerel.toolkit.jdt.tag;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DumpUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.ListItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Tag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Flattens a DicomObject into a list of DicomTag entries, with sequence items nested as ListItem
 * values.
 */
class DicomTags2JsonConverter {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(DicomTags2JsonConverter.class);

    // dictionary entries whose values are not converted
    final Set<Integer> skipTags = new HashSet<>();
    
    public DicomTags2JsonConverter() {
        skipTags.add(Tag.PixelData);
        skipTags.add(1409290256);
    }
    
    /**
     * File meta information, when present, is listed before the dataset's own elements. A null
     * meta block is skipped.
     */
    public List<DicomTag> getTagsAsList(DicomObject dicomObject) throws DicomException {
        List<DicomTag> elements = new ArrayList<>();

        DicomObject meta = dicomObject.getFileMetaInformation();
        if (meta!=null) {
            processDicomObject(meta, elements);
        }
        processDicomObject(dicomObject, elements);

        return elements;
    }

    private void processDicomObject(DicomObject dicomObject, List<DicomTag> elements) throws DicomException {
        Enumeration<?> e = dicomObject.enumerateVRs(false);
        while (e.hasMoreElements()) {
            DataElement dcmDataElement = (DataElement)e.nextElement();
            
            processDicomDataElement(dcmDataElement, elements);
        }
    }
    
    private void processDicomDataElement(DataElement dcmDataElement, List<DicomTag> holder) throws DicomException {
        // The tag code is the group hex followed by the element hex, upper-cased, so string
        // comparisons below must use upper case.
        DicomTag dicomTag = new DicomTag(
                (DumpUtils.toShortHexString(dcmDataElement.getGroup()) + DumpUtils.toShortHexString(dcmDataElement.getElement())).toUpperCase(), 
                DDictBase.getDescription(dcmDataElement.getTag()),
                dcmDataElement.getVR()
        );
        // The tag is added before its values are read, so an element whose values all fail to
        // convert still appears with an empty value list.
        holder.add(dicomTag);
        
        // VR 10 is a sequence: recurse into its items
        if (dcmDataElement.getVR()==10) {
            for (int i=0; i<dcmDataElement.size(); i++) {
                // Each sequence item becomes one ListItem, and its elements are collected into
                // that item's own list. Nesting depth follows the sequence depth.
                ListItem listItem = new ListItem();
                dicomTag.getValues().add(listItem);
                DicomObject item = dcmDataElement.getSequenceItem(i);
                processDicomObject(item, listItem.getValues());
            }
        } else {
            // The skip check uses the dictionary index from lookupDDict, not the raw tag, so
            // skipped elements keep their entry but get no values.
            if (!skipTags.contains(DDictBase.lookupDDict(dcmDataElement.getGroup(), dcmDataElement.getElement()))) {
                processDicomDataElementValues(dcmDataElement, dicomTag);
            }
        }
    }

    private static void processDicomDataElementValues(DataElement dcmDataElement, DicomTag dicomTag) throws DicomException {
        for (int i=0; i<dcmDataElement.size(); i++) {
            setElementValue(dcmDataElement, i, dicomTag);
        }
    }

    private static void setElementValue(DataElement dcmDataElement, int i, DicomTag dicomTag) throws DicomException {
        // Any failure converting one value is logged at debug level and only that value is
        // dropped. Later indexes are still tried.
        try {
            if (dcmDataElement.getTag()==Tag.SeriesNumber) {
                dicomTag.getValues().add(dcmDataElement.getString(i).trim());
            } else {
                switch (dcmDataElement.getVR()) {
                    case 0:
                        if (dicomTag.getTagCode().equals("00291010")) {
                            dicomTag.getValues().add(dcmDataElement.getBytes(i));
                        } else {
                            if (dicomTag.getTagCode().equals("70531000")) {
                                // Reads index 0 whatever i is, decoding the raw bytes as UTF-8.
                                dicomTag.getValues().add(new String(dcmDataElement.getBytes(0), StandardCharsets.UTF_8));
                            } else {
                                dicomTag.getValues().add(dcmDataElement.getString(i));
                            }
                        }
                        break;
                    case 1:
                    case 19:
                        dicomTag.getValues().add(dcmDataElement.getLong(i));
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                    case 12:
                    case 13:
                    case 17:
                    case 18:
                    case 28:
                        dicomTag.getValues().add(dcmDataElement.getString(i).trim());
                        break;
                    case 3:
                    case 15:
                    case 23:
                        dicomTag.getValues().add(extractInteger(dcmDataElement, i));
                        break;
                    case 8:
                        dicomTag.getValues().add(dcmDataElement.getBytes(i));
                        break;
                    case 14:
                    case 27:
                        dicomTag.getValues().add(dcmDataElement.getString(i));
                        break;
                    case 16:
                        readDicomTagForDataTypeDS(dicomTag, dcmDataElement, i);
                        break;
                    case 20:
                        dicomTag.getValues().add(dcmDataElement.getDouble(i));
                        break;
                    case 21:
                        dicomTag.getValues().add(dcmDataElement.getString(i));
                        break;
                    case 24:
                        dicomTag.getValues().add(TagUtils.bytesToShorts(dcmDataElement.getBytes(i)));
                        break;
                    case 26:
                        dicomTag.getValues().add(dcmDataElement.getFloat(i));
                        break;
                    case 29:
                        dicomTag.getValues().add(dcmDataElement.getFloats(i));
                        break;
                    default:
                        dicomTag.getValues().add(dcmDataElement.getBytes(i));
                        break;
                }
            }
        } catch (Exception e) {
            LOGGER.debug("{}, VR:{}", e.getMessage(), dcmDataElement.getVR());
        }
    }
    
    private static void readDicomTagForDataTypeDS(DicomTag dicomTag, DataElement dcmDataElement, int i) throws DicomException {
        // A space-separated string yields one Double per non-empty piece. For example, "1.5 2"
        // gives 1.5 and 2.0. An empty string adds nothing. A piece that fails to parse throws
        // after the earlier pieces were already added.
        if (dcmDataElement.getString(i).contains(" ")) {
            String [] tmp = dcmDataElement.getString(i).split(" ");
            for (String s : tmp) {
                if (!StringUtils.isEmpty(s)) {
                    dicomTag.getValues().add(Double.valueOf(s));
                }
            }
        } else {
            if (!StringUtils.isEmpty(dcmDataElement.getString(i))) {
                dicomTag.getValues().add(Double.valueOf(dcmDataElement.getString(i)));
            }
        }
    }
    
    /**
     * If the native integer read fails, the value is retried as text. A null text rethrows the
     * original error.
     */
    private static Integer extractInteger(DataElement dcmDataElement, int i) throws DicomException {
        try {
            return dcmDataElement.getInteger(i);
        } catch (NumberFormatException | DicomException originalExc) {
            String content = dcmDataElement.getString(i, true);

            if (content == null) {
                throw originalExc;
            }

            return attemptConversionToInteger(content, originalExc);
        }
    }

    private static Integer attemptConversionToInteger(String content, Exception originalException) throws DicomException {
        try {
            // Parses as a double and truncates toward zero, so "12.0" gives 12 and "3.9" gives 3.
            // Values outside the int range, such as "3e9", throw ArithmeticException, which is
            // wrapped with the original cause.
            long precisionCast = Double.valueOf(content).longValue();
            return Math.toIntExact(precisionCast);
        } catch (ArithmeticException | NumberFormatException e) {
            String warnMsg = String.format("An attempt to convert supposedly an integer value to an int has failed. Error: %s", e.getMessage());
            throw new DicomException(warnMsg, originalException);
        }
    }
}
