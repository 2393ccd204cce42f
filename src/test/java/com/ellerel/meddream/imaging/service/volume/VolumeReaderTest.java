package com.ellerel.meddream.imaging.service.volume;

import com.ellerel.meddream.imaging.SyntheticCt;
import com.ellerel.meddream.imaging.exception.VolumeReaderException;
import com.ellerel.meddream.imaging.model.volume.SliceMetadata;
import com.ellerel.meddream.imaging.model.volume.VolumeParameters;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vtk.vtkDoubleArray;
import vtk.vtkImageData;

import static com.ellerel.meddream.imaging.SyntheticCt.INSIDE;
import static com.ellerel.meddream.imaging.SyntheticCt.SERIES;
import static com.ellerel.meddream.imaging.SyntheticCt.SIZE;
import static com.ellerel.meddream.imaging.SyntheticCt.STUDY;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class VolumeReaderTest {
    @BeforeAll
    static void vtk() {
        SyntheticCt.assumeVtk();
    }

    @Test
    void collectsTheSlicesInOrderAlongTheNormalWithTheMedianSpacing() throws Exception {
        SyntheticCt ct = new SyntheticCt();
        for (double z : new double[]{7, 0, 4, 2}) {
            ct.slice(z, "-1024", 4);
        }
        VolumeMetadataCollector collector = new VolumeMetadataCollector();

        List<SliceMetadata> slices = collector.getSlices(ct.instances);
        VolumeParameters parameters = collector.buildVolumeParameters(slices);

        // Gaps 2, 2 and 3: the median, 2, is taken; an uneven series is not refused.
        assertThat(slices).extracting(s -> s.imagePosition().get(2)).containsExactly(0.0, 2.0, 4.0, 7.0);
        assertThat(parameters.spacing()).containsExactly(1, 1, 2);
        assertThat(parameters.imagePosition()).containsExactly(-16, -16, 0);
        assertThat(parameters.normalVector()).containsExactly(0, 0, 1);
        assertThat(parameters.rescaleIntercept()).isEqualTo(-1024);
    }

    @Test
    void readsTheVolumeWithItsExtentSpacingAndValues() throws Exception {
        SyntheticCt ct = SyntheticCt.axial();

        vtkImageData volume = new VolumeReader(ct.gateway()).readVolume("local", STUDY, SERIES, ct.instances);

        assertThat(volume.GetDimensions()).containsExactly(SIZE, SIZE, 12);
        assertThat(volume.GetSpacing()).containsExactly(1, 1, 2);
        assertThat(volume.GetOrigin()).containsExactly(-16, -16, 0);
        assertThat(((vtkDoubleArray) volume.GetFieldData().GetArray("RescaleIntercept")).GetValue(0)).isEqualTo(-1024);
        // The sphere's centre (0, 0, 12) is voxel (16, 16, 6); its pole (0, 0, 4) is voxel (16, 16, 2).
        assertThat(volume.GetScalarComponentAsDouble(16, 16, 6, 0)).isEqualTo(INSIDE);
        assertThat(volume.GetScalarComponentAsDouble(16, 16, 2, 0)).isEqualTo(INSIDE);
        assertThat(volume.GetScalarComponentAsDouble(17, 16, 2, 0)).isZero();
        assertThat(volume.GetScalarComponentAsDouble(0, 0, 6, 0)).isZero();
        volume.Delete();
    }

    @Test
    void rescalesSlicesWithAnotherSlopeOrInterceptToTheVolumeIntercept() throws Exception {
        SyntheticCt ct = new SyntheticCt();
        ct.slice(10, "-1024", SIZE);
        ct.slice(12, "-1000", SIZE);
        ct.instances.get(1).setRescaleSlope(2.0);

        vtkImageData volume = new VolumeReader(ct.gateway()).readVolume("local", STUDY, SERIES, ct.instances);

        // Stored value * slope + intercept - (-1024): 0 -> 24 and 2024 -> 4072 in the second slice.
        assertThat(volume.GetScalarComponentAsDouble(16, 16, 0, 0)).isEqualTo(INSIDE);
        assertThat(volume.GetScalarComponentAsDouble(16, 16, 1, 0)).isEqualTo(2 * INSIDE + 24);
        assertThat(volume.GetScalarComponentAsDouble(0, 0, 1, 0)).isEqualTo(24);
        volume.Delete();
    }

    @Test
    void refusesWhatCannotBeStackedOrRead() throws Exception {
        SyntheticCt ct = new SyntheticCt();
        ct.slice(0, "-1024", SIZE);
        ct.slice(2, "-1024", 16);
        VolumeReader reader = new VolumeReader(ct.gateway());

        assertThatThrownBy(() -> reader.readVolume("local", STUDY, SERIES, List.of()))
                .isInstanceOf(VolumeReaderException.class).hasMessage("No instances to process");
        assertThatThrownBy(() -> reader.readVolume("local", STUDY, SERIES, ct.instances))
                .isInstanceOf(VolumeReaderException.class)
                .hasMessage("Slice dimensions (16, 16) do not match volume dimensions (32, 32)");
        ct.files.clear();
        assertThatThrownBy(() -> reader.readVolume("local", STUDY, SERIES, ct.instances.subList(0, 1)))
                .isInstanceOf(VolumeReaderException.class)
                .hasMessage("Failed to load pixel data for " + SERIES + ".1");
    }

    /** Reads a series where VTK's native libraries cannot be found. */
    public static class WithoutVtk {
        public static void main(String[] args) throws Exception {
            SyntheticCt ct = SyntheticCt.axial();
            new VolumeReader(ct.gateway()).readVolume("local", STUDY, SERIES, ct.instances);
        }
    }

    @Test
    void namesThePathsSearchedWhenVtkIsAbsent(@TempDir Path empty) throws Exception {
        Process java = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + empty, WithoutVtk.class.getName())
                .directory(empty.toFile()).redirectErrorStream(true).start();
        String output = new String(java.getInputStream().readAllBytes());

        assertThat(java.waitFor()).isEqualTo(1);
        assertThat(output).contains("Failed to load VTK native libraries", "VTK libraries not found in: [./lib, " + empty + "]",
                "java.lang.UnsatisfiedLinkError: 'long vtk.vtkMath.VTKInit()'");
    }
}
