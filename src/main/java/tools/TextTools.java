/*
 * Trims, then lower-cases with the root locale: " Ab " gives "ab".
 */
package tools;

import java.util.Locale;

public final class TextTools {
    public static String normalize(String text) {
        return text.trim().toLowerCase(Locale.ROOT);
    }
}
