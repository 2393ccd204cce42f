package com.ellerel.meddream.imaging.service.volume;

import com.garberex.dicom.CustomDicomReader;
import com.garberex.dicom.DicomObject;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.imaging.exception.VolumeReaderException;
import com.ellerel.meddream.imaging.model.volume.SliceMetadata;
import com.ellerel.meddream.imaging.model.volume.VolumeParameters;
import com.ellerel.meddream.model.resource.instance.InstanceMetaDataResource;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.reader.CustomDicomImageBuilder;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

import org.torvotec.VtkNativeLoader;

import vtk.vtkDoubleArray;
import vtk.vtkImageData;
import vtk.vtkImageShiftScale;
import vtk.vtkUnsignedShortArray;

/**
 * Reads and reconstructs 3D volumes from 2D DICOM objects.
 * Handles metadata collection, parameter calculation, and volume construction.
 * Supports multi-frame DICOM instances and ensures proper pixel data consistency.
 * Each frame is assigned to an individual slice and placed inside the volume
 * in the order of the slices sorted along the volume normal.
 */
public class VolumeReader {
    /**
     * This matches VTK's own type id for unsigned short, used for every slice and for the volume
     * scalars.
     */
    private static final int VTK_UNSIGNED_SHORT = 5;

    private final GatewayWrapper gatewayWrapper;
    private final VolumeMetadataCollector metadataCollector;

    public VolumeReader(GatewayWrapper gatewayWrapper) {
        this.gatewayWrapper = gatewayWrapper;
        this.metadataCollector = new VolumeMetadataCollector();
    }

    /**
     * Reconstructs a 3D volume from source series metadata.
     * @param instanceMetaDataResources Metadata of all instances in the source series
     * @return VTK image data containing the complete volume
     */
    public vtkImageData readVolume(String storageId, String studyUid, String seriesUid, List<InstanceMetaDataResource> instanceMetaDataResources) throws VolumeReaderException {
        // The native VTK libraries must be loaded before any vtk object below is created.
        VtkNativeLoader.loadLibraries();

        // Checked here so an empty series fails before any metadata work starts.
        if (instanceMetaDataResources.isEmpty()) {
            throw new VolumeReaderException("No instances to process");
        }

        List<SliceMetadata> slices = metadataCollector.getSlices(instanceMetaDataResources);
        VolumeParameters volumeParameters = metadataCollector.buildVolumeParameters(slices);
        return buildVolume(storageId, studyUid, seriesUid, slices, volumeParameters);
    }

