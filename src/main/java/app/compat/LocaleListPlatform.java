/*
 * Holds the platform LocaleList behind LocaleListCompat; two are equal when their lists are.
 */
package app.compat;

import android.os.LocaleList;

public final class LocaleListPlatform {

    public final LocaleList localeList;

    public LocaleListPlatform(LocaleList localeList) {
        this.localeList = localeList;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof LocaleListPlatform && this.localeList.equals(((LocaleListPlatform) other).localeList);
    }
}
