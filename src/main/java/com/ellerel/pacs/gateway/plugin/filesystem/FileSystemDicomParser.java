/*
 * Builds SDK study, series and image models from DICOM data on disk: a single file, a DICOMDIR
 * with its referenced files, or every regular file under a directory. Results are cached per
 * requested path in a Caffeine loading cache, and the loader picks the directory or single-file
 * route. Each load fills three shared maps (series by UID, series by study, images by series)
 * while files are parsed. addImagesAndSeriesToStudiesSorted then links them in sorted order. A
 * study UID already held by another cache entry gets a "!n" suffix, and its series and image UIDs
 * get the same suffix. Every image's path is also registered in FilePathByUidCache, and cache
 * eviction removes those registrations.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.garberex.dicom.CustomDicomReader;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClass;
import com.garberex.dicom.Tag;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.github.benmanes.caffeine.cache.RemovalCause;
import com.ellerel.gateway.sdk.common.model.Element;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.filesystem.util.DicomDateAndTime;
import com.ellerel.pacs.gateway.plugin.filesystem.util.LinearDicomdir;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DICOM file parser.<br>
 * It performs reading and parsing DICOM files
 * into studies, series, images and finally
 * into the SDK model that Gateway is using.
 */
class FileSystemDicomParser {

    private static final Logger LOG = LoggerFactory.getLogger(FileSystemDicomParser.class);
    /**
     * Matches the "!" version marker and everything after it, so "1.2.3!2" loses "!2" when the
     * match is replaced and yields "!2" when it is extracted.
     */
    private static final Pattern VERSION_OF_DUPLICATE_STUDY = Pattern.compile("!.*");
    /**
     * The %s slot receives a word such as " integer" and the %08X slot prints the attribute id as
     * eight hex digits, followed by the source path.
     */
    private static final String ATTRIBUTE_FETCH_FAILURE_FORMAT_STRING = "Failure fetching%s attribute %08X from %s";
    /**
     * Attribute key under which each Image stores the Path of the file it was read from;
     * duplicate-UID warnings read it back.
     */
    private static final int PATH_TO_FILE = 1145958686;
    /**
     * Static, so every parser instance shares the same per-path lock state.
     */
    public static final LockManager STUDY_PATH_LOCK = new LockManager();

    /**
     * Holds the configured depth plus one and is passed straight to Files.walk, whose depth 0 is
     * the start directory itself.
     */
    private final int maxDepth;
    private final boolean ignoreUnparseable;
    private final boolean useDicomdirForStruct;
    private final Comparator<Image> byInstanceAcquisitionAndSOPInstanceNumbers;
    private final Comparator<Series> bySeriesNumber;
    /**
     * Key is the path string as given by the caller, value is the list of studies loaded from it;
     * the UID versioning and the lookups scan all values of this cache.
     */
    private final LoadingCache<String, List<Study>> studiesByPath;

    /**
     * Factories for computeIfAbsent, so each series or study gets its own fresh set the first time
     * it is seen.
     */
    private final Function<Series, Set<Image>> createImagesSet = series -> new HashSet<>();
    private final Function<Study, Set<Series>> createSeriesSet = study -> new HashSet<>();

    /**
     * rootDirectory and directoryIsOptional are captured only by the cache loader; cacheMaxSize
     * and cacheMaxAgeSec bound the cache by entry count and by time since last access.
     */
    FileSystemDicomParser(String rootDirectory,
                          boolean directoryIsOptional,
                          boolean ignoreUnparseable,
                          boolean useDicomdirForStruct,
                          int maxDepth,
                          int cacheMaxSize,
                          int cacheMaxAgeSec) {
        // For example, a configured depth of 1 gives Files.walk a depth of 2.
        this.maxDepth = maxDepth + 1;
        this.ignoreUnparseable = ignoreUnparseable;
        this.useDicomdirForStruct = useDicomdirForStruct;

        // Sort images by instance, acquisition and SOP instance numbers.
        byInstanceAcquisitionAndSOPInstanceNumbers = new SeriesImagesComparator();

        // Sort by Series Number
        bySeriesNumber = Comparator.comparing(series -> series.getAttribute(Tags.SERIES_NUMBER, Integer.class), Comparator.nullsLast(Comparator.naturalOrder()));

        // Removal of an entry, whether by size, expiry or explicit invalidate, calls onRemoval
        // with the evicted study list, so the UID-to-path registrations are dropped together with
        // the entry.
        studiesByPath = Caffeine.newBuilder()
                .maximumSize(cacheMaxSize)
                .expireAfterAccess(cacheMaxAgeSec, TimeUnit.SECONDS)
                .removalListener((path, studies, cause) -> onRemoval((List<Study>) studies, cause))
                .executor(Runnable::run) // Run removal notifications on the calling thread.
                .build(path -> {
                    // The cache key is resolved against the root here, so a path that is rejected
                    // or missing fails the load and nothing is cached for it.
                    Path pathToStudy = getAbsolutePath(rootDirectory, directoryIsOptional, path);
                    File file = pathToStudy.toFile();
                    if (!file.exists()) {
                        LOG.error("File or directory not found: '{}'", file);
                        throw new PluginException("File or directory not found");
                    }
                    // A directory is walked for files, and anything else is parsed as one DICOM
                    // file, which may turn out to be a DICOMDIR.
                    if (file.isDirectory()) {
                        return getStudiesFromDirectoryFiles(pathToStudy);
                    }
                    return getStudiesFromSingleFile(pathToStudy);
                });
    }