    /**
     * Constructs the final volume using frame data in provided order.
     *
     * @param storageId indicates storage where metadata are stored
     * @param studyUid identifies the study containing the series
     * @param seriesUid identifies the target series
     * @param slices Slices of source instances
     * @param volumeParameters Volume configuration parameters
     * @return vtkImageData containing the complete volume
     * @throws VolumeReaderException if volume construction fails
     */
    private vtkImageData buildVolume(String storageId, String studyUid, String seriesUid,
                                     List<SliceMetadata> slices,
                                     VolumeParameters volumeParameters) throws VolumeReaderException {

        vtkImageData volume = new vtkImageData();
        // The matrix columns are the row direction, the column direction and the slice normal,
        // matching the x, y and z axes given to SetDimensions.
        volume.SetDirectionMatrix(
                volumeParameters.imageOrientation()[0], volumeParameters.imageOrientation()[3], volumeParameters.normalVector()[0],
                volumeParameters.imageOrientation()[1], volumeParameters.imageOrientation()[4], volumeParameters.normalVector()[1],
                volumeParameters.imageOrientation()[2], volumeParameters.imageOrientation()[5], volumeParameters.normalVector()[2]
        );

        volume.SetSpacing(volumeParameters.spacing());
        // The origin is the first sorted slice's position, because slice 0 sits at z index 0.
        volume.SetOrigin(volumeParameters.imagePosition());
        // X is columns, y is rows and z is the number of slices.
        volume.SetDimensions(volumeParameters.columns(), volumeParameters.rows(), slices.size());

        // Add rescale intercept
        vtkDoubleArray rescaleIntercept = new vtkDoubleArray();
        rescaleIntercept.SetNumberOfTuples(1);
        rescaleIntercept.SetValue(0, volumeParameters.rescaleIntercept());
        rescaleIntercept.SetName("RescaleIntercept");
        volume.GetFieldData().AddArray(rescaleIntercept);

        volume.AllocateScalars(VTK_UNSIGNED_SHORT, 1);
        vtkUnsignedShortArray volumeArray = (vtkUnsignedShortArray) volume.GetPointData().GetScalars();
        // The product is widened to long before multiplying. Example: 1024 × 1024 × 3000 is about
        // 3.1 billion, which exceeds the int range.
        volumeArray.SetNumberOfTuples(
                (long) volumeParameters.columns() * volumeParameters.rows() * slices.size()
        );

        // Pixels are written into this Java array and pushed back into VTK by SetJavaArray after
        // the loop.
        short[] volumeData = volumeArray.GetJavaArray();
        int sliceSize = volumeParameters.columns() * volumeParameters.rows();

        for (int sliceIndex = 0; sliceIndex < slices.size(); sliceIndex++) {
            SliceMetadata slice = slices.get(sliceIndex);

            // Every slice must match the first slice's size, because each one is copied as a fixed
            // block of sliceSize values.
            if (!Objects.equals(slice.columns(), volumeParameters.columns()) ||
                    !Objects.equals(slice.rows(), volumeParameters.rows())) {
                throw new VolumeReaderException(String.format(
                        "Slice dimensions (%d, %d) do not match volume dimensions (%d, %d)",
                        slice.columns(), slice.rows(), volumeParameters.columns(), volumeParameters.rows()
                ));
            }

            vtkImageData sliceData = loadSliceData(storageId, studyUid, seriesUid, slice, volumeParameters);

            try {
                vtkUnsignedShortArray sliceArray =
                        (vtkUnsignedShortArray) sliceData.GetPointData().GetScalars();
                short[] slicePixels = sliceArray.GetJavaArray();
                // Slice i fills the block starting at i × sliceSize, so the volume's z order
                // equals the sorted slice order.
                System.arraycopy(slicePixels, 0, volumeData, sliceIndex * sliceSize, sliceSize);
            } finally {
                // The native slice data is freed on every iteration, including when the copy
                // throws.
                sliceData.Delete();
            }
        }

        volumeArray.SetJavaArray(volumeData);
        volume.GetPointData().SetScalars(volumeArray);
        return volume;
    }

