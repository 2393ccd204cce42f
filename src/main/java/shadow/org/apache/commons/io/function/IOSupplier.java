package shadow.org.apache.commons.io.function;

import java.io.IOException;
import org.apache.commons.io.function.Uncheck;
import java.util.function.Supplier;

/**
 * The equivalent of {@link Supplier} but that throws {@link IOException}.
 *
 * @param <T> the type of results supplied by this supplier
 */
@FunctionalInterface
public interface IOSupplier<T> {


    /**
     *  Converts this instance to an {@link Supplier<T>}.
     *  The new supplier will wrap any {@link IOException IOExceptions} that occur in a {@link UncheckedIOException}.
     *
     * @return
     *      A {@link Supplier<T>} that delegates it's {@code get()} call to this supplier.
     *      Checked {@link IOException IOExceptions} that occur will be wrapped in {@link UncheckedIOException UncheckedIOExceptions}.
     */
    default Supplier<T> asSupplier() {
        // The lambda defers the call: get runs on every use of the returned Supplier. Any failure
        // surfaces there through Uncheck.get, not when asSupplier is called.
        return () -> Uncheck.get(this::get);
    }

    /**
     * Gets a result.
     *
     * @return a result
     * @throws IOException Thrown when an I/O error occurs.
     */
    T get() throws IOException;

}
