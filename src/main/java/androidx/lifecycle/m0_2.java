/*
 * The static helper that R8 outlined from the argument checks of library code (billing, ranges):
 * f fails the call with the given message.
 */
package androidx.lifecycle;

public final class m0_2 {
    private m0_2() {}

    public static void f(String message) {
        throw new IllegalArgumentException(message);
    }
}
