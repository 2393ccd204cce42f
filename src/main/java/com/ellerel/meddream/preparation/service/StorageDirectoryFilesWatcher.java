/*
 * Watches configured storage directory trees for file changes and hands them to listeners on a
 * background thread. The constructor scans each storage root, collecting directories down to a
 * depth limit while they hold no regular files. Each collected directory is registered with one
 * WatchService, keyed to its storage id, remaining depth and ignored extensions. startWatching
 * starts two threads: a watcher thread turns raw events into StorageFileEvent objects on a queue,
 * and a notifier thread drains that queue to every listener. stopWatching clears the flag,
 * interrupts both threads and closes the service.
 */
package com.ellerel.meddream.preparation.service;

import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.property.CachePreparationProperties.WatchedStorage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import static java.nio.file.StandardWatchEventKinds.ENTRY_CREATE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_DELETE;
import static java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY;
import static java.nio.file.StandardWatchEventKinds.OVERFLOW;

@Slf4j
@Service
public class StorageDirectoryFilesWatcher {

    /**
     * A HashSet, so a listener equal to one already added is kept only once; only listeners
     * present when an event is taken from the queue receive it.
     */
    private Set<PathListener> listeners = new HashSet<>();
    private WatchService watcher;
    private boolean watching;
    /**
     * Each WatchKey maps to the storage data its directory was registered with; maxDepth here is
     * how many further levels of newly created subdirectories may still be registered below that
     * directory.
     */
    private Map<WatchKey, WatchedStorage> registeredDirs = new HashMap<>();
    private Thread watcherThread;
    /**
     * Hand-off between the watcher thread and the notifier thread, so listener work does not run
     * inside the watch loop.
     */
    private BlockingQueue<StorageFileEvent> eventsQueue = new LinkedBlockingQueue<>();
    private Thread notifierThread;


    /**
     * With no storages configured it returns with no WatchService and no registered directories,
     * so a later startWatching throws IllegalStateException.
     */
    public StorageDirectoryFilesWatcher(CachePreparationProperties properties) throws IOException {
        if (properties.getWatchingStorages() == null || properties.getWatchingStorages().isEmpty()) {
            return;
        }
        watcher = FileSystems.getDefault().newWatchService();
        for (CachePreparationProperties.WatchedStorage watchedStoragePath : properties.getWatchingStorages()) {
            registerAll(watchedStoragePath);
        }
    }

    /**
     * The remaining depth travels with the key, so events from this directory know how much deeper
     * new subdirectories may be registered; only changes after registration are reported.
     */
    private void register(Path dir, String storageId, int maxDepth, List<String> ignoredFileExtensions) throws IOException {
        WatchedStorage watchedStoragePath = new WatchedStorage(storageId, dir, maxDepth, ignoredFileExtensions);
        WatchKey watchKey = watchedStoragePath.getDir().register(watcher, ENTRY_CREATE, ENTRY_DELETE, ENTRY_MODIFY);
        log.debug("Registered for watching: {}", watchedStoragePath.getDir());
        registeredDirs.put(watchKey, watchedStoragePath);
    }

    private void registerAll(final WatchedStorage watchedStoragePath) throws IOException {
        log.debug("Begin registering {} with depth {}", watchedStoragePath.getDir(), watchedStoragePath.getMaxDepth());
        // Sorting by name count puts the shallowest path, the storage root itself, first.
        List<Path> watchedDirWithSubDirs = dirsWithoutFiles(watchedStoragePath.getDir(), 0, watchedStoragePath.getMaxDepth())
                .stream()
                .sorted(Comparator.comparing(Path::getNameCount))
                .toList();
        log.debug("Filtered {} with depth {}, directories total: {}",
                watchedStoragePath.getDir(), watchedStoragePath.getMaxDepth(), watchedDirWithSubDirs.size());

        // Empty when the root itself holds a regular file, because dirsWithoutFiles then returns
        // nothing, and that storage is not watched at all.
        if (watchedDirWithSubDirs.isEmpty()) {
            return;
        }
        int rootDirPathLength = watchedDirWithSubDirs.get(0).getNameCount();
        for (Path subDir : watchedDirWithSubDirs) {
            // Example: maxDepth 3 and root /data/s (2 names); /data/s/a/b has 4 names, so it is at
            // depth 2 and is registered with remaining depth 1.
            int subDirDepth = subDir.getNameCount() - rootDirPathLength;
            int maxDepthWatched = watchedStoragePath.getMaxDepth() - subDirDepth ;
            register(subDir, watchedStoragePath.getStorageId(), maxDepthWatched, watchedStoragePath.getIgnoredFileExtensions());
        }
    }

