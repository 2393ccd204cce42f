/*
 * Checks every value of every data element in one DicomObject and reports the failures. validate
 * builds a DicomDataValidator from the object's charsets and walks the elements.
 * convertToValidatableValue turns each value slot into a Java object chosen by the element's VR. A
 * DataElementValidation is collected for each slot that does not pass. Instances are created by
 * DicomObjectValidatorBuilder.
 */
package com.garberex.dicom.validate;

import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.charset.DicomCharset;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Validates the data elements of a DICOM object.
 */
public class DicomObjectValidator {

    /**
     * Set once at construction and read on every validate call; validate does not change it.
     */
    private final DicomObject dicomObject;

    /**
     * Package-private: callers go through DicomObjectValidatorBuilder, whose build() rejects a
     * null object.
     */
    DicomObjectValidator(DicomObject dicomObject) {
        this.dicomObject = dicomObject;
    }

    /**
     * @return a List of DataElementValidation objects, one for each slot of a
     * DataElement that fails validation; each has a ValidationResult that is
     * not ValidationResult.SUCCESS.
     */
    public List<DataElementValidation> validate() {

        // A new data validator is built on every call from the charsets the object returns at that
        // moment.
        DicomCharset[] dicomCharsets = dicomObject.dicomCharsets();
        DicomDataValidator dataValidator = new DicomDataValidatorBuilder()
            .dicomCharsets(dicomCharsets)
            .build();

        List<DataElementValidation> validations = new ArrayList<DataElementValidation>();
        // false is passed in the position where the XML converters pass their grouplengths flag.
        Enumeration enumeration = dicomObject.enumerateVRs(false);
        DataElement dataElement = null;
        while (enumeration.hasMoreElements()) {
            dataElement = (DataElement) enumeration.nextElement();

            // Slots are checked one by one and a failure keeps its zero-based index, so a bad
            // third value is reported with index 2; an element with size 0 adds nothing.
            for (int i = 0; i < dataElement.size(); i++) {
                Object value;
                try {
                	value = convertToValidatableValue(dataElement, i);
                } catch (DicomException e) {
                    // An unreadable value counts as ILLEGAL_PATTERN for that slot and the loop
                    // moves on, so one failure never stops the checks on the remaining slots.
                    validations.add(DataElementValidation.of(dataElement, i, ValidationResult.ILLEGAL_PATTERN));
                    continue;
                }

                ValidationResult validationResult = dataValidator.validateType(dataElement.getVR(), value);
                // Only non-success results are kept, so an empty list means every slot passed.
                if (!validationResult.isSuccess()) {
                    validations.add(DataElementValidation.of(dataElement, i, validationResult));
                }
            }
        }

        return validations;
    }

    // Reads the value at index with the accessor matching the element's VR code
    private static Object convertToValidatableValue(DataElement dataElement, int index) throws DicomException {

    	// Accessors are grouped by VR code; a code with no case returns getValue() for the whole
    	// element, without using index.
    	switch (dataElement.getVR()) {

    		case 1:
    			return dataElement.getLong(index);

    		case 2:
    		case 4:
    		case 6:
    		case 7:
    		case 9:
    		case 11:
    		case 12:
    		case 13:
    		case 14:
    		case 15:
    		case 16:
    		case 17:
    		case 18:
    		case 27:
    		case 28:
    		case 32:
    		case 33:
    			return dataElement.getString(index);

    		case 3:
    		case 21:
    			return dataElement.getInteger(index);

    		case 5:
    			return dataElement.getATValue(index);

    		case 8:
    		case 22:
    		case 24:
    		case 30:
    		case 34:
    			return dataElement.getByteArray(index);

    		case 10:
    			return dataElement.getSequenceItem(index);

    		case 19:
    			return dataElement.getInteger(index);

    		case 20:
    			return dataElement.getDouble(index);

    		case 23:
    			return dataElement.getShort(index);

    		case 26:
    			return dataElement.getFloat(index);

    		case 29:
    			return dataElement.getFloats(index);

    		case 31:
    			return dataElement.getDoubles(index);

    		case 35:
    		case 36:
    			return dataElement.getBigInteger(index);

    		default:
    			return dataElement.getValue();
    	}
    }

    /**
     * One failing slot: the element, the zero-based value index and the result, fixed at creation
     * through of().
     */
    public static class DataElementValidation {
        private final DataElement dataElement;
        private final int index;
        private final ValidationResult validationResult;

        public static DataElementValidation of(DataElement dataElement, int index, ValidationResult validationResult) {
            return new DataElementValidation(dataElement, index, validationResult);
        }

        private DataElementValidation(DataElement dataElement, int index, ValidationResult validationResult) {
            this.dataElement = dataElement;
            this.index = index;
            this.validationResult = validationResult;
        }

        public DataElement getDataElement() {
            return dataElement;
        }

        public int getIndex() {
            return index;
        }

        public ValidationResult getValidationResult() {
            return validationResult;
        }
    }


}
