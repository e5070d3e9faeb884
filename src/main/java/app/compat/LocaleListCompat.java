/*
 * Wraps a platform LocaleList behind LocaleListPlatform and builds one from a comma-separated
 * string of language tags. Element access, size, hashing and printing all go to the wrapped list,
 * while equality compares the LocaleListPlatform wrappers.
 */
package app.compat;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {

    /**
     * Built once from an empty array of locales when the class loads. forLanguageTags returns
     * this shared instance for null or empty input.
     */
    public static final LocaleListCompat EMPTY;
    public final LocaleListPlatform impl;

    static {
        LocaleList localeList = LocaleListApi.forLocales(new Locale[0]);
        EMPTY = new LocaleListCompat(new LocaleListPlatform(localeList));
    }

    public LocaleListCompat(LocaleListPlatform localeListPlatform) {
        this.impl = localeListPlatform;
    }

    public static LocaleListCompat forLanguageTags(String tags) {
        if (tags == null || tags.isEmpty()) {
            return EMPTY;
        }
        // The -1 limit keeps trailing empty strings, so "en,fr," yields three tags, the last one
        // empty, and each is passed to LocaleHelper.forLanguageTag.
        String[] languageTags = tags.split(",", -1);
        Locale[] locales = new Locale[languageTags.length];
        for (int i = 0; i < languageTags.length; i++) {
            locales[i] = LocaleHelper.forLanguageTag(languageTags[i]);
        }
        LocaleList localeList = LocaleListApi.forLocales(locales);
        return new LocaleListCompat(new LocaleListPlatform(localeList));
    }

    public final Locale get(int index) {
        return this.impl.localeList.get(index);
    }

    public final int size() {
        return this.impl.localeList.size();
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof LocaleListCompat)) {
            return false;
        }
        LocaleListPlatform impl = ((LocaleListCompat) other).impl;
        // Delegates to LocaleListPlatform.equals, so two compats are equal exactly when their
        // wrappers say so.
        return this.impl.equals(impl);
    }

    @Override
    public final int hashCode() {
        return this.impl.localeList.hashCode();
    }

    @Override
    public final String toString() {
        return this.impl.localeList.toString();
    }
}