    /**
     * Returns startDir plus every entry listed in it, recursing into each, but only for a
     * directory with no regular file; a directory holding a file contributes nothing of its own,
     * though it is still returned as an entry of its parent.
     */
    private Set<Path> dirsWithoutFiles(Path startDir, int currentDepth, int maxDepth) {
        Set<Path> visitedPaths = new HashSet<>();
        visitedPaths.add(startDir);
        boolean fileFoundInDir = false;
        log.debug("Collecting subdirectories of {}", startDir);
        // peek records each entry as it is examined, and anyMatch stops at the first regular file;
        // a partial set is then discarded.
        try (Stream<Path> paths = Files.list(startDir)) {
            fileFoundInDir = paths
                    .peek(visitedPaths::add)
                    .anyMatch(Files::isRegularFile);
        } catch (IOException e) {
            // On a listing failure the flag stays false, so startDir and any entries seen before
            // the failure are returned as file-free.
            log.error("Failed to iterate over directories/files", e);
        }

        if (!fileFoundInDir) {
            Set<Path> dirsFound = new HashSet<>(visitedPaths);
            // visitedPaths includes startDir, so it is listed again one level deeper, which adds
            // nothing new. Example: maxDepth 2 lists the root at depth 0 and its children at depth
            // 1, collecting grandchildren; maxDepth 0 or 1 stops after the root's children.
            if (currentDepth + 1 < maxDepth) {
                visitedPaths.forEach(dir -> dirsFound.addAll(dirsWithoutFiles(dir, currentDepth + 1, maxDepth)));
            }
            return dirsFound;

        } else {
            log.warn("Found some files, won't descend deeper: {}", startDir);
        }

        return Collections.emptySet();
    }


    /**
     * Needs at least one registered directory and must not already be watching; it returns only
     * once both threads have started.
     */
    public void startWatching() {
        if (registeredDirs.isEmpty()) {
            throw new IllegalStateException("No watching directories provided.");
        }
        if (watching) {
            throw new IllegalStateException("Already watching.");
        }
        watching = true;
        // Each of the two threads counts down once when it begins running.
        CountDownLatch threadsStartRequired = new CountDownLatch(2);

        watcherThread = new Thread(() -> watcherRun(threadsStartRequired), getClass().getSimpleName() + "Thread");
        watcherThread.setDaemon(true);
        watcherThread.start();

        notifierThread = new Thread(() -> {
            try {
                threadsStartRequired.countDown();
                // take() blocks on an empty queue, so a thread waiting there leaves through the
                // interrupt from stopWatching rather than through this condition.
                while (watching || !eventsQueue.isEmpty()) {
                    StorageFileEvent storageFileEvent = eventsQueue.take();
                    // Each listener's exception is caught and logged, so one failing listener
                    // stops neither the others nor the thread.
                    listeners.forEach(listener -> {
                        try {
                            listener.notify(storageFileEvent);
                        } catch (Exception e) {
                            log.warn("Fail to notify listener: " + listener.getClass().getSimpleName(), e);
                        }
                    });
                }
            } catch (InterruptedException e) {
                log.info(Thread.currentThread().getName() + " is stopped");
                Thread.currentThread().interrupt();
            }
        }, getClass().getSimpleName() + "NotifierThread");
        notifierThread.setDaemon(true);
        notifierThread.start();


        waitTillWatchingThreadsStart(threadsStartRequired);
    }

