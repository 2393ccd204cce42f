/*
 * Coordinates C-MOVE retrieval of studies, series and instances from a remote DICOM node into a
 * local cache directory, and merges requests for the same data that arrive at the same time. Each
 * request method finds or creates a StudyItem in the shared static in-progress list and attaches
 * the caller's session. Only the first requester submits runMove to a fixed thread pool kept per
 * configuration. runMove picks a local AE title balanced across items in progress, associates, and
 * issues instance-level or study/series-level moves. It then copies the retrieved files into each
 * attached session's folder, deletes the shared copy and drops the item from the list. Failures
 * are recorded per study UID in a short-lived error cache that callers poll with getStudyError.
 */
package com.ellerel.pacs.gateway.plugin.qr.cache;

import com.garberex.dicom.DicomObject;
import com.garberex.dicom.SOPClass;
import com.garberex.dicom.scu.AssociationResult;
import com.garberex.dicom.scu.CMoveItemResponse;
import com.garberex.dicom.scu.CMoveSCUFactory;
import com.garberex.dicom.scu.MultiCMoveSCU;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.qr.CommonUtil;
import com.ellerel.pacs.gateway.plugin.qr.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.qr.QRPluginException;
import com.ellerel.pacs.gateway.plugin.qr.attribute.AttributeResolver;
import com.ellerel.pacs.gateway.plugin.qr.attribute.Level;
import com.ellerel.pacs.gateway.plugin.qr.attribute.TagAttribute;
import com.ellerel.trustedmessages.MessageCodes;
import com.ellerel.trustedmessages.MessageParameters;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances are kept per configuration id through getInstance, while progress, errors and
 * executors are static and shared by every instance.
 */
public class Cache {

    private static final Logger LOG = LoggerFactory.getLogger(Cache.class);

    /**
     * Shared by every configuration. Items are added and looked up under the class lock
     * (synchronized static methods or synchronized(Cache.class)) but removed without it;
     * copy-on-write lets runMove and stopCache iterate while other threads add or remove.
     */
    private static final List<StudyItem> STUDIES_IN_PROGRESS = new CopyOnWriteArrayList<>();

    /**
     * Entries expire 10 seconds after being written, so a caller must poll getStudyError soon
     * after a move fails; later polls see no error.
     */
    private static final com.github.benmanes.caffeine.cache.Cache<String, RuntimeException> STUDIES_ERRORS = Caffeine.newBuilder().expireAfterWrite(10, TimeUnit.SECONDS).build();

    /**
     * One executor per configuration id, created lazily; clean does not clear or shut these down.
     */
    private static final Map<String, ExecutorService> EXECUTOR_SERVICES = new ConcurrentHashMap<>();

    /**
     * Keyed by configuration id, so a second getInstance with the same id returns the first Cache
     * even if the configuration object differs.
     */
    private static final Map<String, Cache> INSTANCES = new ConcurrentHashMap<>();

    /**
     * Serialises association setup across all configurations and threads; the transfers themselves
     * run outside it.
     */
    private static final Object lock = new Object();

    private final PluginConfiguration cfg;
    /**
     * Maps the three UID tags to the attributes the configuration resolves for them, so
     * identifiers are built with whatever DICOM tag is configured for each UID.
     */
    private final Map<Tags, TagAttribute> fields;
    private final CMoveOptions options;
    private final String storageId;

    /**
     * Resolves the UID tag mapping once at construction; getInstance is the shared way to obtain
     * an instance for a configuration id.
     */
    public Cache(PluginConfiguration cfg) {
        this.cfg = cfg;
        this.storageId = cfg.getId();
        this.options = cfg.getCMoveOptions();
        this.fields = AttributeResolver.fieldTagsToAttributes(Arrays.asList(Tags.STUDY_INSTANCE_UID,
                Tags.SERIES_INSTANCE_UID, Tags.SOP_INSTANCE_UID), cfg);
    }

    public static Cache getInstance(PluginConfiguration cfg) {
        return INSTANCES.computeIfAbsent(cfg.getId(), k -> new Cache(cfg));
    }

    /**
     * Returns the live shared list itself, so changes a caller makes affect every cache.
     */
    public static List<StudyItem> getStudiesInProgress() {
        return STUDIES_IN_PROGRESS;
    }

    /**
     * Resets shared error and progress state and forgets instances; executors and moves already
     * queued keep running.
     */
    public static void clean() {
        STUDIES_ERRORS.invalidateAll();
        STUDIES_ERRORS.cleanUp();
        STUDIES_IN_PROGRESS.clear();
        INSTANCES.clear();
    }

