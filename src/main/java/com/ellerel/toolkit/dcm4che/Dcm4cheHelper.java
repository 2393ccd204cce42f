package com.ellerel.toolkit.dcm4che;

import com.garberex.dicom.ByteArray;
import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.data.PixelData;

import java.util.Arrays;
import java.util.Enumeration;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.image.PhotometricInterpretation;
import org.dcm4che3.imageio.plugins.dcm.DicomMetaData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dcm4cheHelper to transform DicomObject to DicomMetaData, while
 * 'Auto-correcting photometricInterpretation to YBR'.
 */
public class Dcm4cheHelper
{

   private static final Logger LOGGER = LoggerFactory.getLogger(
      Dcm4cheHelper.class);

   public Dcm4cheHelper()
   {
      super();
   }

   /**
    * Makes a new {@link DicomMetaData} (a dcm4che Attributes object) object
    * based on information from given obj import class (a JDT DicomObject
    * object).
    *
    * @param dicomObject
    * @return
    * @throws DicomException
    */
   public DicomMetaData makeDicomMetaData(DicomObject dicomObject)
      throws DicomException
   {
      Attributes fileMetaInformation = new Attributes();
      Attributes attributes = new Attributes();

      // Copy TransferSyntaxUID
      fileMetaInformation.setString(Tag.TransferSyntaxUID, VR.UI,
         dicomObject.getFileMetaInformation().getString(Tag.TransferSyntaxUID, 0));

      Enumeration<?> e = dicomObject.enumerateVRs(false);
      while (e.hasMoreElements())
      {
         DataElement dcmDataElement = (DataElement) e.nextElement();

         addDcm4cheTag(attributes, dicomObject, DDictBase.lookupDDict(
            dcmDataElement.getGroup(), dcmDataElement.getElement()));
      }

      return new DicomMetaData(fileMetaInformation, attributes);
   }

   /**
    * 'Auto-correcting photometricInterpretation to YBR', if necessary.
    *
    * @param metadata
    * @param rawPixels
    */
   public void adjustPhotometricInterp(DicomMetaData metadata,
      PixelData rawPixels)
   {
      Attributes fileMetaInformation = metadata.getFileMetaInformation();
      Attributes attributes = metadata.getAttributes();

      if ("1.2.840.10008.1.2.4.50".equals(fileMetaInformation.getString(
         Tag.TransferSyntaxUID))
         && PhotometricInterpretation.fromString(attributes.getString(
            Tag.PhotometricInterpretation,
            "MONOCHROME2")) == PhotometricInterpretation.RGB)
      {

            String location = "";
            if(LOGGER.isInfoEnabled()) {
            location = getUidsForLog(attributes);
            }

         boolean needsAdjustment = false;
         try
         {
            needsAdjustment = isJpegAndWithoutApp14Marker(
               rawPixels.getPixelBytes());
            String hint = needsAdjustment ? "yes" : "no";
            LOGGER.debug(
               "photometricInterpretation = RGB, transfer syntax = JpegBaseline8bit, "
                  + "JPEG without APP14 marker = {}, in {}", hint, location);
         }
         catch (Exception e)
         {
            LOGGER.warn("Failure while scanning JPEG stream", e);
         }

         if (needsAdjustment)
         {
            LOGGER.info(
               "Auto-correcting photometricInterpretation to YBR, in {}",
               location);
            attributes.setString(Tag.PhotometricInterpretation, VR.CS,
               PhotometricInterpretation.YBR_FULL_422.toString());
         }
      }
      else if ("1.2.840.10008.1.2.4.50".equals(fileMetaInformation.getString(
         Tag.TransferSyntaxUID)) && "Carl Zeiss Meditec".equals(
            attributes.getString(0x00080070)) && "Humphrey Field Analyzer 3"
               .equals(attributes.getString(0x00081090)) && "1.5.3.714"
                  .equals(attributes.getString(0x00181020)))
      {
         // Force YBR for this manufacturer, model and software version
         attributes.setString(Tag.PhotometricInterpretation, VR.CS,
            PhotometricInterpretation.YBR_FULL_422.toString());
      }
   }

