/*
 * Parses a long, returning fallback for null, empty, padded, non-numeric or overflowing text.
 */
package tools;

public final class NumberTools {
    public static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
