/*
 * Writes a directory tree into an ISO 9660 image file with Rock Ridge and Joliet extensions, using
 * the javaisotools library. makeISO validates the paths and removes any old destination, sets the
 * volume labels from the destination file name, collects the source tree into a new root
 * directory, writes the image, and then checks that a non-empty file was produced. The three
 * configs are created on first use and kept on the instance, while the volume ids and root
 * directory are replaced on every call, so calls on one instance must not overlap.
 */
package com.ellerel.meddream.export.iso;

import com.github.stephenc.javaisotools.iso9660.ConfigException;
import com.github.stephenc.javaisotools.iso9660.ISO9660RootDirectory;
import com.github.stephenc.javaisotools.iso9660.impl.CreateISO;
import com.github.stephenc.javaisotools.iso9660.impl.ISO9660Config;
import com.github.stephenc.javaisotools.iso9660.impl.ISOImageFileHandler;
import com.github.stephenc.javaisotools.joliet.impl.JolietConfig;
import com.github.stephenc.javaisotools.rockridge.impl.RockRidgeConfig;
import com.github.stephenc.javaisotools.sabre.HandlerException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MakeISO {
    private final static Logger log = LoggerFactory.getLogger(MakeISO.class);
    private ISO9660RootDirectory rootDirectory;
    private ISO9660Config iso9660Config;
    private RockRidgeConfig rockConfig;
    private JolietConfig jolietConfig;

    /**
     * Throws ExportException on a missing or non-directory source or a missing destination; an
     * existing destination is deleted here so the size check at the end reflects only the new
     * image.
     */
    private static void validatePathsInput(Path directory, Path destination) {
        if (directory == null || directory.toString().isEmpty()) {
            throw new ExportException("Missing ISO source directory");
        }
        if (!directory.toFile().exists() || !directory.toFile().isDirectory()) {
            throw new ExportException("ISO source directory do not exist");
        }
        if (destination == null || destination.toString().isEmpty()) {
            throw new ExportException("Missing ISO destination path");
        }
        try {
            Files.deleteIfExists(destination);
        } catch (IOException e) {
            throw new ExportException("Failed to close old path:" + destination, e);
        }
    }

    /**
     * Volume ids are cut to 15 characters for ISO 9660 and 30 for Joliet: destination
     * "study_export_volume_1.iso" (25 characters) gives "study_export_vo" and the full name.
     */
    private void setConfig(String volume) {
        if (iso9660Config == null) {
            iso9660Config = new ISO9660Config();
            iso9660Config.allowASCII(false);
            // Interchange level 2 allows file names longer than the 8.3 form of level 1, and depth
            // 8 is the ISO 9660 directory nesting limit.
            iso9660Config.restrictDirDepthTo8(true);
            try {
                iso9660Config.setInterchangeLevel(2);
            } catch (ConfigException e) {
                throw new ExportException("Failed to set ISO config", e);
            }
        }

        try {
            iso9660Config.setVolumeID(volume.substring(0, Math.min(volume.length(), 15)));
        } catch (ConfigException e) {
            throw new ExportException("Failed to set volume ID:" + volume, e);
        }

        if (rockConfig == null) {
            rockConfig = new RockRidgeConfig();
            rockConfig.setMkisofsCompatibility(false);
            rockConfig.hideMovedDirectoriesStore(true);
            rockConfig.forcePortableFilenameCharacterSet(true);
        }

        if (jolietConfig == null) {
            jolietConfig = new JolietConfig();
        }

        try {
            jolietConfig.setVolumeID(volume.substring(0, Math.min(volume.length(), 30)));
        } catch (ConfigException e) {
            throw new ExportException("Failed to set volume ID:" + volume, e);
        }
    }

    /**
     * Needs setConfig and a filled rootDirectory first; library and missing-file errors are
     * rethrown as ExportException.
     */
    private void finalizeDisc(File isoPath) {
        try {
            ISOImageFileHandler fileHandler = new ISOImageFileHandler(isoPath);
            CreateISO iso = new CreateISO(fileHandler, rootDirectory);
            iso.process(iso9660Config, rockConfig, jolietConfig, null);
        } catch (HandlerException | FileNotFoundException e) {
            throw new ExportException("Failed to make ISO:" + isoPath, e);
        }
    }

    public void makeISO(Path directory, Path destination) {
        log.debug("Generate ISO from:{} to:{}", directory, destination);
        validatePathsInput(directory, destination);

        setConfig(destination.getFileName().toString());
        rootDirectory = new ISO9660RootDirectory();

        try {
            rootDirectory.addContentsRecursively(directory.toAbsolutePath().toFile());
        } catch (HandlerException e) {
            throw new ExportException("Failed to collect directory:" + directory, e);
        }

        //Save ISO to the output
        finalizeDisc(destination.toFile());

        //Basic validation of the ISO image
        try {
            // Only an existing, non-empty file counts as success; an empty or absent file throws.
            if (destination.toFile().exists() && Files.size(destination) != 0) {
                return;
            }
            throw new ExportException("Failed to create ISO from:" + directory + " to:" + destination);
        } catch (IOException e) {
            throw new ExportException("Failed to create ISO from:" + directory + " to:" + destination, e);
        }
    }
}
