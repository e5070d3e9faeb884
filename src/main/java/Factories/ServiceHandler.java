/*
 * A handler registered on a TaskQueue for a service source.
 */
package Factories;

public final class ServiceHandler {

    public final int value;
    public final ServiceSource source;

    public ServiceHandler(int value, ServiceSource source) {
        this.value = value;
        this.source = source;
    }
}
