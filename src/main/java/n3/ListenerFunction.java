/*
 * Combines Listener and Function1 with an extra no-argument execute callback.
 */
package n3;

import kotlin.jvm.functions.Function1;

public interface ListenerFunction extends Listener, Function1 {

    void execute();
}
