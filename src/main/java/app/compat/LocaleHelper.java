/*
 * Turns one IETF BCP 47 language tag into a Locale.
 */
package app.compat;

import java.util.Locale;

public final class LocaleHelper {

    public static Locale forLanguageTag(String tag) {
        return Locale.forLanguageTag(tag);
    }
}
