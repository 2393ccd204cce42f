/*
 * Builds the IHE PDI part of an export, in two phases. Before archiving, prepareImages reads every
 * instance through the gateway and writes downscaled JPEGs into a cache folder, one per
 * single-frame instance or one per frame. These are keyed by the storage/study/series/SOP string
 * from getInstanceId. addImageFile then moves the cached files into the archive tree that
 * getFileLocation lays out. After the volumes are written, addAdditionalFiles adds a readme, an
 * index page, one viewer page per series folder and a content list to each volume that holds an
 * IHE_PDI entry.
 */
package com.ellerel.meddream.export.ihepdi;

import com.ellerel.meddream.Constants;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.api.LicensingService;
import com.ellerel.meddream.export.configuration.ExportProperties;
import com.ellerel.meddream.export.ihepdi.model.Company;
import com.ellerel.meddream.export.ihepdi.model.Institution;
import com.ellerel.meddream.export.iso.ExportException;
import com.ellerel.meddream.export.utils.ImageParser;
import com.ellerel.meddream.model.User;
import com.ellerel.meddream.model.archive.Format;
import com.ellerel.meddream.model.property.SettingsProperties;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.util.AuthenticationTokenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class IhePdiContentService {
    private static final Logger LOG = LoggerFactory.getLogger(IhePdiContentService.class);
    /**
     * Joins two values with one space; String.format writes a null value as the text null, so a
     * null value still gives a line with text.
     */
    private static final String DOUBLE_VALUES_README_LINE = "%s %s";
    private static final String IHE_PDI_DIRECTORY = "IHE_PDI";
    private static final String README_FILE = "readme.txt";
    private static final String INDEX_FILE = "index.html";
    private static final String CONTENT_LIST_FILE = "content.html";
    static final String VIEWER_FILE = "viewer.html";
    private static final String PRODUCT_INFO_PLACEHOLDER = "${PRODUCT_INFO}";
    private static final String INSTITUTION_INFO_PLACEHOLDER = "${INSTITUTION_INFO}";
    /**
     * Video transfer syntaxes; canPrepare rejects instances encoded with any of them, so no image
     * is made for them.
     */
    private static final List<String> NOT_SUPPORTED_TS =
            List.of(Constants.VideoTransferSyntaxUID.MPEG2.getUid(), Constants.VideoTransferSyntaxUID.MPEG2_HIGH.getUid(),
                    Constants.VideoTransferSyntaxUID.MPEG4_HIGH.getUid(), Constants.VideoTransferSyntaxUID.MPEG4_HIGH_BD.getUid(),
                    Constants.VideoTransferSyntaxUID.MPEG4_HIGH_2D.getUid());
    /**
     * Passed to the image parser as the size limit for every JPEG written here.
     */
    private static final int MAX_IMAGE_DIMENSION = 500;

    private final GatewayWrapper gatewayWrapper;
    private final SettingsProperties settingsProperties;
    private final ExportProperties exportProperties;
    private final LicensingService licensingService;
    /**
     * Not final so that setImageParser can replace it after construction.
     */
    private ImageParser imageParser;

    public IhePdiContentService(GatewayWrapper gatewayWrapper, SettingsProperties settingsProperties,
                                ExportProperties exportProperties, LicensingService licensingService) {
        this.gatewayWrapper = gatewayWrapper;
        this.settingsProperties = settingsProperties;
        this.exportProperties = exportProperties;
        this.licensingService = licensingService;
        this.imageParser = new ImageParser();
    }

    /**
     * Create jpeg images from dicom raw images for IHE PDI view.
     *
     * @param studiesStructures to return dicom image from storage.
     * @param cacheDir          prepared images temp folder.
     * @return prepared image file information.
     */
    public Map<String, List<Path>> prepareImages(List<StudyStructureResource> studiesStructures, Path cacheDir) {
        // Used only for the duration written to the debug log.
        Instant start = Instant.now();
        if (!exportProperties.isIhePdiEnabled()) {
            // With IHE PDI disabled nothing is prepared, so every later addImageFile lookup finds
            // no entry and adds nothing.
            return Collections.emptyMap();
        }
        Path preparationDir = cacheDir.resolve("ihe_pdi_prepare");
        Map<String, List<Path>> preparedImages = new HashMap<>();
        try {
            // Created even when there are no studies.
            Files.createDirectories(preparationDir);
            studiesStructures.forEach(study -> study.getSeries().forEach(series -> series.getInstances()
                    .forEach(instance -> {
                        // Each instance gets its own stream, which try-with-resources closes
                        // whether the instance is converted or skipped.
                        try (InputStream imageInputStream = gatewayWrapper.getImageInputStream(study.getStorageId(),
                                study.getStudyInstanceUID(), series.getSeriesInstanceUID(),
                                instance.getSopInstanceUID())) {

                            if (!canPrepare(instance)) {
                                LOG.debug("Skipping PDF/Video preparation. Instance {}.", instance);
                                return;
                            }

                            // The same key must be rebuilt from the same four values to find these
                            // files again in addImageFile, e.g. "s1/1.2/1.3/1.4".
                            String instanceId = getInstanceId(study.getStorageId(), study.getStudyInstanceUID(),
                                    series.getSeriesInstanceUID(), instance.getSopInstanceUID());

                            // A null or 1 frame count takes the single-image path.
                            if (hasFrames(instance)) {
                                createInstanceFrames(preparationDir, imageInputStream, instanceId,
                                        instance.getNumberOfFrames()).ifPresent(
                                        frames -> preparedImages.put(instanceId, frames));
                            } else {
                                createInstanceImage(preparationDir, imageInputStream, instanceId).ifPresent(
                                        image -> preparedImages.put(instanceId, List.of(image)));
                            }

                        } catch (IOException e) {
                            // Unchecked because it leaves a lambda; it ends the whole preparation,
                            // and files already written stay in the preparation folder.
                            throw new ExportException("Failed to read dicom file.", e);
                        }
                    })));
            LOG.debug("Duration of IHE PDI images preparation: {} ms",
                    ChronoUnit.MILLIS.between(start, Instant.now()));
            return preparedImages;
        } catch (IOException e) {
            throw new ExportException("Failed to prepare IHE_PDI images.", e);
        }
    }

    /**
     * Returns false for Encapsulated PDF instances and for the video syntaxes in NOT_SUPPORTED_TS;
     * every other instance is prepared.
     */
    private boolean canPrepare(StudyStructureResource.Instance instance) {
        // Encapsulated PDF Storage SOP class
        // An instance whose transfer syntax the storage did not give is prepared like any other.
        return !"1.2.840.10008.5.1.4.1.1.104.1".equals(instance.getSopClassUID()) &&
                (instance.getTransferSyntaxUID() == null || !NOT_SUPPORTED_TS.contains(instance.getTransferSyntaxUID()));
    }

    /**
     * A missing frame count counts as a single frame.
     */
    private boolean hasFrames(StudyStructureResource.Instance instance) {
        return instance.getNumberOfFrames() != null && instance.getNumberOfFrames() > 1;
    }

    /**
     * The parser writes a temporary file, which is renamed to a random UUID so that names from
     * different instances never collide in the shared folder.
     */
    private Optional<Path> createInstanceImage(Path preparationDir, InputStream dicomStream, String instanceId) {
        try {
            Path tempImageFile =
                    imageParser.saveDicomImage(Format.JPEG, dicomStream, preparationDir, MAX_IMAGE_DIMENSION);
            return Optional.of(moveFile(tempImageFile, preparationDir.resolve(UUID.randomUUID() + ".jpg")));
        } catch (NullPointerException e) {
            LOG.debug("Perhaps instance has no pixel data for {}.", instanceId);
            return Optional.empty();
        } catch (Exception e) {
            LOG.error("Failed to prepare IHE_PDI image for {}.", instanceId);
            throw new ExportException("Failed to prepare IHE_PDI image.", e);
        }
    }

    /**
     * Works like createInstanceImage but for each frame, and wraps failures in IhePdiException
     * instead.
     */
    private Optional<List<Path>> createInstanceFrames(Path preparationDir, InputStream dicomStream, String instanceId,
                                                      Integer frameCount) {
        try {
            List<Path> tempFramesFiles =
                    imageParser.saveDicomFrames(Format.JPEG, dicomStream, preparationDir, MAX_IMAGE_DIMENSION,
                            frameCount);
            // The parser's list order is kept, and it later decides the frame numbers in
            // addImageFile.
            return Optional.of(tempFramesFiles.stream()
                    .map(path -> moveFile(path, preparationDir.resolve(UUID.randomUUID() + ".jpg")))
                    .toList());
        } catch (NullPointerException e) {
            LOG.debug("Perhaps instance frame has no pixel data for {}.", instanceId);
            return Optional.empty();
        } catch (Exception e) {
            LOG.error("Failed to prepare IHE_PDI instance frames for {}.", instanceId);
            throw new IhePdiException("Failed to prepare IHE_PDI instance frames.", e);
        }
    }

    /**
     * REPLACE_EXISTING overwrites any file already at the target; the IOException is wrapped
     * unchecked so this can be called inside lambdas and streams.
     */
    private Path moveFile(Path srcPath, Path targetPath) {
        try {
            return Files.move(srcPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IhePdiException("Failed to move a file.", e);
        }
    }

    /**
     * Add series file from temp IHE_PDI folder to archive.
     *
     * @param instanceId  dicom file id. Used for find it in preparedFiles.
     * @param archivePath where to add file. The directories are created if they do not exist.
     * @param preparedFiles created images before creating archive.
     */
    public void addImageFile(String instanceId, Path archivePath, Map<String, List<Path>> preparedFiles) {
        // Files are moved, not copied, so after one call the listed paths no longer exist and a
        // second call for the same id fails.
        List<Path> paths = preparedFiles.get(instanceId);
        if (paths == null || paths.isEmpty()) {
            return;
        }
        try {
            Files.createDirectories(archivePath);
            // For several frames archivePath is a directory holding one file per frame in list
            // order.
            if (paths.size() > 1) {
                for (int i = 0; i < paths.size(); i++) {
                    // Pads the 1-based index to five digits: i = 0 gives "    1", then "00001", so
                    // the name is frame00001. From 100000 frames on, the index is simply longer.
                    String frameIndex = String.format("%5s", i + 1).replace(' ', '0');
                    moveFile(paths.get(i), archivePath.resolve("frame" + frameIndex + "." + Format.JPEG.getString()));
                }
            } else {
                // A single image goes beside archivePath, named after its last element plus the
                // JPEG extension: .../SE/INST becomes .../SE/INST.<ext>.
                moveFile(paths.get(0),
                        archivePath.getParent().resolve(archivePath.getFileName() + "." + Format.JPEG.getString()));
            }
        } catch (Exception e) {
            // Any failure, including a failed directory creation, is reported as IhePdiException.
            LOG.error("Failed to move a cached file of {} to {}.", instanceId, archivePath);
            throw new IhePdiException("Failed to move cached file.", e);
        }
    }

    public String getInstanceId(String storageId, String studyUid, String seriesUid, String sopInstanceUid) {
        return storageId + "/" + studyUid + "/" + seriesUid + "/" + sopInstanceUid;
    }

    /**
     * Calculate dicom file location in archive.
     *
     * @param tempDir       a temporary directory to host all the files temporary, fused with the volumeDir.
     * @param volumeDir     where this volume is found.
     * @param patientDir    where the files belonging to this patient can be found, fused with the tempDir.
     * @param studyDir      where files belonging to this study can be found, fused with the tempDir.
     * @param seriesDir     where files belonging to this series can be found, fused with the tempDir.
     * @param instance      the instance itself.
     * @return calculated dicom file location in archive.
     */
    public Path getFileLocation(Path tempDir, String volumeDir, String patientDir, String studyDir, String seriesDir,
                                String instance) {
        // Gives tempDir/volume/IHE_PDI/patient/study/series/instance; collectSeriesImages depends
        // on exactly this depth to group the images by series.
        return tempDir.resolve(volumeDir).resolve(IHE_PDI_DIRECTORY).resolve(patientDir).resolve(studyDir)
                .resolve(seriesDir).resolve(instance);
    }

    /**
     * Add additional files to IHE PDI directory. Build viewer page, content list page, index page and additional
     * files.
     *
     * @param volumes prepared dicom archive.
     */
    public void addAdditionalFiles(List<Path> volumes) {
        if (!exportProperties.isIhePdiEnabled()) {
            return;
        }
        // The first failure stops the loop, so the remaining volumes get no extra files.
        volumes.forEach(volumeDir -> {
            try {
                // Volumes without an IHE_PDI entry are skipped. The index links to the readme and
                // to the content list, which is written last in addViewContentFiles.
                if (hasIhePdiDirectory(volumeDir)) {
                    addReadme(volumeDir);
                    addIndexHtml(volumeDir);
                    addViewContentFiles(volumeDir);
                }
            } catch (Exception e) {
                throw new IhePdiException("Failed to add additional files.", e);
            }
        });
    }

    private boolean hasIhePdiDirectory(Path volumeDir) {
        // Only the direct children of the volume are checked, and a file with that name matches as
        // well as a directory.
        try (Stream<Path> paths = Files.list(volumeDir)) {
            return paths.anyMatch(path -> IHE_PDI_DIRECTORY.equals(path.getFileName().toString()));
        } catch (IOException e) {
            throw new IhePdiException("Failed to analyse volume content.", e);
        }
    }

    private void addReadme(Path location) throws IOException {
        // The template comes from the settings file location; if it is absent the export fails
        // rather than writing a readme without it.
        Path readmeTemplateFile = settingsProperties.getFileLocation().resolve("ihe_pdi_readme.txt");
        if (!Files.exists(readmeTemplateFile)) {
            throw new IhePdiException("IHE PDI readme file template is not found.");
        }
        String readmeTemplate = Files.readString(readmeTemplateFile);

        // Every occurrence of each placeholder is replaced; the institution lines are tab-indented
        // and joined by newlines, and an empty list yields empty text.
        String readmeContent = readmeTemplate
                .replace(PRODUCT_INFO_PLACEHOLDER, getProductInfo())
                .replace(INSTITUTION_INFO_PLACEHOLDER,
                        getInstitutionInfo().stream()
                                .map(item -> "\t" + item)
                                .collect(Collectors.joining("\n")));
        Files.writeString(location.resolve(README_FILE), readmeContent);
    }

    private String getProductInfo() throws IOException {
        // Manufacturer details are read from a classpath resource through the context class
        // loader.
        Company manufacturer =
                new Company.Builder(Thread.currentThread().getContextClassLoader().getResourceAsStream("ellerel_props.json"))
                        .build();
        String productInfo = "";
        String software =
                String.format(DOUBLE_VALUES_README_LINE, licensingService.getLicense().getSoftware(),
                        licensingService.getLicense().getVersion());
        String country =
                String.format(DOUBLE_VALUES_README_LINE, manufacturer.getAddress().getCountry(),
                        manufacturer.getAddress().getPostCode());
        // Each piece of text is added only if it has text, as its own tab-indented line ending in
        // a newline, so absent values leave no blank lines.
        productInfo += StringUtils.hasText(software) ? "\t" + software + "\n" : "";
        productInfo += StringUtils.hasText(manufacturer.getName()) ? "\t" + manufacturer.getName() + "\n" : "";
        productInfo += StringUtils.hasText(manufacturer.getAddress().getStreet()) ?
                "\t" + manufacturer.getAddress().getStreet() + "\n" : "";
        productInfo +=
                StringUtils.hasText(manufacturer.getAddress().getCity()) ? "\t" + manufacturer.getAddress().getCity() +
                        "\n" : "";
        productInfo += StringUtils.hasText(country) ? "\t" + country + "\n" : "";
        productInfo += StringUtils.hasText(manufacturer.getEmail()) ? "\t" + manufacturer.getEmail() + "\n" : "";
        productInfo += StringUtils.hasText(manufacturer.getSite()) ? "\t" + manufacturer.getSite() + "\n" : "";

        return productInfo;
    }

    private List<String> getInstitutionInfo() {
        // The institution from the current authentication token is used first; without one, the
        // license's end user is used instead.
        Optional<User.Institution> institution = AuthenticationTokenUtils.getInstitution();
        if (institution.isPresent()) {
            return new Institution.Info(institution.get()).getInfo();
        }
        Company endUserData = new Company.Builder(licensingService.getLicense().getEndUser()).build();
        return new Institution.Info(endUserData).getInfo();
    }

    private void addIndexHtml(Path location) {
        try {
            // Both links are relative to the volume root, where index.html is written.
            Files.writeString(location.resolve(INDEX_FILE),
                    IndexPage.generate(getInstitutionInfo(), README_FILE, "./IHE_PDI/content.html"));
        } catch (IOException e) {
            throw new IhePdiException("Failed to create index page.", e);
        }
    }

    private void addViewContentFiles(Path location) throws IOException {
        // Series keys are relative to IHE_PDI and sorted, so the content list comes out in path
        // order.
        Map<String, List<Path>> seriesImages = collectSeriesImages(location);
        seriesImages.forEach((viewerSubDir, images) -> createViewerPage(location, viewerSubDir, images));
        createContentListPage(location, seriesImages.keySet());
    }

    /**
     * viewer.html goes into the series folder, which exists because its images were found there.
     */
    private void createViewerPage(Path location, String viewerSubDir, List<Path> seriesImages) {
        try {
            Files.writeString(
                    location.resolve(IHE_PDI_DIRECTORY).resolve(viewerSubDir).resolve(VIEWER_FILE),
                    ViewerPage.generate(seriesImages));
        } catch (IOException e) {
            throw new IhePdiException("Failed to create viewer page.", e);
        }
    }

    private Map<String, List<Path>> collectSeriesImages(Path location) throws IOException {
        // Walks the whole volume tree with no depth limit and keeps every file whose name ends
        // with the JPEG extension.
        try (Stream<Path> paths = Files.find(location, Integer.MAX_VALUE,
                (filePath, fileAttr) -> filePath.getFileName().toString().endsWith("." + Format.JPEG.getString()))
        ) {
            return paths.collect(
                    Collectors.groupingBy(path ->
                                    path.getFileName().toString().contains("frame") ?
                                            path.subpath(path.getNameCount() - 5, path.getNameCount() - 2).toString()
                                                    .replace("\\", "/") :
                                            path.subpath(path.getNameCount() - 4, path.getNameCount() - 1).toString()
                                                    .replace("\\", "/"),
                            TreeMap::new,
                            Collectors.toList()));
        }
    }

    /**
     * content.html is written at the IHE_PDI root, the target the index page links to.
     */
    private void createContentListPage(Path location, Set<String> seriesSubDirectories) {
        try {
            Files.writeString(
                    location.resolve(IHE_PDI_DIRECTORY).resolve(CONTENT_LIST_FILE),
                    ContentListPage.generate(seriesSubDirectories));
        } catch (IOException e) {
            throw new IhePdiException("Failed to create content list page.", e);
        }
    }

    /**
     * Package-visible so that code in this package can swap the parser used by prepareImages.
     */
    void setImageParser(ImageParser imageParser) {
        this.imageParser = imageParser;
    }
}
