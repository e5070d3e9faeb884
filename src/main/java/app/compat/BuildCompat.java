/*
 * Reports whether the running Android release is Tiramisu (API 33) or later, including a
 * pre-release build of it on API 32. A static initializer runs once at class load and, on API 30
 * and above, queries SdkExtensions for several extension levels.
 */
package app.compat;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public abstract class BuildCompat {

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        SdkExtensions extensions = SdkExtensions.INSTANCE;
        if (sdkInt >= Build.VERSION_CODES.R) {
            extensions.getExtensionVersion(30);
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            extensions.getExtensionVersion(31);
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            extensions.getExtensionVersion(33);
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            extensions.getExtensionVersion(1000000);
        }
    }

    /**
     * Returns true straight away on SDK 33 or later. On SDK 32 it returns true only for a
     * pre-release build whose codename is not "REL" and sorts at or after "TIRAMISU" when both are
     * upper-cased. For example, codename "Tiramisu" gives true, while "Sv2" gives false because
     * 'S' sorts before 'T'. Anything below 32 gives false.
     */
    public static final boolean isAtLeastTiramisu() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.TIRAMISU) {
            if (sdkInt >= Build.VERSION_CODES.S_V2) {
                String codename = Build.VERSION.CODENAME;
                Intrinsics.checkNotNullExpressionValue(codename, "CODENAME");
                if (!"REL".equals(codename)) {
                    // Upper-casing with Locale.ROOT keeps the comparison independent of the device
                    // language, so a Turkish locale cannot change how the letter i is cased.
                    String upperCase = codename.toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    String upperCase2 = "Tiramisu".toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperCase2, "this as java.lang.String).toUpperCase(Locale.ROOT)");
                    if (upperCase.compareTo(upperCase2) >= 0) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
}
