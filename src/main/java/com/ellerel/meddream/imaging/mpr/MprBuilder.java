package com.ellerel.meddream.imaging.mpr;

import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.imaging.exception.MprException;
import com.ellerel.meddream.imaging.exception.VolumeReaderException;
import com.ellerel.meddream.imaging.mpr.model.MprProgressDetails;
import com.ellerel.meddream.imaging.mpr.model.MprTaskParameters;
import com.ellerel.meddream.imaging.service.volume.VolumeReader;
import com.ellerel.meddream.model.resource.instance.InstanceMetaDataResource;

import java.time.LocalDateTime;
import java.util.List;
import java.util.function.Consumer;

import org.torvotec.VtkNativeLoader;

import vtk.vtkDoubleArray;
import vtk.vtkImageData;
import vtk.vtkImageSlabReslice;
import vtk.vtkMath;
import vtk.vtkMatrix3x3;
import vtk.vtkUnsignedShortArray;

/**
 * Processing entity for building a MPR series.
 * Handles DICOM read and parse, VTK manipulations and writing of resulting MPR series.
 */
public class MprBuilder {
    private final GatewayWrapper gatewayWrapper;
    private final List<InstanceMetaDataResource> instanceMetaDataResources;
    private final MprTaskParameters mprTaskParameters;
    private final MprSliceWriter sliceWriter;
    private final Consumer<MprProgressDetails> progressReporter;

    public MprBuilder(
            GatewayWrapper gatewayWrapper,
            MprTaskParameters mprTaskParameters,
            List<InstanceMetaDataResource> instanceMetaDataResources,
            MprSliceWriter sliceWriter,
            Consumer<MprProgressDetails> progressReporter
    ) {
        this.gatewayWrapper = gatewayWrapper;
        this.instanceMetaDataResources = instanceMetaDataResources;
        this.mprTaskParameters = mprTaskParameters;
        this.sliceWriter = sliceWriter;
        this.progressReporter = progressReporter;
    }

    /**
     * Returns the number of slices written. Native libraries must be loaded before any VTK object
     * is created.
     */
    public int build() throws MprException {
        VtkNativeLoader.loadLibraries();

        // Starts as null so the finally block deletes the volume only when reading succeeded.
        vtkImageData volume = null;

        try {
            volume = new VolumeReader(gatewayWrapper).readVolume(
                    mprTaskParameters.getStorageId(),
                    mprTaskParameters.getStudyUid(),
                    mprTaskParameters.getSourceSeriesUid(),
                    instanceMetaDataResources
            );

            return reconstruct(mprTaskParameters, volume);
        } catch (VolumeReaderException e) {
            throw new MprException(
                    "Failed to read Volume for series: " + mprTaskParameters.getSeriesUid(), e
            );
        } finally {
            // VTK objects hold native memory, so the volume is deleted on both return and failure.
            if (volume != null) {
                volume.Delete();
            }
        }
    }

