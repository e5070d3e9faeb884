/*
 * Makes platform LocaleLists: the empty one, and one over given locales.
 */
package app.compat;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListApi {

    public static LocaleList getDefault() {
        return LocaleList.getEmptyLocaleList();
    }

    public static LocaleList forLocales(Locale[] locales) {
        return new LocaleList(locales);
    }
}
