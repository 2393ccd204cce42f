package shadow.org.apache.commons.io.file;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.util.Objects;

import org.apache.commons.io.file.PathVisitor;
import org.apache.commons.io.function.IOBiFunction;

/**
 * Subclasses a single directory iteration, clients just override {@link #visitFile(Path, BasicFileAttributes)}.
 *
 * <p>
 * You may wish to override the following:
 * </p>
 * <ul>
 * <li>{@link #preVisitDirectory(Object, BasicFileAttributes)}</li>
 * <li>{@link #visitFile(Object, BasicFileAttributes)}</li>
 * <li>{@link #postVisitDirectory(Object, IOException)}</li>
 * </ul>
 * <p>
 * To change your behavior on failed visits to files or directories.
 * </p>
 * <ul>
 * <li>{@link #visitFileFailed(Object, IOException)}</li>
 * </ul>
 */
public abstract class SimplePathVisitor extends SimpleFileVisitor<Path> implements PathVisitor {

    private final IOBiFunction<Path, IOException, FileVisitResult> visitFileFailedFunction;

    /**
     * Constructs a new instance that delegates to {@link SimpleFileVisitor#visitFileFailed(Object, IOException)}.
     */
    protected SimplePathVisitor() {
        // The super:: reference binds to SimpleFileVisitor's implementation, which rethrows the
        // exception. A plain method reference would resolve to the override below and recurse
        // without end.
        visitFileFailedFunction = super::visitFileFailed;
    }

    /**
     * Constructs a new instance that delegates to the provided {@link IOBiFunction} for {@link #visitFileFailed(Path, IOException)}.
     *
     * @param visitFileFailed what to do upon {@link #visitFileFailed(Path, IOException)}.
     */
    protected SimplePathVisitor(final IOBiFunction<Path, IOException, FileVisitResult> visitFileFailed) {
        // A null handler is rejected at construction rather than on the first failed visit.
        this.visitFileFailedFunction = Objects.requireNonNull(visitFileFailed, "visitFileFailed");
    }

    /**
     * {@inheritDoc}
     *
     * In the default implementation this will call the {@link #visitFileFailedFunction}.
     */
    @Override
    public FileVisitResult visitFileFailed(final Path file, final IOException exc) throws IOException {
        // The returned result decides whether the walk continues, skips or terminates. An
        // IOException thrown here ends the walk.
        return visitFileFailedFunction.apply(file, exc);
    }
}