    /**
     * Resolves the path given by the API against the root directory.
     */
    static Path getAbsolutePath(String root, boolean rootIsOptional, String pathFromApi) {
        // With no root configured, the API path is used exactly as given, relative to the process
        // working directory.
        if (root.isEmpty()) {
            return Paths.get(pathFromApi);
        }
        Path rootPath = Paths.get(root);
        Path result = rootPath.resolve(pathFromApi);
        // When the root is optional, an absolute pathFromApi makes resolve return it unchanged,
        // and "../" segments are kept.
        if (rootIsOptional) {
            // Plugin is only using rootDirectory for resolving relative paths.
            return result;
        }
        // Plugin is using rootDirectory as a base path for all paths. Must not allow access outside it.
        if (result.startsWith(pathFromApi)) {
            LOG.error("rootDirectory is '{}', can't resolve an absolute path against it: '{}'", root, pathFromApi);
            throw new PluginException("Absolute paths are not allowed when rootDirectory is configured");
        }
        // Compares normalized absolute forms, so with root "/data" the input "a/../../x"
        // normalizes to "/x", which is not under "/data" and is rejected.
        if (!result.toAbsolutePath().normalize().startsWith(rootPath.toAbsolutePath().normalize())) {
            LOG.error("rootDirectory is '{}', path leads outside of it: '{}'", root, pathFromApi);
            throw new PluginException("Paths outside rootDirectory are not allowed when rootDirectory is configured");
        }
        return result;
    }

    /**
     * Runs on the thread that caused the removal, because the cache executor is Runnable::run.
     */
    private void onRemoval(List<Study> studies, RemovalCause cause) {
        FilePathByUidCache.getInstance().removeImagesOf(studies);
        LOG.debug("Cache cleaned up, reason: {}, record(s) remaining: {}", cause, studiesByPath.estimatedSize());
    }

    /**
     * Uses fresh maps per call, so series and images from this file never merge with those of
     * other cached paths. When ignoreUnparseable is set, a parse error still ends in an exception
     * here, with reason "parse error".
     */
    List<Study> getStudiesFromSingleFile(Path pathToStudy) {
        Map<String, Series> seriesByUID = new HashMap<>();
        Map<Series, Set<Image>> imagesBySeries = new HashMap<>();
        Map<Study, Set<Series>> seriesByStudy = new HashMap<>();
        OptionalStudy studyOpt = parseDicomFileToStudy(new DicomdirContext(pathToStudy, pathToStudy.toString(), null), seriesByStudy, seriesByUID, imagesBySeries);
        if (!studyOpt.isPresent()) {
            // A DICOMDIR is followed only when useDicomdirForStruct is set; otherwise it is
            // reported as an unsupported file with reason "DICOMDIR".
            if (useDicomdirForStruct && OptionalStudy.DICOMDIR.equals(studyOpt.whyNotPresent())) {
                return getStudiesFromDicomdir(pathToStudy);
            }
            String reason = "Unsupported file (" + studyOpt.whyNotPresent() + ")";
            LOG.error("{}: {}", reason, pathToStudy);
            throw new PluginException(reason);
        }
        addImagesAndSeriesToStudiesSorted(seriesByStudy, imagesBySeries);
        return Collections.singletonList(studyOpt.get());
    }