    /**
     * Scans the entries linearly by key equality and returns empty for an unknown or expired UID.
     */
    public static Optional<RuntimeException> getStudyError(String studyUid) {
        return STUDIES_ERRORS.asMap().entrySet().stream()
                .filter(item -> item.getKey().equals(studyUid))
                .map(Map.Entry::getValue)
                .findFirst();
    }

    /**
     * The size check only skips the call when the cache reports no entries; invalidating a key
     * that is absent has no effect.
     */
    public static void removeStudyError(String studyUid) {
        if (STUDIES_ERRORS.estimatedSize() > 0) {
            STUDIES_ERRORS.invalidateAll(Collections.singletonList(studyUid));
        }
    }

    /**
     * Returns the first in-progress item matching the predicate or registers a new one with the
     * given UIDs, under the class lock, so two threads asking for the same key share one item. The
     * predicate, not the UIDs, decides reuse, so callers pass stricter predicates when instance
     * lists matter.
     */
    private static synchronized StudyItem getExistingOrNewItem(String studyUid, String seriesUid,
                                                               Predicate<StudyItem> function) {
        StudyItem oldItem = STUDIES_IN_PROGRESS.stream()
                .filter(function)
                .findAny()
                .orElse(null);
        if (oldItem == null) {
            oldItem = new StudyItem(studyUid, seriesUid);
            STUDIES_IN_PROGRESS.add(oldItem);
        }
        return oldItem;
    }

    /**
     * Adds the session under the same lock as getExistingOrNewItem. True only for the first
     * session of an item, whose request queues the move.
     */
    private static synchronized boolean joinItem(StudyItem item, String sessionId) {
        // An empty session set means no one has joined yet; an item whose sessions were all
        // removed by stopCache counts as new again, and the caller queues another move for it.
        boolean newItem = item.getSessionIds().isEmpty();
        item.addSessionId(sessionId);
        return newItem;
    }

    public static Path getCacheDirectory(String id, String cacheDirectory) {
        Path directory = null;
        if (cacheDirectory.startsWith("file:///")) {
            try {
                directory = Paths.get(new URI(cacheDirectory));
            } catch (Exception e) {
                LOG.error("Failed to form path for cacheDir={} of plugin instance {}", cacheDirectory, id, e);
            }
        }
        if (directory == null) {
            LOG.info("Consider using file:/// format in cacheDir={} of plugin instance {}", cacheDirectory, id);
            directory = Paths.get(cacheDirectory);
        }
        return directory;
    }

    /**
     * Reserves an AE title for the id by registering a StudyItem keyed only by study UID; repeat
     * calls return the same title until removeFreeAeTitle drops it.
     */
    public static synchronized String getFreeAeTitle(String id, PluginConfiguration cfg) {
        StudyItem studyItem = STUDIES_IN_PROGRESS.stream()
                .filter(item -> id.equals(item.getStudyUid()))
                .findFirst()
                .orElse(null);
        if (studyItem == null) {
            studyItem = new StudyItem(id);
            studyItem.setAETitle(getAeTitle(id, cfg));
            STUDIES_IN_PROGRESS.add(studyItem);
        }
        return studyItem.getAETitle();
    }

    /**
     * Removes every item with this study UID, including items created by move requests, not only
     * the reservation.
     */
    public static void removeFreeAeTitle(String id) {
        STUDIES_IN_PROGRESS.removeIf(item -> item.getStudyUid().equals(id));
    }

    /**
     * With a single configured title no balancing happens. Otherwise it reuses the title of any
     * item already working on this study, else tallies each in-use title's items, file counts and
     * times for the overload to compare. An empty configured set falls through and the overload's
     * iterator().next() throws NoSuchElementException when nothing is in use.
     */
    public static String getAeTitle(String studyUid, PluginConfiguration cfg) {
        Set<String> aeTitleList = cfg.getLocalAETList();
        if (aeTitleList.size() == 1) {
            return aeTitleList.iterator().next();
        }

        Map<String, StudyItemEvaluation> aeTitlesInUse = new LinkedHashMap<>();
        String aet;
        for (StudyItem item : STUDIES_IN_PROGRESS) {
            aet = item.getAETitle();
            if (CommonUtil.isEmpty(aet)) {
                continue;
            }
            if (item.getStudyUid().equals(studyUid)) {
                // If somehow includes the same studyUid, we can use any aet title, but we will use the same
                return aet;
            }
            // Grouping by title lets the overload compare load per title rather than per item.
            if (aeTitlesInUse.containsKey(aet)) {
                aeTitlesInUse.get(aet).addFileCountAndTime(item.getFileCount(), item.getDateTime());
            } else {
                aeTitlesInUse.put(aet, new StudyItemEvaluation(item.getFileCount(), item.getDateTime()));
            }
        }

        return getAeTitle(aeTitleList, aeTitlesInUse);
    }