    protected int reconstruct(MprTaskParameters mprTaskParameters, vtkImageData volume) throws MprException {
        double rescaleIntercept = getRescaleInterceptFromVolume(volume);
        // One timestamp is shared by every slice of the series.
        LocalDateTime seriesTimestamp = LocalDateTime.now();
        String seriesInstanceUid = mprTaskParameters.getSeriesUid();
        vtkImageSlabReslice imageSlabReslice = setupImageSlabReslice(mprTaskParameters, volume);
        // Must run after setup, because it reads the output spacing and direction cosines from the
        // configured reslice.
        ReconstructionGeometry geometry = calculateReconstructionGeometry(imageSlabReslice, volume);
        double spacing = mprTaskParameters.getSpacingBetweenSlices();
        int slicesTotal = geometry.slicesTotal();

        // Progress reports the index of the slice just written, so the last report is slicesTotal
        // - 1 of slicesTotal.
        progressReporter.accept(new MprProgressDetails(
                mprTaskParameters.getStudyUid(), seriesInstanceUid,
                0, slicesTotal, MprProgressDetails.Phase.PROCESSING
        ));

        try {
            sliceWriter.beginSeries(slicesTotal, mprTaskParameters, progressReporter);
            for (int sliceIndex = 0; sliceIndex < slicesTotal; sliceIndex++) {
                // distance-based stepping, we move along the calculated resliceNormal in increments
                // equal to the spacing between slices, starting from the resliceStart (=index 0) and stepping backwards.
                double[] resliceNormal = geometry.resliceNormal();
                // For example, start (0, 0, 100), normal (0, 0, 1) and spacing 2.5 put slice 3 at
                // z = 100 - 7.5 = 92.5. Slices step from the maximum projection toward the
                // minimum.
                double[] resliceOrigin = {
                        geometry.resliceStart()[0] - (sliceIndex * spacing * resliceNormal[0]),
                        geometry.resliceStart()[1] - (sliceIndex * spacing * resliceNormal[1]),
                        geometry.resliceStart()[2] - (sliceIndex * spacing * resliceNormal[2])
                };
                MprSliceContext context = reconstructSlice(
                        imageSlabReslice,
                        resliceOrigin,
                        rescaleIntercept,
                        sliceIndex,
                        mprTaskParameters.getOrientation(),
                        seriesTimestamp,
                        seriesInstanceUid
                );
                sliceWriter.writeDicomSlice(context, mprTaskParameters);
                progressReporter.accept(new MprProgressDetails(
                        mprTaskParameters.getStudyUid(), seriesInstanceUid,
                        sliceIndex, slicesTotal, MprProgressDetails.Phase.PROCESSING
                ));
            }
            sliceWriter.finalizeSeries(mprTaskParameters);
        } catch (Exception e) {
            sliceWriter.abortSeries(mprTaskParameters);
            throw new MprException("Failed to generate MPR series: " + seriesInstanceUid, e);
        } finally {
            // Frees the reslice filter on both success and failure.
            imageSlabReslice.Delete();
        }
        return slicesTotal;
    }

    /**
     * Reslices the volume at the given origin and collects the slice pixels and spatial metadata.
     */
    private MprSliceContext reconstructSlice(
            vtkImageSlabReslice imageSlabReslice,
            double[] resliceOrigin,
            double rescaleIntercept,
            int sliceIndex,
            Double[] orientation,
            LocalDateTime seriesTimestamp,
            String seriesInstanceUid
    ) {

        // All slices reuse one filter; only the origin changes, and Update recomputes the output.
        imageSlabReslice.SetResliceAxesOrigin(resliceOrigin);
        imageSlabReslice.Update();
        // Pixels and geometry are copied out before the finally block deletes the output.
        vtkImageData output = imageSlabReslice.GetOutput();
        try {
            int[] dimensions = output.GetDimensions();
            double[] outputSpacing = output.GetSpacing();
            double[] outputOrigin = output.GetOrigin();

            short[] pixelData = extractPixelData(output);

            // Offsets the reslice origin by the output origin along the row direction (orientation
            // 0-2) and column direction (3-5). For example, origin (10, 20, 30), output origin
            // (-5, 4) and axes (1, 0, 0), (0, 1, 0) give (5, 24, 30).
            double[] imagePosition = {
                    resliceOrigin[0] + outputOrigin[0] * orientation[0] + outputOrigin[1] * orientation[3],
                    resliceOrigin[1] + outputOrigin[0] * orientation[1] + outputOrigin[1] * orientation[4],
                    resliceOrigin[2] + outputOrigin[0] * orientation[2] + outputOrigin[1] * orientation[5]
            };


            // The instance timestamp is taken per slice.
            return new MprSliceContext(
                    dimensions,
                    outputSpacing,
                    pixelData,
                    rescaleIntercept,
                    sliceIndex,
                    imagePosition,
                    seriesTimestamp,
                    LocalDateTime.now(),
                    seriesInstanceUid
            );
        } finally {
            output.Delete();
        }
    }

