/*
 * Helpers that check, create, copy and delete filesystem paths, and that turn a configured
 * directory string into an absolute path. The other methods call pathExist first, so a null or
 * empty path counts as absent. Most I/O failures are caught and logged rather than thrown to the
 * caller.
 */
package com.ellerel.pacs.gateway.plugin.storagepeak.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathUtils {

	private static final Logger LOG = LoggerFactory.getLogger(PathUtils.class);

	private PathUtils() {
	}

	public static boolean pathExist(final Path filePath) {
		return filePath != null && !filePath.toString().isEmpty() && filePath.toFile().exists();
	}

	public static void createDirectories(final Path directoryPath) {
		if (!pathExist(directoryPath)) {
			try {
				Files.createDirectories(directoryPath);
			} catch (final IOException e) {
				LOG.error("Filed to create directories:{}", directoryPath, e);
			}
		}
	}

	public static void copyDirectories(final Path source, final Path destination) {
		if (!pathExist(source)) {
			return;
		}
		createDirectories(destination);
		try (Stream<Path> stream = Files.walk(source)) {
			stream.filter(Files::isRegularFile)
					.forEach(filePathSource -> {
						// The destination keeps each file's place under source by cutting the
						// source prefix off as text: with source /a/b, file /a/b/x/y.dcm and
						// destination /d, the suffix /x/y.dcm gives /d/x/y.dcm.
						Path filePathDestination = Paths.get(destination.toString(),
								filePathSource.toString().substring(source.toString().length()));
						// Only regular files pass the filter, so each parent folder is created
						// here, and empty source folders are not recreated.
						createDirectories(filePathDestination.getParent());
						try {
							Files.copy(filePathSource, filePathDestination, StandardCopyOption.REPLACE_EXISTING);
						} catch (final IOException e) {
							LOG.error("Filed to copy file:{} -> {}", filePathSource, filePathDestination, e);
						}
					});
		} catch (final Exception e) {
			LOG.error("Failed delete directory with files:{}", destination, e);
		}
	}

	public static boolean deleteDirectories(final Path directoryPath) {
		if (pathExist(directoryPath)) {
			try (Stream<Path> stream = Files.walk(directoryPath)) {
				// Reverse order puts children before their parents, so each directory is already
				// empty when File::delete reaches it.
				stream.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			} catch (final Exception e) {
				LOG.error("Failed delete directory with files:{}", directoryPath, e);
			}
		} else {
			return false;
		}
		return true;
	}

	public static boolean deleteFile(final Path filePath) {
		if (pathExist(filePath)) {
			try {
				Files.delete(filePath);
			} catch (final Exception e) {
				LOG.debug("Failed to remove file:{}", filePath, e);
			}
		} else {
			return false;
		}
		return true;
	}

	public static Path getDirectory(final String cacheDirectory) {
		Path directory = null;
		if (CommonUtil.isEmpty(cacheDirectory)) {
			return directory;
		} else if (cacheDirectory.startsWith("file:///")) {
			try {
				directory = Paths.get(new URI(cacheDirectory)).toAbsolutePath();
			} catch (final Exception e) {
				LOG.error("Failed to form path for {}", cacheDirectory, e);
			}
		}
		// Alternative form path from raw string
		if (directory == null) {
			directory = Paths.get(cacheDirectory).toAbsolutePath();
		}
		return directory;
	}

}
