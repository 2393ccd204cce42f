package shadow.org.apache.commons.io.function;

import java.io.IOException;
import org.apache.commons.io.function.Uncheck;
import java.util.function.IntSupplier;

/**
 * Like {@link IntSupplier} but that throws {@link IOException}.
 */
@FunctionalInterface
public interface IOIntSupplier {

    /**
     * Converts this instance to an {@link IntSupplier} that wraps checked exceptions in {@link UncheckedIOException}.
     *
     * @return an {@link IntSupplier} that delegates its {@code getAsInt()} call to this supplier, wrapping checked exceptions in
     *         {@link UncheckedIOException}.
     */
    default IntSupplier asIntSupplier() {
        // The returned supplier calls getAsInt afresh on every use, and nothing is evaluated at
        // conversion time. Wrapping is left to Uncheck.getAsInt.
        return () -> Uncheck.getAsInt(this::getAsInt);
    }

    /**
     * Gets an int.
     *
     * @return the supplied value
     * @throws IOException Thrown when an I/O error occurs.
     */
    int getAsInt() throws IOException;

}