    /**
     * Calculates the reconstruction geometry (start position and normal vector)
     */
    private ReconstructionGeometry calculateReconstructionGeometry(
            vtkImageSlabReslice imageSlabReslice,
            vtkImageData volume
    ) {
        // This equals spacingBetweenSlices, which setupImageSlabReslice put into the output
        // spacing.
        double spacing = imageSlabReslice.GetOutputSpacing()[2];
        vtkMath math = new vtkMath();
        double[] volOrigin = volume.GetOrigin();
        double[] bounds = volume.GetBounds(); // returns [xmin, xmax, ymin, ymax, zmin, zmax]

        // The reslice normal vector is the third axis of the direction cosines [6-8]
        double[] cosines = imageSlabReslice.GetResliceAxesDirectionCosines();
        // Indexes 6-8 hold the cross product of the row and column directions set during setup.
        double[] normal = {cosines[6], cosines[7], cosines[8]};

        final double[] boundsX = {bounds[0], bounds[1]};
        final double[] boundsY = {bounds[2], bounds[3]};
        final double[] boundsZ = {bounds[4], bounds[5]};

        // Corner projections on the normal give the depth of the volume along it. A 100 mm spread
        // at 3 mm spacing gives floor(101.5 / 3) + 1 = 34 slices. Spacing must be positive.
        double minProj = Double.MAX_VALUE;
        double maxProj = -Double.MAX_VALUE;

        // Loop over 8 corners of the bounding box (use 2 values of X, Y, Z)
        for (double bx : boundsX) {
            for (double by : boundsY) {
                for (double bz : boundsZ) {
                    double proj = bx * normal[0] + by * normal[1] + bz * normal[2];
                    if (proj < minProj) minProj = proj;
                    if (proj > maxProj) maxProj = proj;
                }
            }
        }

        // Number of slices based on the total dimension of the bounds
        int slicesTotal = (int) Math.floor((maxProj - minProj + spacing * 0.5) / spacing) + 1;

        // Used to adjust resliceStart to match min and max projections
        double originDotNormal = math.Dot(volOrigin, normal);
        // Removes the volume origin's component along the normal; this split holds only for a unit
        // normal, which needs orthonormal orientation vectors.
        double[] inPlaneOrigin = {
                volOrigin[0] - originDotNormal * normal[0],
                volOrigin[1] - originDotNormal * normal[1],
                volOrigin[2] - originDotNormal * normal[2]
        };

        // Adjusts the in-plane origin to the starting point defined by the maximum bounds projection.
        double[] resliceStart = {
                inPlaneOrigin[0] + maxProj * normal[0],
                inPlaneOrigin[1] + maxProj * normal[1],
                inPlaneOrigin[2] + maxProj * normal[2]
        };

        return new ReconstructionGeometry(
                resliceStart,
                normal,
                slicesTotal
        );
    }

    /**
     * Sets up the vtkImageSlabReslice object for MPR reconstruction.
     */
    vtkImageSlabReslice setupImageSlabReslice(MprTaskParameters mprTaskParameters, vtkImageData volume) {
        vtkMath math = new vtkMath();
        // Six values: row direction, then column direction. The cross product X x Y gives a
        // right-handed normal.
        Double[] orientation = mprTaskParameters.getOrientation();
        double[] inputNormal = new double[3];

        // Calculate the normal (Cross product X x Y) for calculating proper bounds.
        math.Cross(
                new double[]{orientation[0], orientation[1], orientation[2]},
                new double[]{orientation[3], orientation[4], orientation[5]},
                inputNormal
        );

        // x is the row direction, y the column direction, and z the slice normal.
        final ResliceAxes resliceAxes = new ResliceAxes(
                new double[]{orientation[0], orientation[1], orientation[2]},
                new double[]{orientation[3], orientation[4], orientation[5]},
                new double[]{inputNormal[0], inputNormal[1], inputNormal[2]}
        );

        double[] outputSpacing = calculateOutputSpacing(
                volume,
                resliceAxes,
                mprTaskParameters.getSpacingBetweenSlices()
        );

        OutputExtent outputExtent = calculateOutputExtent(
                volume,
                resliceAxes,
                outputSpacing
        );

        vtkImageSlabReslice slabReslice = new vtkImageSlabReslice();
        slabReslice.SetInterpolationModeToLinear(); // TODO: Are we sure we want to use linear always?

        slabReslice.SetInputData(volume);
        // Two-dimensional output, so each Update yields one slice.
        slabReslice.SetOutputDimensionality(2);
        // Voxels across this thickness are combined by the blend mode chosen below.
        slabReslice.SetSlabThickness(mprTaskParameters.getThickness());

        // Set the Local Output calculated Spacing (x = column, y = row, z = resliceSpacing param)
        slabReslice.SetOutputSpacing(outputSpacing);

        // Force Direction Cosines (Orientation) of this new Local Axes, allows slices to be re-formatted
        // in arbitrary planes, such as along the sagittal plane, coronal plane, or an oblique planar view.
        // The columns of the matrix specify the orientation of the x, y and z axes.
        slabReslice.SetResliceAxesDirectionCosines(
                resliceAxes.x()[0], resliceAxes.x()[1], resliceAxes.x()[2],
                resliceAxes.y()[0], resliceAxes.y()[1], resliceAxes.y()[2],
                resliceAxes.z()[0], resliceAxes.z()[1], resliceAxes.z()[2]
        );

        // Every other mode falls to maximum; a null mode throws NullPointerException.
        switch (mprTaskParameters.getBlendMode()) {
            case MEAN -> slabReslice.SetBlendModeToMean();
            case MINIMUM -> slabReslice.SetBlendModeToMin();
            default -> slabReslice.SetBlendModeToMax();
        }

        // Extent bounds are inclusive, so 512 columns means 0..511.
        slabReslice.SetOutputExtent(0, outputExtent.nCols - 1, 0, outputExtent.nRows - 1, 0, 0);
        // Offsets along axes x and y, measured from the volume origin's projection. Depth comes
        // from the per-slice reslice origin.
        slabReslice.SetOutputOrigin(outputExtent.rowOrigin, outputExtent.colOrigin, 0);

        // Computes output information only; pixels are produced by the Update for each slice.
        slabReslice.UpdateInformation();
        return slabReslice;
    }

