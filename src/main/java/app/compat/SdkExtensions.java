/*
 * Reads SDK extension levels from the platform's SdkExtensions (API 30 and above).
 */
package app.compat;

public final class SdkExtensions {

    public static final SdkExtensions INSTANCE = new SdkExtensions();

    public final int getExtensionVersion(int sdk) {
        return android.os.ext.SdkExtensions.getExtensionVersion(sdk);
    }
}