    /**
     * Prefers the first configured title not in use at all, in the set's iteration order; when
     * every title is busy, sorts the in-use entries with compareAeTitleItem and takes the least
     * loaded.
     */
    private static String getAeTitle(Set<String> aeTitleList, Map<String, StudyItemEvaluation> aeTitlesInUse) {
        if (aeTitlesInUse.isEmpty()) {
            // Any can be used
            return aeTitleList.iterator().next();
        }

        // Find item which has not been used
        Optional<String> foundItem = aeTitleList.stream().filter(item -> !aeTitlesInUse.containsKey(item)).findFirst();
        if (foundItem.isPresent()) {
            return foundItem.get();
        }
        // Find fewer used item
        List<Map.Entry<String, StudyItemEvaluation>> list = new ArrayList<>(aeTitlesInUse.entrySet());
        list.sort(Cache::compareAeTitleItem);
        return list.get(0).getKey();
    }

    /**
     * Orders ascending by getCount, then getFileCount, then getLatestDateTime. Example: A with 2
     * items and B with 1 picks B; with 1 item each and 500 versus 200 files, B again; with equal
     * files the smaller latest time comes first.
     */
    private static int compareAeTitleItem(Map.Entry<String, StudyItemEvaluation> item1,
                                          Map.Entry<String, StudyItemEvaluation> item2) {
        StudyItemEvaluation value1 = item1.getValue();
        StudyItemEvaluation value2 = item2.getValue();
        if (value1.getCount() != value2.getCount()) {
            return Integer.compare(value1.getCount(), value2.getCount());
        }
        if (value1.getFileCount() != value2.getFileCount()) {
            return Long.compare(value1.getFileCount(), value2.getFileCount());
        }
        return Long.compare(value1.getLatestDateTime(), value2.getLatestDateTime());
    }

    /**
     * Detaches the session from every item without removing items; runMove and moveInstances see
     * the emptier set through somebodyConnected and may skip or stop the move.
     */
    public static void stopCache(String sessionId) {
        for (StudyItem item : STUDIES_IN_PROGRESS) {
            item.getSessionIds().remove(sessionId);
        }
    }

    /**
     * Pool size is getMaxConnections of the first configuration seen for that id, and the queue is
     * unbounded, so bursts wait instead of being rejected. Executors.newFixedThreadPool returns a
     * ThreadPoolExecutor, which enqueueThread's cast depends on.
     */
    public synchronized ExecutorService getExecutorService(PluginConfiguration cfg) {
        return EXECUTOR_SERVICES.computeIfAbsent(cfg.getId(), k -> {
            LOG.debug("About to create a ThreadPoolExecutor with fixed size {} and unlimited queue for storage '{}'",
                    cfg.getMaxConnections(), cfg.getId());
            return Executors.newFixedThreadPool(cfg.getMaxConnections());
        });
    }

    /**
     * Stores the latest error for the study, replacing any earlier one still in the 10-second
     * window. With returnErrorMessages the caller gets a coded exception carrying the storage id
     * and, if given, the status; otherwise a QRPluginException with the plain message.
     */
    public void setStudyError(String studyUid, String regularMessage, MessageCodes code, String status) {
        if (options.isReturnErrorMessages()) {
            UserFriendlyException e = new UserFriendlyException(code)
                    .withMessageParameter(MessageParameters.STORAGE, storageId);
            if (!CommonUtil.isEmpty(status)) {
                e.withMessageParameter(MessageParameters.STATUS, status);
            }
            STUDIES_ERRORS.put(studyUid, e);
        } else {
            STUDIES_ERRORS.put(studyUid, new QRPluginException(regularMessage));
        }
    }