    /**
     * Maps the reslice x and y axes into volume index space, then scales by voxel spacing. For
     * example, with an identity direction, spacing (0.7, 0.7, 2.5) and axes (0, 1, 0), (0, 0, -1),
     * the result is 0.7 and 2.5.
     */
    private double[] calculateOutputSpacing(vtkImageData volume, ResliceAxes axes, double spacingBetweenSlices) {
        vtkMatrix3x3 invD = new vtkMatrix3x3();
        invD.DeepCopy(volume.GetDirectionMatrix());
        invD.Invert();

        vtkMatrix3x3 rotMatrix = new vtkMatrix3x3();
        // The data is row-major, so each axis becomes a matrix column.
        rotMatrix.DeepCopy(
                new double[]{
                        axes.x()[0], axes.y()[0], axes.z()[0],
                        axes.x()[1], axes.y()[1], axes.z()[1],
                        axes.x()[2], axes.y()[2], axes.z()[2]
                }
        );

        vtkMatrix3x3 localAxes = new vtkMatrix3x3();
        // localAxes = inverse direction times rotation, with the result written into localAxes.
        localAxes.Multiply3x3(invD, rotMatrix, localAxes);

        // Take from localAxes the two elements of the first two columns for row and col
        double[] xAxisLocal = {
                localAxes.GetElement(0, 0),
                localAxes.GetElement(1, 0),
                localAxes.GetElement(2, 0)
        };
        double[] yAxisLocal = {
                localAxes.GetElement(0, 1),
                localAxes.GetElement(1, 1),
                localAxes.GetElement(2, 1)
        };

        // Scale like this to prevent stretching or shrinking
        double[] voxelSpacing = volume.GetSpacing();
        return new double[]{
                Math.sqrt(
                        Math.pow(voxelSpacing[0] * xAxisLocal[0], 2) +
                                Math.pow(voxelSpacing[1] * xAxisLocal[1], 2) +
                                Math.pow(voxelSpacing[2] * xAxisLocal[2], 2)
                ),
                Math.sqrt(
                        Math.pow(voxelSpacing[0] * yAxisLocal[0], 2) +
                                Math.pow(voxelSpacing[1] * yAxisLocal[1], 2) +
                                Math.pow(voxelSpacing[2] * yAxisLocal[2], 2)
                ),
                spacingBetweenSlices
        };
    }

