package com.ellerel.meddream.imaging.service.volume;

import com.ellerel.meddream.imaging.exception.VolumeReaderException;
import com.ellerel.meddream.imaging.model.volume.SliceMetadata;
import com.ellerel.meddream.imaging.model.volume.VolumeParameters;
import com.ellerel.meddream.model.resource.instance.InstanceMetaDataResource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import vtk.vtkMath;

/**
 * Collects and processes metadata for volume construction.
 * This class handles the retrieval and organization of metadata
 * from multiple DICOM instances.
 */
public class VolumeMetadataCollector {
    /**
     * Collects frame metadata from all provided instances
     *
     * @param instanceMetaDataResources List of instances to process
     * @return List of sorted slices ready for volume construction
     * @throws VolumeReaderException if metadata extraction fails
     */
    public List<SliceMetadata> getSlices(List<InstanceMetaDataResource> instanceMetaDataResources) throws VolumeReaderException {
        List<SliceMetadata> allFrames = new ArrayList<>();
        for (InstanceMetaDataResource instance : instanceMetaDataResources) {
            try {
                // A failure in any one instance aborts the whole collection; the cause is wrapped
                // with that instance's SOP class UID.
                List<SliceMetadata> instanceFrames = collectFramesForInstance(instance);
                allFrames.addAll(instanceFrames);
            } catch (Exception e) {
                throw new VolumeReaderException(
                        "Failed to extract frame metadata for instance: " + instance.getSopClassUID(), e);
            }
        }

        // This can only be reached with an empty input list, since every instance contributes at
        // least one frame.
        if (allFrames.isEmpty()) {
            throw new VolumeReaderException("No matching instances found");
        }

        return getSortedSlices(allFrames);
    }

    /**
     * Sorts slices based on their position along the normal vector.
     * This ensures proper stacking order for volume construction.
     *
     * @param frames List of frame metadata to sort
     * @return Sorted list of slice metadata
     */
    private List<SliceMetadata> getSortedSlices(List<SliceMetadata> frames) {
        // Pick the first frame as the reference for normal calculation
        SliceMetadata referenceFrame = frames.get(0);
        // The sort key is the signed distance from the first input frame along its normal.
        // Example: z = 5, 0, 10 with normal (0,0,1) gives distances 0, -5, 5, so the order becomes
        // z = 0, 5, 10.
        double[] normalVector = calculateNormalVector(referenceFrame.imageOrientation());
        double[] referencePosition = referenceFrame.getImagePositionAsArray();

        vtkMath math = new vtkMath();
        List<SliceMetadataWithDistance> framesWithDistance = frames.stream()
                .map(frame -> {
                    double[] position = frame.getImagePositionAsArray();
                    double[] positionVector = new double[3];
                    math.Subtract(position, referencePosition, positionVector);
                    double distance = math.Dot(positionVector, normalVector);
                    return new SliceMetadataWithDistance(frame, distance);
                })
                .sorted(Comparator.comparingDouble(SliceMetadataWithDistance::distance))
                .toList();

        return framesWithDistance.stream()
                .map(SliceMetadataWithDistance::slice)
                .toList();
    }

    /**
     * Creates VolumeParameters from the provided metadata.
     * Consolidates all necessary volume parameters from the first slice
     * and calculates derived values like slice spacing.
     *
     * @param sortedSlices Slices sorted in stacking order
     * @return VolumeParameters containing all necessary volume parameters
     * @throws VolumeReaderException if parameters cannot be calculated
     */
    public VolumeParameters buildVolumeParameters(List<SliceMetadata> sortedSlices) throws VolumeReaderException {
        if (sortedSlices.isEmpty()) {
            throw new VolumeReaderException("No slices to build parameters from");
        }

        // Use the first sorted slice as the reference
        SliceMetadata referenceFrame = sortedSlices.get(0);

        // Get pixel spacing directly from reference frame
        List<Double> pixelSpacingList = referenceFrame.pixelSpacing();
        double[] normalVector = calculateNormalVector(referenceFrame.imageOrientation());
        double sliceSpacing = calculateSliceSpacing(sortedSlices, normalVector);

        // Null intercepts are skipped, and with none at all the minimum is 0.
        double minRescaleIntercept = sortedSlices.stream()
                .map(SliceMetadata::rescaleIntercept)
                .filter(Objects::nonNull)
                .mapToDouble(Double::doubleValue)
                .min()
                .orElse(0);
        
        // Every slice must have a minPixelValue; a null one fails when unboxed.
        double minPixelValue = sortedSlices.stream()
                .map(SliceMetadata::minPixelValue)
                .mapToInt(Integer::intValue)
                .min()
                .orElse(0);

        // Example: a lowest pixel value of 0 with a lowest intercept of -1024 gives -1024.
        double shiftToUnsigned = minPixelValue + minRescaleIntercept;

        return new VolumeParameters(
                new double[]{pixelSpacingList.get(0), pixelSpacingList.get(1), sliceSpacing},
                referenceFrame.imagePosition().stream().mapToDouble(Double::doubleValue).toArray(),
                referenceFrame.imageOrientation().stream().mapToDouble(Double::doubleValue).toArray(),
                normalVector,
                referenceFrame.bitsAllocated(),
                referenceFrame.rows(),
                referenceFrame.columns(),
                referenceFrame.pixelRepresentation(),
                shiftToUnsigned
        );
    }