    /**
     * Picks a caching strategy from the options: skip when the first file is already cached,
     * series-only when the priority conditions hold, otherwise first instances and then, if
     * configured, the whole series or study. Any old error is cleared first so a later poll sees
     * only errors from this run.
     */
    public void moveStudyInstances(Study study, String sessionId) {
        removeStudyError(study.getUid());

        // Only the first image of the first series is checked, so a partly cached study still
        // counts as cached.
        if (!options.isAlwaysInstanceLevel() && firstFileExist(study, sessionId)) {
            LOG.debug("Looks like study {} already cached", study.getUid());
            return;
        }

        // All four conditions must hold; with requestSeriesFirstInstances of 0 this branch and the
        // instance prefetch below are both skipped.
        if (options.isPriorityRequestAllSeriesInsteadInstances()
                && options.isRequestAfterStructure()
                && options.getRequestAfterStructureLevel() == Level.SERIES
                && options.getRequestSeriesFirstInstances() > 0) {
            // Always request all series if there is need to cache series and at least one instance
            seriesToSend(study, sessionId);
            return;
        }

        // Instance prefetch and the later series or study request become separate items, and the
        // larger request is submitted after the instance moves.
        if (options.getRequestSeriesFirstInstances() > 0) {
            // Cache first instances from each series
            instancesToSend(study, sessionId);
        }
        if (options.isRequestAfterStructure()) {
            if (options.getRequestAfterStructureLevel() == Level.SERIES) {
                seriesToSend(study, sessionId);
            } else {
                studyToSend(study, sessionId);
            }
        }
    }

    private boolean firstFileExist(Study study, String sessionId) {
        // A null or empty study and an empty first series all count as not cached, so the move
        // proceeds.
        if (study == null || study.getSeries().isEmpty()) {
            return false;
        }
        Series series = study.getSeries().iterator().next();
        if (series.getImages().isEmpty()) {
            return false;
        }
        return fileExist(study.getUid(), series.getUid(), series.getImages().iterator().next().getUid(),
                sessionId);
    }

    /**
     * Creates or joins one item per eligible series, and only the first joiner fills the instance
     * list and queues the move. The reuse predicate also matches a study-wide or series-wide item
     * already in progress, in which case nothing new is queued for that series.
     */
    private void instancesToSend(Study study, String sessionId) {
        String studyUid = study.getUid();
        Set<String> modalities = new HashSet<>();
        setFetchOnlyModalities(study, modalities);
        for (Series series : study.getSeries()) {
            // A series with no Modality value is skipped whenever a modality filter is active,
            // since the set never contains null.
            if (series.getImages().isEmpty() || (!modalities.isEmpty()
                    && !modalities.contains(series.getAttribute(Tags.MODALITY, String.class)))) {
                // skip series with empty images or without allowed modality
                continue;
            }
            String seriesUid = series.getUid();
            StudyItem item = getExistingOrNewItem(studyUid, seriesUid, studyItem ->
                    theSameItem(studyItem, studyUid, seriesUid));
            // A reused item that already has sessions returns false, so this session relies on the
            // running move's final copy into its folder.
            boolean newItem = joinItem(item, sessionId);
            if (newItem) {
                // The instance list is filled before submission so the worker sees it; if
                // addInstances leaves it empty, runMove moves the whole series instead.
                addInstances(item, series);
                enqueueThread(() -> runMove(item, sessionId));
            }
        }
    }

    /**
     * Fills the caller's set only when both a threshold and a modality list are configured and the
     * study's total image count exceeds the threshold. Example: threshold 100 with series of 60
     * and 50 images sums to 110, so only listed modalities are fetched; a total of exactly 100
     * filters nothing.
     */
    private void setFetchOnlyModalities(Study study, Set<String> modalities) {
        int size = options.getFilterModalitiesIfStudyHasMoreInstance();
        Set<String> mod = options.getFilterModalities();
        if (size > 0 && !mod.isEmpty()) {
            int sum = study.getSeries().stream()
                    .map(series -> series.getImages().size())
                    .reduce(0, Integer::sum);
            if (sum > size) {
                modalities.addAll(mod);
            }
        }
    }

    /**
     * An item with no series UID is study-wide and matches any series of that study.
     */
    private boolean theSameItem(StudyItem item, String studyUid, String seriesUid) {
        if (studyUid.equals(item.getStudyUid())) {
            return CommonUtil.isEmpty(item.getSeriesUid()) || seriesUid.equals(item.getSeriesUid());
        }
        return false;
    }

    /**
     * Sets the file count to the whole series first, which stays when the early return leaves
     * instances empty for a full-series move. Example: 10 images, prefetch 3, minimum 20 gives 10
     * <= 20, so the whole series moves; with minimum 5, 10 > 5, the first 3 UIDs are added and
     * fileCount becomes 3.
     */
    private void addInstances(StudyItem item, Series series) {
        int size = series.getImages().size();
        item.setFileCount(size);
        int prefetchInstances = Math.min(options.getRequestSeriesFirstInstances(), size);

        // if there is less then minimum instances to request all series we will do it
        int minInstances = options.getRequestAllSeriesIfInstanceCountLowerThen();
        if (minInstances > 0 && size <= Math.max(minInstances, prefetchInstances)) {
            return;
        }

        // Copies the images in series order; the first prefetchInstances of them are listed.
        List<Image> missingImages = new ArrayList<>(series.getImages());

        for (int i = 0; i < prefetchInstances; i++) {
            String imageUid = missingImages.get(i).getUid();
            item.addInstance(imageUid);
        }

        item.setFileCount(prefetchInstances);
    }

