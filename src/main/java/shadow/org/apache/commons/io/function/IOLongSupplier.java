package shadow.org.apache.commons.io.function;

import java.io.IOException;
import org.apache.commons.io.function.Uncheck;
import java.util.function.LongSupplier;

/**
 * The equivalent of {@link LongSupplier} but that throws {@link IOException}.
 */
@FunctionalInterface
public interface IOLongSupplier {

    /**
     * Converts this instance to a LongSupplier.
     *
     * @return a {@link LongSupplier} that delegates its {@code getAsLong()} call to this supplier, wrapping checked exceptions in UncheckedIOException.
     */
    default LongSupplier asSupplier() {
        // Each getAsLong on the returned supplier re-invokes this one, so a failing source fails
        // at use, not at conversion.
        return () -> Uncheck.getAsLong(this::getAsLong);
    }

    /**
     * Gets a result.
     *
     * @return a result.
     * @throws IOException Thrown when an I/O error occurs.
     */
    long getAsLong() throws IOException;

}