    /**
     * Collects frame metadata for a single instance.
     *
     * @param instance The instance to process
     * @return List of frame metadata
     */
    private List<SliceMetadata> collectFramesForInstance(InstanceMetaDataResource instance) {
        // A null, zero or negative frame count is treated as a single frame.
        int numberOfFrames = instance.getNumberOfFrames() != null && instance.getNumberOfFrames() > 0
                ? instance.getNumberOfFrames()
                : 1;

        List<SliceMetadata> frames = new ArrayList<>();
        for (int frameIndex = 0; frameIndex < numberOfFrames; frameIndex++) {
            // Frame numbers are 1-based; VolumeReader.decompressDicomImage subtracts one before
            // decoding.
            frames.add(SliceMetadata.createFromInstanceMetadata(instance, frameIndex + 1));
        }
        return frames;
    }

    /**
     * Calculates the normal vector from image orientation
     * @param imageOrientationList Image orientation vectors
     * @return Normal vector [nx, ny, nz]
     */
    private double[] calculateNormalVector(List<Double> imageOrientationList) {
        // Six orientation values are needed: the row direction cosines, then the column direction
        // cosines.
        double[] row = {
                imageOrientationList.get(0), imageOrientationList.get(1), imageOrientationList.get(2)
        };
        double[] col = {
                imageOrientationList.get(3), imageOrientationList.get(4), imageOrientationList.get(5)
        };
        double[] normal = new double[3];
        vtkMath math = new vtkMath();
        // The normal is row × column, so swapping the arguments flips its sign and reverses the
        // stacking order.
        math.Cross(row, col, normal);
        return normal;
    }

    /**
     * Calculates the spacing between slices
     * @param slices Sorted slices
     * @param normalVector Volume orientation normal
     * @return Calculated slice spacing
     */
    private double calculateSliceSpacing(List<SliceMetadata> slices, double[] normalVector) {
        // A single slice has no neighbour to measure from, so 1.0 is used.
        if (slices.size() < 2) return 1.0;

        vtkMath math = new vtkMath();

        // Calculate spacing between all consecutive slices
        List<Double> spacings = new ArrayList<>();
        for (int i = 1; i < slices.size(); i++) {
            double[] currentPosition = slices.get(i).getImagePositionAsArray();
            double[] previousPosition = slices.get(i - 1).getImagePositionAsArray();

            double[] difference = new double[3];
            math.Subtract(currentPosition, previousPosition, difference);
            // Only the absolute offset along the normal counts. Example: (0,0,0) and (1,0,2.5)
            // with normal (0,0,1) give 2.5, and the in-plane shift is ignored.
            double spacing = Math.abs(math.Dot(difference, normalVector));
            spacings.add(spacing);
        }

        // Use the median spacing, or the largest one if the median is zero
        spacings.sort(Double::compareTo);
        // For an even count this takes the upper middle value. Example: gaps 0, 0, 2.5 give a
        // median of 0, so the largest gap, 2.5, is used; duplicate positions produce such zero
        // gaps.
        double median = spacings.get(spacings.size() / 2);
        return median == 0 ? spacings.get(spacings.size() - 1) : median;
    }
}
