/*
 * Marks a provider of camera services.
 */
package app.core;

public interface ServiceProvider {
}
