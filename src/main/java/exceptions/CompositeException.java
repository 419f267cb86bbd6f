package exceptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Carries several errors that happened together; each is also attached as suppressed, so a
 * printed trace shows all of them.
 */
public final class CompositeException extends RuntimeException {

    public final List<Throwable> exceptions;

    public CompositeException(List<Throwable> errors) {
        super(errors.size() + " exceptions occurred");
        // A copy, so later changes to the caller's list do not change this exception. An empty
        // list gives "0 exceptions occurred".
        this.exceptions = Collections.unmodifiableList(new ArrayList<>(errors));
        for (Throwable error : this.exceptions) {
            addSuppressed(error);
        }
    }

    /**
     * The order is kept, so first comes before second.
     */
    public CompositeException(Throwable first, Throwable second) {
        this(Arrays.asList(first, second));
    }
}