    /**
     * LinearDicomdir turns the directory into one DicomObject per referenced instance. Each object
     * is parsed like a file, with context.containerPath set to the DICOMDIR. Instances sharing a
     * study UID are grouped under one Study.
     */
    private List<Study> getStudiesFromDicomdir(Path dicomdirPath) {
        List<DicomObject> instances = new ArrayList<>();
        try {
            var linearizer = new LinearDicomdir(dicomdirPath.toFile());
            linearizer.flattenTo(instances);
        } catch (IOException | DicomException e) {
            LOG.error("Failed to parse a DICOMDIR file '{}'", dicomdirPath, e);
            throw new PluginException("Failed to parse a DICOMDIR file");
        }
        Map<String, Series> seriesByUID = new HashMap<>();
        Map<Study, Set<Series>> seriesByStudy = new HashMap<>();
        Map<Series, Set<Image>> imagesBySeries = new HashMap<>();
        Map<String, Study> studiesByNotVersionedUID = new HashMap<>(); // Use UID without version to identify the duplicates.
        for (DicomObject dicom : instances) {
            Path dicomdirFolder = dicomdirPath.getParent();
            Path referencedPath = dicomdirFolder;
            // This multi-valued element holds the referenced file's path components, and each
            // value is resolved in turn onto the DICOMDIR's folder, so values "A" and "B" give
            // folder/A/B.
            DataElement de = dicom.getDataElement(267520);
            for (int i = 0; i < de.size(); ++i) {
                referencedPath = referencedPath.resolve(de.getString(i, true));
            }
            String loggedPath = "part of " + dicomdirPath + " related to " + referencedPath;
            try {
                // Referenced paths that normalize to somewhere outside the DICOMDIR's folder are
                // treated as a parse error for that record.
                if (!referencedPath.toAbsolutePath().normalize().startsWith(dicomdirFolder.toAbsolutePath().normalize())) {
                    throw new DicomException("Referenced file is outside of the DICOMDIR folder: " + loggedPath);
                }
                parseSingleDicomObject(dicom, seriesByUID, seriesByStudy, imagesBySeries, studiesByNotVersionedUID,
                                       new DicomdirContext(referencedPath, loggedPath, dicomdirPath));
            } catch (DicomException e) {
                // With ignoreUnparseable, a bad record is skipped and the rest of the DICOMDIR is
                // still processed.
                if (ignoreUnparseable) {
                    LOG.debug("Ignoring file (parse error): {}", loggedPath, e);
                } else {
                    LOG.error("Failed to parse DICOMDIR: {}", loggedPath);
                    throw new PluginException("Failed to parse a DICOMDIR file", e);
                }
            }
        }
        addImagesAndSeriesToStudiesSorted(seriesByStudy, imagesBySeries);
        // Returns one study per unversioned UID met in the DICOMDIR, in HashMap order.
        return new ArrayList<>(studiesByNotVersionedUID.values());
    }

    /**
     * Null or empty modalities are not collected, so a series without modality adds nothing to the
     * study's modality list.
     */
    private static void addSeriesAndCollectModalities(Study study, Series series, Set<String> modalities) {
        study.addSeries(series);
        String modality = series.getAttribute(Tags.MODALITY, String.class);
        if (StringUtils.isNotEmpty(modality)) {
            modalities.add(modality);
        }
    }

    /**
     * Adds images to series and series to studies.
     * Then sets studies modality attribute.
     */
    private void addImagesAndSeriesToStudiesSorted(Map<Study, Set<Series>> seriesByStudy, Map<Series, Set<Image>> imagesBySeries) {
        // Images are offered in comparator order, so when two images share a UID, the one sorted
        // first is kept and the later one is only logged.
        imagesBySeries.forEach((series, images) -> images.stream()
                .sorted(byInstanceAcquisitionAndSOPInstanceNumbers)
                .forEach(image -> {
                    // Prevent using images of the same UID already added to series.
                    if (series.hasImage(image.getUid())) {
                        Image other = series.getImage(image.getUid());
                        LOG.warn("Ignoring {}: same UIDs already seen in {}", image.getAttribute(PATH_TO_FILE), other.getAttribute(PATH_TO_FILE));
                    } else {
                        // only one image with the same UID is allowed
                        series.addImage(image);
                    }
                }));
        // Series are added in series-number order, with missing numbers last. The study's
        // MODALITY, first taken from a single file, is then replaced by the distinct series
        // modalities in that order, so series CT(1), PR(2), CT(3) give "CT,PR".
        seriesByStudy.forEach((seriesStudy, seriesList) -> {
            LinkedHashSet<String> seriesModalities = new LinkedHashSet<>();
            seriesList.stream()
                    .sorted(bySeriesNumber)
                    .forEach(series -> addSeriesAndCollectModalities(seriesStudy, series, seriesModalities));
            seriesStudy.setAttribute(Tags.MODALITY, String.join(",", seriesModalities));
        });
    }