   @SuppressWarnings("unused")
   boolean isJpegAndWithoutApp14Marker(byte[] buffer)
   {
      int i = 0;
      int byte1 = buffer[i++] & 0xFF;
      int byte2 = buffer[i++] & 0xFF;

      // Check for SOI
      if (byte1 != 0xFF || byte2 != 0xD8)
      {
         // Not JPEG
         return false;
      }

      int length;
      do
      {
         byte1 = buffer[i++] & 0xFF;
         byte2 = buffer[i++] & 0xFF;
         if (byte1 == 0xFF)
         {
            switch (byte2)
            {
            case 0xEE:
               // Found APP14, no correction
               return false;
            case 0xDA:
               // Found SOS, not found APP14, needs correction
               return true;
            default:
               length = (buffer[i++] & 0xFF) << 8;
               length += (buffer[i++] & 0xFF);
               // advance to next marker (minus the two length bytes)
               i += length - 2;
               break;
            }
         }
         else
         {
            // Not a marker. Data is missing or corrupted
            return false;
         }
      } while (i < buffer.length);

      // That's wrong, but the best we can do is claim no APP14
      return true;
   }

   private String getUidsForLog(Attributes attributes)
   {
      return "study='" + attributes.getString(Tag.StudyInstanceUID)
         + "', series='" + attributes.getString(Tag.SeriesInstanceUID)
         + "', image='" + attributes.getString(Tag.SOPInstanceUID) + "'";
   }

   /**
    * Add given <code>DicomObject obj</code> import class to given
    * <code> Attributes attrs</code> dcm4che object.
    *
    * @param attrs dcm4che {@link Attributes} object
    * @param obj import class {@link DicomObject} object
    * @param tag on hex {@link Integer} object
    */
   private void addDcm4cheTag(Attributes attrs, DicomObject obj, int tag)
   {
      // Pixel Data is not copied
      if (tag == Tag.PixelData)
      {
         return;
      }
      try
      {
         // Get DicomObject data element by tag
         DataElement de = obj.getDataElement(tag);

         if ((de == null) || (de.getValueLength() <= 0))
         {
            return;
         }

         // Corresponds to the DicomObject data element type
         VR vr = getDcm4cheVr(de);

         if (de.getVR() == 24)
         {
            attrs.setValue(tag, vr, de.getBytes(0));
         }
         else if (de.getVR() == 10)
         {
            // Of the sequences only the VOI LUT Sequence is copied
            if(tag==0x00283010 && de.size()>0) {
               int size = de.size();
               Sequence sq = attrs.newSequence(tag, size);
               for(int i=0; i<size; i++) {
                  DicomObject object = de.getSequenceItem(i);
                  Attributes keys = new Attributes(2);
                  //LUTDescriptor
                  setLutDescriptor(object, keys);
                  //LUTData
                  setLutData(object, keys);
                  //LUTExplanation
                  setLutExplanation(object, keys);
                  sq.add(keys);
               }
            }
         }
         else
         {
            if (de.size() == 1)
            {
               updateAttributeValueByVr(attrs, tag, de, vr);
            }
            else
            {
               if (de.getValue() instanceof byte[])
               {
                  updateAttributeValueAsByteType(attrs, tag, de, vr);
               }
               else
               {
                  updateAttributeValueByValueType(attrs, tag, de, vr);
               }
            }
         }
      }
      catch (Exception e)
      {
         LOGGER.debug(e.getMessage(), e);
      }
   }

   /**
    * Add LUTDescriptor element
    */
   private void setLutDescriptor(DicomObject object, Attributes keys) throws DicomException {
      DataElement element = object.getDataElement(0x00283002);
      int[] value = new int[element.size()];
      for(int i=0; i<element.size(); i++) {
         value[i] = element.getInteger(i);
      }
      keys.setInt(0x00283002, getDcm4cheVr(element), value);
   }

   /**
    * Add LUTData element
    */
   private void setLutData(DicomObject object, Attributes keys) throws DicomException {
      DataElement element = object.getDataElement(0x00283006);
      if(element.getValue() instanceof byte[] || element.getValue() instanceof ByteArray ) {
         byte[] value = element.getBytes(0);
         keys.setBytes(0x00283006, getDcm4cheVr(element), value);
      } else if(element.getValue() instanceof Integer) {
         int[] value = new int[element.size()];
         for(int i=0; i<element.size(); i++) {
            value[i] = element.getInteger(i);
         }
         keys.setInt(0x00283006, getDcm4cheVr(element), value);
      } else {
         throw new RuntimeException("LUTData not implemented for type '" + element.getValue().getClass().getName() + "'");
      }
   }

