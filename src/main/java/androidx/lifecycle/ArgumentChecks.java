/*
 * The static helper that R8 outlined from the argument checks of library code (billing, ranges):
 * f fails the call with the given message.
 */
package androidx.lifecycle;

public final class ArgumentChecks {
    private ArgumentChecks() {}

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
