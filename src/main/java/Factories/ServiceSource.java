/*
 * A source of a service, handed to a ServiceHandler.
 */
package Factories;

public interface ServiceSource {
}
