/*
 * Stand-in for the channel host's method call (the host's library is not served): the method name
 * and its arguments, read by key.
 */
package channel;

import java.util.Map;

public final class ChannelCall {

    public final String method;
    public final Map<String, Object> arguments;

    public ChannelCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