    /**
     * Reuses only a study-wide item with no instance list, so a series item of the same study is
     * not reused. A new item whose study has zero images is removed again, so no move is queued
     * and a later call creates a fresh item.
     */
    public void studyToSend(Study study, String sessionId) {
        String studyUid = study.getUid();
        StudyItem item = getExistingOrNewItem(studyUid, "", studyItem ->
                studyUid.equals(studyItem.getStudyUid()) && studyItem.getSeriesUid().isEmpty() &&
                        studyItem.getInstances().isEmpty());
        boolean newItem = joinItem(item, sessionId);
        if (newItem) {
            int sum = 0;
            for (Series series : study.getSeries()) {
                sum += series.getImages().size();
            }
            if (sum == 0) {
                LOG.debug("Empty study:{} to move", studyUid);
                STUDIES_IN_PROGRESS.remove(item);
                return;
            }
            item.setFileCount(sum);
            enqueueThread(() -> runMove(item, sessionId));
        }
    }

    /**
     * Like instancesToSend, but every eligible series gets a series-level item; the predicate
     * rejects items with an instance list so a prefetch item is not taken for a full-series move.
     */
    private void seriesToSend(Study study, String sessionId) {
        String studyUid = study.getUid();
        Set<String> modalities = new HashSet<>();
        setFetchOnlyModalities(study, modalities);
        for (Series series : study.getSeries()) {
            if (series.getImages().isEmpty() || (!modalities.isEmpty()
                    && !modalities.contains(series.getAttribute(Tags.MODALITY, String.class)))) {
                // skip series with empty images or without allowed modality
                continue;
            }
            String seriesUid = series.getUid();
            StudyItem item = getExistingOrNewItem(studyUid, seriesUid, studyItem ->
                    theSameItem(studyItem, studyUid, seriesUid) && studyItem.getInstances().isEmpty());
            // fileCount is also set on a reused item, overwriting its count; moveStudy compares it
            // with files on disk to skip series already present.
            item.setFileCount(series.getImages().size());
            boolean newItem = joinItem(item, sessionId);
            if (newItem) {
                enqueueThread(() -> runMove(item, sessionId));
            }
        }
    }

    /**
     * Registers or joins a series-level move, holding the class lock across lookup, creation and
     * submission. An existing item matches if it covers the series or study and either has no
     * instance list or already lists instanceUid.
     */
    public void moveSeries(String studyUid, String seriesUid, String instanceUid, String sessionId) {
        synchronized (Cache.class) {
            StudyItem itemInProgress = STUDIES_IN_PROGRESS.stream()
                    .filter(studyItem -> theSameItem(studyItem, studyUid, seriesUid)
                            && (studyItem.getInstances().isEmpty()
                            || studyItem.getInstances().contains(instanceUid)))
                    .findFirst()
                    .orElse(null);
            if (itemInProgress != null) {
                // All or some keys are the same
                itemInProgress.addSessionId(sessionId);
                return;
            }
            StudyItem item = new StudyItem(studyUid, seriesUid);
            item.addSessionId(sessionId);
            STUDIES_IN_PROGRESS.add(item);
            enqueueThread(() -> runMove(item, sessionId));
        }
    }

    /**
     * Same lookup as moveSeries, but a miss creates an item listing just this instance, which
     * runMove moves at IMAGE level.
     */
    public void moveInstance(String studyUid, String seriesUid, String instanceUid, String sessionId) {
        synchronized (Cache.class) {
            StudyItem itemInProgress = STUDIES_IN_PROGRESS.stream()
                    .filter(studyItem -> theSameItem(studyItem, studyUid, seriesUid)
                            && (studyItem.getInstances().isEmpty()
                            || studyItem.getInstances().contains(instanceUid)))
                    .findFirst()
                    .orElse(null);
            if (itemInProgress != null) {
                // All or some keys are the same
                itemInProgress.addSessionId(sessionId);
                return;
            }
            StudyItem item = new StudyItem(studyUid, seriesUid);
            item.addInstance(instanceUid);
            item.addSessionId(sessionId);
            STUDIES_IN_PROGRESS.add(item);
            enqueueThread(() -> runMove(item, sessionId));
        }
    }