    /**
     * Parses a single DICOM object into a study, unless it is a DICOMDIR.
     * @param context passed to parseImage() when needed
     */
    @SuppressWarnings("java:S3776")
    private OptionalStudy parseDicomObjectToStudy(DicomObject dicom, Map<Study, Set<Series>> seriesByStudy, Map<String, Series> seriesByUID, Map<Series, Set<Image>> imagesBySeries, DicomdirContext context) throws DicomException {
        DicomObject dicomMetaInfo = null;
        // A null dicom skips the DICOMDIR check and then fails below, because get returns empty
        // for null.
        if (dicom != null) {
            // Check if this is a DICOMDIR.
            dicomMetaInfo = dicom.getFileMetaInformation();
            String sopClass = get(Tag.MediaStorageSOPClassUID, dicomMetaInfo).orElse(null);
            // Only the media storage SOP class from the file meta information decides DICOMDIR;
            // such files produce no study.
            if (SOPClass.MediaStorageDirectoryStorageUID.getValue().equals(sopClass)) {
                return new OptionalStudy(OptionalStudy.DICOMDIR);
            }
        }

        // Parse the study information.

        String studyId = get(2097165, dicom).orElseThrow(() -> new DicomException("No StudyInstanceUID found in file " + context.loggedPath));
        // The UID may gain a "!n" suffix if another cache entry already holds a study with this
        // UID.
        studyId = appendStudyVersionIfAlreadyExists(studyId, context.loggedPath);
        Study study = new Study(studyId);
        study.setAttribute(Tags.STUDY_DATE, getDateFormatted(dicom, 524320));
        study.setAttribute(Tags.STUDY_TIME, getTimeFormatted(dicom, 524336));
        setAttribute(study, Tags.STUDY_DESCRIPTION, 528432, dicom);
        setAttribute(study, Tags.STUDY_ID, 2097168, dicom);
        // Patient ID falls back to an empty string, while most other missing attributes are stored
        // as null.
        study.setAttribute(Tags.PATIENT_ID, get(1048608, dicom).orElse(""));
        study.setAttribute(Tags.PATIENT_NAME, getPatientNameFriendly(dicom));
        study.setAttribute(Tags.PATIENT_BIRTH_DATE, getDateFormatted(dicom, 1048624));
        setAttribute(study, Tags.PATIENT_SEX, 1048640, dicom);
        setAttribute(study, Tags.MODALITY, 524384, dicom);
        // The instance number of the file that created the study is normalized, for example "007"
        // becomes "7", and a non-integer becomes null.
        study.setAttribute(Tags.INSTANCE_NUMBER, getIntegerString(2097171, dicom));
        study.setAttribute(Tags.ACCESSION_NUMBER, get(524368, dicom).orElse(null));
        DicomObject finalDicomMetaInfo = dicomMetaInfo;
        // Reads the first of two meta information attributes and falls back to the second; null if
        // neither exists or no meta information was read.
        study.setAttribute(Tags.SOURCE_AE_TITLE, get(131095, dicomMetaInfo)
                .orElseGet(() -> get(131094, finalDicomMetaInfo).orElse(null)));

        // The file that creates the study also contributes its own image and series.
        parseImage(study, context, seriesByStudy, seriesByUID, imagesBySeries, dicom);
        return new OptionalStudy(study);
    }

    private OptionalStudy parseDicomFileToStudy(DicomdirContext context, Map<Study, Set<Series>> seriesByStudy, Map<String, Series> seriesByUID, Map<Series, Set<Image>> imagesBySeries) {
        try (InputStream dicomInput = Files.newInputStream(context.dicomPath, StandardOpenOption.READ)) {
            // Each call creates a new reader; the stream is closed by try-with-resources once
            // parsing returns or fails.
            DicomObject dicom = new CustomDicomReader().customRead(dicomInput, false).getDicomObject();
            return parseDicomObjectToStudy(dicom, seriesByStudy, seriesByUID, imagesBySeries, context);
        } catch (IOException | DicomException e) {
            // IO and DICOM errors are handled alike: either reported as an absent study with
            // reason PARSE_ERROR, or raised as PluginException.
            if (ignoreUnparseable) {
                LOG.debug("Failed to parse the file {}", context.loggedPath, e);
                return new OptionalStudy(OptionalStudy.PARSE_ERROR);
            } else {
                LOG.error("Failed to parse a DICOM file {}", context.loggedPath);
                throw new PluginException("Failed to parse DICOM file", e);
            }
        }
    }

    /**
     * Replaces DICOM component separators with spaces and trims, so "A^B^^" becomes "A B"; a
     * missing name yields null.
     */
    private static String getPatientNameFriendly(DicomObject dicom) {
        return get(1048592, dicom)
                .map(name -> name.replace('^', ' ').trim())
                .orElse(null);
    }

