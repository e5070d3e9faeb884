/*
 * Checks the compat helpers under Robolectric. isAtLeastTiramisu is probed by overwriting
 * Build.VERSION's SDK_INT and CODENAME through reflection for a single call, and the
 * LocaleListCompat tests build lists from comma-separated language tags and compare their size,
 * order, equality, hash code and text with those of the platform LocaleList.
 */
package app.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CompatTest {

    /**
     * Overwrites Build.VERSION for just this one call and restores both fields in finally, so
     * later tests see the real values even when the call throws.
     */
    private static boolean tiramisuAt(int sdk, String codename) {
        int sdkWas = Build.VERSION.SDK_INT;
        String codenameWas = Build.VERSION.CODENAME;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "CODENAME", codename);
        try {
            return BuildCompat.isAtLeastTiramisu();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkWas);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "CODENAME", codenameWas);
        }
    }

    @Test
    public void isAtLeastTiramisuFromApi33OrATiramisuPreview() {
        // SDK 33 and above counts on its own; at 32 it counts only under a preview codename such
        // as Tiramisu or UpsideDownCake, never under Sv2 or REL.
        assertTrue(tiramisuAt(35, "REL"));
        assertTrue(tiramisuAt(33, "REL"));
        assertTrue(tiramisuAt(32, "Tiramisu"));
        assertTrue(tiramisuAt(32, "UpsideDownCake"));
        assertFalse(tiramisuAt(32, "Sv2"));
        assertFalse(tiramisuAt(32, "REL"));
        // At 31, even the Tiramisu codename is not enough.
        assertFalse(tiramisuAt(31, "Tiramisu"));
    }

    @Test
    public void localeListCompatWrapsTheLanguageTags() {
        // The tags are split at commas, giving en-US and fr in that order.
        LocaleListCompat list = LocaleListCompat.forLanguageTags("en-US,fr");
        assertEquals(2, list.size());
        assertEquals(Locale.US, list.get(0));
        assertEquals(Locale.FRENCH, list.get(1));
        assertEquals(list, LocaleListCompat.forLanguageTags("en-US,fr"));
        // Equality depends on order: the same two locales the other way round are not equal.
        assertNotEquals(list, LocaleListCompat.forLanguageTags("fr,en-US"));
        // The hash code matches that of a platform LocaleList holding the same locales.
        assertEquals(new LocaleList(Locale.US, Locale.FRENCH).hashCode(), list.hashCode());
        assertEquals("[en_US,fr]", list.toString());
        // The trailing comma still adds a third entry, so empty pieces are not dropped.
        assertEquals(3, LocaleListCompat.forLanguageTags("en,fr,").size());
    }

    @Test
    public void noLanguageTagsGiveTheEmptyList() {
        // Both null and an empty string return the shared EMPTY instance itself, not a new empty
        // list.
        assertSame(LocaleListCompat.EMPTY, LocaleListCompat.forLanguageTags(null));
        assertSame(LocaleListCompat.EMPTY, LocaleListCompat.forLanguageTags(""));
        assertEquals(0, LocaleListCompat.EMPTY.size());
    }
}