    /**
     * Checks the shared location cache/study/series/instance.dcm, then this session's copy under
     * cache/session/study/series. The cache directory is resolved again on every call, so a
     * non-URI setting logs its hint each time.
     */
    private boolean fileExist(String studyUid, String seriesUid, String instanceUid, String sessionId) {
        Path directory = Cache.getCacheDirectory(cfg.getId(), cfg.getCacheDir());
        if (directory.resolve(studyUid).resolve(seriesUid)
                .resolve(instanceUid + ".dcm")
                .toAbsolutePath()
                .toFile()
                .exists()) {
            return true;
        }
        return directory.resolve(sessionId).resolve(studyUid).resolve(seriesUid)
                .resolve(instanceUid + ".dcm")
                .toAbsolutePath()
                .toFile()
                .exists();
    }

    /**
     * The cast holds because getExecutorService builds pools with Executors.newFixedThreadPool;
     * the logged queue size counts tasks not yet started.
     */
    private void enqueueThread(Runnable r) {
        ExecutorService service = getExecutorService(cfg);
        service.submit(r);
        LOG.debug("After submitting a thread, executor queue size for storage '{}' is {}",
                        cfg.getId(), ((ThreadPoolExecutor) service).getQueue().size());
    }

    /**
     * Stores the chosen title on the item before the SCU is built, so later getAeTitle calls count
     * this item against that title.
     */
    public MultiCMoveSCU getSCU(StudyItem item) {
        String aeTitle = getAeTitle(item.getStudyUid(), cfg);
        item.setAETitle(aeTitle);
        return CMoveSCUFactory.createMultiCMoveSCU(cfg.getRemoteHost(), cfg.getRemotePort(), cfg.getRemoteAET(),
                aeTitle, aeTitle, SOPClass.StudyRootQueryRetrieveInformationModelMOVEUID);
    }

    /**
     * Worker body for every queued move. The item leaves the in-progress list only after files are
     * copied to session folders, so sessions that joined earlier are served. If getSCU throws, the
     * item is dropped at once and the exception propagates to the executor.
     */
    public void runMove(StudyItem studyItem, String sessionId) {
        String studyUid = studyItem.getStudyUid();
        String seriesUid = studyItem.getSeriesUid();
        MultiCMoveSCU scu;
        try {
            scu = getSCU(studyItem);
        } catch (RuntimeException e) {
            STUDIES_IN_PROGRESS.remove(studyItem);
            throw e;
        }
        String aeTitle = studyItem.getAETitle();
        LOG.debug("Run C-MOVE {}", studyItem);
        try {
            scu.addSCUProgressListener(event -> LOG.trace("Performing CMove study:: {}", event.getMessage()));
            AssociationResult associationResult;
            // Association setup is serialised across all caches through the static lock; the
            // transfer that follows is not.
            synchronized (lock) {
                scu.createAssociationRequest();
                associationResult = scu.associate();
            }

            // A rejected association records an error and skips the move, yet the release in
            // finally and the session copy below still run.
            if (!associationResult.isAccepted()) {
                LOG.error("C-MOVE study:{} series:{}, association not accepted for local AET:{}, config:{}",
                        studyUid, seriesUid, aeTitle, cfg);
                setStudyError(studyUid, "Failed C-MOVE study/series association not accepted",
                        MessageCodes.ASSOCIATION_NOT_ACCEPTED, null);
            } else if (somebodyConnected(studyItem)){
                if (!studyItem.getInstances().isEmpty()) {
                    moveInstances(scu, studyItem, sessionId);
                } else {
                    moveStudy(scu, studyItem, sessionId);
                }
            }

        } catch (Exception e) {
            // Anything not already caught inside the move helpers is stored as an association
            // error for the study and not rethrown.
            LOG.error("Failed association for C-MOVE study:{}, series:{}, local AET:{}, config:{}",
                    studyUid, seriesUid, aeTitle, cfg, e);
            setStudyError(studyUid, "Failed C-MOVE study/series association", MessageCodes.ASSOCIATION_NOT_ACCEPTED,
                    null);
        } finally {
            // Release failures are only traced, so they neither hide the outcome nor stop the
            // cleanup below.
            try {
                scu.release();
            } catch (Exception e) {
                LOG.trace("Failed to release association for C-MOVE study:{}, series:{}, local AET:{}",
                        studyUid, seriesUid, aeTitle, e);
            }
        }
        // Runs even after a failed move, copying whatever reached the shared folder and then
        // deleting it; the finally guarantees the item leaves the list.
        try {
            moveFilesToSessionFolders(studyItem);
        } finally {
            STUDIES_IN_PROGRESS.remove(studyItem);
        }
    }