    private OutputExtent calculateOutputExtent(vtkImageData volume, ResliceAxes axes, double[] outputSpacing) {
        double[] bounds = volume.GetBounds(); // [xMin, xMax, yMin, yMax, zMin, zMax]

        double rowMin = Double.MAX_VALUE;
        double rowMax = -Double.MAX_VALUE;
        double colMin = Double.MAX_VALUE;
        double colMax = -Double.MAX_VALUE;

        for (double bx : new double[]{bounds[0], bounds[1]}) {
            for (double by : new double[]{bounds[2], bounds[3]}) {
                for (double bz : new double[]{bounds[4], bounds[5]}) {
                    // Our slice normal vector is orthogonal to the plane. Any point
                    // defined by the bounds can be projected on the plane, so we project
                    // each of the 8 corner onto the computed column and row axes.
                    double rowProj = bx * axes.x()[0] + by * axes.x()[1] + bz * axes.x()[2];
                    double colProj = bx * axes.y()[0] + by * axes.y()[1] + bz * axes.y()[2];

                    rowMin = Math.min(rowMin, rowProj);
                    rowMax = Math.max(rowMax, rowProj);
                    colMin = Math.min(colMin, colProj);
                    colMax = Math.max(colMax, colProj);
                }
            }
        }

        final double[] volOrigin = volume.GetOrigin();
        // The extent origin is relative to this projection of the volume origin.
        double resliceOriginRowProj = volOrigin[0] * axes.x()[0] + volOrigin[1] * axes.x()[1] + volOrigin[2] * axes.x()[2];
        double resliceOriginColProj = volOrigin[0] * axes.y()[0] + volOrigin[1] * axes.y()[1] + volOrigin[2] * axes.y()[2];

        // Round to the nearest pixel count (+ 0.5) to absorb floating-point error
        int nCols = (int) Math.floor((rowMax - rowMin) / outputSpacing[0] + 0.5) + 1;
        // For example, a 179.3 mm spread at 0.7 mm gives floor(256.14 + 0.5) + 1 = 257 pixels.
        int nRows = (int) Math.floor((colMax - colMin) / outputSpacing[1] + 0.5) + 1;

        // nCols counts along axes x and nRows along axes y, matching the output extent order.
        return new OutputExtent(nCols, nRows, rowMin - resliceOriginRowProj, colMin - resliceOriginColProj);
    }

    /**
     * Retrieves the RescaleIntercept value stored in the volume's field data, or 0.0 if it is absent.
     */
    private double getRescaleInterceptFromVolume(vtkImageData volume) {
        // If present, the array must be a vtkDoubleArray or the cast throws.
        vtkDoubleArray rescaleInterceptArray = (vtkDoubleArray) volume.GetFieldData().GetArray("RescaleIntercept");
        if (rescaleInterceptArray != null && rescaleInterceptArray.GetNumberOfTuples() > 0) {
            return rescaleInterceptArray.GetValue(0);
        }
        return 0.0;
    }

    private short[] extractPixelData(vtkImageData sliceData) {
        // Expects unsigned short scalars; another type fails the cast. Java reads values above
        // 32767 as negative.
        vtkUnsignedShortArray scalarArray = (vtkUnsignedShortArray) sliceData.GetPointData().GetScalars();
        return scalarArray.GetJavaArray();
    }

    /**
     * Unit direction vectors: x is the row direction, y the column direction, and z the normal.
     */
    private record ResliceAxes(double[] x, double[] y, double[] z) {
    }

    /**
     * Pixel counts along axes x and y, with origins in world units.
     */
    private record OutputExtent(int nCols, int nRows, double rowOrigin, double colOrigin) {
    }

    /**
     * Captures the calculated 3D geometry and bounds for a reconstruction volume.
     *
     * @param resliceStart  The 3D starting origin point in world coordinates
     *                      from where slice indexing should begin, at the maximum
     *                      projection of the volume bounds onto the normal.
     * @param resliceNormal The vector defining the reconstruction plane's orientation.
     *                      Used to iterate across slices by stepping linearly along this direction.
     * @param slicesTotal   The total number of reconstructed MPR slices to extract from
     *                      the volume, computed from the combined spatial source data bounds
     *                      and the output target slice spacing.
     */
    private record ReconstructionGeometry(
            double[] resliceStart,
            double[] resliceNormal,
            int slicesTotal
    ) {
    }
}
