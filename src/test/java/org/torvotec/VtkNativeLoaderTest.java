package org.torvotec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class VtkNativeLoaderTest {

    @Test
    void loadsTheVtkLibrariesOfTheSystem() {
        assumeTrue(Files.isDirectory(Path.of("/usr/lib/x86_64-linux-gnu/java/vtk-Linux-x86_64")), "libvtk9-java is not installed");

        VtkNativeLoader.loadLibraries();

        assertThat(VtkNativeLoader.areVtkLibrariesLoaded()).isTrue();
    }

    @Test
    void reportsEveryPathSearchedWhenNoLibraryIsFound(@TempDir Path empty) {
        String libraryPath = System.getProperty("java.library.path");
        System.setProperty("java.library.path", empty.toString());
        try {
            assertThatThrownBy(VtkNativeLoader::getLibraryPath)
                    .isInstanceOf(UnsatisfiedLinkError.class)
                    .hasMessage("VTK libraries not found in: [./lib, " + empty + "]");
        } finally {
            System.setProperty("java.library.path", libraryPath);
        }
    }

    @Test
    void prefersTheBundledFolderAndMatchesJavaWrappersSeparately(@TempDir Path dir) throws Exception {
        Path bundled = Files.createDirectories(dir.resolve("vtk").resolve(VtkNativeLoader.LINUX_X_86_64));
        Files.createFile(bundled.resolve("libvtkCommonCore.so"));
        Files.createFile(dir.resolve("libvtkCommonCoreJava.so"));

        assertThat(VtkNativeLoader.findVtkInPath(dir, VtkNativeLoader.LINUX_X_86_64)).isEqualTo(bundled);
        assertThatThrownBy(() -> VtkNativeLoader.loadLibrary(java.util.List.of(bundled.resolve("libvtkCommonCore.so").toFile()), "vtkCommonCoreJava"))
                .isInstanceOf(UnsatisfiedLinkError.class).hasMessage("Library 'vtkCommonCoreJava' not found");
    }
}
