package unnamed;

/**
 * Argument checks of the decompiled code.
 */
public final class Checks {
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
