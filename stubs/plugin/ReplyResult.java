/*
 * Stand-in for the channel host's reply (the host's library is not served): answers a call once.
 */
package plugin;

import channel.ChannelResult;

public interface ReplyResult extends ChannelResult {

    void success(Object value);

    void notImplemented();
}