    /**
     * Loads and processes pixel data for a single slice.
     * @param storageId indicates storage where metadata are stored
     * @param studyUid identifies the study containing the series
     * @param seriesUid identifies the target series
     * @param slice Metadata for the slice to load
     * @return Processed VTK image data for the slice
     * @throws VolumeReaderException if slice loading fails
     */
    private vtkImageData loadSliceData(String storageId, String studyUid, String seriesUid, SliceMetadata slice, VolumeParameters volumeParameters) throws VolumeReaderException {
        // The stream is closed by try-with-resources, and any read or decode failure is wrapped
        // with the SOP instance UID.
        try (InputStream inputStream = gatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, slice.sopInstanceUid())) {

            DicomObject dicomObject = new CustomDicomReader().read(inputStream, true);
            return extractPixelData(dicomObject, slice, volumeParameters);
        } catch (Exception e) {
            throw new VolumeReaderException("Failed to load pixel data for " + slice.sopInstanceUid(), e);
        }
    }

    /**
     * Extracts pixel data from DICOM object and creates VTK image.
     * @param dicomObject DICOM object to extract pixels from
     * @param slice Slice metadata for reference
     * @param volumeParameters Volume parameters for reference
     * @return VTK image containing the slice data
     * @throws Exception if pixel extraction fails
     */
    private vtkImageData extractPixelData(DicomObject dicomObject, SliceMetadata slice, VolumeParameters volumeParameters) throws Exception {
        // Only 16-bit data is accepted, to match the unsigned short volume.
        if (slice.bitsAllocated() != 16) {
            throw new IOException("Unsupported Bits Allocated: " + slice.bitsAllocated());
        }

        DataBuffer dataBuffer = decompressDicomImage(dicomObject, slice.frameId());
        vtkImageData sliceData = new vtkImageData();
        sliceData.SetDimensions(slice.columns(), slice.rows(), 1);

        // Decoded 16-bit pixels must arrive as DataBufferUShort; any other buffer type is
        // rejected.
        if (!(dataBuffer instanceof DataBufferUShort)) {
            throw new IOException("Unexpected DataBuffer type: " + dataBuffer.getClass().getName());
        }
        short[] shortArray = ((DataBufferUShort) dataBuffer).getData();

        sliceData.AllocateScalars(VTK_UNSIGNED_SHORT, 1);
        vtkUnsignedShortArray dataArray = new vtkUnsignedShortArray();
        dataArray.SetNumberOfTuples((long) slice.columns() * slice.rows());
        dataArray.SetJavaArray(shortArray);
        sliceData.GetPointData().SetScalars(dataArray);

        // Fast path: unsigned pixels with slope 1 and the volume's own intercept are used as
        // decoded, with no filter.
        if (slice.pixelRepresentation() == 0 && slice.rescaleIntercept() == volumeParameters.rescaleIntercept()
                && slice.rescaleSlope() == 1.0) {
            return sliceData;
        } else {
            vtkImageShiftScale shiftScale = new vtkImageShiftScale();
            try {
                shiftScale.SetInputData(sliceData);
                shiftScale.SetScale(slice.rescaleSlope());
                if (slice.pixelRepresentation() == 1) {
                    // For signed data the shift also carries Short.MIN_VALUE. Example: equal
                    // intercepts give a shift of -32768.
                    shiftScale.SetShift((slice.rescaleIntercept() - volumeParameters.rescaleIntercept()) / slice.rescaleSlope() + Short.MIN_VALUE);
                } else {
                    shiftScale.SetShift((slice.rescaleIntercept() - volumeParameters.rescaleIntercept()) / slice.rescaleSlope());
                }
                // The output stays unsigned short so it can be copied straight into the volume
                // array.
                shiftScale.SetOutputScalarType(VTK_UNSIGNED_SHORT);
                shiftScale.Update();
                return shiftScale.GetOutput();
            } finally {
                // The input and the filter are deleted on both paths; the returned output is
                // deleted by buildVolume after copying.
                sliceData.Delete();
                shiftScale.Delete();
            }
        }
    }

    /**
     * Decompresses a single frame of a DICOM image.
     *
     * @param dicomObject                   The DICOM object containing image metadata and pixel data.
     * @param frameId                       Ordinal number which indicates frame position in the instance
     * @return The raw pixel data buffer of the frame.
     * @throws Exception If errors occur during reading the DICOM data or processing the frame.
     */
    DataBuffer decompressDicomImage(DicomObject dicomObject, Integer frameId) throws Exception {

        CustomDicomImageBuilder customDicomImageBuilder = new CustomDicomImageBuilder(dicomObject, false);
        CustomDicomImage customDicomImage = null;
        try {
            // The frame id is 1-based, but the builder takes a 0-based index.
            customDicomImage = customDicomImageBuilder.getCustomDicomImage(frameId - 1);
            BufferedImage imageBuffer = customDicomImage.getRawImage();
            return imageBuffer.getData().getDataBuffer();
        } finally {
            // The image is released on both paths; it stays null only when getCustomDicomImage
            // itself threw.
            if (customDicomImage != null) customDicomImage.releaseImageData();
        }
    }
}
