package org.torvotec;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Utility class for loading native VTK and JAWT (Java AWT, typically provided by the JDK) libraries.
 *
 * <p>
 * Operating system detection and library name discovery are performed automatically.
 * </p>
 *
 * <p>
 * JAWT is {@link System#loadLibrary(String) loaded} before the VTK libraries; a failure to load it is logged and
 * ignored.
 * </p>
 */
public class VtkNativeLoader {

	/** Bundled VTK library subdirectory name for 64-bit Windows. */
	static final String WINDOWS_X_86_64 = "vtk-windows-x86-64";
	/** Bundled VTK library subdirectory name for 64-bit Linux. */
	static final String LINUX_X_86_64 = "vtk-linux-x86-64";
	/** Bundled VTK library subdirectory name for 64-bit macOS Intel. */
	static final String MACOS_X_86_64 = "vtk-macosx-x86_64";

	/** Bundled VTK library subdirectory name for 64-bit macOS ARM. */
	static final String MACOS_AARCH64 = "vtk-macosx-aarch64";

	private static final Logger LOG = Logger.getLogger("org.torvotec");

	private static final String OS_WIN = "win";
	private static final String OS_MAC = "mac";

	/** Tracks whether VTK native libraries have already been loaded into the JVM. */
	private static volatile boolean areVtkLibrariesLoaded = false;

	/** Utility class — no instances. */
	private VtkNativeLoader() {}

	/**
	 * Returns {@code true} if VTK native libraries have been loaded into the JVM by {@link #loadLibraries()}.
	 *
	 * @return {@code true} if VTK libraries are loaded
	 */
	public static boolean areVtkLibrariesLoaded() {
		// Volatile, so this unsynchronized read sees the value written under the lock.
		return areVtkLibrariesLoaded;
	}

	/**
	 * Sets the flag indicating whether VTK native libraries are loaded.
	 *
	 * @param areVtkLibrariesLoaded the loaded state
	 */
	static void setAreVtkLibrariesLoaded(boolean areVtkLibrariesLoaded) {
		VtkNativeLoader.areVtkLibrariesLoaded = areVtkLibrariesLoaded;
	}

	/**
	 * Loads the native VTK and JAWT libraries required by this application. The JAWT library is loaded first. If a
	 * required native library cannot be loaded, the failure is logged and the libraries remain marked as not loaded.
	 */
	public static synchronized void loadLibraries() {
		// The flag is checked under the class lock, so concurrent callers load at most once.
		if (!areVtkLibrariesLoaded) {
			try {
				// JAWT is loaded before the VTK libraries; failures are tolerated.
				loadJawt();

				final List<File> libraries = VtkNativeLoader.getLibraryFiles();
				loadUsedVtkLibraries(libraries);
				// Set only after every wrapper has loaded. On failure the flag stays false and a
				// later call retries from the start. An UncheckedIOException from listing files is
				// not caught and reaches the caller.
				setAreVtkLibrariesLoaded(true);
				LOG.log(Level.INFO, "Successfully loaded VTK native libraries.");
			} catch (final UnsatisfiedLinkError e) {
				LOG.log(Level.WARNING, "Failed to load VTK native libraries", e);
			}
		}
	}

	/**
	 * Loads the JAWT native library. If it cannot be loaded, the failure is logged at fine level and ignored.
	 */
	private static void loadJawt() {
		try {
			// Resolved through java.library.path; on success the VTK libraries can link against
			// the already-loaded JAWT.
			System.loadLibrary("jawt");
		} catch (final UnsatisfiedLinkError e) {
			LOG.log(Level.FINE, "JAWT not pre-loaded (may not be required on this platform)", e);
		}
	}

	/**
	 * Loads VTK dependency libraries in dependency order.
	 *
	 * @param libraries the list of library files
	 */
	static void loadVtkDependencies(final List<File> libraries) {
		// Failures are tolerated; the OS linker may still resolve these dependencies later
		// Each library is loaded after the ones it links against. Each load has its own try, so a
		// missing dependency does not skip the later ones.
		for (final String dependency : new String[] { "vtkloguru", "vtkdoubleconversion", "vtktoken", "vtksys",
				"vtkCommonCore", "vtkkissfft", "vtkJava", "vtkCommonMath", "vtkCommonTransforms", "vtkpugixml",
				"vtkCommonSystem", "vtkCommonMisc", "vtkCommonDataModel", "vtkCommonExecutionModel", "vtkImagingCore",
				"vtkImagingSources", "vtkImagingGeneral" }) {
			try {
				loadLibrary(libraries, dependency);
			} catch (final UnsatisfiedLinkError ule) {
				LOG.log(Level.FINE, "Failed to load VTK dependencies libraries, will retry using the OS linker: {0}", ule.getMessage());
			}
		}
	}

	/**
	 * Loads only the VTK libraries that are used by this project.
	 *
	 * @param libraries the list of library files
	 */
	static void loadUsedVtkLibraries(final List<File> libraries) {
		// Dependency failures are swallowed inside this call. A missing wrapper below still throws
		// UnsatisfiedLinkError, which ends the whole load.
		loadVtkDependencies(libraries);
		loadLibrary(libraries, "vtkCommonCoreJava");
		loadLibrary(libraries, "vtkCommonMiscJava");
		loadLibrary(libraries, "vtkCommonMathJava");
		loadLibrary(libraries, "vtkCommonTransformsJava");
		loadLibrary(libraries, "vtkCommonDataModelJava");
		loadLibrary(libraries, "vtkCommonSystemJava");
		loadLibrary(libraries, "vtkCommonExecutionModelJava");
		loadLibrary(libraries, "vtkImagingCoreJava");
		loadLibrary(libraries, "vtkImagingSourcesJava");
		loadLibrary(libraries, "vtkImagingGeneralJava");
	}

	/**
	 * Returns the directory containing the VTK native libraries for the current platform. Search order is:
	 * <ol>
	 * <li>{@code ./lib}</li>
	 * <li>Each entry of {@code java.library.path} (OS linker path)</li>
	 * </ol>
	 *
	 * @return the path to the VTK native library directory
	 * @throws UnsatisfiedLinkError if no library directory could be found
	 */
	static Path getLibraryPath() {
		final String osName = System.getProperty("os.name").toLowerCase();
		final String arch = System.getProperty("os.arch").toLowerCase();
		final String archDir = resolveArchDir(osName, arch);
		final String separator = osName.contains(OS_WIN) ? ";" : ":";

		final List<String> searchPaths = new ArrayList<>();

		// 1. ./lib
		searchPaths.add("./lib");

		// 2. OS linker path (entries are separated by the platform's path separator)
		final String javaLibraryPath = System.getProperty("java.library.path", "");
		if (!javaLibraryPath.isBlank()) {
			// Neither ";" nor ":" is a regex metacharacter, so split treats them literally. Empty
			// entries, as in "a::b", are skipped below.
			Collections.addAll(searchPaths, javaLibraryPath.split(separator));
		}

		for (final String searchPath : searchPaths) {
			if (searchPath.isBlank()) {
				continue;
			}
			// The first entry that holds a VTK library wins. ./lib is resolved against the working
			// directory and checked before java.library.path.
			final Path found = findVtkInPath(Paths.get(searchPath), archDir);
			if (found != null) {
				return found;
			}
		}

		// The message lists every path searched, blank ones included.
		throw new UnsatisfiedLinkError("VTK libraries not found in: " + searchPaths);
	}

	private static String resolveArchDir(final String osName, final String arch) {
		if (osName.contains(OS_WIN)) {
			return WINDOWS_X_86_64;
		}
		// On macOS only "aarch64" selects the ARM directory; any other architecture falls back to
		// x86-64.
		if (osName.contains(OS_MAC) && arch.equals("aarch64")) {
			return MACOS_AARCH64;
		}
		if (osName.contains(OS_MAC)) {
			return MACOS_X_86_64;
		}
		// Any OS that is neither Windows nor macOS gets the Linux x86-64 directory, whatever its
		// architecture.
		return LINUX_X_86_64;
	}

	/**
	 * Checks if the given path or its {@code vtk/<archDir>} subdirectory contains VTK libraries. Checks the
	 * {@code vtk/<archDir>} subdirectory first, then falls back to checking for VTK libraries directly in the path.
	 *
	 * @param entryPath the path to check
	 * @param archDir   the architecture-specific subdirectory name
	 * @return the path to the VTK libraries, or {@code null} if not found
	 */
	static Path findVtkInPath(final Path entryPath, final String archDir) {
		// Check for bundled VTK in subdirectory
		final Path bundledPath = entryPath.resolve("vtk").resolve(archDir);
		// A bundled vtk/<archDir> subdirectory takes precedence over libraries placed directly in
		// the entry.
		if (Files.isDirectory(bundledPath) && containsVtkLibrary(bundledPath)) {
			LOG.log(Level.INFO, "Found bundled VTK libraries at ''{0}''", bundledPath);
			return bundledPath;
		}
		// Check for native library directly (OS linker path)
		if (Files.isDirectory(entryPath) && containsVtkLibrary(entryPath)) {
			LOG.log(Level.INFO, "Found VTK libraries at ''{0}''", entryPath);
			return entryPath;
		}
		return null;
	}

	/**
	 * Checks if the directory contains VTK library files.
	 *
	 * @param directory the directory to check
	 * @return true if VTK libraries are found, false otherwise
	 */
	static boolean containsVtkLibrary(final Path directory) {
		// Only the top level is listed. Any regular file whose name contains "vtk", in any case,
		// counts. An unreadable directory counts as not containing VTK.
		try (Stream<Path> files = Files.list(directory)) {
			return files
					.anyMatch(p -> Files.isRegularFile(p) &&
							p.getFileName().toString().toLowerCase().contains("vtk"));
		} catch (final IOException e) {
			return false;
		}
	}

	/**
	 * Returns the native library file extension for the current OS ({@code .dll}, {@code .dylib}, or {@code .so}).
	 *
	 * @return the library extension including the leading dot
	 */
	static String getLibraryExtension() {
		final String osName = System.getProperty("os.name").toLowerCase();
		if (osName.contains(OS_WIN)) {
			return ".dll";
		} else if (osName.contains(OS_MAC)) {
			return ".dylib";
		}
		return ".so";
	}

	/**
	 * Lists all native library files under the VTK library directory (recursively) that match the current OS extension.
	 *
	 * @return a list of library files
	 */
	static synchronized List<File> getLibraryFiles() {
		final Path libraryPath = getLibraryPath();
		final String extension = getLibraryExtension();
		// Recursive walk; the order of the returned list follows the walk, and loadLibrary takes
		// the first match from it.
		try (Stream<Path> stream = Files.walk(libraryPath)) {
			return stream
					.filter(java.nio.file.Files::isRegularFile)
					.filter(path -> path.getFileName().toString().toLowerCase().endsWith(extension))
					.map(Path::toFile)
					.toList();
		} catch (final IOException e) {
			throw new UncheckedIOException("Failed to list files in directory '" + libraryPath + "'", e);
		}
	}

	/**
	 * Searches the given list of library files for one whose name contains {@code libraryName} and, matching it, either
	 * both or neither contain {@code Java}, and loads it with {@link System#load(String)}.
	 *
	 * @param libraryFiles the list of library files to search
	 * @param libraryName  a string fragment of the desired library name (case-sensitive)
	 * @throws UnsatisfiedLinkError if no matching library is found
	 */
	static synchronized void loadLibrary(final List<File> libraryFiles, final String libraryName) {
		for (final File file : libraryFiles) {
			// Plain substring match, so the Java check keeps a fragment like "vtkCommonCore" from
			// picking "libvtkCommonCoreJava.so", and "vtkCommonCoreJava" from picking the plain
			// core library. The first matching file in list order wins.
			if (file.getName().contains(libraryName) && libraryName.contains("Java") == file.getName().contains("Java")) {
				System.load(file.getAbsolutePath());
				return;
			}
		}
		throw new UnsatisfiedLinkError("Library '" + libraryName + "' not found");
	}
}
