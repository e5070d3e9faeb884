/*
 * A listener; ListenerFunction adds the Function1 form and execute.
 */
package n3;

public interface Listener {
}
