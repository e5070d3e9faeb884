/*
 * Stand-in for the channel host's call handler (the host's library is not served).
 */
package channel;

public interface ChannelHandler {

    void onMethodCall(ChannelCall call, ChannelResult result);
}