    private static String getTimeFormatted(DicomObject dicom, int timeAttribute) {
        return get(timeAttribute, dicom)
                .map(DicomDateAndTime::formatDicomTime)
                .orElse(null);
    }

    private static String getDateFormatted(DicomObject dicom, int dateAttribute) {
        return get(dateAttribute, dicom)
                .map(DicomDateAndTime::formatDicomDate)
                .orElse(null);
    }

    /**
     * Shared formatter for STUDY_RECEIVED_DATE, writing and parsing second-precision UTC text;
     * setLatestStudyReceivedDate relies on both sides using it.
     */
    private static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    /**
     * Checks if study UID is duplicated compared to the already exists.
     *
     * @param uid  StudyInstanceUID
     * @param path path to source of study used in log message ("at '%s'")
     * @return suffixed StudyInstanceUID if it is duplicated
     */
    private String appendStudyVersionIfAlreadyExists(String uid, String path) {
        // Convert to HashSet for better performance.
        HashSet<String> currentIds = studiesByPath.asMap().values().parallelStream()
                .flatMap(Collection::stream)
                .map(Element::getUid)
                .collect(Collectors.toCollection(HashSet::new));

        // Only studies already in the cache are counted, not ones built earlier in the same load,
        // and getStudiesBy invalidates the requested path first, so a reload does not version
        // against its own previous result.
        if (currentIds.contains(uid)) {
            int version = 1;
            String versionedId = uid;
            // Tries "!1", "!2" and so on until one is free. If "1.2.3" and "1.2.3!1" are cached,
            // the loop stops at "1.2.3!2".
            while (currentIds.contains(versionedId = uid + "!" + version)) {
                version++;
            }
            uid = versionedId;
            LOG.debug("Study at '{}' is duplicate of another one, marking as {}", path, uid);
        }
        return uid;
    }

    /**
     * A missing or empty attribute stores null, clearing any earlier value for that tag.
     */
    private static void setAttribute(Element object, Tags tag, int attribute, DicomObject dicom) {
        object.setAttribute(tag, get(attribute, dicom).orElse(null));
    }

    /**
     * A value that fails integer parsing is logged by getInteger and stored as null.
     */
    private static void setAttributeInt(Element object, Tags tag, int attribute, DicomObject dicom, String pathForLogs) {
        object.setAttribute(tag, getInteger(attribute, dicom, pathForLogs).orElse(null));
    }

    /**
     * Each file is opened and parsed in the given order. Images of one study UID join the same
     * Study even when they come from different files. Unparseable files are skipped or abort the
     * whole load, depending on ignoreUnparseable.
     */
    private Collection<Study> getStudyFromPaths(List<Path> files) {
        Map<String, Series> seriesByUID = new HashMap<>();
        Map<Study, Set<Series>> seriesByStudy = new HashMap<>();
        Map<Series, Set<Image>> imagesBySeries = new HashMap<>();
        Map<String, Study> studiesByNotVersionedUID = new HashMap<>(); // Use UID without version to identify the duplicates.

        for (Path dicomFile : files) {
            try (InputStream dicomInput = Files.newInputStream(dicomFile, StandardOpenOption.READ)) {
                DicomObject dicom = new CustomDicomReader().customRead(dicomInput, false).getDicomObject();
                parseSingleDicomObject(dicom, seriesByUID, seriesByStudy, imagesBySeries, studiesByNotVersionedUID, new DicomdirContext(dicomFile, dicomFile.toString(), null));
            } catch (DicomException | IOException e) {
                if (ignoreUnparseable) {
                    LOG.debug("Ignoring file (parse error): {}", dicomFile, e);
                } else {
                    LOG.error("Failed to parse DICOM file {}", dicomFile.toAbsolutePath());
                    throw new PluginException("Failed to parse DICOM file", e);
                }
            }
        }
        addImagesAndSeriesToStudiesSorted(seriesByStudy, imagesBySeries);
        // Returns the live values view of the local map, one study per unversioned UID.
        return studiesByNotVersionedUID.values();
    }