    /**
     * True while any session is attached, and always true unless useSessionCache is TRUE; a null
     * setting counts as not using the session cache.
     */
    public boolean somebodyConnected(StudyItem studyItem) {
        return !studyItem.getSessionIds().isEmpty() || !Boolean.TRUE.equals(cfg.getUseSessionCache());
    }

    /**
     * Moves each listed instance in its own C-MOVE and rechecks connection before each, so a
     * detached session stops the loop early. Instances already in the shared folder or this
     * session's folder are skipped, and a failed instance records an error while the loop
     * continues.
     */
    public void moveInstances(MultiCMoveSCU scu, StudyItem studyItem, String sessionId) {
        String studyUid = studyItem.getStudyUid();
        String seriesUid = studyItem.getSeriesUid();
        for (String instanceUid : studyItem.getInstances()) {
            if (!somebodyConnected(studyItem)) {
                return;
            }
            if (fileExist(studyUid, seriesUid, instanceUid, sessionId)) {
                LOG.debug("File already exist for study:{}, series:{} instance:{}", studyUid, seriesUid, instanceUid);
                continue;
            }
            try {
                DicomObject identifier = new DicomObject();
                // Query/Retrieve Level (0008,0052)
                identifier.setString(0x00080052, "IMAGE", 0);
                // Tags come from the configured mapping, so the identifier uses the UID attributes
                // resolved for this plugin.
                identifier.setString(AttributeResolver.getValueTag(fields, Tags.STUDY_INSTANCE_UID), studyUid, 0);
                identifier.setString(AttributeResolver.getValueTag(fields, Tags.SERIES_INSTANCE_UID), seriesUid, 0);
                identifier.setString(AttributeResolver.getValueTag(fields, Tags.SOP_INSTANCE_UID), instanceUid, 0);
                long startTime = System.currentTimeMillis();
                // The callback checks each response status and may record a study error.
                scu.executeMove(identifier, cMoveItemResponse -> checkStatus(cMoveItemResponse, studyUid));
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Completed C-MOVE study:{}, series:{}, instance:{}, time:{}", studyUid, seriesUid,
                            instanceUid, (System.currentTimeMillis() - startTime));
                }
            } catch (Exception e) {
                LOG.error("Failed to C-MOVE study:{}, series:{}, instance:{}", studyUid, seriesUid, instanceUid, e);
                setStudyError(studyUid, "Failed to C-MOVE first instance", MessageCodes.CMOVE_FAILED, null);
            }
        }
    }

    /**
     * Classifies the response status: 0000H and FF00H return silently; 0001H, 0100H to 01FEH and
     * B000H to BFFEH log a warning; anything else logs and stores an error with the status as four
     * upper-case hex digits plus H. Example: 0xA701 gives "A701H". A failure reading the status
     * throws QRPluginException from inside the move callback.
     */
    public void checkStatus(CMoveItemResponse response, String studyUid) {
        int operationStatus;
        try {
            operationStatus = response.getResponse().getStatus();
        } catch (Exception e) {
            throw new QRPluginException("Failed to check C-MOVE status", e);
        }
        // success
        if (operationStatus == 0x0000 || operationStatus == 0xFF00) {
            return;
        }
        String hexValue = String.format("%04X", operationStatus);
        // warning
        if (operationStatus == 0x0001 || (operationStatus >= 0x0100 && operationStatus < 0x01FF) ||
                (operationStatus >= 0xB000 && operationStatus < 0xBFFF)) {
            LOG.warn("C-MOVE completed with Warning {}H", hexValue);
            return;
        }
        // error
        String status = hexValue + "H";
        LOG.error("C-MOVE to {}@{}:{} completed with Status {}", cfg.getRemoteAET(), cfg.getRemoteHost(),
                cfg.getRemotePort(), status);
        setStudyError(studyUid, "Completed C-MOVE with status " + status,
                MessageCodes.CMOVE_FAILED_STATUS, status);
    }

    /**
     * Skips the move when the shared or session folder already holds at least fileCount files;
     * with fileCount 0 it always moves. Example: fileCount 12, 12 files shared and 5 in the
     * session folder gives max 12, so no C-MOVE.
     */
    public void moveStudy(MultiCMoveSCU scu, StudyItem studyItem, String sessionId) {
        String studyUid = studyItem.getStudyUid();
        String seriesUid = studyItem.getSeriesUid();
        if (studyItem.getFileCount() > 0) {
            Path rootPath = Cache.getCacheDirectory(storageId, cfg.getCacheDir());
            Path studyDir = resolveStudySeries(rootPath.resolve(studyUid), seriesUid);
            Path sessionDir = resolveStudySeries(rootPath.resolve(sessionId).resolve(studyUid), seriesUid);
            long filesInDirectory = Math.max(CommonUtil.fileCount(studyDir), CommonUtil.fileCount(sessionDir));
            if (filesInDirectory >= studyItem.getFileCount()) {
                // Files are already presents after other thread
                LOG.debug("Files already exist for:{}", studyItem);
                return;
            }
        }

        moveStudy(scu, studyUid, seriesUid);
    }

    /**
     * Moves a whole series at SERIES level when a series UID is given, otherwise the whole study
     * at STUDY level; errors are logged and stored, never thrown.
     */
    public void moveStudy(MultiCMoveSCU scu, String studyUid, String seriesUid) {
        try {
            // will load all study to cache directory. Later it will be removed
            DicomObject identifier = new DicomObject();
            if (!CommonUtil.isEmpty(seriesUid)) {
                identifier.setString(0x00080052, "SERIES", 0);
                identifier.setString(AttributeResolver.getValueTag(fields, Tags.SERIES_INSTANCE_UID), seriesUid, 0);
            } else {
                identifier.setString(0x00080052, "STUDY", 0);
            }
            identifier.setString(AttributeResolver.getValueTag(fields, Tags.STUDY_INSTANCE_UID), studyUid, 0);
            long startTime = System.currentTimeMillis();
            scu.executeMove(identifier, cMoveItemResponse -> checkStatus(cMoveItemResponse, studyUid));
            if (LOG.isDebugEnabled()) {
                LOG.debug("Completed C-MOVE study:{}, series:{}, time:{}", studyUid, seriesUid, (System.currentTimeMillis() - startTime));
            }
        } catch (Exception e) {
            LOG.error("Failed C-MOVE study:{}, series:{}", studyUid, seriesUid, e);
            setStudyError(studyUid, "Failed to C-MOVE study/series", MessageCodes.CMOVE_FAILED, null);
        }
    }

    /**
     * Returns early only when useSessionCache is explicitly FALSE; a null setting still runs.
     * Copies the shared study or series folder into each attached session's folder, then deletes
     * the shared series folder, and the study folder once empty; with no sessions the shared files
     * are only deleted.
     */
    public void moveFilesToSessionFolders(StudyItem studyItem) {
        if (Boolean.FALSE.equals(cfg.getUseSessionCache())) {
            return;
        }
        String studyUid = studyItem.getStudyUid();
        String seriesUid = studyItem.getSeriesUid();
        Path rootPath = Cache.getCacheDirectory(storageId, cfg.getCacheDir());
        if (!studyItem.getSessionIds().isEmpty()) {
            if (LOG.isDebugEnabled()) {
                if (CommonUtil.isEmpty(seriesUid)) {
                    LOG.debug("Move study:{} to session directories:{}", studyUid, studyItem.getSessionIds());
                } else {
                    LOG.debug("Move study:{}, series:{} to session directories:{}",
                            studyUid, seriesUid, studyItem.getSessionIds());
                }
            }
            for (String sessionId : studyItem.getSessionIds()) {
                Path studyDir = resolveStudySeries(rootPath.resolve(studyUid), seriesUid);
                Path sessionDir = resolveStudySeries(rootPath.resolve(sessionId).resolve(studyUid), seriesUid);
                CommonUtil.copyDirectories(studyDir, sessionDir);
            }
        }

        Path studyPath = rootPath.toAbsolutePath().resolve(studyUid);
        Path seriesPath = resolveStudySeries(studyPath, seriesUid);
        CommonUtil.deleteDirectories(seriesPath);
        // The study folder is removed only when no other series remain, so another series move of
        // the same study keeps its folder; a failed delete is only traced.
        if (CommonUtil.isEmptyDirectory(studyPath)) {
            try {
                Files.deleteIfExists(studyPath);
            } catch (IOException e) {
                LOG.trace("Failed remove directory:{}", studyPath);
            }
        }
    }

    /**
     * An empty or null series UID yields the study-level path, so study-wide items copy and delete
     * the whole study folder.
     */
    private Path resolveStudySeries(Path filePath, String seriesUid) {
        if (!CommonUtil.isEmpty(seriesUid)) {
            return filePath.resolve(seriesUid);
        } else {
            return filePath;
        }
    }
}
