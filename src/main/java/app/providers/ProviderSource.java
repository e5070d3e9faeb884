/*
 * A source of a provider, handed to a ProviderHandler.
 */
package app.providers;

public interface ProviderSource {
}
