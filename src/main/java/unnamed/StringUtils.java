/*
 * Static helpers that build a String or a StringBuilder from pieces, always in argument order.
 * Concatenation with + and append write a null String as "null", but the StringBuilder(String)
 * constructor used by builderOf, newBuilder, startBuilder and withSeparator throws
 * NullPointerException on a null first text.
 */
package unnamed;

/**
 * String joining helpers of the decompiled code.
 */
public final class StringUtils {
    public static String concat(String first, String second) {
        return first + second;
    }

    public static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts)
            builder.append(part);
        return builder.toString();
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder startBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder withSeparator(String text, String separator) {
        return new StringBuilder(text).append(separator);
    }

    /**
     * Appends to the given builder itself, so the caller's builder still holds first and second
     * after the call.
     */
    public static String appendToString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** prefix followed by the index: concatIndex(3, "a_") gives "a_3". */
    public static String concatIndex(int index, String prefix) {
        // The int is turned into text by concatenation, so a negative index keeps its sign:
        // concatIndex(-1, "a_") gives "a_-1".
        return prefix + index;
    }

    /** concatIndices("a_", 1, "_", 2) gives "a_1_2". */
    public static String concatIndices(String prefix, int first, String separator, int second) {
        return prefix + first + separator + second;
    }
}