    /**
     * Routes one parsed object either to an existing study of this load or to a new study. This
     * keeps one Study per unversioned UID within a single load.
     */
    private void parseSingleDicomObject(DicomObject dicom,
                                        Map<String, Series> seriesByUID,
                                        Map<Study, Set<Series>> seriesByStudy,
                                        Map<Series, Set<Image>> imagesBySeries,
                                        Map<String, Study> studiesByNotVersionedUID,
                                        DicomdirContext context)
            throws DicomException {
        // Strips any "!" suffix before lookup, and a missing UID becomes "" so the lookup falls
        // through to the new-study branch, which then throws for the missing UID.
        final String imageStudyUID = discardStudyVersion(get(2097165, dicom).orElse(""));
        if (studiesByNotVersionedUID.containsKey(imageStudyUID)) {
            parseImage(studiesByNotVersionedUID.get(imageStudyUID), context, seriesByStudy, seriesByUID, imagesBySeries, dicom);
        } else {
            // The new study's UID may carry a version suffix, but it is registered under the
            // unversioned UID, so later files with the same UID join this versioned study.
            OptionalStudy otherStudyOpt = parseDicomObjectToStudy(dicom, seriesByStudy, seriesByUID, imagesBySeries, context);
            String reason = otherStudyOpt.whyNotPresent();
            if (otherStudyOpt.isPresent()) {
                Study otherStudy = otherStudyOpt.get();
                studiesByNotVersionedUID.put(discardStudyVersion(otherStudy.getUid()), otherStudy);
            } else {
                // Reached for DICOMDIR objects found while loading; they are skipped instead of
                // followed.
                LOG.info("Ignoring file ({}): {}", reason, context.loggedPath);
            }
        }
    }

    /**
     * Throws "No DICOM files found" both when the walk yields no regular files and when the walk
     * itself fails with an IOException.
     */
    private List<Study> getStudiesFromDirectoryFiles(Path pathToStudiesDir) {
        // The walk includes files in subdirectories down to maxDepth, and the stream is closed by
        // try-with-resources.
        try (Stream<Path> paths = Files.walk(pathToStudiesDir, maxDepth)) {
            // Sorting uses only the file name, so files with the same name in different
            // subdirectories keep no defined relative order.
            List<Path> dicomFiles = paths
                    .filter(x -> x.toFile().isFile())
                    .sorted(Comparator.comparing(Path::getFileName)).toList();
            if (!dicomFiles.isEmpty()) {
                return new ArrayList<>(getStudyFromPaths(dicomFiles));
            }
        } catch (IOException e) {
            LOG.error("Failed to parse " + pathToStudiesDir, e);
        }
        LOG.error("No DICOM files found under {}", pathToStudiesDir);
        throw new PluginException("No DICOM files found");
    }

    /**
     * "1.2.3!2" becomes "1.2.3"; a UID without "!" is returned unchanged.
     */
    private static String discardStudyVersion(String uid) {
        return VERSION_OF_DUPLICATE_STUDY.matcher(uid).replaceAll("");
    }

    /**
     * Returns the suffix including "!", for example "!2" from "1.2.3!2", or "" when the UID is
     * unversioned.
     */
    private String getVersionSuffix(String uid) {
        Matcher m = VERSION_OF_DUPLICATE_STUDY.matcher(uid);
        if (m.find()) {
            return m.group();
        }
        return "";
    }