    /**
     * Blocks for the next signalled key, handles its pending events in delivery order, then resets
     * the key so it can be signalled again.
     */
    private void watcherRun(CountDownLatch threadsStartRequired) {
        try {
            threadsStartRequired.countDown();
            while (watching) {
                WatchKey watchKey = watcher.take();
                Set<WatchEvent<?>> events = new LinkedHashSet<>(watchKey.pollEvents());
                for (WatchEvent<?> event : events) {
                    watcherEventRun(watchKey, event);
                }
                // reset returns false once the key is no longer valid, for example after its
                // directory is deleted; the key is dropped, and when none remain this loop ends
                // while the notifier thread keeps running.
                boolean valid = watchKey.reset();
                if (!valid) {
                    registeredDirs.remove(watchKey);
                    if (registeredDirs.isEmpty()) {
                        log.error("Dir watching is stopped - no dirs to watch");
                        return;
                    }
                }
            }
        } catch (InterruptedException e) {
            log.info("Dir watching is stopped", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The path is classified by reading its attributes now, not as they were when the event
     * happened.
     */
    private void watcherEventRun(WatchKey watchKey, WatchEvent<?> event){
        WatchedStorage storageDir = registeredDirs.get(watchKey);
        // An OVERFLOW event means events were lost, and its context is not a path, so it is
        // skipped before the cast below.
        if (event.kind() == OVERFLOW) {
            log.error("Skip failed event: {} for: {} at storage: {}", event.kind().name(), event.context(), storageDir);
            return;
        }
        log.trace("Event received: {} for: {} at storage: {}", event.kind().name(), event.context(), storageDir);
        Path fullPathToFile = storageDir.getDir().resolve(((WatchEvent<Path>) event).context());
        List<String> ignoredFileExtensions = storageDir.getIgnoredFileExtensions();

        boolean isDir = false;
        boolean isFile = false;
        try {
            // Fails when the path no longer exists, which leaves both flags false.
            BasicFileAttributes attributes = Files.readAttributes(fullPathToFile, BasicFileAttributes.class);
            isDir = attributes.isDirectory();
            isFile = attributes.isRegularFile();
        } catch (IOException e) {
        }

        if (isDir) {
            // Only created directories are registered, with one less remaining depth and only
            // while the key's depth is positive; their existing contents are not scanned, and
            // other events on existing directories produce nothing.
            if (event.kind() == ENTRY_CREATE && storageDir.getMaxDepth() > 0) {
                try {
                    register(fullPathToFile, storageDir.getStorageId(), storageDir.getMaxDepth() - 1, ignoredFileExtensions);
                } catch (IOException e) {
                    log.error("failed to register new created dir: {}", fullPathToFile, e);
                }
            }
        } else if (isFile) {
            if (notIgnored(fullPathToFile, ignoredFileExtensions)) {
                StorageFileEvent storageFileEvent = new StorageFileEvent(storageDir.getStorageId(), fullPathToFile,
                        (WatchEvent.Kind<Path>) event.kind()
                );
                eventsQueue.add(storageFileEvent);
            }
        } else if (event.kind() == ENTRY_DELETE && notIgnored(fullPathToFile, ignoredFileExtensions) ) {
            //path and therefore attributes could not be read, it's a deletion
            StorageFileEvent storageFileEvent = new StorageFileEvent(storageDir.getStorageId(), fullPathToFile, ENTRY_DELETE);
            eventsQueue.add(storageFileEvent);
        }
    }


    /**
     * Blocks until the latch reaches zero; on interrupt it restores the flag and returns early.
     */
    private void waitTillWatchingThreadsStart(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            log.warn("Failed to wait watching threads to start");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * With a null or empty list nothing is ignored. Only the file name is lowercased, while
     * entries are used as given, so ".tmp" ignores "A.TMP" but ".TMP" matches no name.
     */
    private boolean notIgnored(Path fullPathToFile, List<String> ignoredFileExtensions) {
        if (ignoredFileExtensions == null || ignoredFileExtensions.isEmpty()) {
            return true;
        }

        String fileNameLowerCased = fullPathToFile.getFileName().toString().toLowerCase();
        return ignoredFileExtensions.stream().noneMatch(fileNameLowerCased::endsWith);
    }

    public void stopWatching() {
        // Cleared first so both loops see the stop once they wake from the interrupts below;
        // closing the service invalidates every registered key.
        watching = false;
        if (watcherThread != null && watcherThread.isAlive() && !watcherThread.isInterrupted()) {
            watcherThread.interrupt();
        }
        if (notifierThread != null && notifierThread.isAlive() && !notifierThread.isInterrupted()) {
            notifierThread.interrupt();
        }
        try {
            watcher.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void addListener(PathListener pathListener) {
        listeners.add(pathListener);
    }

    /**
     * A read-only view that still reflects later registrations and removals by the watcher thread.
     */
    public Map<WatchKey, WatchedStorage> getRegisteredDirs() {
        return Collections.unmodifiableMap(registeredDirs);
    }

    public interface PathListener {
        void notify(final StorageFileEvent storageFileEvent);
    }


    /**
     * One change handed to listeners: the storage id, the registered directory resolved with the
     * changed name, and a create, modify or delete kind.
     */
    @ToString
    @Getter
    @Setter
    @NoArgsConstructor
    public static class StorageFileEvent {
        String storageId;
        Path filePath;
        WatchEvent.Kind<Path> eventKind;

        StorageFileEvent(String storageId, Path filePath, WatchEvent.Kind<Path> eventKind) {
            this.storageId = storageId;
            this.filePath = filePath;
            this.eventKind = eventKind;
        }

    }


}
