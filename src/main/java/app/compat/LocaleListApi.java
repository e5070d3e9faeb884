/*
 * Makes a platform LocaleList over given locales.
 */
package app.compat;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListApi {

    public static LocaleList forLocales(Locale[] locales) {
        return new LocaleList(locales);
    }
}