    /**
     * Creates one Image and attaches it to its series and study through the shared maps. Actual
     * linking into the model happens later in addImagesAndSeriesToStudiesSorted. The image's UIDs
     * and path are also registered in FilePathByUidCache.
     */
    private void parseImage(Study study, DicomdirContext context, Map<Study, Set<Series>> seriesByStudy, Map<String, Series> seriesByUID, Map<Series, Set<Image>> imagesBySeries, DicomObject dicom) throws DicomException {
        // Parse the image information.
        String imageId;
        // A null containerPath means a standalone file, whose SOP instance UID is used. For a
        // DICOMDIR record, an attribute of the record itself supplies the UID.
        if (context.containerPath == null) {
            imageId = get(Tag.SOPInstanceUID, dicom).orElseThrow(() -> new DicomException("No SOPInstanceUID found in file " + context.loggedPath));
        } else {
            imageId = get(267537, dicom).orElseThrow(() -> new DicomException("No ReferencedSOPInstanceUIDInFile found in file " + context.loggedPath));
        }
        String seriesId = get(2097166, dicom).orElseThrow(() -> new DicomException("No SeriesInstanceUID found in file " + context.loggedPath));
        // Copies the study's "!n" suffix onto series and image UIDs, so in study "1.2.3!1" series
        // "4.5" becomes "4.5!1" and does not merge with the original copy's series.
        String versionSuffix = getVersionSuffix(study.getUid());
        imageId += versionSuffix;
        seriesId += versionSuffix;
        // For DICOMDIR records, the DICOMDIR file's modification time is used instead of the
        // referenced file's.
        setLatestStudyReceivedDate(study, context.containerPath == null ? context.dicomPath : context.containerPath);
        // seriesByUID is shared across the whole load, so images with the same (suffixed) series
        // UID land in one Series object.
        Series series = seriesByUID.computeIfAbsent(seriesId, Series::new);
        Set<Series> studySeries = seriesByStudy.computeIfAbsent(study, createSeriesSet);
        studySeries.add(series);
        // A null MODALITY marks a series not yet filled, so only its first image supplies
        // modality, description and number. If that image lacks a modality, the next image fills
        // them again.
        if (series.getAttribute(Tags.MODALITY) == null) {
            // Taken from the first image of the series, should be the same for all of them
            setAttribute(series, Tags.MODALITY, 524384, dicom);
            setAttribute(series, Tags.SERIES_DESCRIPTION, 528446, dicom);
            setAttributeInt(series, Tags.SERIES_NUMBER, 2097169, dicom, context.loggedPath);
        }
        Image image = new Image(imageId);
        // Standalone files take the transfer syntax from their file meta information, DICOMDIR
        // records from an attribute of the record.
        if (dicom != null) {
            if (context.containerPath == null) {
                setAttribute(image, Tags.TRANSFER_SYNTAX_UID, Tag.TransferSyntaxUID, dicom.getFileMetaInformation());
            } else {
                setAttribute(image, Tags.TRANSFER_SYNTAX_UID, 267538, dicom);
            }
        }
        // Same split as above: SOP class from the dataset for files, from a record attribute for
        // DICOMDIR entries.
        setAttribute(image, Tags.SOP_CLASS_UID, context.containerPath == null ? Tag.SOPClassUID : 267536, dicom);
        image.setAttribute(Tags.INSTANCE_NUMBER, getIntegerString(2097171, dicom));
        image.setAttribute(StudyBuilder.ACQUISITION_NUMBER, getIntegerString(2097170, dicom));
        setAttributeInt(image, Tags.NUMBER_OF_FRAMES, 2621448, dicom, context.loggedPath);
        setAttributeInt(image, Tags.BITS_STORED, 2621697, dicom, context.loggedPath);
        // Stores the referenced file's own path even for DICOMDIR entries, which is what duplicate
        // warnings and the UID-to-path cache use.
        image.setAttribute(PATH_TO_FILE, context.dicomPath);
        Set<Image> images = imagesBySeries.computeIfAbsent(series, createImagesSet);
        images.add(image);
        // Registers the suffixed UIDs, so a versioned duplicate maps to its own file rather than
        // the original copy's.
        FilePathByUidCache.getInstance().put(new ComposedImageUid(study.getUid(), seriesId, imageId), context.dicomPath);
    }

    /**
     * Sets STUDY_RECEIVED_DATE attribute in study object as based on image's last modified time.
     *
     * @param study     Study
     * @param imagePath Path to image file
     */
    private void setLatestStudyReceivedDate(Study study, Path imagePath) {
        // Keeps the latest modification time seen across the study's images, so the value only
        // ever moves forward during a load.
        String currentReceivedDate = study.getAttribute(Tags.STUDY_RECEIVED_DATE, String.class);
        try {
            Instant imageLastModified = Files.getLastModifiedTime(imagePath).toInstant();
            if (StringUtils.isNotEmpty(currentReceivedDate)) {
                // this asserts that currentReceivedDate(formatted to UTC) of the Study is set with the same dateTimeFormatter at some point of parseImage().
                Instant latestStudyReceivedDate = LocalDateTime.parse(currentReceivedDate, dateTimeFormatter).toInstant(ZoneOffset.UTC);
                if (latestStudyReceivedDate.isBefore(imageLastModified)) {
                    study.setAttribute(Tags.STUDY_RECEIVED_DATE, dateTimeFormatter.format(imageLastModified));
                }
            } else {
                study.setAttribute(Tags.STUDY_RECEIVED_DATE, dateTimeFormatter.format(imageLastModified));
            }
        } catch (IOException e) {
            LOG.warn("Failed to get last modified time of DICOM file '{}'. STUDY_RECEIVED_DATE might have wrong value.", imagePath, e);
        }
    }

    /**
     * Returns the element only if it has a positive value length or at least one value, so
     * present-but-empty attributes are treated as missing.
     */
    private static DataElement getNotEmptyDataElement(int attributeId, DicomObject dicom) {
        DataElement elem = dicom.getDataElement(attributeId);
        if (elem == null) {
            return null;
        }

        int len = elem.getValueLength();
        if (len > 0)
            return elem;

        len = elem.size();
        if (len > 0)
            return elem;

        return null;
    }

