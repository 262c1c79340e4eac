/*
 * exceptionally() handler of Nli's config loads: the failure is dropped and the stage completes
 * with null (mode 2 is the only one used).
 */
package errors;

import java.util.function.Function;

public final class ExceptionHandler implements Function<Throwable, Object> {
    public final int mode;

    public ExceptionHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Throwable error) {
        return null;
    }
}
