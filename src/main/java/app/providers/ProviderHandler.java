/*
 * A handler registered on a TaskQueue for a provider source.
 */
package app.providers;

public final class ProviderHandler {

    public final int value;
    public final ProviderSource source;

    public ProviderHandler(int value, ProviderSource source) {
        this.value = value;
        this.source = source;
    }
}