    /**
     * Returns only the first value as a string; a null dicom or an empty or absent attribute gives
     * empty.
     */
    private static Optional<String> get(int attributeId, DicomObject dicom) {
        if (dicom != null) {
            DataElement elem = getNotEmptyDataElement(attributeId, dicom);
            if (elem != null) {
                return Optional.of(elem.getString(0, true));
            }
        }
        return Optional.empty();
    }

    /**
     * Parse failures are logged with the attribute id in hex and reported as empty, so one
     * malformed value does not fail the file.
     */
    private static Optional<Integer> getInteger(int attributeId, DicomObject dicom, String pathForLogs) {
        try {
            DataElement elem = getNotEmptyDataElement(attributeId, dicom);
            if (elem != null) {
                return Optional.of(elem.getInteger(0));
            }
        } catch (DicomException | NumberFormatException e) {
            LOG.warn(String.format(ATTRIBUTE_FETCH_FAILURE_FORMAT_STRING, " integer", attributeId, pathForLogs), e);
        }
        return Optional.empty();
    }

    /**
     * Returns the first value in normalized integer form or null; unlike getInteger, parse
     * failures are not logged.
     */
    private static String getIntegerString(int attributeId, DicomObject dicom) {
        if (dicom != null) {
            DataElement elem = getNotEmptyDataElement(attributeId, dicom);
            if (elem != null) {
                String value = elem.getString(0, true);
                return normalizeIntegerString(value);
            }
        }
        return null;
    }

    /**
     * Assuming the input string is definitely an integer (ignoring its signedness),
     * return its decimal representation in a normalized string form.
     */
    private static String normalizeIntegerString(String value) {
        // "007" gives "7" and "-3" gives "-3"; text that is not an int, including values beyond
        // int range, gives null.
        try {
            return String.format("%d", Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * dicomPath is the file holding the image data, loggedPath is the text used in messages, and
     * containerPath is the DICOMDIR that referenced it, or null for standalone files.
     */
    record DicomdirContext(Path dicomPath, String loggedPath, Path containerPath) {
    }

    /**
     * Like Optional, but an absent value carries a reason (DICOMDIR or PARSE_ERROR) so callers can
     * tell a directory file from a failed parse.
     */
    static class OptionalStudy {
        public static final String DICOMDIR = "DICOMDIR";
        public static final String PARSE_ERROR = "parse error";

        private final Study value;
        private final String absenceReason;

        /**
         * A present study has an empty reason; an absent one has a null value.
         */
        OptionalStudy(Study study) {
            this.value = study;
            this.absenceReason = "";
        }

        OptionalStudy(String reason) {
            this.value = null;
            this.absenceReason = reason;
        }

        Study get() {
            return value;
        }

        boolean isPresent() {
            return value != null;
        }

        String whyNotPresent() {
            return absenceReason;
        }
    }

    /**
     * Removes the study data from in-memory cache.
     * Only the first cache entry containing the study is removed.
     */
    void removeStudy(Study studyToRemove) {
        // Compares UIDs exactly, so a versioned copy such as "1.2.3!1" does not match "1.2.3".
        Optional<String> studyKey = studiesByPath.asMap().entrySet().stream()
                .filter(entry -> entry.getValue().stream().anyMatch(storedStudy -> storedStudy.getUid().equals(studyToRemove.getUid())))
                .map(Map.Entry::getKey)
                .findFirst();
        // Invalidation fires onRemoval, which drops path registrations for all studies of that
        // entry, not only studyToRemove.
        studyKey.ifPresent(studiesByPath::invalidate);
    }

    /**
     * Returns the study data read from a directory or a single DICOM file.
     * Access to the same path is serialized with {@code STUDY_PATH_LOCK}.
     */
    List<Study> getStudiesBy(String studyPath) throws ExecutionException {
        // Waits for any other holder of this path, then holds the lock for the whole
        // invalidate-and-load sequence and releases it in the finally block.
        STUDY_PATH_LOCK.waitUntilUnlocked(studyPath);
        try {
            STUDY_PATH_LOCK.lock(studyPath);
            // Try to read underlying data again (cache is invalidated before the 'get').
            studiesByPath.invalidate(studyPath);
            return studiesByPath.get(studyPath);
        } finally {
            STUDY_PATH_LOCK.unlock(studyPath);
        }
    }

    /**
     * Searches every cached path's studies and matches the full UID, including any "!n" suffix.
     */
    Optional<Study> getByUid(String studyUid) {
        return studiesByPath.asMap().values().parallelStream()
                .flatMap(Collection::stream)
                .filter(storedStudy -> storedStudy.getUid().equals(studyUid))
                .findFirst();
    }
}