   /**
    * Add LUTExplanation element
    */
   private void setLutExplanation(DicomObject object, Attributes keys) throws DicomException {
      DataElement element = object.getDataElement(0x00283003);
      if(element != null) {
         if(element.getValue() instanceof byte[] || element.getValue() instanceof ByteArray ) {
            byte[] value = element.getBytes(0);
            keys.setBytes(0x00283003, getDcm4cheVr(element), value);
         } else if(element.getValue() instanceof Integer) {
            int[] value = new int[element.size()];
            for(int i=0; i<element.size(); i++) {
               value[i] = element.getInteger(i);
            }
            keys.setInt(0x00283003, getDcm4cheVr(element), value);
         } else {
            throw new RuntimeException("LUTExplanation not implemented for type '" + element.getValue().getClass().getName() + "'");
         }
      }
   }

   /**
    * Update attribute by dcm4che VR
    * @param attrs
    * @param tag
    * @param element
    * @param vr
    * @throws DicomException
    */
   private void updateAttributeValueByVr(Attributes attrs, int tag, DataElement element, VR vr)
      throws DicomException
   {
      if (VR.US == vr || VR.SS == vr || VR.IS == vr)
      {
         attrs.setInt(tag, vr, new int[]
         {
            element.getInteger(0)
         });
      }
      else if (VR.UI == vr || VR.CS == vr || VR.LO == vr || VR.SH == vr)
      {
         attrs.setString(tag, vr, element.getString(0));
      }
      else if (VR.DS == vr)
      {
         attrs.setDouble(tag, vr, new double[]
         {
            Double.parseDouble(element.getString(0))
         });
      }
      else if (VR.OB == vr)
      {
         attrs.setBytes(tag, vr, element.getBytes(0));
      }
   }

   /**
    * Update element from {@link DataElement element} and dcm4che {@link VR vr}
    * type
    *
    * @param attrs
    * @param tag
    * @param element
    * @param vr
    */
   private void updateAttributeValueByValueType(Attributes attrs, int tag, DataElement element, VR vr)
   {
      Object[] value = new Object[element.size()];
      for (int i = 0; i < element.size(); i++)
      {
         value[i] = element.getValue(i);
      }

      if (value[0] instanceof Integer)
      {
         attrs.setInt(tag, vr, Arrays.stream(value).mapToInt(Integer.class::
            cast).toArray());
      }
      else if (value[0] instanceof Short)
      {
         attrs.setInt(tag, vr, Arrays.stream(value).mapToInt(e -> (Short) e).
            toArray());
      }
      else if (value[0] instanceof String)
      {
         attrs.setString(tag, vr, Arrays.stream(value).map(String.class::cast).
            toArray(String[]::new));
      }
      else if (value[0] instanceof Double)
      {
         attrs.setDouble(tag, vr, Arrays.stream(value).mapToDouble(Double.class::
            cast).toArray());
      }
      else
      {
         attrs.setValue(tag, vr, value);
      }
   }

   private void updateAttributeValueAsByteType(Attributes attrs, int tag, DataElement element, VR vr) throws DicomException
   {
      int idx = 0;
      byte[] bv = new byte[element.getValueLength()];
      // Concatenate all values separated by backslash if has more values
      for (int i = 0; i < element.size(); i++)
      {
         byte[] b = element.getBytes(i);
         for (byte aByte : b)
         {
            bv[idx++] = aByte;
         }
         if (i + 1 < element.size())
         {
            bv[idx++] = (byte) '\\';
         }
      }
      attrs.setBytes(tag, vr, bv);
   }

   /**
    * Get dcm4che vr by given <code>DataElement dataElement</code>.
    *
    * @param dataElement import class {@link DataElement} object
    * @return dcm4che {@link VR} object
    */
   private VR getDcm4cheVr(DataElement dataElement)
   {
      if (dataElement.getVR() == 21)
      {
         return VR.US;
      }
      else
      {
         return VR.valueOf(DDictBase.getTypeName(dataElement.getVR()));
      }
   }
}
