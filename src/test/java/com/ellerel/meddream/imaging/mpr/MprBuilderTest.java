package com.ellerel.meddream.imaging.mpr;

import com.ellerel.meddream.imaging.SyntheticCt;
import com.ellerel.meddream.imaging.exception.MprException;
import com.ellerel.meddream.imaging.exception.VolumeReaderException;
import com.ellerel.meddream.imaging.mpr.model.MprProgressDetails;
import com.ellerel.meddream.imaging.mpr.model.MprTaskParameters;
import com.ellerel.meddream.model.imaging.MprParamsRequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

import static com.ellerel.meddream.imaging.SyntheticCt.CENTRE_Z;
import static com.ellerel.meddream.imaging.SyntheticCt.INSIDE;
import static com.ellerel.meddream.imaging.SyntheticCt.RADIUS;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

public class MprBuilderTest {

    /** Keeps the slices in memory, as a writer that stores them would receive them. */
    public static class Slices implements MprSliceWriter {
        final List<MprSliceContext> written = new ArrayList<>();
        boolean finalized;
        boolean aborted;

        @Override
        public void writeDicomSlice(MprSliceContext slice, MprTaskParameters params) throws IOException {
            written.add(slice);
        }

        @Override
        public void finalizeSeries(MprTaskParameters params) {
            finalized = true;
        }

        @Override
        public void abortSeries(MprTaskParameters params) {
            aborted = true;
        }
    }

    @BeforeAll
    static void vtk() {
        SyntheticCt.assumeVtk();
    }

    public static MprTaskParameters parameters(SyntheticCt ct, String blendMode, double thickness, double spacing, Double... orientation) {
        MprParamsRequestBody body = new MprParamsRequestBody();
        body.setStorageId("local");
        body.setThickness(thickness);
        body.setSpacingBetweenSlices(spacing);
        body.setBlendMode(blendMode);
        body.setOrientation(orientation);
        body.setSourceInstances(ct.instances.stream().map(i -> i.getSopInstanceUID()).toList());
        MprTaskParameters parameters = new MprTaskParameters(body, SyntheticCt.STUDY, SyntheticCt.SERIES);
        parameters.setSeriesUid("1.2.3.5");
        return parameters;
    }

    @ParameterizedTest
    @CsvSource({
            "axial,    1, 0, 0, 0, 1, 0,   2, 12, 32, 32",
            "coronal,  1, 0, 0, 0, 0, -1,  1, 32, 32, 12",
            "sagittal, 0, 1, 0, 0, 0, -1,  1, 32, 32, 12",
            "oblique,  0.7071067811865476, 0.7071067811865476, 0, 0, 0, -1,  1, 45, 45, 12"})
    void cutsSlicesWhereTheSphereLies(String plane, double rx, double ry, double rz, double cx, double cy, double cz,
                                      double spacing, int slices, int columns, int rows) throws Exception {
        SyntheticCt ct = SyntheticCt.axial();
        Slices writer = new Slices();
        List<MprProgressDetails> progress = new ArrayList<>();

        int total = new MprBuilder(ct.gateway(), parameters(ct, null, 0.5, spacing, rx, ry, rz, cx, cy, cz), ct.instances,
                writer, progress::add).build();

        assertThat(total).as(plane).isEqualTo(slices);
        assertThat(writer.written).hasSize(slices);
        assertThat(writer.finalized).isTrue();
        assertThat(progress.get(progress.size() - 1)).isEqualTo(
                new MprProgressDetails(SyntheticCt.STUDY, "1.2.3.5", slices - 1, slices, MprProgressDetails.Phase.PROCESSING));
        int inside = 0;
        for (MprSliceContext slice : writer.written) {
            assertThat(slice.dimensions()).as(plane).containsExactly(columns, rows, 1);
            assertThat(slice.seriesInstanceUid()).isEqualTo("1.2.3.5");
            for (int j = 0; j < rows; j++) {
                for (int i = 0; i < columns; i++) {
                    // Pixel (i, j) lies at origin + i * column spacing * row direction + j * row spacing * column direction.
                    double x = slice.origin()[0] + i * slice.spacing()[0] * rx + j * slice.spacing()[1] * cx;
                    double y = slice.origin()[1] + i * slice.spacing()[0] * ry + j * slice.spacing()[1] * cy;
                    double z = slice.origin()[2] + i * slice.spacing()[0] * rz + j * slice.spacing()[1] * cz;
                    double distance = Math.sqrt(x * x + y * y + (z - CENTRE_Z) * (z - CENTRE_Z));
                    int value = slice.pixelData()[j * columns + i] & 0xFFFF;
                    if (distance < RADIUS - 1.5) {
                        assertThat(value).as("%s (%s, %s, %s)", plane, x, y, z).isEqualTo(INSIDE);
                        inside++;
                    } else if (distance > RADIUS + 1.5) {
                        assertThat(value).as("%s (%s, %s, %s)", plane, x, y, z).isZero();
                    }
                }
            }
        }
        assertThat(inside).isPositive();
    }

    @Test
    void slabsBlendTheirThickness() throws Exception {
        SyntheticCt ct = SyntheticCt.axial();
        int[] centre = new int[3];
        String[] modes = {"maximum", "mean", "minimum"};
        for (int m = 0; m < 3; m++) {
            Slices writer = new Slices();
            new MprBuilder(ct.gateway(), parameters(ct, modes[m], 6, 2, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0), ct.instances,
                    writer, p -> { }).build();
            // Axial slice 9 lies at z = 22 - 18 = 4, the sphere's pole: a 6 mm slab reaches z = 1 to 7.
            MprSliceContext pole = writer.written.get(9);
            assertThat(pole.origin()).containsExactly(-16, -16, 4);
            centre[m] = pole.pixelData()[16 * 32 + 16] & 0xFFFF;
        }
        assertThat(centre[0]).isEqualTo(INSIDE);
        assertThat(centre[1]).isBetween(1, INSIDE - 1);
        assertThat(centre[2]).isZero();
    }

    @Test
    void failsWithMprExceptionWhenTheVolumeOrTheWriterFails() throws Exception {
        SyntheticCt ct = SyntheticCt.axial();
        Slices failing = new Slices() {
            @Override
            public void writeDicomSlice(MprSliceContext slice, MprTaskParameters params) throws IOException {
                throw new IOException("disk full");
            }
        };
        MprTaskParameters axial = parameters(ct, null, 2, 2, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0);

        assertThatThrownBy(() -> new MprBuilder(ct.gateway(), axial, ct.instances, failing, p -> { }).build())
                .isInstanceOf(MprException.class).hasMessage("Failed to generate MPR series: 1.2.3.5")
                .hasRootCauseMessage("disk full");
        assertThat(failing.aborted).isTrue();

        ct.files.remove(SyntheticCt.SERIES + ".3");
        assertThatThrownBy(() -> new MprBuilder(ct.gateway(), axial, ct.instances, new Slices(), p -> { }).build())
                .isInstanceOf(MprException.class).hasMessage("Failed to read Volume for series: 1.2.3.5")
                .cause().isInstanceOf(VolumeReaderException.class)
                .hasMessage("Failed to load pixel data for " + SyntheticCt.SERIES + ".3");
    }
}
